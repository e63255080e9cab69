/*
 * Tests KLineView on its own, with no activity: chart() stores settings (period position and
 * rights type) in preferences, then builds a view and lays it out 600 by 700 px. Each test feeds
 * it Gson-serialised KLineData built from synthetic bars. It then reads indicator legends, the
 * bars the view builds for longer periods, or the first and last bars after rights adjustment.
 * firstBar reads the leftmost bar by placing the crosshair over it and removing it again.
 */
package com.sellalia.hq.views;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.utils.AnalyFunc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the K-line chart rests on: indicators, bars of longer periods, rights adjustment. */
@RunWith(RobolectricTestRunner.class)
public class KLineRulesTest {
    private final QlMobileApp app = QlMobileApp.getInstance();

    /** A chart laid out 600 px wide, its settings at the period position and rights type given. */
    private KLineView chart(int periodPosition, String powerType) {
        KlineSetingInfor setting = new KlineSetingInfor();
        setting.periodPositon = periodPosition;
        setting.powerType = powerType;
        // The settings are written before the view is constructed.
        app.spUtils.putString("k_setingdata", new Gson().toJson(setting));
        KLineView view = new KLineView(RuntimeEnvironment.getApplication());
        view.setOnMoveListener((showCross, info, x, top, bottom) -> { });
        view.setPriceTimes(2, (byte) 1);
        // Laying out the view gives it sizes, so gridLeft and the chart areas are set before data
        // arrives.
        view.layout(0, 0, 600, 700);
        return view;
    }

    private static KLineInfo bar(int time, int close) {
        KLineInfo bar = new KLineInfo();
        bar.time = time;
        // A close of 1000 gives open 980, high 1050 and low 950, and every bar has volume 100.
        bar.open = close - 20;
        bar.close = close;
        bar.high = close + 50;
        bar.low = close - 50;
        bar.volume = bar.volume_s = 100;
        return bar;
    }

    private static String json(KLineInfo... bars) {
        KLineData data = new KLineData();
        for (KLineInfo bar : bars) {
            data.mKLineInfos.add(bar);
        }
        return new Gson().toJson(data);
    }

    /** The first bar shown, as the crosshair over it picks it. */
    private static KLineInfo firstBar(KLineView view) {
        view.showCross = true;
        view.downX = view.gridLeft + 1;
        // With the crosshair on, the selection is the bar under downX, one pixel inside the grid's
        // left edge.
        view.updateSelection();
        KLineInfo bar = view.getCurrentKLine();
        view.showCross = false;
        // Removing the crosshair makes getCurrentKLine return the latest bar again. The rights
        // test relies on this.
        view.updateSelection();
        return bar;
    }

    private static String legend(KLineView view, int i) {
        return view.targetTitles.get(i).value;
    }

    @Test
    public void indicatorsOfAKnownSeries() {
        KLineView view = chart(4, "0");
        view.setData(json(bar(20240610, 1000), bar(20240611, 1200), bar(20240612, 1100), bar(20240613, 1300)), null);
        view.targetType = 2;
        view.updateSelection();
        assertEquals("67.44", legend(view, 0));
        assertEquals("59.11", legend(view, 1));
        assertEquals("84.10", legend(view, 2));
        view.targetType = 3;
        view.updateSelection();
        assertEquals("80.26", legend(view, 0));
        // Closes 10.00 12.00 11.00 13.00: EMA12 10.812 - EMA26 10.418 = DIFF 0.394, DEA (EMA9 of
        // DIFF) 0.132, MACD (DIFF - DEA) * 2 = 0.525, in yuan.
        view.targetType = 1;
        view.updateSelection();
        assertEquals("0.39", legend(view, 0));
        assertEquals("0.13", legend(view, 1));
        assertEquals("0.52", legend(view, 2));
        List<KLineInfo> bars = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            bars.add(bar(20240601 + i, 1000 + 100 * i));
        }
        assertEquals(false, AnalyFunc.MA_DAY(bars, 5, 3, 3).get(0).isShow);
        // The closes run from 1000 to 1500 in steps of 100. The first result is flagged not to be
        // shown, while the third carries an MA of 1300.
        assertEquals(1300f, AnalyFunc.MA_DAY(bars, 5, 3, 3).get(2).MA, 0.001);
    }

    @Test
    public void weekAndMonthBarsBuiltFromDays() {
        // 27 and 31 May 2024 fall in one week and month, and 3 to 5 June in the next, so both
        // periods give two bars.
        String days = json(bar(20240527, 1000), bar(20240531, 1100), bar(20240603, 900), bar(20240604, 1200), bar(20240605, 1000));
        KLineView weeks = chart(5, "0");
        weeks.setData(days, null);
        assertEquals(2, weeks.totalNum);
        KLineInfo week = weeks.getCurrentKLine();
        assertEquals(20240605, week.time);
        // For the second week, the open is the first day's 900 - 20 = 880, the high is 1200 + 50 =
        // 1250 and the low is 900 - 50 = 850. The volume is 3 × 100, and yesterday is the previous
        // week's close of 1100.
        assertEquals(880, week.open);
        assertEquals(1000, week.close);
        assertEquals(1250, week.high);
        assertEquals(850, week.low);
        assertEquals(300, week.volume);
        assertEquals(1100, week.yesterday);

        KLineView months = chart(6, "0");
        months.setData(days, null);
        assertEquals(2, months.totalNum);
        assertEquals(300, months.getCurrentKLine().volume);
        assertEquals(1100, months.getCurrentKLine().yesterday);
    }

    @Test
    public void rightsAdjustedForwardAndBackward() {
        ZxStockInfo stock = new ZxStockInfo();
        stock.market = 1;
        stock.zqdm = "600519";
        app.spUtils.putString("hyinfo", new Gson().toJson(stock));
        QuanXiInfo dividend = new QuanXiInfo();
        dividend.data = 20240612;
        dividend.bonus = 2000000;
        QuanXiList events = new QuanXiList();
        events.add(dividend);
        // The dividend falls on the second day. The raw closes of 100000 and 98000 differ by the
        // 2000 that the adjustment moves.
        String days = json(bar(20240611, 100000), bar(20240612, 98000));

        KLineView forward = chart(4, "0");
        forward.setData(days, events);
        // Forward adjustment lowers the earlier bar by 2000 to 98000 and leaves the latest bar as
        // sent.
        assertEquals(98000, firstBar(forward).close);
        assertEquals(98000, forward.getCurrentKLine().close);

        KLineView backward = chart(4, "1");
        backward.setData(days, events);
        // Backward adjustment keeps the earlier bar and raises the latest bar by 2000 to 100000.
        assertEquals(100000, firstBar(backward).close);
        assertEquals(100000, backward.getCurrentKLine().close);

        KLineView none = chart(4, "2");
        none.setData(days, events);
        assertEquals(100000, firstBar(none).close);
        // With powerType "2", both bars stay as sent.
        assertEquals(98000, none.getCurrentKLine().close);
    }
}
