/*
 * Checks how AppkeySDK reads a key: after a fixed 20-character prefix, five characters give the
 * expiry, the next one gives the report type, and any part after "-" gives the vendor id.
 */
package com.pelrofen.idcardscan.sdk.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AppkeySDKTest {
    private static final String PREFIX = "ABCDEFGHIJKLMNOPQRST";

    @Test
    public void keyWithVendorPartGivesExpiryReportTypeAndVendor() {
        String key = PREFIX + "4237F" + "1" + "-" + "CryebSra";
        assertEquals("20271231", AppkeySDK.getExpireDate(key));
        assertEquals(1, AppkeySDK.getReportType(key));
        assertEquals("PelroFen", AppkeySDK.getVenodrId(key));
    }

    @Test
    public void keyWithoutDashReadsFixedPlacesAndHasNoVendor() {
        // Without the dash part, the expiry and report type are still read from the same fixed
        // places, but there is no vendor, so the vendor id is null.
        String key = PREFIX + "4237F" + "2";
        assertEquals("20271231", AppkeySDK.getExpireDate(key));
        assertEquals(2, AppkeySDK.getReportType(key));
        assertNull(AppkeySDK.getVenodrId(key));
    }

    @Test
    public void badFieldsAreReported() {
        // 0x22345 is 140101: 2014 is before any key's time.
        assertNull(AppkeySDK.getExpireDate(PREFIX + "22345" + "1"));
        // Non-hex expiry characters give the text "error", which is distinct from the null given
        // for a date that is too early.
        assertEquals("error", AppkeySDK.getExpireDate(PREFIX + "ZZZZZ" + "1"));
        // A non-digit report-type character gives -1.
        assertEquals(-1, AppkeySDK.getReportType(PREFIX + "4237F" + "x"));
    }
}
