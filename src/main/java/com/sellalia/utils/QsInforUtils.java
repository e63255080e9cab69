package com.sellalia.utils;

/**
 * 券商信息: the SHA-1 of the signing certificate each firm's build is released with.
 */
public class QsInforUtils {

    /**
     * The project holds no firm's recorded value, so every firm gets "" and the signature check
     * refuses every certificate.
     */
    public static String getSighnFileSha1(int firmId) {
        return "";
    }
}
