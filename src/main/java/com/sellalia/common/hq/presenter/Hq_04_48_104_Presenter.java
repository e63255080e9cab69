/*
 * Requests after-hours trends of 科创板 and 创业板 stocks under two sub types and routes both replies to
 * one view handler. handleTrendData cannot tell from the call which board a TrendData came from;
 * its zqdm and market identify it.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.hq.viewipl.IHq_04_48_104_View;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;

/**
 * The after-hours trend of 科创板 (48) and 创业板 (104) stocks.
 */
public class Hq_04_48_104_Presenter extends HqPresenter<IHq_04_48_104_View> {
    public Hq_04_48_104_Presenter(IHq_04_48_104_View view, Lifecycle lifecycle) {
        super(view, lifecycle, HqFields.KCB_TREND, HqFields.CYB_TREND);
    }

    public void requestKcbTrend(TrendBean bean) {
        HqNetProcess.request(net(), HqFields.KCB_TREND, 0, HqFields.TREND_REQUEST, bean);
    }

    public void requestCybTrend(TrendBean bean) {
        HqNetProcess.request(net(), HqFields.CYB_TREND, 0, HqFields.TREND_REQUEST, bean);
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        if (data instanceof TrendData) {
            view.handleTrendData((TrendData) data);
        } else if (what == 102) {
            view.showHq04Error((String) data);
        }
    }
}
