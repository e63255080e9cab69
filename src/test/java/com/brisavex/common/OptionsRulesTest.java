/*
 * Checks the options trading rules under Robolectric with no server: how many lots a split order
 * uses per market, which side and price a close order takes, how position greeks and the portfolio
 * summary are computed, and how header clicks cycle a column's sort. Each case builds positions
 * with the position helper. It gives all five greeks one value and a unit of 10000, so every
 * expected greek is quantity times greek times 10000, with its sign flipped for a short position.
 */
package com.brisavex.common;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.utils.ToolUtil;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/** The rules the order and position screens rest on: order splits, sorting, greeks. */
@RunWith(RobolectricTestRunner.class)
public class OptionsRulesTest {
    private final QlMobileApp app = QlMobileApp.getInstance();

    /**
     * Fills only the fields these rules read. Floating P/L goes both to fdyk and to response key
     * 32, which is the P/L column that the sort test orders by.
     */
    private static PositionInfo position(String code, int type, String num, String delta, String fdyk) {
        PositionInfo p = new PositionInfo();
        p.hydm = code;
        p.type = type;
        p.num = p.kysl = num;
        p.delta = p.gamma = p.vega = p.theta = p.rho = delta;
        p.unit = 10000;
        p.fdyk = fdyk;
        p.reponseValues.put(32, fdyk);
        return p;
    }

    @Test
    public void splitNumberIsTheExchangesAndClosingOrdersTakeTheOppositeBestPrice() {
        app.spUtils.putString("dp_xj_divide_number_hushi", "4");
        // A value that isn't a number makes the markets read from this key fall back to 30 lots,
        // as codes 19 and 2 show below.
        app.spUtils.putString("dp_xj_divide_number_shi", "x");
        assertEquals(4, TradeUtilQQ.getDivideNumber(18));
        assertEquals(4, TradeUtilQQ.getDivideNumber(1));
        assertEquals(30, TradeUtilQQ.getDivideNumber(19));
        assertEquals(30, TradeUtilQQ.getDivideNumber(2));

        PositionInfo longCall = position("10006005", 0, "5.00", "0.5", "0");
        longCall.buyPrice = "0.0689";
        longCall.sellPrice = "0.0691";
        // A long position closed with direction -1 becomes a closing (2) sell (2) of all 5 lots,
        // parsed from "5.00". It is priced at the bid 0.0689, not the ask.
        OrderBean close = TradeUtilQQ.getPcBatchOrderBean(longCall, -1);
        assertEquals(Arrays.asList(2, 2, 5, "0.0689"), Arrays.asList(close.mmlb, close.kpcFlag, close.wtNum, close.wtPrice));
        PositionInfo shortPut = position("10006006", 1, "2", "-0.3", "0");
        shortPut.nowPrice = "0.0213";
        close = TradeUtilQQ.getPcBatchOrderBean(shortPut, 1);
        // no quote: the position's price
        assertEquals(Arrays.asList(1, 2, 1, "0.0213"), Arrays.asList(close.mmlb, close.kpcFlag, close.wtNum, close.wtPrice));
    }

    @Test
    public void positionGreeksCountQuantityUnitAndSideAndTheSummaryAddsThemUp() {
        PositionInfo longCall = position("a", 0, "5", "0.5", "100.5");
        PositionInfo shortPut = position("b", 1, "2", "-0.25", "-20");
        PositionInfo noQuote = position("c", 0, "3", null, "1");
        // 5 lots × 0.5 × 10000 = 25000. The short put gives 2 × -0.25 × 10000 = -5000, which its
        // short side turns into 5000.
        assertEquals(25000, TradeUtil.getXiNaZiMuValueDouble(longCall, 172), 1e-9);
        assertEquals(5000, TradeUtil.getXiNaZiMuValueDouble(shortPut, 176), 1e-9);
        assertEquals("5000.0000", ToolUtil.getXiNaZiMuValue(174, shortPut));
        // A null greek counts as 0 rather than failing. The summary below adds 5+2+3 = 10 lots,
        // 100.5-20+1 = 81.5 P/L and 25000+5000+0 = 30000 for each greek.
        assertEquals(0, TradeUtil.getXiNaZiMuValueDouble(noQuote, 173), 0);
        // quantity, available, floating P/L, then the five greeks
        assertEquals(Arrays.asList(10.0, 10.0, 81.5, 30000.0, 30000.0, 30000.0, 30000.0, 30000.0),
                TradeUtil.positionHuiZongCalculate(Arrays.asList(longCall, shortPut, noQuote)));
        // An empty list gives an empty summary, not eight zeros.
        assertEquals(new ArrayList<Double>(), TradeUtil.positionHuiZongCalculate(new ArrayList<>()));
    }

    @Test
    public void aHeaderSortsItsColumnDescendingThenAscendingThenNot() {
        List<ImageView> icons = new ArrayList<>();
        LinkedHashMap<Integer, Integer> sortMap = new LinkedHashMap<>();
        // the sortable columns in header order: name (21), P/L (32), delta (172)
        for (int key : new int[]{21, 32, 172}) {
            sortMap.put(key, -1);
            ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
            icon.setTag(-1);
            icons.add(icon);
        }
        List<PositionInfo> positions = new ArrayList<>(Arrays.asList(
                position("a", 0, "1", "0.2", "5"), position("b", 1, "1", "0.9", "-3"), position("c", 0, "1", "0.4", "12.5")));
        List<String> order = new ArrayList<>();
        for (int click = 0; click < 3; click++) {
            // Each pass clicks column 1 (P/L), and the icon's new tag sets that column's sort
            // value. With P/L values 5, -3 and 12.5, the first click sorts descending (cab) and
            // the second ascending (bac). The third leaves the list as it was.
            TradeUtil.showSortIcon(1, icons);
            TradeUtil.setSortMapValue(sortMap, 1, (Integer) icons.get(1).getTag());
            TradeUtil.sortPositionData(positions, sortMap);
            order.add(positions.get(0).hydm + positions.get(1).hydm + positions.get(2).hydm);
        }
        assertEquals(Arrays.asList("cab", "bac", "bac"), order);
        // the delta column sorts by the positions' delta: b's is short, -9000
        TradeUtil.showSortIcon(2, icons);
        // Clicking delta sets its icon to 1 and resets every other icon to -1, so only one column
        // sorts at a time.
        assertEquals(Arrays.asList(-1, -1, 1), Arrays.asList(icons.get(0).getTag(), icons.get(1).getTag(), icons.get(2).getTag()));
        TradeUtil.setSortMapValue(sortMap, 2, 1);
        TradeUtil.sortPositionData(positions, sortMap);
        // The deltas are a 2000, b -9000 and c 4000, so sort value 1 orders them descending, as
        // cab.
        assertEquals("cab", positions.get(0).hydm + positions.get(1).hydm + positions.get(2).hydm);
    }
}
