/*
 * Turns one camera preview frame into a ResultData, or null, using the native IDCardScan preview
 * recognizer. A frame is kept only when the native return code and a non-empty result allow it.
 * Text lines are then copied into ResultData by line type. For the front side (CARD_IC_SECOND),
 * six fields are copied, and when an ID-number line appears an ID crop may be cut from the
 * getTrimedPhoto bitmap and written under path. For the back side (CARD_IC_COVER), only validity
 * and issuing authority are copied. Any other card type falls through to null. The image helpers
 * come from the SDK base class.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.ResultData;
import com.pelrofen.nativelib.IDCardScan;

public class AdapterSDK extends SDK{
    /**
     * Always passes isOutputIDShot as true, so the ID-number crop is saved whenever an ID line is
     * found and path is non-empty.
     */
    protected ResultData recognize(byte[] data, int width, int height,String path,int isJudgeCardFull) {
        return recognize(data, width, height, true, path, isJudgeCardFull);
    }
    /**
     * isOutputIDShot controls only the ID-number crop. isJudgeCardFull is passed to the native
     * call, and completeness is copied only when it equals SDK.OPEN_COMOLETE_CHECK.
     */
    public ResultData recognize(byte[] data, int width, int height,boolean isOutputIDShot,String path,int isJudgeCardFull){
        IDCardScan.Result result = new IDCardScan.Result();
        int ret = IDCardScan.RecognizeCardPreview(data , width , height , result, isJudgeCardFull);
        // A frame is accepted on a positive code or on ERROR_PRINTED_CARD_NOT_SUPPORT, so a
        // printed-card frame still yields its fields; in both cases an empty result gives null.
        if ((ret  > 0 || ret == IDCardScan.ERROR_PRINTED_CARD_NOT_SUPPORT) && !result.isEmpty()) {
            ResultData resultData = new ResultData();
            if (result.getCardType() == IDCardScan.CARD_IC_SECOND ) {
                if (isJudgeCardFull == SDK.OPEN_COMOLETE_CHECK) {
                    resultData.setIsComplete(result.getCardComplete());
                }
                resultData.setIsFront(true);
                // Only the first linesNum entries of the parallel lineText and lineType arrays are
                // read. Unknown types are skipped, and a repeated type overwrites the earlier
                // value.
                int len = result.linesNum;
                String ele;
                for (int i = 0; i < len; i++) {
                    ele = result.lineText[i];
                    switch (result.lineType[i]) {
                        case IDCardScan.ITEM_ID_NUMBER:
                            resultData.setId(ele);
                            if (isOutputIDShot) {
                                Bitmap bitmap = getTrimedPhoto(data,width,height,result);
                                // The trimmed bitmap is fetched before path is checked, so with an
                                // empty path it is recycled in the else branch and no file is
                                // written.
                                if (bitmap!=null&& !TextUtils.isEmpty(path)) {
                                    Bitmap idBitmap = getIdShots(bitmap,result);
                                    //这里设置裁剪图片的路径
                                    String fileName = getDateAsName()+".jpg";
                                    String absolutePath = saveBitmap(path,fileName,idBitmap);
                                    resultData.setIdShotsPath(absolutePath);
                                    if (idBitmap!=null){
                                        idBitmap.recycle();
                                        idBitmap=null;
                                    }
                                    bitmap.recycle();
                                    bitmap=null;
                                } else if (bitmap!=null) {
                                    bitmap.recycle();
                                }
                            }
                            break;
                        case IDCardScan.ITEM_NAME:
                            resultData.setName(ele);
                            break;
                        case IDCardScan.ITEM_SEX:
                            resultData.setSex(ele);
                            break;
                        case IDCardScan.ITEM_PEOPLE:
                            resultData.setNational(ele);
                            break;
                        case IDCardScan.ITEM_BIRTHDAY:
                            resultData.setBirthday(ele);
                            break;
                        case IDCardScan.ITEM_ADDRESS:
                            resultData.setAddress(ele);
                            break;
                    }
                }
           return resultData;
            } else if (result.getCardType() == IDCardScan.CARD_IC_COVER) {
                resultData.setIsFront(false);
                // On the back side the bound is lineType.length rather than linesNum, so every
                // slot of the lineType array is checked.
                int len = result.lineType.length;
                for (int i = 0; i < len; i++) {
                    String ele = result.lineText[i];
                    switch (result.lineType[i]) {
                        case IDCardScan.ITEM_VALIDITY:
                            resultData.setValidity(ele);
                            break;
                        case IDCardScan.ITEM_ISSUE_PLACE:
                            resultData.setIssueauthority(ele);
                            break;
                    }
                }
                return resultData;
            }
        }
        return null;
    }
}
