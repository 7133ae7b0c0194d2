/*
 * Runs ISCardScanActivity under Robolectric, started with intent extras for the key, the output
 * folder, the image names, completeness and side. Camera frames are fed through the shadow camera.
 * Results come back either as the activity result or through the static listener.
 * startBehindLicence needs its steps in order: register the listener, start the screen, wait for
 * the 102 refusal, then set the screen's SDK past the licence check by reflection so that frames
 * get recognized. The @After method clears the static listener so it can't reach later tests.
 */
package com.pelrofen.idcardscan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrofen.idcardscan.sdk.key.ISBaseScanActivity;
import com.pelrofen.idcardscan.sdk.key.SDK;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ISCardScanActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String folder;
    /**
     * Atomics because callbacks may come from the frame thread while the test polls from its own
     * thread.
     */
    private final AtomicInteger errorCode = new AtomicInteger();
    private final AtomicReference<ResultData> success = new AtomicReference<>();

    private final ISCardScanActivity.OnCardResultListener listener =
            new ISCardScanActivity.OnCardResultListener() {
                @Override
                public void resultSuccessCallback(ResultData resultData, Activity context) {
                    success.set(resultData);
                }

                @Override
                public void resultErrorCallBack(int code, Activity context) {
                    errorCode.set(code);
                }

                @Override
                public void closePreviewCallBack(Activity context) {
                }

                @Override
                public void updatePreviewUICallBack(Activity context, RelativeLayout rootview,
                        Camera mCamera) {
                }
            };

    @Before
    public void outputFolder() {
        folder = new File(tmp.getRoot(), "scan").getAbsolutePath();
    }

    @After
    public void noListener() {
        // setListener is static, so its state outlives the activity and must be reset.
        ISCardScanActivity.setListener(null, false, false, false, false);
    }

    @Test
    public void licenceRefusalCancelsWithTheErrorCode() {
        ISCardScanActivity activity = start(0);
        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // A refused key finishes the screen with RESULT_CANCELED and code 102 in the error-code
        // extra.
        assertEquals(102, shadow.getResultIntent()
                .getIntExtra(ISCardScanActivity.EXTRA_KEY_RESULT_ERROR_CODE, 0));
    }

    @Test
    public void framesGiveTheResultWithImagesInTheFolder() throws Exception {
        // With no success callback, the result comes back through setResult and the screen
        // finishes.
        ISCardScanActivity activity = startBehindLicence(0, false);
        Camera camera = showPreview(activity);
        feedUntil(camera, TestCards.frame(true, 128, TestCards.FRONT), activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        ResultData result = (ResultData) data.getSerializableExtra(ISCardScanActivity.EXTRA_KEY_RESULT_DATA);
        assertEquals("110101199001011234", result.getId());
        // Completeness 1 was asked for in the extras and is echoed as 1.
        assertEquals(1, data.getIntExtra(ISCardScanActivity.EXTRA_KEY_RESULT_IS_COMPLETE, -1));
        // The test never creates the "scan" folder, yet the files exist in it, so the screen
        // creates the folder before saving.
        assertEquals(new File(folder, "avatar.jpg").getAbsolutePath(),
                data.getStringExtra(ISCardScanActivity.EXTRA_KEY_RESULT_AVATAR));
        assertEquals(new File(folder, "number.jpg").getAbsolutePath(),
                data.getStringExtra(ISCardScanActivity.EXTRA_KEY_RESULT_NUMBER_IMAGE));
        assertTrue(new File(folder, "number.jpg").length() > 0);
        assertEquals(new File(folder, "trimmed.jpg").getAbsolutePath(), result.getTrimImagePath());
    }

    @Test
    public void backSideKeepsScanningOnAFrontAndEndsOnTheBack() throws Exception {
        // With side 2, a front frame only brings up the back-side hint and the screen stays open;
        // a back frame then ends the scan.
        ISCardScanActivity activity = startBehindLicence(2, false);
        Camera camera = showPreview(activity);
        feedUntil(camera, TestCards.frame(true, 128, TestCards.FRONT),
                () -> findText(activity, "请扫描身份证反面") != null);
        assertFalse(activity.isFinishing());

        feedUntil(camera, TestCards.frame(true, 128, TestCards.BACK), activity::isFinishing);
        ResultData result = (ResultData) shadowOf(activity).getResultIntent()
                .getSerializableExtra(ISCardScanActivity.EXTRA_KEY_RESULT_DATA);
        assertFalse(result.isFront());
        assertEquals("北京市公安局", result.getIssueauthority());
    }

    @Test
    public void closeButtonCancelsWithoutData() throws Exception {
        ISCardScanActivity activity = startBehindLicence(0, false);
        ((Button) findText(activity, "关闭")).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void successListenerGetsTheResultInPlaceOfTheActivityResult() throws Exception {
        // With the success callback on, the result goes to the listener and the screen stays open.
        ISCardScanActivity activity = startBehindLicence(0, true);
        Camera camera = showPreview(activity);
        feedUntil(camera, TestCards.frame(true, 128, TestCards.FRONT), () -> success.get() != null);
        assertEquals("张三", success.get().getName());
        assertFalse(activity.isFinishing());
    }

    private ISCardScanActivity start(int side) {
        Intent intent = new Intent()
                .putExtra("EXTRA_KEY_APP_KEY", IDCardScanSDKTest.LONG_KEY)
                .putExtra(ISCardScanActivity.EXTRA_KEY_IMAGE_FOLDER, folder)
                .putExtra(ISCardScanActivity.EXTRA_KEY_TRIM_IMAGE_NAME, "trimmed.jpg")
                .putExtra(ISCardScanActivity.EXTRA_KEY_AVAR_IMAGE_NAME, "avatar.jpg")
                .putExtra(ISCardScanActivity.EXTRA_KEY_SHOTS_IMAGE_NAME, "number.jpg")
                .putExtra(ISCardScanActivity.EXTRA_KEY_COMPLETECARD_IMAGE, 1)
                .putExtra(ISCardScanActivity.EXTRA_KEY_SIDE_VALUE, side);
        // setup() runs the activity through create, start and resume, so the licence check has
        // already begun when this returns.
        return Robolectric.buildActivity(ISCardScanActivity.class, intent).setup().get();
    }

    /** The refusal goes to the error callback; then the screen's own SDK is let through. */
    private ISCardScanActivity startBehindLicence(int side, boolean successCallback) throws Exception {
        // Registered before the screen starts, so the refusal reaches resultErrorCallBack, which
        // the next steps wait for.
        ISCardScanActivity.setListener(listener, false, true, successCallback, false);
        ISCardScanActivity activity = start(side);
        waitFor(() -> errorCode.get() == 102);
        // mIDCardScanSDK is declared on ISCardScanActivity, while mCheckAvaiable is declared on
        // SDK in the key package, so the screen's SDK instance is an SDK.
        Field sdkField = ISCardScanActivity.class.getDeclaredField("mIDCardScanSDK");
        sdkField.setAccessible(true);
        Field check = SDK.class.getDeclaredField("mCheckAvaiable");
        check.setAccessible(true);
        check.setBoolean(sdkField.get(activity), true);
        return activity;
    }

    private static Camera showPreview(ISCardScanActivity activity) throws Exception {
        // Only the direct children of the root layout are searched; the SurfaceView is one of
        // them.
        SurfaceView surfaceView = (SurfaceView) find(activity, SurfaceView.class::isInstance);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // surfaceCreated is called by hand on every registered callback, which opens the camera
        // and calls updatePreviewUI.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // mCamera is private to ISBaseScanActivity, so it is read by reflection from the activity.
        Field cameraField = ISBaseScanActivity.class.getDeclaredField("mCamera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(activity);
        assertNotNull(camera);
        // The hint text is present once the preview UI has been updated.
        assertNotNull(findText(activity, "请将身份证放入框内"));
        return camera;
    }

    /** Frames are handled off the UI thread, one at a time; a frame that comes while one is busy is dropped. */
    private static void feedUntil(Camera camera, byte[] frame, Callable<Boolean> done) {
        // Each round sends the same frame again before checking, so a frame dropped while another
        // is in work is simply retried on the next round.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return done.call();
        });
    }

    private static void waitFor(Callable<Boolean> done) {
        try {
            // 500 rounds of 20 ms give about ten seconds before "timed out".
            for (int i = 0; i < 500; i++) {
                // Idling the main looper runs the posted hint updates, callbacks and finish calls
                // that the frame thread queued.
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the check becomes a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    private static View findText(Activity activity, String text) {
        return find(activity, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static View find(Activity activity, java.util.function.Predicate<View> match) {
        // The content view's first child is the RelativeLayout passed to setContentView.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (match.test(root.getChildAt(i))) {
                return root.getChildAt(i);
            }
        }
        return null;
    }
}
