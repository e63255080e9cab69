package com.sellalia.newlogin;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.hq.presenter.HqPresenter;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.manager.StockDictManager;
import com.sellalia.utils.NetUtils;

/**
 * 行情登录: connects the quote connection (addr_hq) and loads the code dictionary from it.
 */
public class QlghLoginPresenter extends HqPresenter<IHqLoginView> {
    private final Context context;
    private final Activity activity;

    public QlghLoginPresenter(IHqLoginView view, Lifecycle lifecycle, Context context) {
        this(view, lifecycle, context, null);
    }

    /** activity: the screen waiting for the login; once it finishes nothing is reported. */
    public QlghLoginPresenter(IHqLoginView view, Lifecycle lifecycle, Context context, Activity activity) {
        super(view, lifecycle);
        this.context = context;
        this.activity = activity;
    }

    public void start() {
        init();
        connect();
    }

    public void connect() {
        view.onLoginStart();
        if (!NetUtils.isNetWorkConnected(context)) {
            report(false, "当前网络不可用，请检查网络连接");
            return;
        }
        OptHqNettyNet net = NettyManager.getInstance().getHqNet();
        whenConnected(net, () -> StockDictManager.getInstance().loadServerDict(net, () -> report(true, "")),
                () -> report(false, "行情连接失败"));
    }

    /** No result is reported after it. */
    public void destroy() {
        release();
        view = null;
    }

    private void report(boolean success, String msg) {
        if (view == null || activity != null && activity.isFinishing()) {
            return;
        }
        view.onLoginEnd();
        if (success) {
            view.hqLoginSuccess();
        } else {
            view.hqLoginFail(msg);
        }
    }

    /** None: the dictionary request takes its own reply. */
    @Override
    protected void onReply(int what, int subType, Object data) {
    }
}
