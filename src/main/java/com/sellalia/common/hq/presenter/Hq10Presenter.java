/*
 * Requests quote snapshots for a market and code and shows each snapshot or push with the pageId
 * it carries. Replies of sub type QUOTE arrive only while registered, so pause() stops them and
 * resume() takes them again.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.hq.viewipl.IHq10View;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.hq.IOptHqNetty;

/**
 * Quote snapshots and their pushes (10).
 */
public class Hq10Presenter extends HqPresenter<IHq10View> {
    public Hq10Presenter(IHq10View view, Lifecycle lifecycle) {
        super(view, lifecycle, HqFields.QUOTE);
    }

    public void requestHq(int market, String code, int pageId) {
        HqNetProcess.requestStockInfo(net(), market, code, pageId);
    }

    /** An index quote on a given connection. */
    public void requestIndexHq(IOptHqNetty net, int market, String code, int pageId) {
        HqNetProcess.requestStockInfo(net, market, code, pageId);
    }

    /**
     * The view is swapped before init(), so the next reply goes to the new view.
     */
    public void resume(IHq10View view) {
        this.view = view;
        init();
    }

    public void pause() {
        release();
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        if (data instanceof StockInfo) {
            StockInfo info = (StockInfo) data;
            // The flag is true for a push (what 101) and false for a first reply.
            view.showHq10Info(info, info.pageId, what == 101);
        }
    }
}
