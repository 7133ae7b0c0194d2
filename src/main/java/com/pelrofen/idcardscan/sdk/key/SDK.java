/*
 * Base class for the card-scan keys, built on the native IDCardScan library. It tracks whether
 * init succeeded, detects card borders in preview frames, releases native memory, and provides
 * bitmap helpers that rebuild NV21 frames, rotate them, crop the head and ID-number regions and
 * save JPEGs. Subclasses implement one recognize form and pair getRawPhoto with saveBitmap to
 * store images. Output names come from static fields shared by every instance; when a field is
 * unset, a millisecond timestamp is used instead. initIDCardScan must return 0 before detectBorder
 * or release do anything.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.ResultData;
import com.pelrofen.nativelib.IDCardScan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * 身份证扫描sdk的基类
 */
public abstract class SDK extends AppkeySDK {

    /**
     * Written only by initIDCardScan, and true only after the parent init returned 0; detectBorder
     * and release check it.
     */
    protected boolean mCheckAvaiable = false;
    /**
     * One of these two values is passed to the native recognizer as its completeness-check flag.
     */
    public static final int OPEN_COMOLETE_CHECK = 1;
    public static final int CLOSE_COMOLETE_CHECK = 0;

    @Override
    public int initIDCardScan(Context cx, String appKey) {
        // Any nonzero code clears the flag, so a failed re-init after an earlier success disables
        // detection and release.
        int ret = super.initIDCardScan(cx, appKey);
        if (ret == 0) {
            mCheckAvaiable = true;
        } else {
            mCheckAvaiable = false;
        }
        return ret;

    }

    /**
     * 识别预览帧. 子类只实现一种recognize, 两种形式互相转交; 这里转交时不检测卡片完整性.
     */
    protected ResultData recognize(byte[] data, int width, int height, String savePath) {
        // The two recognize forms forward to each other, so a subclass must override one of them.
        return recognize(data, width, height, savePath, CLOSE_COMOLETE_CHECK);
    }

    /**
     * 识别预览帧, 默认转交四个参数的形式.
     *
     * @param isJudgeCardFull 是否检测卡片完整性，0：关闭，1：开启
     */
    protected ResultData recognize(byte[] data, int width, int height, String savePath,
            int isJudgeCardFull) {
        // In BaseSDK this lands in the four-argument override, which always passes CLOSE, so
        // isJudgeCardFull is dropped on the way.
        return recognize(data, width, height, savePath);
    }

    /**
     * 获取裁剪后图片路径
     */
    public String getCropPath(String folderPath) {
        // Only builds a path in folderPath and creates no file; once a crop name is set, every
        // call returns the same path.
        String cropFileName = "crop_" + getDateAsNameTrimImg() + ".jpg";
        return new File(folderPath, cropFileName).getAbsolutePath();
    }

    /**
     * 获取头像图片路径
     */
    public String getCropHeadPath(String folderPath) {
        String headFileName = "head_" + getDateAsNameAvarImg() + ".jpg";
        return new File(folderPath, headFileName).getAbsolutePath();
    }

    /**
     * 获取身份证号码图片路径
     */
    public String getCropCardnoPath(String folderPath) {
        String cardnoFileName = "cardno_" + getDateAsNameShotIdImg() + ".jpg";
        return new File(folderPath, cardnoFileName).getAbsolutePath();
    }

    /**
     * 在预览画面中检测卡片边框, 只处理给定范围内的卡片.
     * 
     * @return 检测成功时返回边框顶点坐标(8个值), 未初始化成功或检测失败时返回null
     */
    public int[] detectBorder(byte[] pbPreview, int picWidth, int picHeight, int boundLeft,
            int boundTop, int boundRight, int boundBottom) {
        if (!mCheckAvaiable) {
            return null;
        }

        // Filled by the native call with the four corner points as x,y pairs.
        int[] pbBorder = new int[8];
        int ret = IDCardScan.DetectCard(pbPreview, picWidth, picHeight, boundLeft, boundTop,
                boundRight, boundBottom, pbBorder);

        // Only a positive code counts as a detected card; zero or a negative code gives null.
        if (ret > 0) {
            return pbBorder;
        }
        return null;

    }

    /**
     * 释放识别过程中申请的内存.
     */
    public void release() {
        // Skipped when init did not succeed, so release can be called unconditionally.
        if (mCheckAvaiable) {
            IDCardScan.ReleaseMemory();
        }
    }

    /**
     * 获取原图, 按识别结果的角度旋转
     * 
     * @param ret
     *            为null时不旋转
     */
    protected Bitmap getRawPhoto(byte[] pbPreview, int picWidth, int picHeight,
            IDCardScan.Result ret) {
        Bitmap bitmap = null;
        try {
            // NV21 frames take width*height*3/2 bytes, so a 1280x720 frame is 1,382,400 bytes.
            YuvImage yuvImage = new YuvImage(pbPreview, ImageFormat.NV21, picWidth, picHeight,
                    null);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole frame is encoded at JPEG quality 70 and decoded back, so the returned
            // bitmap carries that lossy encoding.
            yuvImage.compressToJpeg(new Rect(0, 0, picWidth, picHeight), 70, byteArrayOutputStream);

            bitmap = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0,
                    byteArrayOutputStream.size());

            // A null result or a zero angle skips rotation, and the decoded frame is returned as
            // is.
            if (ret != null && ret.rotateAngle != 0) {
                Matrix mat = new Matrix();
                mat.setRotate(ret.rotateAngle, picWidth / 2, picHeight / 2);
                try {
                    // createBitmap sizes the output to the rotated bounds, so turning a 1280x720
                    // frame by 90 degrees gives 720x1280.
                    Bitmap rotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), mat, true);
                    // createBitmap can hand back the same object when nothing changes, so the
                    // source is recycled only when a new bitmap exists; the bitmap returned is
                    // never a recycled one.
                    if (rotate != null && !rotate.equals(bitmap)) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        bitmap = rotate;
                    }

                } catch (OutOfMemoryError e) {
                    // 内存不足时保留未旋转的图片
                }
            }

        } catch (Exception e) {
            // A null decode reaches getWidth inside the try and lands here too, so the method
            // returns null rather than throwing.
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Same as getRawPhoto but reads the image from a file; picWidth and picHeight serve only as
     * the rotation pivot.
     */
    protected Bitmap getRawPhotoImg(String filePath, int picWidth, int picHeight,
            IDCardScan.Result ret) {

        Bitmap bitmap = null;
        try {
            // decodeFile gives null for a missing or unreadable file, and with no rotation that
            // null is returned directly.
            bitmap = BitmapFactory.decodeFile(filePath);

            if (ret != null && ret.rotateAngle != 0) {
                Matrix mat = new Matrix();
                mat.setRotate(ret.rotateAngle, picWidth / 2, picHeight / 2);
                try {
                    Bitmap rotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), mat, true);
                    if (rotate != null && !rotate.equals(bitmap)) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        bitmap = rotate;
                    }

                } catch (OutOfMemoryError e) {
                    // 内存不足时保留未旋转的图片
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取裁剪的图片
     */
    protected Bitmap getTrimedPhoto(byte[] pbPreview, int picWidth, int picHeight,
            IDCardScan.Result result) {
        Bitmap bitmap = null;
        try {
            // The native call fills processedImage, newWidth and newHeight on result, and
            // getHeadPhoto and getIdShots later scale by those same sizes, so this must run first
            // with the same result object.
            IDCardScan.ProcessImagePreview(pbPreview, picWidth, picHeight, result);
            if (result.processedImage != null) {

                bitmap = Bitmap.createBitmap(result.newWidth, result.newHeight,
                        Bitmap.Config.ARGB_8888);
                // The buffer must hold newWidth*newHeight*4 bytes for ARGB_8888; a 600x378 crop
                // needs 907,200 bytes.
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(result.processedImage));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 从图片文件获取裁剪的图片
     */
    protected Bitmap getTrimedPhotoPic(String filePath, int picWidth, int picHeight,
            IDCardScan.Result result) {
        Bitmap bitmap = null;
        try {
            // File-based counterpart that fills the same fields on result.
            IDCardScan.ProcessImage(filePath, picWidth, picHeight, result);
            if (result.processedImage != null) {
                bitmap = Bitmap.createBitmap(result.newWidth, result.newHeight,
                        Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(result.processedImage));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 头像的图片
     */
    protected Bitmap getHeadPhoto(Bitmap bitmap, IDCardScan.Result ret) {
        // Expects the cropped bitmap made from this same result; a null bitmap or any exception
        // during cropping gives null.
        Bitmap bmp = null;
        if (bitmap != null) {

            try {

                Rect headRect = ret.getItemPos(IDCardScan.ITEM_ID_CARD_HEAD);

                // 位置按600x378的卡片坐标给出, 换算到裁剪图的尺寸
                float w_ratio = (ret.newWidth) / 600.f;

                float h_ratio = (ret.newHeight) / 378.f;

                // The Rect fields are ints, so each compound assignment truncates: with newWidth
                // 900 the ratio is 1.5, and a left of 101 becomes 151.
                headRect.left *= w_ratio;
                headRect.right *= w_ratio;

                headRect.top *= h_ratio;
                headRect.bottom *= h_ratio;

                // min and abs keep the crop valid even if the corners come back swapped.
                int x = Math.min(headRect.left, headRect.right);
                int y = Math.min(headRect.top, headRect.bottom);
                int b_w = Math.abs(headRect.right - headRect.left);
                int b_h = Math.abs(headRect.bottom - headRect.top);
                // A region reaching past the bitmap makes createBitmap throw, which the catch
                // turns into a null result.
                bmp = Bitmap.createBitmap(bitmap, x, y, b_w, b_h);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * Turns a bitmap by the given degrees onto a canvas with width and height swapped.
     */
    private Bitmap adjustPhotoRotation(Bitmap bm,
            final int orientationDegree) {

        Matrix m = new Matrix();
        // The rotation pivots on the center; the translation it produces is read back below and
        // replaced.
        m.setRotate(orientationDegree, (float)bm.getWidth() / 2, (float)bm.getHeight() / 2);
        float targetX, targetY;
        // For 90 degrees the image's top-left should land at (height, 0); for a 640x480 bitmap
        // that is (480, 0) on a 480x640 canvas.
        if (orientationDegree == 90) {
            targetX = bm.getHeight();
            targetY = 0;
        } else {
            targetX = bm.getHeight();
            targetY = bm.getWidth();
        }

        final float[] values = new float[9];
        m.getValues(values);

        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];

        // postTranslate adds to the existing translation, so subtracting x1 and y1 leaves exactly
        // targetX and targetY.
        m.postTranslate(targetX - x1, targetY - y1);

        Bitmap bm1;
        // The canvas swaps the source dimensions and uses RGB_565, which drops alpha and halves
        // memory compared with ARGB_8888.
        bm1 = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bm1);
        canvas.drawBitmap(bm, m, paint);

        return bm1;
    }

    /**
     * 获取身份证号码区域的图片
     */
    protected Bitmap getIdShots(Bitmap bitmap, IDCardScan.Result ret) {
        Bitmap bmp = null;
        if (bitmap != null) {

            try {

                // Same scaling from 600x378 card coordinates as the head crop, applied to the
                // ID-number region.
                Rect idRect = ret.getItemPos(IDCardScan.ITEM_ID_NUMBER);

                // 位置按600x378的卡片坐标给出, 换算到裁剪图的尺寸
                float w_ratio = (ret.newWidth) / 600.f;

                float h_ratio = (ret.newHeight) / 378.f;

                idRect.left *= w_ratio;
                idRect.right *= w_ratio;

                idRect.top *= h_ratio;
                idRect.bottom *= h_ratio;

                int x = Math.min(idRect.left, idRect.right);
                int y = Math.min(idRect.top, idRect.bottom);
                int b_w = Math.abs(idRect.right - idRect.left);
                int b_h = Math.abs(idRect.bottom - idRect.top);
                bmp = Bitmap.createBitmap(bitmap, x, y, b_w, b_h);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bmp;

    }

    /**
     * 存图片
     * 
     * @param filePath
     *            路径
     * @param fileName
     *            名字 需要带.jpg
     * @param bitmap
     *            图片
     * @return 保存的文件路径, 参数无效或保存失败时为null
     */
    protected String saveBitmap(String filePath, String fileName, Bitmap bitmap) {
        // Returns null for empty arguments, and when the file can't be written.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName) || bitmap == null) {
            return null;
        }
        // An existing file of the same name is deleted first, so a fixed configured name makes
        // each save replace the previous one.
        File file = new File(filePath, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Written as JPEG at quality 90; the stream is closed only on the success path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * These fields are static, so a name set through any instance applies to every SDK instance
     * and persists until changed.
     */
    private static String fileNameStringOri;
    private static String fileNameStringTrim;
    private static String fileNameStringAvar;
    private static String fileNameStringShotIdCard;

    /**
     * 设置头像图片的名字
     */
    public void setSavefileNameStringAvar(String fileName) {
        // An instance method writing a static field; see the shared-name rule above.
        fileNameStringAvar = fileName;
    }

    /**
     * 设置身份证号码图片的名字
     */
    public void setSavefileNameStringShotIdCard(String fileName) {
        fileNameStringShotIdCard = fileName;
    }

    /**
     * 设置原图片的名字
     */
    public void setSaveOriImageFileName(String fileName) {
        fileNameStringOri = fileName;
    }

    /**
     * 设置裁剪图片的名字
     */
    public void setSaveTrimImageFileName(String fileName) {
        fileNameStringTrim = fileName;
    }

    /**
     * 获取原图片的名字, 未设置时使用时间
     */
    protected static String getDateAsNameOriImg() {
        // An unset name falls back to a timestamp, and a set name is reused for every call.
        if (!TextUtils.isEmpty(fileNameStringOri)) {
            if (fileNameStringOri.contains(".jpg")) {
                // Cuts at the last ".jpg" and writes the result back: "a.jpg.jpg" becomes "a.jpg",
                // and the next call makes it "a"; callers then append ".jpg" again.
                fileNameStringOri = fileNameStringOri.substring(0, fileNameStringOri.lastIndexOf(".jpg"));
            }
            return fileNameStringOri;
        }

        return getDateAsName();
    }

    /**
     * Back-side name fields, used the same way as the front ones and also shared statically.
     */
    private static String fileNameStringOriBack;
    private static String fileNameStringTrimBack;

    public void setFileNameStringOriBack(String filename) {
        fileNameStringOriBack = filename;
    }

    public void setFileNameStringTrimBack(String filename) {
        fileNameStringTrimBack = filename;
    }

    protected static String getDateAsNameOriImgBack() {
        if (!TextUtils.isEmpty(fileNameStringOriBack)) {
            if (fileNameStringOriBack.contains(".jpg")) {
                fileNameStringOriBack = fileNameStringOriBack.substring(0, fileNameStringOriBack.lastIndexOf(".jpg"));
            }
            return fileNameStringOriBack;
        }

        return getDateAsName();
    }

    protected static String getDateAsNameTrimImgBack() {
        if (!TextUtils.isEmpty(fileNameStringTrimBack)) {
            if (fileNameStringTrimBack.contains(".jpg")) {
                fileNameStringTrimBack = fileNameStringTrimBack.substring(0, fileNameStringTrimBack.lastIndexOf(".jpg"));
            }
            return fileNameStringTrimBack;
        }

        return getDateAsName();
    }

    /**
     * 获取裁剪图片的名字, 未设置时使用时间
     */
    protected static String getDateAsNameTrimImg() {
        // Cuts ".jpg" and falls back to a timestamp, as for the original-image name; BaseSDK also
        // uses this for back-side originals.
        if (!TextUtils.isEmpty(fileNameStringTrim)) {
            if (fileNameStringTrim.contains(".jpg")) {
                fileNameStringTrim = fileNameStringTrim.substring(0, fileNameStringTrim.lastIndexOf(".jpg"));
            }
            return fileNameStringTrim;
        }
        return getDateAsName();
    }

    /**
     * 获取身份证号码图片的名字, 未设置时使用时间
     */
    protected static String getDateAsNameShotIdImg() {
        // Same rule for the ID-number crop name.
        if (!TextUtils.isEmpty(fileNameStringShotIdCard)) {
            if (fileNameStringShotIdCard.contains(".jpg")) {
                fileNameStringShotIdCard = fileNameStringShotIdCard.substring(0,
                        fileNameStringShotIdCard.lastIndexOf(".jpg"));
            }
            return fileNameStringShotIdCard;
        }
        return getDateAsName();
    }

    /**
     * 获取头像图片的名字, 未设置时使用时间
     */
    protected static String getDateAsNameAvarImg() {
        // Same rule for the head crop name.
        if (!TextUtils.isEmpty(fileNameStringAvar)) {
            if (fileNameStringAvar.contains(".jpg")) {
                fileNameStringAvar = fileNameStringAvar.substring(0, fileNameStringAvar.lastIndexOf(".jpg"));
            }
            return fileNameStringAvar;
        }
        return getDateAsName();
    }

    /**
     * 获取时间的名字
     */
    protected static String getDateAsName() {
        // Fields are joined with dashes and not zero-padded, and the month gets +1 because
        // Calendar.MONTH counts from 0; a time of 9:05:03.007 adds "9-5-3-7", and calls in the
        // same millisecond give equal names.
        Calendar c = Calendar.getInstance();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(c.get(Calendar.YEAR)).append("-").append((c.get(Calendar.MONTH) + 1))
                .append("-").append(c.get(Calendar.DAY_OF_MONTH)).append("-")
                .append(c.get(Calendar.HOUR_OF_DAY)).append("-").append(c.get(Calendar.MINUTE))
                .append("-").append(c.get(Calendar.SECOND)).append("-")
                .append(c.get(Calendar.MILLISECOND));
        return stringBuilder.toString();
    }
}
