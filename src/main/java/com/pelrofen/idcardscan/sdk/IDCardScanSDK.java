package com.pelrofen.idcardscan.sdk;

import com.pelrofen.idcardscan.sdk.key.AdvancedSDK;

/**
 * Wraps AdvancedSDK recognition with an availability check and argument normalisation.
 */
public class IDCardScanSDK extends AdvancedSDK{

	public int setRecognizeCrossCheck(int flag) {
		return 0;
	}
	
	public ResultData recognize(byte[] preview, int width, int height, String folder) {
	   // Defaults isJudgeCardFull to 1.
	   return recognize(preview, width, height, folder, OPEN_COMOLETE_CHECK);
	}
	
	/**recognize idcard front and back
	 * @param preview
	 * @param width
	 * @param height
	 * @param folder
	 * @param isJudgeCardFull 0 or 1, other values are treated as 0
	 * @return the recognize result, or null if the SDK is not available
	 */
	@Override
	public ResultData recognize(byte[] preview, int width, int height, String folder, int isJudgeCardFull) {

				// mCheckAvaiable is read from the superclass; while it is false no recognition
				// runs.
				if (!mCheckAvaiable) {
					return null;
				}
				if ((isJudgeCardFull != CLOSE_COMOLETE_CHECK) && (isJudgeCardFull != OPEN_COMOLETE_CHECK)) {
					isJudgeCardFull = CLOSE_COMOLETE_CHECK;
				}
				return super.recognize(preview, width, height, folder, isJudgeCardFull);
	}
}
