package com.sellalia.common.net;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The body cipher and its keys (choices in CMobileProt).
 */
public class CDataEncrypt {
    /** Encrypts the handshake, before any key is agreed. */
    public static final byte[] initialKey = "QlMobileProt.Key".getBytes(StandardCharsets.US_ASCII);
    /** Encrypts the replies to [144,20] and [144,21]. */
    public static final byte[] fixedKey = "QlMobileProt.Fix".getBytes(StandardCharsets.US_ASCII);
    private static final SecureRandom random = new SecureRandom();

    /** Encrypts or decrypts len bytes of src into dst (the same array is fine); returns len, or -1. */
    public static int crypt(byte[] src, int srcOff, int len, byte[] dst, int dstOff, int dstCap, byte[] key) {
        if (len < 0 || len > dstCap) {
            return -1;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(src, srcOff, len, dst, dstOff);
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    /** Puts keyLen bytes of the MD5 of src[0..len) into key. */
    public static void deriveKey(byte[] src, int len, byte[] key, int keyLen) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(src, 0, len);
            System.arraycopy(md5.digest(), 0, key, 0, keyLen);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void fillRandom(byte[] buf, int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, buf, 0, n);
    }
}
