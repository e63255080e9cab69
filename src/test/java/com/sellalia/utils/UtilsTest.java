/*
 * Checks NumConverter's formatting of numbers held as strings, and SPUtils's stored lists and
 * environment-bound keys, under Robolectric so SPUtils has a context. The second test puts the
 * shared QlMobileApp's environmentName back in a finally block.
 */
package com.sellalia.utils;

import static org.junit.Assert.*;

import com.sellalia.common.app.QlMobileApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void numConverterScalesAndRoundsHalfUp() {
        assertEquals("123.45", NumConverter.Double2Decimal(12345, 2, 2));
        // Halves round away from zero: -0.125 at two places gives -0.13.
        assertEquals("-0.13", NumConverter.Double2Decimal(-0.125, 0, 2));
        assertEquals("3.46", NumConverter.wtPriceAdd("3.45", 2));
        assertEquals("-0.01", NumConverter.wtPriceDel("0.00", 2));
        assertEquals("", NumConverter.wtPriceAdd("", 3));
        assertEquals("3.0", NumConverter.max("3", "2.5"));
        assertEquals("12", NumConverter.removeDecimalPoint("12.9"));
        // The year sits from bit 20, the month from bit 16 and the day from bit 11, so 2022, 9 and
        // 9 come back as 20220909.
        assertEquals(20220909, NumConverter.getDateFromQLTime((2022 << 20) | (9 << 16) | (9 << 11)));
        assertEquals(93000, NumConverter.getTimeFromQLTime((9 << 6) | 30));
    }

    @Test
    public void spUtilsKeepsArraysAndSimulationKeysApart() {
        SPUtils sp = SPUtils.getInstance(RuntimeEnvironment.getApplication());
        sp.putArray(Arrays.asList("127.0.0.1:1", "127.0.0.1:2"), "addr_hq");
        // An empty list leaves the stored one as it was, while putArrayNew below clears it.
        sp.putArray(Collections.emptyList(), "addr_hq");
        assertEquals(Arrays.asList("127.0.0.1:1", "127.0.0.1:2"), sp.getArray("addr_hq"));
        sp.putArrayNew(Collections.emptyList(), "addr_hq");
        assertTrue(sp.getArray("addr_hq").isEmpty());

        QlMobileApp app = QlMobileApp.getInstance();
        int environment = app.environmentName;
        try {
            app.environmentName = 1;
            sp.putString("select_addr_hq", "127.0.0.1:9");
            assertEquals("127.0.0.1:9", sp.getString("select_addr_hq"));
            app.environmentName = 0;
            // A key written in environment 1 reads as "" in environment 0.
            assertEquals("", sp.getString("select_addr_hq"));
        } finally {
            app.environmentName = environment;
        }
    }
}
