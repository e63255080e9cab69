package com.sellalia.router;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.activity.EntrustBtnStyleActivity;
import com.brisavex.common.activity.ModfiyPwdActivity;
import com.brisavex.common.activity.OptionsQueryActivity;
import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.common.activity.OptionsOpenActivity;
import com.brisavex.common.fragment.OrderQqFragment;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.jpush.JpushServiceImp;
import com.sellalia.stock.activity.LoginForGPActivity;

import java.util.Map;

/**
 * The app's route table, one group per first path segment: each path the code opens maps to the
 * class it names. Registered once at start, before the first lookup.
 */
public final class RouteGroups {

    private RouteGroups() {
    }

    public static void register() {
        ARouter.getInstance().addRouteGroup(new Jpush());
        ARouter.getInstance().addRouteGroup(new OptionsOrder());
        ARouter.getInstance().addRouteGroup(new OptionsQueries());
        ARouter.getInstance().addRouteGroup(new Login());
        ARouter.getInstance().addRouteGroup(new Hq());
    }

    private static void put(Map<String, RouteMeta> atlas, RouteType type, String path, Class<?> destination) {
        atlas.put(path, RouteMeta.build(type, destination, path, path.substring(1, path.indexOf('/', 1)), -1, Integer.MIN_VALUE));
    }

    static final class Jpush implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            put(atlas, RouteType.PROVIDER, "/jpush/service/JpushService", JpushServiceImp.class);
        }
    }

    /** Options: the order screen and the positions. */
    static final class OptionsOrder implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            put(atlas, RouteType.FRAGMENT, "/options/fragment/OrderOptionsFragment", OrderQqFragment.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/OptionsOpenActivity", OptionsOpenActivity.class);
        }
    }

    /** Options B: cancel, queries, funds, passwords, order settings. */
    static final class OptionsQueries implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            put(atlas, RouteType.ACTIVITY, "/options/activity/OptionsQueryActivity", OptionsQueryActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/ModfiyPwdActivity", ModfiyPwdActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/EntrustBtnStyleActivity", EntrustBtnStyleActivity.class);
        }
    }

    static final class Login implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            put(atlas, RouteType.ACTIVITY, "/options/activity/LoginForQQActivity", LoginForQQActivity.class);
            put(atlas, RouteType.ACTIVITY, "/hsstock/activity/LoginForGPActivity", LoginForGPActivity.class);
        }
    }

    static final class Hq implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            put(atlas, RouteType.ACTIVITY, "/hq/activity/QLTrendKlineActivity", QLTrendKlineActivity.class);
        }
    }
}
