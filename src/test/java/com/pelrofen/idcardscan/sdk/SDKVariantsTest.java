/*
 * Runs AdapterSDK and AdvancedSDK on a grey front frame, past the licence check, and checks their
 * fields, completeness and saved crops.
 */
package com.pelrofen.idcardscan.sdk;

import static com.pelrofen.idcardscan.sdk.TestCards.HEIGHT;
import static com.pelrofen.idcardscan.sdk.TestCards.WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The variants in com.pelrofen.idcardscan.sdk, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class SDKVariantsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void adapterGivesFieldsCompletenessAndIdShot() throws IOException {
        String folder = tmp.newFolder().getAbsolutePath();
        // Double braces make an anonymous subclass whose initializer sets mCheckAvaiable before
        // any call is made.
        AdapterSDK sdk = new AdapterSDK() {{ mCheckAvaiable = true; }};
        // With the last argument 1, completeness comes back as 1; KeySDKVariantsTest shows the
        // four-argument form leaving it at 0.
        ResultData r = sdk.recognize(TestCards.frame(true, 128, TestCards.FRONT), WIDTH, HEIGHT,
                folder, 1);
        assertEquals("110101199001011234", r.getId());
        assertEquals(1, r.isComplete());
        assertTrue(new File(r.getIdShotsPath()).length() > 0);
    }

    @Test
    public void advancedGivesFieldsAndSavesCrops() throws IOException {
        String folder = tmp.newFolder().getAbsolutePath();
        AdvancedSDK sdk = new AdvancedSDK() {{ mCheckAvaiable = true; }};
        // Given without an extension, the name is saved with ".jpg" appended, as the path check
        // below shows.
        sdk.setSaveTrimImageFileName("part1_trim");
        ResultData r = sdk.recognize(TestCards.frame(true, 128, TestCards.FRONT), WIDTH, HEIGHT,
                folder, 0);
        assertEquals("张三", r.getName());
        assertTrue(r.getRegtime().matches("\\d+"));
        IDCardScanSDKTest.assertImage(new File(folder, "part1_trim.jpg"), r.getTrimImagePath(), 300, 189);
        // The avatar and number crops are checked only for being non-empty, not for their size.
        assertTrue(new File(r.getAvatarPath()).length() > 0);
        assertTrue(new File(r.getIdShotsPath()).length() > 0);
    }
}
