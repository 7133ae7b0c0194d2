/*
 * Turns one camera preview frame into a ResultData by passing it to the native IDCardScan
 * recognizer and copying each recognized text line into the field that matches its line type. The
 * inherited recognize delegates to the public overload with ID-photo output switched on. On the
 * front side, reaching the ID-number line also crops the card, cuts an ID photo from it and saves
 * it under outputPath. The back side yields only validity and issuing authority. A failing status,
 * an empty result or any other card type returns null.
 */
package com.pelrofen.idcardscan.sdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.key.SDK;
import com.pelrofen.nativelib.IDCardScan;

/**
 * 简化SDK实现
 * 
 */
public class AdapterSDK extends SDK {

	@Override
	protected ResultData recognize(byte[] data, int width, int height,
			String outputPath, int detType) {
		// Passing true means calls through the base class save the ID photo whenever outputPath is
		// non-empty.
		return recognize(data, width, height, true, outputPath, detType);
	}

	public ResultData recognize(byte[] data, int width, int height,
			boolean isOutputIDShot, String outputPath, int detType) {
		IDCardScan.Result result = new IDCardScan.Result();
		int status = IDCardScan.RecognizeCardPreview(data, width, height,
				result, detType);
		// The printed-card status is treated like success here, so the fields are still filled
		// when the native call reports that code.
		if ((status > 0 || status == IDCardScan.ERROR_PRINTED_CARD_NOT_SUPPORT) && !result.isEmpty()) {
			ResultData resultData = new ResultData();
			// 正面
			if (result.getCardType() == IDCardScan.CARD_IC_SECOND) {
				// 是否判断身份证完整
				if (detType == OPEN_COMOLETE_CHECK) {
					// Completeness is set only when detType equals OPEN_COMOLETE_CHECK; otherwise
					// ResultData keeps its default.
					resultData.setIsComplete(result.getCardComplete());
				}
				resultData.setIsFront(true);
				int noteNum = result.linesNum;
				for (int i = 0; i < noteNum; i++) {
					String lineTxt = result.lineText[i];
					int type = result.lineType[i];
					switch (type) {
					case IDCardScan.ITEM_NAME:
						resultData.setName(lineTxt);
						break;
					case IDCardScan.ITEM_ID_NUMBER:
						resultData.setId(lineTxt);
						// 判断是否需要输出照片
						if (isOutputIDShot) {
							// The photo is produced while handling the ID-number line, so a front
							// result without that line saves no photo.
							Bitmap trimBitmap = getTrimedPhoto(data, width,
									height, result);
							if (trimBitmap != null && !TextUtils.isEmpty(outputPath)) {
								Bitmap idshot = getIdShots(trimBitmap,
										result);
								String name = getDateAsName() + ".jpg";
								String dest = saveBitmap(outputPath, name, idshot);
								resultData.setIdShotsPath(dest);
								if (idshot != null) {
									idshot.recycle();
									idshot = null;
								}
								// Both bitmaps are recycled once saved so their pixel memory is
								// freed for each frame; the else branch does the same when no path
								// is given.
								trimBitmap.recycle();
								trimBitmap = null;
							} else if (trimBitmap != null) {
								trimBitmap.recycle();
							}
						}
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
				return resultData;//返回result数据类
			} else if (result.getCardType() == IDCardScan.CARD_IC_COVER) {//反面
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
						resultData.setIssueauthority(lineTxt);//签发机关
						break;
					default:
						break;
					}
				}
				return resultData;
			}
		}
		// Null tells the caller that this frame gave no usable card.
		return null;
	}

}
