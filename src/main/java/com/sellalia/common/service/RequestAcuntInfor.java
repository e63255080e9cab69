package com.sellalia.common.service;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBFNew;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 合约账户: asks the options trading server for the account's holders with their options contract
 * accounts ([16,50]) and keeps them in qqAccountInfo (SetQQHyHolderInfo: 22 market, 190 holder,
 * 2072 contract account), where getQqHyAccount reads them. Listens from request() to the reply.
 */
public class RequestAcuntInfor {
    private static RequestAcuntInfor instance;

    public static synchronized RequestAcuntInfor getInstance() {
        if (instance == null) {
            instance = new RequestAcuntInfor();
        }
        return instance;
    }

    public void request() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.mTradeqqNet == null) {
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        app.mTradeqqNet.queryAccount50(bean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (event.getType() != 1 || event.getMainType() != 16 || event.getSubType() != 50) {
            return;
        }
        EventBus.getDefault().unregister(this);
        if (event.getData() instanceof MDBFNew) {
            QlMobileApp.getInstance().qqAccountInfo.SetQQHyHolderInfo((MDBFNew) event.getData());
        }
    }
}
