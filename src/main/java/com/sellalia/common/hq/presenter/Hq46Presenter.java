/*
 * Requests one 创业板 stock's status by code and market and shows each Hq46Bean reply or push on the
 * view.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.hq.viewipl.IHq46View;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;

/**
 * A 创业板 stock's status (46).
 */
public class Hq46Presenter extends HqPresenter<IHq46View> {
    public Hq46Presenter(IHq46View view, Lifecycle lifecycle) {
        super(view, lifecycle, HqFields.CYB_STOCK);
    }

    public void requestHq46(String code, int market) {
        Hq46Bean bean = new Hq46Bean();
        bean.code = code;
        bean.market = market;
        HqNetProcess.request(net(), HqFields.CYB_STOCK, 0, HqFields.HQ46, bean);
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        if (data instanceof Hq46Bean) {
            // The second argument is true for a push (what 101) and false for the first reply.
            view.handleHq46((Hq46Bean) data, what == 101);
        }
    }
}
