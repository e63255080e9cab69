/*
 * Requests K-line bars on the connection the caller passes rather than the app's default, and
 * gives the view each bar set with a flag that is true for pushes (what 101). Replies come through
 * HqPresenter for sub type KLINE.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.hq.viewipl.IHq32View;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.hq.IOptHqNetty;

/**
 * K-line bars (32).
 */
public class Hq32Presenter extends HqPresenter<IHq32View> {
    public Hq32Presenter(IHq32View view, Lifecycle lifecycle) {
        super(view, lifecycle, HqFields.KLINE);
    }

    public void requestKLine(IOptHqNetty net, KLineBean bean, int pageId) {
        HqNetProcess.requestKLine(net, bean, pageId);
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        if (data instanceof KLineData) {
            view.handleKLineData(what == 101, (KLineData) data);
        }
    }
}
