package com.sellalia.common.service;

import android.content.Context;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.hq.presenter.HqPresenter;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.utils.SPUtils;

/**
 * Asks the quote server for the option underlyings (T-menu, reply 26) and keeps them in
 * QlMobileApp.mTMenu and pref txbj_menu.
 */
public class RequestTmenuInfor extends HqPresenter<Context> {
    private static RequestTmenuInfor instance;

    private RequestTmenuInfor(Context context) {
        super(context, null, HqFields.TMENU);
    }

    public static synchronized RequestTmenuInfor getInstance(Context context) {
        if (instance == null) {
            instance = new RequestTmenuInfor(context.getApplicationContext());
        }
        return instance;
    }

    public void request() {
        init();
        HqNetProcess.send(net(), HqFields.TMENU, 0, new MDBFNew());
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        release();
        if (data instanceof TMenu) {
            QlMobileApp.getInstance().mTMenu = (TMenu) data;
            SPUtils.getInstance(view).putString("txbj_menu", new Gson().toJson(data));
        }
    }
}
