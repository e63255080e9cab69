/*
 * Requests the stocks of one market and security class and hands each KcbCybResp reply to the
 * view; HqPresenter delivers only sub type KCB replies.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.hq.viewipl.IRespView;
import com.sellalia.common.kcbcyb.KcbCybResp;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;

/**
 * The 科创板 stock list (39).
 */
public class Hq39Presenter extends HqPresenter<IRespView<KcbCybResp>> {
    public Hq39Presenter(IRespView<KcbCybResp> view, Lifecycle lifecycle) {
        super(view, lifecycle, HqFields.KCB);
    }

    /** The stocks of a market and security class. */
    public void request(byte market, int zqlb) {
        // A bare StockInfo carries the request: only market and zqlb are set, so every other field
        // keeps its default.
        StockInfo board = new StockInfo();
        board.market = market;
        board.zqlb = (byte) zqlb;
        HqNetProcess.request(net(), HqFields.KCB, 0, HqFields.BOARD_REQUEST, board);
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        if (data instanceof KcbCybResp) {
            view.onResp((KcbCybResp) data);
        }
    }
}
