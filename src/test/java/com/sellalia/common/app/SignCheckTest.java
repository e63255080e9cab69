/*
 * Installs the test package with one signature made from the given bytes, then computes that
 * signature's SHA-1 as lowercase hex and checks that SignCheck accepts exactly that digest and
 * rejects an altered or an empty one.
 */
package com.sellalia.common.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SignCheckTest {

    @Test
    public void acceptsOnlyTheMatchingCertificate() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        byte[] certificate = {0x30, 0x01, 0x02, 0x03};
        PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        // The signatures are replaced and the package is reinstalled on the shadow package
        // manager, so later lookups return this signature.
        info.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(application.getPackageManager()).installPackage(info);
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate)) {
            // %02x writes every byte as two lowercase hex digits, keeping leading zeros, so the
            // 20-byte digest becomes 40 characters.
            sha1.append(String.format("%02x", b));
        }
        assertTrue(new SignCheck(application, sha1.toString()).check());
        // Dropping the first two digits and appending "00" keeps the length at 40 but shifts every
        // digit.
        assertFalse(new SignCheck(application, sha1.substring(2) + "00").check());
        assertFalse(new SignCheck(application, "").check());
    }
}
