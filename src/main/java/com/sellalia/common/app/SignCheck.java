package com.sellalia.common.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.sellalia.utils.L;

import java.security.MessageDigest;

/**
 * 签名校验: compares the SHA-1 of the package's signing certificate with the value the firm's
 * build was released with. Colons and letter case in the given value do not matter.
 */
public class SignCheck {
    private final Context context;
    private final String expectedSha1;

    public SignCheck(Context context, String expectedSha1) {
        this.context = context;
        this.expectedSha1 = expectedSha1;
    }

    /** The SHA-1 of the first signing certificate, as upper-case hex pairs joined by ':'. */
    public String getCertificateSHA1() {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature signature = info.signatures[0];
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            L.e("SignCheck", e.getMessage());
            return "";
        }
    }

    public boolean check() {
        if (expectedSha1 == null || expectedSha1.trim().isEmpty()) {
            return false;
        }
        String actual = getCertificateSHA1();
        return !actual.isEmpty()
                && actual.replace(":", "").equalsIgnoreCase(expectedSha1.trim().replace(":", ""));
    }
}
