/*
 * Stand-in for ARouter (com.alibaba:arouter-api); see RouteType. Routes come only from the groups
 * added with addRouteGroup; a path with no route gives null, as the real router does.
 */
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter instance = new ARouter();
    private static Context appContext;
    private final Map<String, RouteMeta> routes = new HashMap<>();
    private final Map<Class<?>, IProvider> providers = new HashMap<>();

    private ARouter() {
    }

    public static void init(Application application) {
        appContext = application;
    }

    /**
     * Unlike the real ARouter, which throws before init has been called, this stub hands out the
     * instance anyway, leaving appContext null.
     */
    public static ARouter getInstance() {
        return instance;
    }

    public synchronized boolean addRouteGroup(IRouteGroup group) {
        group.loadInto(routes);
        return true;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** The one service registered whose class is a T, made and initialised once; null if none. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T navigation(Class<? extends T> service) {
        // The real router finds a service by its class name; this stub takes the first PROVIDER
        // whose class is a T, in HashMap order.
        for (RouteMeta meta : routes.values()) {
            if (meta.getType() == RouteType.PROVIDER && service.isAssignableFrom(meta.getDestination())) {
                return (T) provider(meta.getDestination());
            }
        }
        return null;
    }

    /** Fills the target's fields through the Target$$ARouter$$Autowired class the project holds. */
    public void inject(Object target) {
        try {
            Class<?> syringe = Class.forName(target.getClass().getName() + "$$ARouter$$Autowired");
            ((ISyringe) syringe.getDeclaredConstructor().newInstance()).inject(target);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "no autowired class for " + target.getClass().getName());
        }
    }

    public synchronized Object navigate(Context context, Postcard postcard, int requestCode) {
        RouteMeta meta = routes.get(postcard.getPath());
        if (meta == null) {
            Log.e(TAG, "no route for " + postcard.getPath());
            return null;
        }
        switch (meta.getType()) {
            case ACTIVITY:
                Context from = context != null ? context : appContext;
                Intent intent = new Intent(from, meta.getDestination());
                intent.putExtras(postcard.getExtras());
                // The real router only logs a warning for a request code without an Activity; this
                // stub still starts the page, as a new task.
                if (requestCode >= 0 && from instanceof Activity) {
                    ((Activity) from).startActivityForResult(intent, requestCode);
                } else {
                    if (!(from instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    from.startActivity(intent);
                }
                return null;
            case FRAGMENT:
                try {
                    Fragment fragment = (Fragment) meta.getDestination().getDeclaredConstructor().newInstance();
                    fragment.setArguments(postcard.getExtras());
                    return fragment;
                } catch (ReflectiveOperationException e) {
                    // The real router logs a failed fragment and returns null; this stub throws.
                    throw new IllegalStateException(e);
                }
            default:
                return provider(meta.getDestination());
        }
    }

    private IProvider provider(Class<?> type) {
        IProvider provider = providers.get(type);
        if (provider == null) {
            try {
                provider = (IProvider) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            provider.init(appContext);
            providers.put(type, provider);
        }
        return provider;
    }
}
