/*
 * Recognizes one preview frame with the native IDCardScan recognizer, times that call, and builds
 * a ResultData holding the card text plus the paths of images written under outputPath. On the
 * front side it fills the text fields, completeness and colour flag, then saves the raw frame, a
 * head photo, an ID photo and the trimmed card, in that order. On the back side it fills validity
 * and issuing authority and saves the raw and trimmed images. Each bitmap is recycled after
 * saving, or straight away when outputPath is empty. A failing status, an empty result or any
 * other card type returns null.
 */
package com.pelrofen.idcardscan.sdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.key.SDK;
import com.pelrofen.nativelib.IDCardScan;

/**
 * 高级SDK的实现
 * 
 */
public class AdvancedSDK extends SDK {

	@Override
	protected ResultData recognize(byte[] data, int width, int height,
			String outputPath, int detType) {
		IDCardScan.Result result = new IDCardScan.Result();
		long regTimeStart = System.currentTimeMillis();//开始时间
		int status = IDCardScan.RecognizeCardPreview(data, width, height,
				result, detType);
		long regTimeEnd = System.currentTimeMillis();//结束时间
		if ((status > 0 || status == IDCardScan.ERROR_PRINTED_CARD_NOT_SUPPORT) && !result.isEmpty()) {
			ResultData resultData = new ResultData();
			// Only the native call is timed, not the image saving below; for example, a start of
			// 1000 and an end of 1085 store "85".
			resultData.setRegtime(regTimeEnd - regTimeStart + "");
			if (result.getCardType() == IDCardScan.CARD_IC_SECOND) {//正面
				// Unlike the simpler SDK, completeness is recorded regardless of detType.
				resultData.setIsComplete(result.getCardComplete());
				resultData.setIsColorImage(result.isColorImage());
				resultData.setIsFront(true);//标记正面
				int noteNum = result.linesNum;
				for (int i = 0; i < noteNum; i++) {
					String lineTxt = result.lineText[i];//返回line对象下的字符窜
					int type = result.lineType[i];//返回line的大类类型
					switch (type) {
					case IDCardScan.ITEM_NAME:
						resultData.setName(lineTxt);
						break;
					case IDCardScan.ITEM_ID_NUMBER:
						resultData.setId(lineTxt);
						break;
					case IDCardScan.ITEM_SEX:
						resultData.setSex(lineTxt);
						break;
					case IDCardScan.ITEM_PEOPLE:
						resultData.setNational(lineTxt);
						break;
					case IDCardScan.ITEM_BIRTHDAY:
						resultData.setBirthday(lineTxt);
						break;
					case IDCardScan.ITEM_ADDRESS:
						resultData.setAddress(lineTxt);
						break;
					default:
						break;
					}
				}
				// 原始图片
				Bitmap rawBitmap = getRawPhoto(data, width, height, result);
				if (rawBitmap != null && !TextUtils.isEmpty(outputPath)) {
					// The rotation angle is stored only when the raw image is saved; otherwise it
					// keeps ResultData's default.
					resultData.setAngel(result.rotateAngle);
					String name = getDateAsNameOriImg() + ".jpg";
					// The recorded path is the saved file's, or null when it couldn't be written.
					String dest = saveBitmap(outputPath, name, rawBitmap);
					resultData.setOriImagePath(dest);
					rawBitmap.recycle();
					rawBitmap = null;
				} else if (rawBitmap != null) {
					rawBitmap.recycle();
				}
				// 切边后的图片
				Bitmap trimBitmap = getTrimedPhoto(data, width, height, result);
				if (trimBitmap != null && !TextUtils.isEmpty(outputPath)) {
					// The head and ID photos are both cut from trimBitmap, so trimBitmap must stay
					// unrecycled until after it is saved below.
					Bitmap head = getHeadPhoto(trimBitmap, result);
					if (head != null) {
						String name = getDateAsName() + ".jpg";
						String dest = saveBitmap(outputPath, name, head);
						resultData.setAvatarPath(dest);
						head.recycle();
						head = null;
					}
					Bitmap idshot = getIdShots(trimBitmap, result);
					if (idshot != null) {
						String name = getDateAsName() + ".jpg";
						String dest = saveBitmap(outputPath, name, idshot);
						resultData.setIdShotsPath(dest);
						if (idshot != null) {
							idshot.recycle();
							idshot = null;
						}
					}
					// The trimmed card itself is saved last, after both crops have been taken from
					// it.
					String nameTri = getDateAsNameTrimImg() + ".jpg";
					String destTri = saveBitmap(outputPath, nameTri, trimBitmap);
					resultData.setTrimImagePath(destTri);
					trimBitmap.recycle();
					trimBitmap = null;
				} else if (trimBitmap != null) {
					trimBitmap.recycle();
				}
				return resultData;//返回检测数据
			} else if (result.getCardType() == IDCardScan.CARD_IC_COVER) {//反面
				// The back side also records completeness and colour, but has no head or ID photo.
				resultData.setIsComplete(result.getCardComplete());
				resultData.setIsColorImage(result.isColorImage());
				resultData.setIsFront(false);
				int noteNum = result.lineType.length;
				for (int i = 0; i < noteNum; i++) {
					String lineTxt = result.lineText[i];
					int type = result.lineType[i];
					switch (type) {
					case IDCardScan.ITEM_VALIDITY:
						resultData.setValidity(lineTxt);
						break;
					case IDCardScan.ITEM_ISSUE_PLACE:
						resultData.setIssueauthority(lineTxt);
						break;
					default:
						break;
					}
				}
				Bitmap rawBitmap = getRawPhoto(data, width, height, result);
				// This uses the same raw-image handling as the front side, so the angle and
				// original path are set only when a path is given.
				if (rawBitmap != null && !TextUtils.isEmpty(outputPath)) {
					resultData.setAngel(result.rotateAngle);
					String name = getDateAsNameOriImg() + ".jpg";
					String dest = saveBitmap(outputPath, name, rawBitmap);
					resultData.setOriImagePath(dest);
					rawBitmap.recycle();
					rawBitmap = null;
				} else if (rawBitmap != null) {
					rawBitmap.recycle();
				}
				Bitmap trimBitmap = getTrimedPhoto(data, width, height, result);
				if (trimBitmap != null && !TextUtils.isEmpty(outputPath)) {

					String nameTri = getDateAsNameTrimImg() + ".jpg";
					String destTri = saveBitmap(outputPath, nameTri, trimBitmap);
					resultData.setTrimImagePath(destTri);
					trimBitmap.recycle();
					trimBitmap = null;
				} else if (trimBitmap != null) {
					trimBitmap.recycle();
				}
				return resultData;
			}
		}

		// A null result means no usable card was recognized in this frame.
		return null;
	}

}
