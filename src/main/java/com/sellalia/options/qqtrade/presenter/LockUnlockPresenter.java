/*
 * Sends the lock screen's three trade requests on the shared options connection and turns its
 * replies into view calls. The selected underlying comes from the view at call time, and the
 * account and password from the options login's basic info, so the options account must be logged
 * in. Every reply comes through the one main-thread handler, which drops it while stopped; onReply
 * then tells lists, quantities, order results and errors apart by what, main type and sub type.
 */
package com.sellalia.options.qqtrade.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.CoveredEnableLock;
import com.sellalia.common.bean.CoveredEntrust;
import com.sellalia.common.bean.QuEnableLockAmountBean;
import com.sellalia.common.bean.QueryTransferNumBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.options.qqtrade.view.ILockUnlockView;


import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the lock/unlock screen on the options trade connection: the underlyings that can be
 * locked [146,228], the quantity the selected one can be locked or unlocked by [146,215], and the
 * lock or unlock order [146,216] (type 1 lock, 2 unlock). Replies reach the view only between
 * start and stop.
 */
public class LockUnlockPresenter {
    private final ILockUnlockView view;
    private final QlMobileApp app = QlMobileApp.getInstance();
    private boolean started;

    /**
     * Replies are handled on the main thread, so view calls are made there; those arriving before
     * start or after stop are dropped, not queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (started) {
                onReply(msg);
            }
        }
    };

    public LockUnlockPresenter(ILockUnlockView view) {
        this.view = view;
    }

    /**
     * start sets the handler only when the connection exists; each request sets it again through
     * send.
     */
    public void start() {
        started = true;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(handler);
        }
    }

    public void stop() {
        started = false;
    }

    public void queryLockList() {
        QuEnableLockAmountBean bean = new QuEnableLockAmountBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        send().queryLockAmount(bean);
    }

    public void queryAvailableNum(boolean isLock) {
        // Without a selected underlying nothing is sent and the view hears nothing; submitOrder
        // does the same.
        CoveredEnableLock lock = view.getSelectedLock();
        if (lock == null) {
            return;
        }
        QueryTransferNumBean bean = new QueryTransferNumBean();
        fill(bean, lock, isLock);
        send().queryTransferNum(bean);
    }

    public void submitOrder(String num, boolean isLock) {
        CoveredEnableLock lock = view.getSelectedLock();
        if (lock == null) {
            return;
        }
        CoveredEntrust bean = new CoveredEntrust();
        fill(bean, lock, isLock);
        // num is sent as given, with no check against the quantity from the 215 reply.
        bean.wtNum = num;
        send().sendCoveredEntrust(bean);
    }

    /**
     * Puts this presenter's handler on the shared connection before every request, so the reply to
     * it comes back here rather than to whatever handler was last set.
     */
    private com.sellalia.common.net.TradeQqNet send() {
        app.mTradeqqNet.setHandler(handler);
        return app.mTradeqqNet;
    }

    private void fill(QueryTransferNumBean bean, CoveredEnableLock lock, boolean isLock) {
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // An empty gdzh in the row falls back to qqAccountInfo.getAccount for the row's market.
        bean.gdzh = TextUtils.isEmpty(lock.gdzh) ? app.qqAccountInfo.getAccount(lock.market) : lock.gdzh;
        bean.market = lock.market;
        bean.zqdm = lock.zqdm;
        bean.lockType = isLock ? 1 : 2;
    }

    private void onReply(Message msg) {
        // A what 102 carrying a String is an error text for the view; a what 100 is a reply only
        // with main type 146 in arg2 and an MDBF, its sub type in arg1. Anything else, including
        // other sub types, is ignored.
        if (msg.what == 102 && msg.obj instanceof String) {
            view.onError((String) msg.obj);
        } else if (msg.what == 100 && msg.arg2 == 146 && msg.obj instanceof MDBF) {
            MDBF packet = (MDBF) msg.obj;
            if (msg.arg1 == 228) {
                List<CoveredEnableLock> list = new ArrayList<>();
                // Each record is one lockable underlying; moveToRecord picks the row the getters
                // read, so it must come before them.
                for (int i = 0; i < packet.getRecordCount(); i++) {
                    packet.moveToRecord(i);
                    CoveredEnableLock lock = new CoveredEnableLock();
                    lock.gdzh = packet.getString(5);
                    lock.market = packet.getInt(7);
                    lock.zqdm = packet.getString(20);
                    lock.zqmc = packet.getString(21);
                    lock.canlockNum = packet.getString(22);
                    lock.lockedNum = packet.getString(23);
                    list.add(lock);
                }
                view.onLockListLoaded(list);
            } else if (msg.arg1 == 215) {
                // A 215 or 216 reply is read from its first record only; moveFirst sets that row
                // before column 20 is read and handed to the view.
                packet.moveFirst();
                view.onLockNumUpdated(packet.getString(20));
            } else if (msg.arg1 == 216) {
                packet.moveFirst();
                view.onOrderSuccess(packet.getString(20));
            }
        }
    }
}
