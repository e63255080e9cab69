/*
 * Requests the 创业板 pre status table from a start row on the app's quote connection and hands each
 * reply table to the view. HqPresenter passes on only replies of sub type CYB_PRE.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.hq.viewipl.IRespView;
import com.sellalia.common.kcbcyb.CybPreResp;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;

/**
 * The 创业板 pre status table (81).
 */
public class Hq0481Presenter extends HqPresenter<IRespView<CybPreResp>> {
    public Hq0481Presenter(IRespView<CybPreResp> view, Lifecycle lifecycle) {
        super(view, lifecycle, HqFields.CYB_PRE);
    }

    /** The rows from startPos on. */
    public void request(int startPos) {
        MDBFNew request = new MDBFNew();
        request.add(HqFields.START, startPos);
        HqNetProcess.send(net(), HqFields.CYB_PRE, 0, request);
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        // Only a CybPreResp reaches the view; an error text (what 102) is a String and fails this
        // check.
        if (data instanceof CybPreResp) {
            view.onResp((CybPreResp) data);
        }
    }
}
