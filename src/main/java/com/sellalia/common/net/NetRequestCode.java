package com.sellalia.common.net;

/**
 * Numbers the stock trade requests (the header's requestCode).
 */
public class NetRequestCode {
    public static int requestCode;

    public static synchronized int nextCode() {
        requestCode = (requestCode + 1) & 0xFFFF;
        return requestCode;
    }
}
