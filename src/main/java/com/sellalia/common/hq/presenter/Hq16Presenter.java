/*
 * Requests the rights/dividend events of a code and gives the view each returned list with its
 * pagerId. Only replies of sub type QUAN_XI reach onReply, through HqPresenter.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.hq.viewipl.IHq16View;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;

/**
 * Rights/dividend events (16), asked for on page 16.
 */
public class Hq16Presenter extends HqPresenter<IHq16View> {
    public Hq16Presenter(IHq16View view, Lifecycle lifecycle) {
        super(view, lifecycle, HqFields.QUAN_XI);
    }

    public void requestQuanXi(QuanXiBean bean) {
        HqNetProcess.request(net(), HqFields.QUAN_XI, HqFields.QUAN_XI, HqFields.QUAN_XI_REQUEST, bean);
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        // Error texts are Strings and fail this check, so the view only ever receives lists.
        if (data instanceof QuanXiList) {
            view.handleQuanXiList((QuanXiList) data, ((QuanXiList) data).pagerId);
        }
    }
}
