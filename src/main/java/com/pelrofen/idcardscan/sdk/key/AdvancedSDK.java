/*
 * Recognizes ID cards from three sources, each through its own native IDCardScan routine: a
 * selected image file, a picture file and a live preview frame. Each source then turns the result
 * into a ResultData and saves image files. Preview frames go from recognize to setData, which
 * works on the raw frame bytes. The two file entry points go to setDataImg, which reads only the
 * file header for width and height. Every entry point records the native call's time in
 * milliseconds as a string through setRegtime. Both converters branch on card type: the front
 * fills six text fields plus avatar, ID-number crop and trimmed-card images, and the back fills
 * validity and issuer plus trimmed images. image2byte and Bitmap2Bytes are file-to-bytes helpers
 * that no method of this class calls.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.idcardscan.sdk.ResultData;
import com.pelrofen.nativelib.IDCardScan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class AdvancedSDK extends SDK {
    /**
     * corners is an eight-int buffer handed to the native selected-image routine, and nothing here
     * reads it back. Only a positive return is accepted; unlike recognize, there is no isEmpty
     * check and no printed-card exception.
     */
    public ResultData recognizeSelect(String path, String savePath) {
        IDCardScan.Result result = new IDCardScan.Result();
        long start_time = System.currentTimeMillis() ;
        int [] corners = new int[8] ;

        int ret = IDCardScan.RecognizeCardSelectImg(path , result ,corners);
        // regtime covers only the native call, not setDataImg. For example, a start of 1000 and an
        // end of 1350 store the string "350".
        long end_time = System.currentTimeMillis();
        if (ret>0){
            ResultData resultData = setDataImg(result,path,savePath);
            resultData.setRegtime(end_time - start_time + "");
            return resultData;
        }else
            return null;
    }


    public ResultData recognizeForPicture(String path, String savePath){
        IDCardScan.Result result = new IDCardScan.Result();
        long start_time = System.currentTimeMillis() ;
        // Follows the same flow as recognizeSelect, but uses the native picture routine and no
        // corner buffer.
        int ret = IDCardScan.RecognizeCardPICImg(path , result);
        long end_time = System.currentTimeMillis();
        if (ret>0){
            ResultData resultData = setDataImg(result,path,savePath);
            resultData.setRegtime(end_time - start_time + "");
            return resultData;
        }else
            return null;
    }

    /**
     * 实时识别
     * @param data：图片二进制流数据
     * @param width：图片宽度
     * @param height：图片高度
     * @param savePath：保存路径
     * @param isJudgeCardFull：是否检测卡片完整性，0：关闭，1：开启
     * @return
     */
    protected ResultData recognize(byte[] data, int width, int height, String savePath, int isJudgeCardFull) {
        IDCardScan.Result result = new IDCardScan.Result();

        long start_time = System.currentTimeMillis() ;
        int ret = IDCardScan.RecognizeCardPreview(data , width , height , result, isJudgeCardFull);
        long end_time = System.currentTimeMillis() ;
        // Accepts a positive code or ERROR_PRINTED_CARD_NOT_SUPPORT, provided the result is not
        // empty. setData runs after end_time is taken, so image saving is excluded from regtime.
        if( (ret  > 0 || ret == IDCardScan.ERROR_PRINTED_CARD_NOT_SUPPORT) && !result.isEmpty()){
            ResultData retdata = setData(result,data,width,height,savePath);
            retdata.setRegtime(end_time - start_time + "");
            return retdata;
        }
        return null;
    }

    /**
     * Any exception inside the body returns the ResultData filled so far. A card type other than
     * front or back returns it empty rather than null, so recognize then gives its caller an empty
     * object.
     */
    public ResultData setData(IDCardScan.Result result,byte[] data,int width,int height,String savePath) {
        ResultData resultData = new ResultData();
        try {
            if (result.getCardType() == IDCardScan.CARD_IC_SECOND) {
                // Unlike AdapterSDK, the completeness, colour and blur flags are copied whatever
                // isJudgeCardFull was.
                resultData.setIsComplete(result.getCardComplete());
                resultData.setIsColorImage(result.idGrayOrColorCard); //idGrayOrColorCard（图像是彩色还是灰度）
                resultData.setBlurImage(result.idBlurCard);//idBlurCard（图像模糊检测结果）
                resultData.setIsFront(true);
                int len = result.linesNum;
                String ele;
                // Uses the same field mapping as AdapterSDK: only the first linesNum entries are
                // read, unknown types are skipped and later duplicates overwrite earlier ones.
                for (int i = 0; i < len; i++) {
                    ele = result.lineText[i];
                    switch (result.lineType[i]) {
                        case IDCardScan.ITEM_ID_NUMBER:
                            resultData.setId(ele);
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
                // The raw bitmap is saved first and recycled at once. The rotation angle is
                // recorded only when that save happens, so an empty savePath leaves the angle
                // unset.
                Bitmap bitmapOri = getRawPhoto(data,width,height,result);
                if (bitmapOri!=null&& !TextUtils.isEmpty(savePath)){
                    //旋转角
                    resultData.setAngel(result.rotateAngle);
                    //这里设置原始图片的路径
                    String fileName = getDateAsNameOriImg()+".jpg";
                    String absolutePath = saveBitmap(savePath,fileName,bitmapOri);
                    resultData.setOriImagePath(absolutePath);
                    bitmapOri.recycle();
                    bitmapOri=null;
                } else if (bitmapOri!=null) {
                    bitmapOri.recycle();
                }
                // The trimmed bitmap is the source for both the avatar and the ID-number crop. It
                // must stay alive until both are taken and it has been saved itself, so it is
                // recycled last.
                Bitmap bitmap = getTrimedPhoto(data,width,height,result);
                if (bitmap!=null&& !TextUtils.isEmpty(savePath)){
                    // 这里去获取头像
                    Bitmap headBitmap = getHeadPhoto(bitmap,result);
                    if (headBitmap!=null){
                        //这里设置头像路径
                        String fileName = getDateAsNameAvarImg()+".jpg";
                        String absolutePath = saveBitmap(savePath,fileName,headBitmap);
                        resultData.setAvatarPath(absolutePath);
                        headBitmap.recycle();
                        headBitmap=null;
                    }
                    // The ID crop is taken from the same trimmed bitmap after the avatar. Each
                    // kind of saved image uses its own file-name helper.
                    Bitmap idBitmap = getIdShots(bitmap,result);
                    if (idBitmap!=null){
                        //这里设置裁剪图片的路径
                        String fileName = getDateAsNameShotIdImg()+".jpg";
                        String absolutePath = saveBitmap(savePath,fileName,idBitmap);
                        resultData.setIdShotsPath(absolutePath);
                        if (idBitmap!=null){
                            idBitmap.recycle();
                            idBitmap=null;
                        }
                    }

                    //这里设置裁剪图片的路径
                    String fileName = getDateAsNameTrimImg()+".jpg";
                    String absolutePath = saveBitmap(savePath,fileName,bitmap);
                    resultData.setTrimImagePath(absolutePath);
                    bitmap.recycle();
                    bitmap=null;
                } else if (bitmap!=null) {
                    bitmap.recycle();
                }
            } else if (result.getCardType() == IDCardScan.CARD_IC_COVER) {
                // The back side has no avatar or ID crop. It saves only the raw and trimmed
                // images, named with the Back variants of the name helpers.
                resultData.setIsComplete(result.getCardComplete());
                resultData.setIsColorImage(result.isColorImage());
                resultData.setIsFront(false);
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
                Bitmap bitmapOri = getRawPhoto(data,width,height,result);
                if (bitmapOri!=null&& !TextUtils.isEmpty(savePath)){
                    //旋转角
                    resultData.setAngel(result.rotateAngle);
                    //这里设置原始图片的路径
                    String fileName = getDateAsNameOriImgBack()+".jpg";
                    String absolutePath = saveBitmap(savePath,fileName,bitmapOri);
                    resultData.setOriImagePath(absolutePath);
                    bitmapOri.recycle();
                    bitmapOri=null;
                } else if (bitmapOri!=null) {
                    bitmapOri.recycle();
                }
                Bitmap bitmap = getTrimedPhoto(data,width,height,result);

                if (bitmap!=null&& !TextUtils.isEmpty(savePath)){

                    //这里设置裁剪图片的路径
                    String fileName = getDateAsNameTrimImgBack()+".jpg";
                    String absolutePath = saveBitmap(savePath,fileName,bitmap);
                    resultData.setTrimImagePath(absolutePath);
                    bitmap.recycle();
                    bitmap=null;

                } else if (bitmap!=null) {
                    bitmap.recycle();
                }
            }
            else {
                return resultData;
            }
        } catch (Exception e1) {
            return resultData;
        }
        return resultData;
    }

    /**
     * Copies a file's bytes unchanged, reading 1024 bytes at a time into an in-memory buffer. A
     * missing file or a read error prints the stack trace and returns null.
     */
    public byte[] image2byte(String path){
        byte[] data = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(new File(path));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int numBytesRead = 0;
            while ((numBytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, numBytesRead);
            }
            data = output.toByteArray();
            output.close();
            input.close();
        }
        catch (FileNotFoundException ex1) {
            ex1.printStackTrace();
        }
        catch (IOException ex1) {
            ex1.printStackTrace();
        }
        return data;
    }

    /**
     * Decodes and re-encodes at JPEG quality 100, so the bytes differ from the file on disk.
     * A missing or undecodable file gives null.
     */
    public byte[] Bitmap2Bytes(String filename){
        Bitmap bm = BitmapFactory.decodeFile(filename);
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Handles results from the two file-based entry points. Width and height come from the source
     * file's header alone, and Android sets them to -1 when the file cannot be decoded. No
     * try/catch guards this method, so exceptions reach the caller of recognizeSelect or
     * recognizeForPicture.
     */
    public ResultData setDataImg(IDCardScan.Result result,String srcPath,String savePath){
        ResultData resultData = new ResultData();
        // 只读取图片尺寸，不解码像素
        BitmapFactory.Options optso = new BitmapFactory.Options();
        optso.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath,optso);
        int width= optso.outWidth;
        int height = optso.outHeight;
        if( result.getCardType() == IDCardScan.CARD_IC_SECOND){
            resultData.setIsComplete(result.getCardComplete());
            resultData.setIsColorImage(result.isColorImage());
            resultData.setIsFront(true);
            int len = result.linesNum;
            String ele;
            for( int i=0; i<len; i++){
                ele = result.lineText[i];
                // linePos and lineOriginalPos do not depend on i, so the same arrays are logged
                // once per line. This logging has no effect on resultData.
                int[] lineposArray = result.linePos;
                int[] lineOriginalPos = result.lineOriginalPos;
                //此数组是字段边界框坐标(左，上，右，下)
                Log.d("fox", Arrays.toString(lineposArray));
                Log.d("fox", Arrays.toString(lineOriginalPos));
                switch (result.lineType[i]){
                    case IDCardScan.ITEM_ID_NUMBER :
                        // getItemPos gives the ID-number box as a Rect, and its left, right, top
                        // and bottom are logged.
                        Rect rect = result.getItemPos(IDCardScan.ITEM_ID_NUMBER);//可以直接获取字段的边界框坐标
                        Log.d("foxArray",rect.left+",r:"+rect.right+",t:"+rect.top+",b:"+rect.bottom);
                        resultData.setId(ele);
                        break;
                    case IDCardScan.ITEM_NAME :
                        resultData.setName(ele);
                        break;
                    case IDCardScan.ITEM_SEX :
                        resultData.setSex(ele);
                        break;
                    case IDCardScan.ITEM_PEOPLE :
                        resultData.setNational(ele);
                        break;
                    case IDCardScan.ITEM_BIRTHDAY :
                        resultData.setBirthday(ele);
                        break;
                    case IDCardScan.ITEM_ADDRESS :
                        resultData.setAddress(ele);
                        break;
                }
            }
            //旋转角
            resultData.setAngel(result.rotateAngle);
            resultData.setOriImagePath(srcPath);
            // getTrimedPhotoPic takes the source path with the header dimensions. The avatar,
            // ID-crop and trimmed saves that follow match setData, including recycling the trimmed
            // bitmap last.
            Bitmap bitmap1 = getTrimedPhotoPic(srcPath,width,height,result);
            if (bitmap1!=null&& !TextUtils.isEmpty(savePath)){
                // 这里去获取头像
                Bitmap headBitmap = getHeadPhoto(bitmap1,result);
                if (headBitmap!=null){
                    //这里设置头像路径
                    String fileName = getDateAsNameAvarImg()+".jpg";
                    String absolutePath = saveBitmap(savePath,fileName,headBitmap);
                    resultData.setAvatarPath(absolutePath);
                    headBitmap.recycle();
                    headBitmap=null;
                }
                Bitmap idBitmap = getIdShots(bitmap1,result);
                if (idBitmap!=null){
                    //这里设置裁剪图片的路径
                    String fileName = getDateAsNameShotIdImg()+".jpg";
                    String absolutePath = saveBitmap(savePath,fileName,idBitmap);
                    resultData.setIdShotsPath(absolutePath);
                    if (idBitmap!=null){
                        idBitmap.recycle();
                        idBitmap=null;
                    }
                }
                //这里设置裁剪图片的路径
                String fileName = getDateAsNameTrimImg()+".jpg";
                String absolutePath = saveBitmap(savePath,fileName,bitmap1);
                resultData.setTrimImagePath(absolutePath);
                bitmap1.recycle();
                bitmap1=null;
            } else if (bitmap1!=null) {
                bitmap1.recycle();
            }
        }else if (result.getCardType() == IDCardScan.CARD_IC_COVER){
            resultData.setIsComplete(result.getCardComplete());
            resultData.setIsColorImage(result.isColorImage());
            resultData.setIsFront(false);
            int len = result.lineType.length;
            for( int i=0; i<len; i++){
                String ele = result.lineText[i];
                switch (result.lineType[i]){
                    case IDCardScan.ITEM_VALIDITY :
                        resultData.setValidity(ele);
                        break;
                    case IDCardScan.ITEM_ISSUE_PLACE :
                        resultData.setIssueauthority(ele);
                        break;
                }
            }
            //旋转角
            resultData.setAngel(result.rotateAngle);
            resultData.setOriImagePath(srcPath);

            // The back side saves only the trimmed image, named with the Back helper.
            Bitmap bitmap1 = getTrimedPhotoPic(srcPath,width,height,result);

            if (bitmap1!=null&& !TextUtils.isEmpty(savePath)){

                //这里设置裁剪图片的路径
                String fileName = getDateAsNameTrimImgBack()+".jpg";
                String absolutePath = saveBitmap(savePath,fileName,bitmap1);
                resultData.setTrimImagePath(absolutePath);
                bitmap1.recycle();
                bitmap1=null;

            } else if (bitmap1!=null) {
                bitmap1.recycle();
            }
        }else {
            return resultData;
        }
        return resultData;
    }
}
