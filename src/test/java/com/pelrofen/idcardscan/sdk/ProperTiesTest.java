/*
 * Checks that ProperTies reads a value from the host app's urlconfig.properties asset by key.
 */
package com.pelrofen.idcardscan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProperTiesTest {
    @Test
    public void readsTheHostAppsUrlconfigAsset() {
        // src/test/assets/urlconfig.properties, packed as the host app's asset
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("https://scan.example.com/api",
                ProperTies.getPropertiesValue("scan_url", context));
        // An absent key gives null, not an exception.
        assertNull(ProperTies.getPropertiesValue("no_such_key", context));
    }
}
