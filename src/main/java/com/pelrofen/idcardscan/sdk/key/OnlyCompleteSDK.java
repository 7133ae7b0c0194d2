/*
 * Runs native recognition on one NV21 preview frame with the completeness check on, and reports
 * only which side was found and whether the card is complete. It reads no text lines and records
 * no timing. Like the base key, it rebuilds a rotated bitmap through the base class, saves it
 * under a timestamp name when a folder is given, and then recycles it.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.ResultData;
import com.pelrofen.nativelib.IDCardScan;

/**
 * 只判断卡片完整性的SDK key
 */
public class OnlyCompleteSDK extends SDK {

    @Override
    protected ResultData recognize(byte[] yuvImg, int picWidth, int picHeight,
            String filePath) {
        IDCardScan.Result ret = new IDCardScan.Result();
        // The OPEN flag asks the native side to judge whether the whole card is in frame.
        int retVal = IDCardScan.RecognizeCardPreview(yuvImg, picWidth, picHeight, ret,
                SDK.OPEN_COMOLETE_CHECK);

        // Same acceptance as the base key: a positive code or the printed-card code, and a result
        // that is not empty.
        if ((retVal > 0 || retVal == IDCardScan.ERROR_PRINTED_CARD_NOT_SUPPORT) && !ret.isEmpty()) {

            ResultData resultData = new ResultData();

            if (ret.getCardType() == IDCardScan.CARD_IC_SECOND) { // 正面

                // The completeness verdict comes straight from the native result, and it is the
                // main output of this key.
                resultData.setIsComplete(ret.getCardComplete());

                resultData.setIsFront(true);

                Bitmap rawBmp = getRawPhoto(yuvImg, picWidth, picHeight, ret);

                if (rawBmp != null && !TextUtils.isEmpty(filePath)) { // 保存原图
                    resultData.setAngel(ret.rotateAngle);
                    // This key always uses a millisecond timestamp and ignores the configured
                    // names, so two saves in the same millisecond share a name and the later file
                    // replaces the earlier one.
                    String oriFileName = getDateAsName() + ".jpg";
                    String path = saveBitmap(filePath, oriFileName, rawBmp);
                    resultData.setOriImagePath(path);
                    rawBmp.recycle();
                    rawBmp = null;
                } else if (rawBmp != null) {
                    rawBmp.recycle();
                }

                return resultData;

            } else if (ret.getCardType() == IDCardScan.CARD_IC_COVER) { // 背面

                resultData.setIsComplete(ret.getCardComplete());

                resultData.setIsFront(false);

                Bitmap rawBmp = getRawPhoto(yuvImg, picWidth, picHeight, ret);

                if (rawBmp != null && !TextUtils.isEmpty(filePath)) { // 保存原图
                    resultData.setAngel(ret.rotateAngle);
                    String oriFileName = getDateAsName() + ".jpg";
                    String path = saveBitmap(filePath, oriFileName, rawBmp);
                    resultData.setOriImagePath(path);
                    rawBmp.recycle();
                    rawBmp = null;
                } else if (rawBmp != null) {
                    rawBmp.recycle();
                }

                return resultData;

            }

        }
        // Null covers a rejected code, an empty result and any card type other than front or back.
        return null;
    }

}
