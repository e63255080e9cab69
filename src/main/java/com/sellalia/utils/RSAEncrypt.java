/*
 * Decrypts RSA data with OAEP padding (SHA-256, MGF1) and manages a 2048-bit key pair held by a
 * lazily created singleton. genKeyPair must run before getPublicKey or getPrivateKey, because both
 * key fields stay null until then. The public key is handed out as Base64 text of its X.509
 * encoding. Base64 ciphertext is decoded by decrypt, given a key object, or by
 * decryptByPrivateKey, given Base64 PKCS#8 key text. Failures are logged and returned as empty
 * strings or null instead of being thrown.
 */
package com.sellalia.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Objects;

import javax.crypto.Cipher;

/**
 * RSA非对称加密，生成的密钥长度为2048
 */
public final class RSAEncrypt {

    private static final String TAG = "RSAEncrypt";

    // 字符集
    public static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
    private final String TRANSFORMATION = "RSA/ECB/OAEPWithSHA256AndMGF1Padding";
    private static RSAEncrypt rsaEncrypt;
    private RSAPrivateKey privateKey;    //私钥
    private RSAPublicKey publicKey;  //公钥

    private RSAEncrypt() {
    }

    /**
     * synchronized keeps concurrent first calls from creating two instances.
     */
    public static synchronized RSAEncrypt getInstance() {
        if (rsaEncrypt == null) {
            rsaEncrypt = new RSAEncrypt();
        }

        return rsaEncrypt;
    }


    public static String decryptByPrivateKey(String encryptedData, String privateKeyText) {
        if (TextUtils.isEmpty(encryptedData) || TextUtils.isEmpty(privateKeyText)) return "";
        String decryptedData = "";
        try {
            byte[] encodeBytes = Base64.decode(encryptedData.getBytes(), Base64.DEFAULT);//base64 编码的字节反码
            // TRANSFORMATION is an instance field, so this static method reads it through the
            // singleton and creates the singleton if needed.
            Cipher cipher = Cipher.getInstance(getInstance().TRANSFORMATION);
            PrivateKey key = getPrivateKey(privateKeyText);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Each RSA ciphertext block is exactly the modulus length in bytes: a 2048-bit key
            // gives (2048 + 7) / 8 = 256.
            int blockSize = (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
            int inputLength = encodeBytes.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 分块解密
            while (inputLength - offSet > 0) {
                // A 512-byte input decrypts as two 256-byte doFinal calls at offsets 0 and 256. If
                // the length is not a multiple of the block size, the last doFinal throws. The
                // catch then leaves the result empty.
                if (inputLength - offSet > blockSize) {
                    cache = cipher.doFinal(encodeBytes, offSet, blockSize);
                } else {

                    cache = cipher.doFinal(encodeBytes, offSet, inputLength - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the block count, giving 0, 256, 512 for a 2048-bit
                // key.
                offSet = i * blockSize;
            }
            byte[] decryptedDatatte = out.toByteArray();
            out.close();
            decryptedData = new String(decryptedDatatte, CHARSET_UTF8);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Only the length of the decrypted text is logged. The length is 0 when any step failed.
        Log.d("\u8bf7\u6c42\u6570\u636e", "\u624b\u673a\u53f7\u7801 length:" + decryptedData.length());
        return decryptedData;
    }

    /**
     * BASE64 编码
     *
     * @param bytes
     * @return
     */
    private String encryptBASE64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }


    /**
     * RSA解密
     *
     * @param privateKey
     * @param content
     * @return
     */
    public String decrypt(RSAPrivateKey privateKey, String content) {
        if (privateKey == null) {
            return "";
        }
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        L.i(TAG, "start decrypt");
        try {
            // get an RSA cipher object
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);

            // decrypt the text using the private key
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decryptBytes = cipher.doFinal(Base64.decode(content.getBytes(), Base64.DEFAULT));
            // Unlike decryptByPrivateKey, this decrypts in one doFinal, so content must hold a
            // single block. It decodes with the platform default charset, which is UTF-8 on
            // Android.
            return new String(decryptBytes);
        } catch (Exception e) {
            L.e(TAG, e.toString());
            return "";
        }
    }

    /**
     * 随机生成RSA密钥
     */
    public void genKeyPair() {
        KeyPairGenerator keyPairGen = null;
        try {
            keyPairGen = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            L.e(e.getMessage());
        }
        if (keyPairGen == null) {
            return;
        }
        // Each call replaces both fields with a new pair. If RSA is unavailable, the previous keys
        // stay.
        keyPairGen.initialize(2048);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        // 初始化密钥
        privateKey = (RSAPrivateKey) keyPair.getPrivate();//私钥
        publicKey = (RSAPublicKey) keyPair.getPublic();  //公钥
    }


    /**
     * 得到私钥
     *
     * @return
     */
    public RSAPrivateKey getPrivateKey() {
        return this.privateKey;
    }


    /**
     * 得到公钥
     *
     * @return
     */
    public String getPublicKey() {
        String publicEncrypt = encryptBASE64(publicKey.getEncoded());
        L.i(TAG, "publickey--->" + publicEncrypt);
        return publicEncrypt;
    }

    /**
     * 由BASE64编码的PKCS8文本得到私钥
     *
     * @return
     */
    public static PrivateKey getPrivateKey(String key) {
        // Base64.DEFAULT accepts line breaks in the key text. Empty text or any decode or key-spec
        // failure returns null, and decryptByPrivateKey then fails at cipher.init and returns "".
        if (TextUtils.isEmpty(key)) return null;
        try {
            byte[] encodeBytes = Base64.decode(key.getBytes(), Base64.DEFAULT);//base64 编码的字节反码
            PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(encodeBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(pKCS8EncodedKeySpec);
        } catch (Exception e) {
            L.e(e.getMessage());
            return null;
        }
    }
}
