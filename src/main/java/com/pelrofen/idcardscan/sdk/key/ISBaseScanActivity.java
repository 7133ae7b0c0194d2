/*
 * Shows a full-screen camera preview with a close button and passes preview frames to one
 * background thread, which looks for a card border inside a centred, card-shaped frame and then
 * asks the subclass to recognize the card. Subclasses supply the border detection, the recognition
 * and the preview UI and close handling. The camera opens in surfaceCreated and is released in
 * surfaceDestroyed or onDestroy. mFrameBusy keeps at most one frame in work at a time, and
 * mScanDone stops all frame work once recognizeCard returns 1.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫描界面的基类: 相机预览, 取景框内的边框检测和识别
 */
public abstract class ISBaseScanActivity extends Activity
        implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** 身份证的宽高比, 85.6mm x 54mm */
    private static final float CARD_RATIO = 85.6f / 54f;

    private RelativeLayout mRootView;
    private TextView mTipsView;
    /**
     * Set only in surfaceCreated; releaseCamera sets it back to null, so a null value means no
     * camera is held.
     */
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    // 预览帧在这个线程里逐帧处理, 不占用UI线程
    private final ExecutorService mFrameExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set on the thread that delivers preview callbacks and cleared on the executor thread;
     * volatile so each thread sees the other's write.
     */
    private volatile boolean mFrameBusy = false;
    /**
     * Never reset, so after one successful recognition every later frame is ignored.
     */
    private volatile boolean mScanDone = false;

    /**
     * handleFrame treats only a null return as "no card in the bounds"; any array, whatever it
     * holds, sends the frame on to recognizeCard.
     */
    public abstract int[] detectBorder(byte[] data, int width, int height, int left, int top,
            int right, int bottom);

    /**
     * @return 1 识别完成, -1 需要正面, -2 需要反面, 其他值继续扫描
     */
    public abstract int recognizeCard(byte[] data, int width, int height);

    /**
     * Called only after the preview has started without error, with the root layout that holds the
     * surface and the close button.
     */
    public abstract void updatePreviewUI(RelativeLayout rootview, Camera mCamera);

    public abstract void closePreviewUI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = new RelativeLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        // Registering this activity as the holder callback is what opens and releases the camera
        // as the surface comes and goes.
        surfaceView.getHolder().addCallback(this);
        mRootView.addView(surfaceView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        Button closeButton = new Button(this);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base class only delegates; finishing the screen and setting any result are
                // left to the subclass.
                closePreviewUI();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRootView.addView(closeButton, closeParams);
        setContentView(mRootView);
    }

    /**
     * 添加提示文字
     */
    public void addTipsView() {
        // Must run before any hint can show: showTips skips the update while this view is null. A
        // second call adds another view, and only the newest one receives later hints.
        mTipsView = new TextView(this);
        mTipsView.setText("请将身份证放入框内");
        mTipsView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootView.addView(mTipsView, params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns null when there is no back-facing camera; the
            // NullPointerException that follows is a RuntimeException and lands in the catch
            // below.
            mCamera = Camera.open();
            // Read once; every frame is measured with this size, so the preview size must not
            // change while frames arrive.
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseCamera();
            return;
        }
        updatePreviewUI(mRootView, mCamera);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while another is in work are dropped, not queued, so the executor
        // never builds a backlog.
        if (mScanDone || mFrameBusy) {
            return;
        }
        mFrameBusy = true;
        // Captured now so the task works with the size that was current when the frame arrived.
        final Camera.Size size = mPreviewSize;
        mFrameExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleFrame(data, size.width, size.height);
                } finally {
                    // Cleared in finally so an exception in detection or recognition doesn't leave
                    // every later frame dropped.
                    mFrameBusy = false;
                }
            }
        });
    }

    private void handleFrame(byte[] data, int width, int height) {
        // 取景框: 居中, 身份证比例, 占预览的80%
        int frameWidth = width * 4 / 5;
        int frameHeight = (int) (frameWidth / CARD_RATIO);
        // Clamp for wide previews: at 1000 x 400 the height 504 exceeds 320, so the height becomes
        // 320 and the width (int)(320 x 1.585) = 507.
        if (frameHeight > height * 4 / 5) {
            frameHeight = height * 4 / 5;
            frameWidth = (int) (frameHeight * CARD_RATIO);
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        if (detectBorder(data, width, height, left, top, left + frameWidth, top + frameHeight) == null) {
            return;
        }
        // Recognition receives the whole frame, not just the bounds used for border detection.
        int ret = recognizeCard(data, width, height);
        if (ret == 1) {
            mScanDone = true;
        } else if (ret == -1) {
            // Any value other than 1, -1 or -2 changes nothing, and scanning goes on with the next
            // frame.
            showTips("请扫描身份证正面");
        } else if (ret == -2) {
            showTips("请扫描身份证反面");
        }
    }

    private void showTips(final String tips) {
        // handleFrame runs on the executor thread, and views may only be changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTipsView != null) {
                    mTipsView.setText(tips);
                }
            }
        });
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so onPreviewFrame is not called again for
            // this camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling the field makes a second call a no-op, since both surfaceDestroyed and
            // onDestroy call this method.
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        // The camera is released first, so no new frames are submitted; shutdown still lets a task
        // already queued finish.
        mFrameExecutor.shutdown();
        super.onDestroy();
    }
}
