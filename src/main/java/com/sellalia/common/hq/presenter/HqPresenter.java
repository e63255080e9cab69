package com.sellalia.common.hq.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.netty.common.INetty;
import com.sellalia.common.net.netty.hq.IOptHqNetty;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * What the quote presenters share: the view, the app's quote connection the requests go on, and
 * the replies of the presenter's sub types, taken from EventBus on the main thread while it is
 * registered: from init() (the constructor calls it when given a Lifecycle) to release() or the
 * end of the Lifecycle.
 */
public abstract class HqPresenter<V> implements LifecycleEventObserver {
    protected V view;
    private final int[] subTypes;

    protected HqPresenter(V view, Lifecycle lifecycle, int... subTypes) {
        this.view = view;
        this.subTypes = subTypes;
        if (lifecycle != null) {
            lifecycle.addObserver(this);
            init();
        }
    }

    public void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (event.getType() != 0 || event.getMainType() != HqFields.MAIN) {
            return;
        }
        for (int subType : subTypes) {
            if (subType == event.getSubType()) {
                onReply(event.getWhat(), subType, event.getData());
            }
        }
    }

    /**
     * Runs then once net is connected, fail when it is not within 10 s; looked at every 100 ms on
     * the main thread while this presenter is registered.
     */
    protected void whenConnected(INetty net, Runnable then, Runnable fail) {
        Handler handler = new Handler(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 10000;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!EventBus.getDefault().isRegistered(HqPresenter.this)) {
                    return;
                }
                if (net != null && net.isConnected()) {
                    then.run();
                } else if (SystemClock.uptimeMillis() >= end) {
                    fail.run();
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    /** A reply (what 100), push (101) or error text (102) of one of the sub types. */
    protected abstract void onReply(int what, int subType, Object data);

    protected static IOptHqNetty net() {
        return QlMobileApp.getInstance().mHqNet;
    }
}
