/*
 * Asks for the 创业板 market status with an empty request body and shows each Hq45Bean on the view,
 * marking pushes (what 101). Only sub type CYB_MARKET replies arrive, via HqPresenter.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.hq.viewipl.IHq45View;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;

/**
 * The 创业板 market status (45).
 */
public class Hq45Presenter extends HqPresenter<IHq45View> {
    public Hq45Presenter(IHq45View view, Lifecycle lifecycle) {
        super(view, lifecycle, HqFields.CYB_MARKET);
    }

    public void requestHq45() {
        HqNetProcess.send(net(), HqFields.CYB_MARKET, 0, new MDBFNew());
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        if (data instanceof Hq45Bean) {
            view.handleHq45((Hq45Bean) data, what == 101);
        }
    }
}
