package com.sellalia.utils;

import com.sellalia.common.net.netty.common.NettyBaseNet;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;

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
}
