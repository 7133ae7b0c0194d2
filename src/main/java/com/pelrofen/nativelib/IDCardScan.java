package com.pelrofen.nativelib;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * 身份证扫描 引擎接口类
 * 
 * SDK版本不要轻易改动 接口尽量保持一致。
 * 
 */
public class IDCardScan {
	public static final int ITEM_ID_NUMBER = 0;//号码
	public static final int ITEM_NAME = 1;// 姓名
	public static final int ITEM_SEX = 2;// 性别
	public static final int ITEM_PEOPLE = 3;// 民族
	public static final int ITEM_BIRTHDAY = 4;// 出生日期
	public static final int ITEM_ADDRESS = 5;//地址
	public static final int ITEM_VALIDITY = 7;//有效期
	
	public static final int ITEM_ISSUE_PLACE = 14;//签发地点
	public static final int ITEM_ID_CARD_HEAD = 30;//头像
	
	public static final int CARD_IC_SECOND = 0;//第二代IC 居民身份证
	public static final int CARD_IC_COVER = 2;//二代证封皮 isCompleteCard
	public static final int ERROR_PRINTED_CARD_NOT_SUPPORT = -7;//扫描不支持打印件
	static {
		// Runs once when the class is first used. Every native method below depends on this
		// library being loaded.
		System.loadLibrary("IDCardScan");
	}

	public static class Result {
		public static final int MAX_LINE_IN_CARD = 32;// 最大行数 32
		public static final int MAX_CHAR_IN_LINE_CARD = 240;// 行最大字数，此数由引擎底层决定的
		public int type;// the scan type
		public String cardType;// 证件种类

		public int linesNum;// Total line number in scan result
		public int[] lineType = new int[MAX_LINE_IN_CARD];// Type of the
		// ITextLine.
		public String[] lineTypeStr = new String[MAX_LINE_IN_CARD];
		public String[] lineText = new String[MAX_LINE_IN_CARD];// Recognize result of this
													// line
		public byte[] textMark = new byte[MAX_LINE_IN_CARD];
		// rect of the ITextLine in the big pic, x,y,width,height for each line

		public int[] linePos = new int[MAX_LINE_IN_CARD * 4];//坐标
		// the corresponding ITextLine's OriginalPicturePos in the big pic,
		// point(x1,y1),point(x2,y2),point(x3,y3),point(x4,y4) for each line
		public int[] lineOriginalPos = new int[MAX_LINE_IN_CARD * 8];//坐标
		// If the big pic is rotate, the original ITextLine rotation relative to
		// the big pic				逆时针转多少度的整数倍 90度 180 270
		public int rotateAngle;

		public byte[] processedImage;
		public int newWidth;
		public int newHeight;

		public int[] successFlag = new int[MAX_LINE_IN_CARD];	//标记是否识别出，1为已识别

		//头像剪切参数
		public int headLeft;
		public int headTop;
		public int headWidth;
		public int headHeight;
		public int isCompleteCard;
		public int isColorImage;

		public boolean idGrayOrColorCard;//判断返回的是否是彩色图像
		public boolean idBlurCard;//判断是否模糊
		@Override
		public String toString() {
			return "Result [type=" + type + ", cardType=" + cardType
					+ ", linesNum=" + linesNum + ", lineType="
					+ Arrays.toString(lineType) + ", lineTypeStr="
					+ Arrays.toString(lineTypeStr) + ", lineText="
					+ Arrays.toString(lineText) + ", linePos="
					+ Arrays.toString(linePos) + "]";
		}

		public String getItemString(int itemType) {
			// Only the first linesNum entries are searched, and the first line with a matching
			// type wins. linesNum must not exceed MAX_LINE_IN_CARD, or indexing runs past the
			// arrays.
			for (int i = 0; i < linesNum; i++) {
				if (lineType[i] == itemType) {
					return lineText[i];
				}
			}
			return null;
		}
		public Rect getItemPos(int itemType) {
			for (int i = 0; i < linesNum; i++) {
				if (lineType[i] == itemType) {
					// linePos stores x, y, width and height, but Rect needs right and bottom. For
					// example, 10,20,100,30 gives Rect(10,20,110,50).
					return new Rect(linePos[i * 4],linePos[i * 4 + 1],linePos[i * 4 ] + linePos[i * 4 + 2],linePos[i * 4 + 1] +linePos[i * 4 + 3]);
				}
			}
			return null;
		}

		/**
		 * @param itemType the item type eg: ITEM_NAME, ITEM_ADDRESS
		 * @return 4 points (x,y pairs) of the item, swapped when the picture is rotated by 180
		 */
		public int[] getItemOriginalPos(int itemType) {
			for (int i = 0; i < linesNum; i++) {
				if (lineType[i] == itemType) {
					// Works on a copy so that rotate180 never changes lineOriginalPos itself.
					// Otherwise repeated calls would flip the points back and forth.
					int[] tmp = new int[8];
					for(int j = 0;j<8;j++){
						tmp[j] = lineOriginalPos[i * 8 + j];
					}
					rotate180(tmp);
					return tmp;
				}
			}
			return null;
		}

		public boolean GetItemSuccess(int itemType) {
			for (int i = 0; i < linesNum; i++) {
				if (lineType[i] == itemType) {
					// An item that is absent also gives false, so false cannot tell "not found"
					// from "not recognized".
					return successFlag[i] == 1;
				}
			}
			return false;
		}

		public boolean isEmpty(){
			// Scans all MAX_LINE_IN_CARD slots rather than linesNum. Returns true when lineText is
			// null or every entry is null or "".
			boolean isempty = true;
			if (lineText != null){
				for (String s: lineText) {
					if (!TextUtils.isEmpty(s)){
						isempty = false;
						break;
					}
				}
			}
			return isempty;
		}
		/**
		 * Swaps point 0 with point 2 and point 1 with point 3, in place, only when rotateAngle is
		 * exactly 180. For example, (0,1,2,3,4,5,6,7) becomes (4,5,6,7,0,1,2,3). Any other angle
		 * leaves the points unchanged.
		 */
		void rotate180(int[] tmp) {
			if (rotateAngle == 180) {
				int tx = tmp[0];
				int ty = tmp[1];
				tmp[0] = tmp[4];
				tmp[1] = tmp[5];
				tmp[4] = tx;
				tmp[5] = ty;

				int tx2 = tmp[2];
				int ty2 = tmp[3];
				tmp[2] = tmp[6];
				tmp[3] = tmp[7];
				tmp[6] = tx2;
				tmp[7] = ty2;
			}
		}

		public int getCardType(){return type;}
		public int getCardComplete(){return isCompleteCard;}
		/**
		 * Only the value 1 counts as colour; any other value gives false.
		 */
		public boolean isColorImage(){return isColorImage == 1;}
	}

	/**
	 * set gray threshold and blur threshold for card area
	 *
	 * if the grayThreshold > gray threshold statics of area in the card image,
	 * the area will be seen as color
	 *
	 * if the blurThreshold > clear statics of the card image, the card will be
	 * seen as blur
	 *
	 * returns: 0: no error happened
	 *
	 */
	public static native int SetGrayAndBlurJuge(float grayThreshold, float blurThreshold);

	public static native int InitEngine(Context context, String xmlStr);

	public static native String GetVersion();

	public static native int SetRecognizeCrossCheck(int Flag);//启动交叉验证

	public static native int OpenCatchRaw(int Flag);//触发头像

	/*
	 * Process image to get text lines and there positions
	 * @param data image data. Note: Use full frame image and copy to image
	 * buffer
	 * 
	 * @param dataWidth image width
	 * 
	 * @param dataHeight image height
	 * 
	 * @param right card position on the right of the image
	 * 
	 * @param down card position on the down of the image
	 * 
	 * @param left card position on the left of the image
	 * 
	 * @param up card position on the up of the image
	 * 
	 * @param outResult recognize result struct [out]
	 * 
	 * @return 0:正常识别 1：识别界面事件 -1：异常
	 */

	@Deprecated
	public static int DetectCard(byte[] data, int dataWidth, int dataHeight,
			int[] outResult) {
		// Passes -1 for all four card bounds to the native overload.
		return DetectCard(data, dataWidth, dataHeight, -1, -1, -1, -1,
				outResult);
	}

	public static native int DetectCard(byte[] data, int dataWidth,
			int dataHeight, int right, int down, int left, int up, int[] outResult);

	/**
	 * 识别换头像效果相对较好
	 * @param pixels image pixels
	 * @param dataWidth image width
	 * @param dataHeight image height
	 * @param outResult recognize result struct [out]
     * @param multiThread
     * @return
     */
	public static native int RecognizeCardPreview(byte[] pixels, int dataWidth,
			int dataHeight, Result outResult, int multiThread);

	public static native int RecognizeCard(byte[] pixels, int dataWidth,
			int dataHeight, Result outResult);

	public static native int RecognizeCardSelectImg(String fileName,
			Result outResult, int[] clientXY);
	public static native int RecognizeCardPICImg(String fileName, Result outResult);

	public static native int ProcessImagePreview(byte[] pixels, int dataWidth,
			int dataHeight, Result outResult);

	public static native int ProcessImage(String imagePathName, int angle,
			int isSmallImg, Result outResult);

	public static native int ProcessImage(byte[] buffer, int width, int height, Result result);

	public static native int ReleaseMemory();
}
