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
		// Defaults to producing the ID shot. detType is passed through unchanged.
		return recognize(data, width, height, true, outputPath, detType);
	}

	public ResultData recognize(byte[] data, int width, int height,
			boolean isOutputIDShot, String outputPath, int detType) {
		IDCardScan.Result result = new IDCardScan.Result();
		int status = IDCardScan.RecognizeCardPreview(data, width, height,
				result, detType);
		// Only a positive status or -7 with a non-empty result yields data. Other outcomes, and
		// card types other than 0 or 2, return null.
		if ((status > 0 || status == -7) && !result.isEmpty()) {
			ResultData resultData = new ResultData();
			// 正面
			if (result.getCardType() == 0) {
				// 是否判断身份证完整
				if (detType == 1) {
					resultData.setIsComplete(result.getCardComplete());
				}
				resultData.setIsFront(true);
				int noteNum = result.linesNum;
				for (int i = 0; i < noteNum; i++) {
					String lineTxt = result.lineText[i];
					int type = result.lineType[i];
					switch (type) {
					case 1:
						resultData.setName(lineTxt);
						break;
					case 0:
						resultData.setId(lineTxt);
						// 判断是否需要输出照片
						if (isOutputIDShot) {
							// The ID shot is cropped only while handling the type-0 line, so a
							// front with no ID line gets no photo. An empty outputPath also skips
							// it.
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
								// Recycled only after getIdShots has cropped from it.
								trimBitmap.recycle();
								trimBitmap = null;
							} else if (trimBitmap != null) {
								trimBitmap.recycle();
							}
						}
						break;
					case 2:
						resultData.setSex(lineTxt);
						break;
					case 3:
						resultData.setNational(lineTxt);
						break;
					case 4:
						resultData.setBirthday(lineTxt);
						break;
					case 5:
						resultData.setAddress(lineTxt);
						break;
					default:
						break;
					}
				}
				return resultData;//返回result数据类
			} else if (result.getCardType() == 2) {//反面
				resultData.setIsFront(false);
				// Walks all of lineType rather than linesNum, so lineText must be at least as
				// long.
				int noteNum = result.lineType.length;
				for (int i = 0; i < noteNum; i++) {
					String lineTxt = result.lineText[i];
					int type = result.lineType[i];
					switch (type) {
					case 7:
						resultData.setValidity(lineTxt);
						break;
					case 14:
						resultData.setIssueauthority(lineTxt);//签发机关
						break;
					default:
						break;
					}
				}
				return resultData;
			}
		}
		return null;
	}

}
