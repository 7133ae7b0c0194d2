/*
 * Runs native card recognition on one NV21 preview frame with the completeness check off, and
 * turns the recognized lines into a ResultData with the recognition time, blur and color flags.
 * Front results get the ID number, name, people, sex, birthday and address lines; back results get
 * validity and issuing authority. For either side the frame is rebuilt as a rotated bitmap through
 * the base class, saved when a folder is given, and then recycled.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.ResultData;
import com.pelrofen.nativelib.IDCardScan;

/**
 * 基础版本SDK key
 */
public class BaseSDK extends SDK {

    /**
     * Returns null when the native code is rejected, the result holds nothing, or the card type is
     * neither front nor back. An empty filePath only skips saving, so no angle and no image path
     * are set.
     */
    protected ResultData recognize(byte[] yuvImg, int picWidth, int picHeight, String filePath) {
        IDCardScan.Result ret = new IDCardScan.Result();
        long time = System.currentTimeMillis();

        int retVal = IDCardScan.RecognizeCardPreview(yuvImg, picWidth, picHeight, ret,
                SDK.CLOSE_COMOLETE_CHECK);
        // Only the native call falls between the two timestamps, so image rebuilding and saving
        // are left out of the recognition time.
        long time2 = System.currentTimeMillis();

        // A positive code means success, and the printed-card code is also let through so such
        // frames still produce fields, but only when the result actually holds data.
        if ((retVal > 0 || retVal == IDCardScan.ERROR_PRINTED_CARD_NOT_SUPPORT) && !ret.isEmpty()) {

            ResultData resultData = new ResultData();
            // Elapsed milliseconds stored as text: a start of 1000 and an end of 1042 give "42".
            resultData.setRegtime(time2 - time + ""); // 设置识别时间
            resultData.setBlurImage(ret.idBlurCard);
            resultData.setIsColorImage(ret.idGrayOrColorCard);

            if (ret.getCardType() == IDCardScan.CARD_IC_SECOND) { // 正面
                resultData.setIsFront(true);

                // The front loop is bounded by linesNum, so only the filled lines are read.
                int linesNum = ret.linesNum;
                for (int i = 0; i < linesNum; i++) {
                    String resultStr = ret.lineText[i];

                    switch (ret.lineType[i]) {
                        case IDCardScan.ITEM_ID_NUMBER: {
                            resultData.setId(resultStr);
                        }
                        break;
                        case IDCardScan.ITEM_NAME: {
                            resultData.setName(resultStr);
                        }
                        break;
                        case IDCardScan.ITEM_PEOPLE: {
                            resultData.setNational(resultStr);
                        }
                        break;
                        case IDCardScan.ITEM_SEX: {
                            resultData.setSex(resultStr);
                        }
                        break;
                        case IDCardScan.ITEM_BIRTHDAY: {
                            resultData.setBirthday(resultStr);
                        }
                        break;
                        case IDCardScan.ITEM_ADDRESS: {
                            resultData.setAddress(resultStr);
                        }
                        break;
                        default:
                            break;
                    }
                }

                // Rebuilt from the same frame and turned by the recognized angle; it may be null
                // if decoding fails, and then nothing is saved.
                Bitmap rawBmp = getRawPhoto(yuvImg, picWidth, picHeight, ret);

                // The bitmap is written only when a folder is given, and the rotation angle is
                // recorded only in that case.
                if (rawBmp != null && !TextUtils.isEmpty(filePath)) { // 保存原图
                    resultData.setAngel(ret.rotateAngle);
                    // The front image takes the configured original-image name, or a millisecond
                    // timestamp when none is set.
                    String oriFileName = getDateAsNameOriImg() + ".jpg";
                    String path = saveBitmap(filePath, oriFileName, rawBmp);
                    resultData.setOriImagePath(path);
                    // Only the saved path is kept in the result, so the bitmap is released right
                    // away.
                    rawBmp.recycle();
                    rawBmp = null;
                } else if (rawBmp != null) {
                    rawBmp.recycle();
                }

                return resultData;
            } else if (ret.getCardType() == IDCardScan.CARD_IC_COVER) { // 背面
                resultData.setIsFront(false);

                // The back loop walks every slot of lineType rather than linesNum, so lineText
                // must be at least as long as lineType.
                int linesNum = ret.lineType.length;
                for (int i = 0; i < linesNum; i++) {
                    String resultStr = ret.lineText[i];

                    switch (ret.lineType[i]) {
                        case IDCardScan.ITEM_VALIDITY: {
                            resultData.setValidity(resultStr);
                        }
                        break;
                        case IDCardScan.ITEM_ISSUE_PLACE: {
                            resultData.setIssueauthority(resultStr);
                        }
                        break;
                        default:
                            break;
                    }
                }

                Bitmap rawBmp = getRawPhoto(yuvImg, picWidth, picHeight, ret);

                if (rawBmp != null && !TextUtils.isEmpty(filePath)) { // 保存原图

                    resultData.setAngel(ret.rotateAngle);

                    // The back image takes its name from the crop-image setting, or a timestamp
                    // when that is unset.
                    String oriFileName = getDateAsNameTrimImg() + ".jpg";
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
        // Reached on a rejected code, an empty result, or a card type other than front or back.
        return null;
    }

}
