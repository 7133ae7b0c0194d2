/*
 * Drives IDCardScanSDK with preview frames and still pictures from TestCards, checking the parsed
 * fields, where each crop is saved and at what size, and what the refusal paths return. Most tests
 * use CheckedSDK, which starts already past the licence check. names() sets the output file names
 * before every test. The saved files show ".jpg" appended only to names that lack it: "head"
 * becomes head.jpg, while "trim.jpg" stays as it is.
 */
package com.pelrofen.idcardscan.sdk;

import static com.pelrofen.idcardscan.sdk.TestCards.HEIGHT;
import static com.pelrofen.idcardscan.sdk.TestCards.WIDTH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IDCardScanSDKTest {
    /** A long key: the engine checks it, and the stand-in engine refuses every key. */
    static final String LONG_KEY = "ABCDEFGHIJKLMNOPQRST4237F1-CryebSra";

    /** Begins behind the licence check, as a test may. */
    static class CheckedSDK extends IDCardScanSDK {
        CheckedSDK() {
            // Sets the inherited licence flag directly, so recognition runs without a successful
            // init.
            mCheckAvaiable = true;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String folder;
    private final IDCardScanSDK sdk = new CheckedSDK();

    @Before
    public void names() throws IOException {
        folder = tmp.newFolder("out").getAbsolutePath();
        sdk.setSaveTrimImageFileName("trim.jpg");
        sdk.setSavefileNameStringAvar("head");
        sdk.setSavefileNameStringShotIdCard("idno.jpg");
        sdk.setFileNameStringTrimBack("back_trim");
    }

    @Test
    public void initRefusesNullAndEngineKeysAndLogsTheCode() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        IDCardScanSDK fresh = new IDCardScanSDK();
        // Both a null key and the long key are refused with ERROR_APP_KEY; the log below shows
        // this is code 102.
        assertEquals(IDCardScanSDK.ERROR_APP_KEY, fresh.initIDCardScan(context, null));
        assertEquals(IDCardScanSDK.ERROR_APP_KEY, fresh.initIDCardScan(context, LONG_KEY));
        assertNotNull(fresh.getSDKVersion());

        byte[] frame = TestCards.frame(true, 128, TestCards.FRONT);
        // After a refused init, recognition and border detection both give null, even for a frame
        // that holds a card.
        assertNull(fresh.recognize(frame, WIDTH, HEIGHT, folder));
        assertNull(fresh.detectBorder(frame, WIDTH, HEIGHT, -1, -1, -1, -1));

        // init stores a device id of 64 lowercase hex characters in the "IDCardScanSDK"
        // preferences.
        String deviceId = context.getSharedPreferences("IDCardScanSDK", Context.MODE_PRIVATE)
                .getString("DEVICEID", null);
        assertTrue(deviceId, deviceId.matches("[0-9a-f]{64}"));

        // The init log goes to ScanLog.txt in CommonUtil.DIR_LOG_RESULT and records the key, the
        // expiry read from it, the code and the message.
        String log = new String(Files.readAllBytes(
                new File(CommonUtil.DIR_LOG_RESULT, "ScanLog.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Appkey:" + LONG_KEY));
        assertTrue(log, log.contains("ExpireDate:20271231"));
        assertTrue(log, log.contains("init code:102"));
        assertTrue(log, log.contains("init msg:AppKEY错误"));
    }

    @Test
    public void previewFrontGivesFieldsAndSavesCrops() {
        // Chroma 100 is not 128, so the frame counts as colour and isColorImage is true.
        ResultData r = sdk.recognize(TestCards.frame(true, 100, TestCards.FRONT), WIDTH, HEIGHT, folder);
        assertEquals("110101199001011234", r.getId());
        assertEquals("张三", r.getName());
        assertEquals("男", r.getSex());
        assertEquals("汉", r.getNational());
        assertEquals("19900101", r.getBirthday());
        assertEquals("北京市东城区", r.getAddress());
        assertTrue(r.isFront());
        assertEquals(1, r.isComplete());
        assertTrue(r.isColorImage());
        assertTrue(r.getRegtime(), r.getRegtime().matches("\\d+"));

        // The crops are laid out in 600 x 378 and scaled to the 300 x 189 trimmed card.
        assertImage(new File(folder, "trim.jpg"), r.getTrimImagePath(), 300, 189);
        assertImage(new File(folder, "head.jpg"), r.getAvatarPath(), 85, 105);
        assertImage(new File(folder, "idno.jpg"), r.getIdShotsPath(), 190, 20);

        // A folder that can't be written to gets no image, and no path is given for one.
        r = sdk.recognize(TestCards.frame(true, 100, TestCards.FRONT), WIDTH, HEIGHT,
                new File(folder, "missing").getAbsolutePath());
        assertEquals("110101199001011234", r.getId());
        assertNull(r.getTrimImagePath());
        assertNull(r.getAvatarPath());
        assertNull(r.getIdShotsPath());
    }

    @Test
    public void previewBackGivesBackFieldsAndNames() {
        // Chroma 128 makes the frame grey, and a back side gives no avatar crop.
        ResultData r = sdk.recognize(TestCards.frame(true, 128, TestCards.BACK), WIDTH, HEIGHT,
                folder, 0);
        assertFalse(r.isFront());
        assertEquals("2020.01.01-2030.01.01", r.getValidity());
        assertEquals("北京市公安局", r.getIssueauthority());
        assertFalse(r.isColorImage());
        assertNull(r.getAvatarPath());
        assertImage(new File(folder, "back_trim.jpg"), r.getTrimImagePath(), 300, 189);
    }

    @Test
    public void previewWithoutCardGivesNull() {
        // Without the light rectangle there is no card, and the result is null rather than an
        // empty result.
        assertNull(sdk.recognize(TestCards.frame(false, 128, TestCards.FRONT), WIDTH, HEIGHT, folder));
    }

    @Test
    public void detectBorderFindsTheCardInsideTheBounds() {
        byte[] frame = TestCards.frame(true, 128, "");
        // The corners run clockwise from the top left and equal TestCards' LEFT, TOP, RIGHT and
        // BOTTOM.
        assertArrayEquals(new int[] {170, 145, 469, 145, 469, 333, 170, 333},
                sdk.detectBorder(frame, WIDTH, HEIGHT, 100, 100, 540, 400));
        // The right bound 150 lies left of the card's left edge 170, so no border is found.
        assertNull(sdk.detectBorder(frame, WIDTH, HEIGHT, 0, 0, 150, HEIGHT - 1));
    }

    @Test
    public void stillPicturesAreRecognized() throws IOException {
        // A PGM picture has no chroma plane, so the result is grey, and the original image path
        // echoes the input file.
        File front = TestCards.picture(tmp.getRoot(), "front.pgm", true, TestCards.FRONT);
        ResultData r = sdk.recognizeForPicture(front.getAbsolutePath(), folder);
        assertEquals("110101199001011234", r.getId());
        assertTrue(r.isFront());
        assertFalse(r.isColorImage());
        assertEquals(front.getAbsolutePath(), r.getOriImagePath());
        assertImage(new File(folder, "trim.jpg"), r.getTrimImagePath(), 300, 189);
        assertImage(new File(folder, "head.jpg"), r.getAvatarPath(), 85, 105);

        File back = TestCards.picture(tmp.getRoot(), "back.pgm", true, TestCards.BACK);
        r = sdk.recognizeSelect(back.getAbsolutePath(), folder);
        assertFalse(r.isFront());
        assertEquals("北京市公安局", r.getIssueauthority());
        assertImage(new File(folder, "back_trim.jpg"), r.getTrimImagePath(), 300, 189);

        File empty = TestCards.picture(tmp.getRoot(), "empty.pgm", false, TestCards.FRONT);
        // A picture without a card gives null from both picture entry points.
        assertNull(sdk.recognizeForPicture(empty.getAbsolutePath(), folder));
        assertNull(sdk.recognizeSelect(empty.getAbsolutePath(), folder));
    }

    @Test
    public void imageBytesAreReadFromFilesAndNullForAMissingOne() {
        ResultData r = sdk.recognize(TestCards.frame(true, 100, TestCards.FRONT), WIDTH, HEIGHT, folder);
        // image2byte returns the raw file bytes, so its length equals the file length;
        // Bitmap2Bytes gives bytes that decode back to the 300-pixel-wide trim.
        assertEquals(new File(r.getTrimImagePath()).length(), sdk.image2byte(r.getTrimImagePath()).length);
        byte[] jpeg = sdk.Bitmap2Bytes(r.getTrimImagePath());
        assertEquals(300, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        String missing = new File(folder, "missing.jpg").getAbsolutePath();
        // A missing file gives null from both, not an exception.
        assertNull(sdk.image2byte(missing));
        assertNull(sdk.Bitmap2Bytes(missing));
    }

    /**
     * Checks that the returned path is the expected absolute path and that the file decodes at the
     * given size.
     */
    static void assertImage(File expected, String path, int width, int height) {
        assertEquals(expected.getAbsolutePath(), path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
