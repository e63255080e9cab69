package com.sellalia.common.service;

import android.content.Context;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.hq.presenter.HqPresenter;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.utils.SPUtils;

/**
 * Asks the quote server, after the quote login, for the option underlyings (T-menu, reply 26),
 * kept in QlMobileApp.mTMenu and pref txbj_menu, and for the contracts' notice flags (重要通告,
 * reply 29, in pages); both go to SqliteOperation, whose notice thread (started on the first
 * request) stores them for 重要通告.
 */
public class RequestTmenuInfor extends HqPresenter<Context> {
    private static RequestTmenuInfor instance;
    private boolean noticeThreadStarted;
    /** Replies still awaited: the T-menu and the last page of notices. */
    private int pending;
    private int notices;

    private RequestTmenuInfor(Context context) {
        super(context, null, HqFields.TMENU, HqFields.NOTICE);
    }

    public static synchronized RequestTmenuInfor getInstance(Context context) {
        if (instance == null) {
            instance = new RequestTmenuInfor(context.getApplicationContext());
        }
        return instance;
    }

    public void request() {
        init();
        if (!noticeThreadStarted) {
            SqliteOperation.getInstance(view).startNoticeThread();
            noticeThreadStarted = true;
        }
        pending = 2;
        notices = 0;
        HqNetProcess.send(net(), HqFields.TMENU, 0, new MDBFNew());
        requestNotices();
    }

    private void requestNotices() {
        MDBFNew request = new MDBFNew();
        request.add(HqFields.START, notices);
        HqNetProcess.send(net(), HqFields.NOTICE, 0, request);
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        if (subType == HqFields.NOTICE && data instanceof StockListData) {
            StockListData page = (StockListData) data;
            boolean isLastPage = page.mStockInfos.size() < HqFields.NOTICE_PAGE;
            SqliteOperation.getInstance(view).addStockInfos(page.mStockInfos, isLastPage);
            notices += page.mStockInfos.size();
            if (!isLastPage) {
                requestNotices();
                return;
            }
        }
        if (data instanceof TMenu) {
            QlMobileApp.getInstance().mTMenu = (TMenu) data;
            SPUtils.getInstance(view).putString("txbj_menu", new Gson().toJson(data));
            SqliteOperation.getInstance(view).setTypeTmenus(((TMenu) data).menuList);
        }
        if (--pending == 0) {
            release();
        }
    }
}
