package com.sellalia.utils;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sellalia.R;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.common.NettyBaseNet;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易工具
 */
public class TradeUtil {

    /**
     * The server's error text without its leading error code, e.g. "[-251005]密码错误" gives
     * "密码错误".
     */
    public static String getLoginErrorMsg(String errorInfo) {
        return errorInfo.replaceFirst("^\\[[^\\]]*\\]", "");
    }

    /**
     * Whether price lies within the day's limits 跌停 (down) .. 涨停 (up); a limit that is no
     * number (such as "----") does not bound it.
     */
    public static boolean isZdtPrice(String up, String down, String price) {
        try {
            double value = Double.parseDouble(price);
            return !(isNumber(up) && value > Double.parseDouble(up)) && !(isNumber(down) && value < Double.parseDouble(down));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isNumber(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    /** This side's address of the trade connection ("" while it is not connected), sent at login. */
    public static String getLocalIp(IOptTradeNetty netty) {
        return netty instanceof NettyBaseNet ? ((NettyBaseNet) netty).getLocalIp() : "";
    }

    /** 占用保证金 of a fund reply [16,7]. */
    public static String getBzj(MDBFNew packet) {
        return packet.getString(198);
    }

    /**
     * The next sort state of header index's icon (none -1, then descending 1, ascending 0, none
     * again), shown by its arrow; every other icon goes back to none.
     */
    public static void showSortIcon(int index, List<ImageView> icons) {
        for (int i = 0; i < icons.size(); i++) {
            ImageView icon = icons.get(i);
            int state = i != index ? -1 : (Integer) icon.getTag() == -1 ? 1 : (Integer) icon.getTag() == 1 ? 0 : -1;
            icon.setTag(state);
            icon.setImageResource(state == 1 ? R.mipmap.sort_down : state == 0 ? R.mipmap.sort_up : 0);
        }
    }

    /**
     * Sorts by the index-th sortable column of the map (one per header, in config order) in state
     * (-1 none, 1 descending, 0 ascending); the other columns go back to none.
     */
    public static void setSortMapValue(LinkedHashMap<Integer, Integer> sortMap, int index, Integer state) {
        int i = 0;
        for (Map.Entry<Integer, Integer> entry : sortMap.entrySet()) {
            entry.setValue(i++ == index ? state : -1);
        }
    }

    /**
     * Sorts the positions by the first column of the map with a state, comparing its values as the
     * lists show them (a greek the position's, else the reply's) as numbers when both are numbers,
     * else as text; with none the order stays.
     */
    public static void sortPositionData(List<PositionInfo> positions, LinkedHashMap<Integer, Integer> sortMap) {
        for (Map.Entry<Integer, Integer> entry : sortMap.entrySet()) {
            if (entry.getValue() == null || entry.getValue() == -1) {
                continue;
            }
            int key = entry.getKey();
            Comparator<PositionInfo> order = (a, b) -> {
                String x = ToolUtil.isXiNaZiMuKey(key) ? ToolUtil.getXiNaZiMuValue(key, a) : a.reponseValues.get(key);
                String y = ToolUtil.isXiNaZiMuKey(key) ? ToolUtil.getXiNaZiMuValue(key, b) : b.reponseValues.get(key);
                x = x == null ? "" : x.trim();
                y = y == null ? "" : y.trim();
                try {
                    return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
                } catch (NumberFormatException e) {
                    return x.compareTo(y);
                }
            };
            Collections.sort(positions, entry.getValue() == 1 ? order.reversed() : order);
            return;
        }
    }

    /** Where the row at clickedPosition of oldList stands in newList, -1 when gone. */
    public static int getClickPosition(List<PositionInfo> oldList, List<PositionInfo> newList, int clickedPosition) {
        if (clickedPosition < 0 || clickedPosition >= oldList.size()) {
            return -1;
        }
        return newList.indexOf(oldList.get(clickedPosition));
    }

    /** The index of the selected position, -1 when none is. */
    public static int getSelectedPosition(List<PositionInfo> positions) {
        for (int i = 0; i < positions.size(); i++) {
            if (positions.get(i).isSelected) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps position in the list of the multi-select rows in place of its entry (same contract,
     * side and covered flag): mode 1 after a tap (its own check mark counts), mode 0 for a row of
     * a new reply (it takes the entry's check mark).
     */
    public static void setPositionInfoChecked(List<PositionInfo> checked, PositionInfo position, int mode) {
        for (int i = 0; i < checked.size(); i++) {
            PositionInfo entry = checked.get(i);
            if (entry == position || TextUtils.equals(entry.hydm, position.hydm) && entry.type == position.type
                    && entry.bdFlag == position.bdFlag) {
                if (mode == 0) {
                    position.isChecked = entry.isChecked;
                }
                checked.set(i, position);
                return;
            }
        }
        checked.add(position);
    }

    /** 全选 is ticked when every row of the multi-select list is. */
    public static void setPositionInfoCheckAllState(List<PositionInfo> checked, CheckBox checkAll) {
        boolean all = !checked.isEmpty();
        for (PositionInfo position : checked) {
            all &= position.isChecked;
        }
        checkAll.setChecked(all);
    }

    /**
     * A position's greek (key 172 delta .. 176 rho): the contract's value times the position's
     * quantity and contract unit, negative for a short (义务) position.
     */
    public static double getXiNaZiMuValueDouble(PositionInfo position, int key) {
        String value = key == 172 ? position.delta : key == 173 ? position.gamma : key == 174 ? position.vega
                : key == 175 ? position.theta : position.rho;
        return number(value) * number(position.num) * position.unit * (position.type == 0 ? 1 : -1);
    }

    /**
     * 持仓汇总: the sums of quantity, available quantity, floating P/L and the five greeks
     * (getXiNaZiMuValueDouble) of the positions; empty when there are none.
     */
    public static List<Double> positionHuiZongCalculate(List<PositionInfo> positions) {
        List<Double> sums = new ArrayList<>();
        if (positions == null || positions.isEmpty()) {
            return sums;
        }
        sums.addAll(Collections.nCopies(8, 0.0));
        for (PositionInfo position : positions) {
            sums.set(0, sums.get(0) + number(position.num));
            sums.set(1, sums.get(1) + number(position.kysl));
            sums.set(2, sums.get(2) + number(position.fdyk));
            for (int key = 172; key <= 176; key++) {
                sums.set(key - 169, sums.get(key - 169) + getXiNaZiMuValueDouble(position, key));
            }
        }
        return sums;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
