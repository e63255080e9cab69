package com.sellalia.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) for what the app stores on the device, such as the saved login info;
 * the result is Base64 text.
 */
public class AesUtil {
    private static final byte[] DEFAULT_KEY = "ql.mobile.store!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] DEFAULT_IV = "ql.mobile.vector".getBytes(StandardCharsets.UTF_8);

    public static String encryptDefault(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DEFAULT_KEY, "AES"), new IvParameterSpec(DEFAULT_IV));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            L.e("AesUtil", e.getMessage());
            return "";
        }
    }
}
