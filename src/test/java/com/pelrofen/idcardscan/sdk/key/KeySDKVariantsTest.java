/*
 * Runs three key-package SDK variants, each past the licence check, on one colour front frame
 * through a recognize form the variant doesn't declare itself. The checks show what each variant
 * fills in: full fields, only side and completeness, or fields plus the number crop.
 */
package com.pelrofen.idcardscan.sdk.key;

import static com.pelrofen.idcardscan.sdk.TestCards.HEIGHT;
import static com.pelrofen.idcardscan.sdk.TestCards.WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrofen.idcardscan.sdk.ResultData;
import com.pelrofen.idcardscan.sdk.TestCards;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** key's variants, behind the licence check, each through the recognize form it doesn't write. */
@RunWith(RobolectricTestRunner.class)
public class KeySDKVariantsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Chroma 100 makes this a colour frame, and all three tests share it.
     */
    private final byte[] front = TestCards.frame(true, 100, TestCards.FRONT);

    @Test
    public void baseGivesFrontFields() throws IOException {
        BaseSDK sdk = new BaseSDK() {{ mCheckAvaiable = true; }};
        // The completeness-check constant from SDK is passed as the last argument.
        ResultData r = sdk.recognize(front, WIDTH, HEIGHT, tmp.newFolder().getAbsolutePath(),
                SDK.OPEN_COMOLETE_CHECK);
        assertEquals("110101199001011234", r.getId());
        assertEquals("北京市东城区", r.getAddress());
        assertTrue(r.isFront());
        assertTrue(r.isColorImage());
    }

    @Test
    public void onlyCompleteGivesSideAndCompletenessOnly() throws IOException {
        OnlyCompleteSDK sdk = new OnlyCompleteSDK() {{ mCheckAvaiable = true; }};
        ResultData r = sdk.recognize(front, WIDTH, HEIGHT, tmp.newFolder().getAbsolutePath(), 0);
        assertEquals(1, r.isComplete());
        assertTrue(r.isFront());
        // OnlyCompleteSDK fills in the side and completeness but leaves the parsed fields null.
        assertNull(r.getId());
    }

    @Test
    public void adapterWithoutTheCheckLeavesCompletenessAndSavesIdShot() throws IOException {
        AdapterSDK sdk = new AdapterSDK() {{ mCheckAvaiable = true; }};
        ResultData r = sdk.recognize(front, WIDTH, HEIGHT, tmp.newFolder().getAbsolutePath());
        assertEquals("张三", r.getName());
        // The four-argument form leaves completeness at 0, yet the number crop is still saved.
        assertEquals(0, r.isComplete());
        assertTrue(new File(r.getIdShotsPath()).length() > 0);
    }
}
