package com.sellalia.utils;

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
}
