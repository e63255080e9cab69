/*
 * Requests the 创业板 stock list with an empty body and passes each reply to the view twice: first
 * the list itself, then the pre status table sha1 it carries.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.hq.viewipl.ICYBRespView;
import com.sellalia.common.kcbcyb.KcbCybResp;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;

/**
 * The 创业板 stock list (80) and the sha1 of the pre status table.
 */
public class HqCybPresenter extends HqPresenter<ICYBRespView<KcbCybResp>> {
    public HqCybPresenter(ICYBRespView<KcbCybResp> view, Lifecycle lifecycle) {
        super(view, lifecycle, HqFields.CYB);
    }

    public void request() {
        HqNetProcess.send(net(), HqFields.CYB, 0, new MDBFNew());
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        if (data instanceof KcbCybResp) {
            // The list reaches the view before the sha1, so a view reacting to the sha1 has
            // already been given the list.
            view.onCybResp((KcbCybResp) data);
            view.onPreSha1(((KcbCybResp) data).preSha1);
        }
    }
}
