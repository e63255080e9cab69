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

    /** This side's address of the trade connection ("" while it is not connected), sent at login. */
    public static String getLocalIp(IOptTradeNetty netty) {
        return netty instanceof NettyBaseNet ? ((NettyBaseNet) netty).getLocalIp() : "";
    }
}
