package com.pelrofen.nativelib;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.Arrays;

public class IDCardScan {
    public static final int ITEM_ID_NUMBER = 0;
    public static final int ITEM_NAME = 1;
    public static final int ITEM_SEX = 2;
    public static final int ITEM_PEOPLE = 3;
    public static final int ITEM_BIRTHDAY = 4;
    public static final int ITEM_ADDRESS = 5;
    public static final int ITEM_VALIDITY = 7;
    public static final int ITEM_ISSUE_PLACE = 14;
    public static final int ITEM_ID_CARD_HEAD = 30;
    public static final int CARD_IC_SECOND = 0;
    public static final int CARD_IC_COVER = 2;
    public static final int ERROR_PRINTED_CARD_NOT_SUPPORT = -7;

    public static native int InitEngine(Context context, String str);

    @Deprecated
    public static int DetectCard(byte[] buffer, int width, int height, int[] valid) {
        // -1 is passed for all four side start positions.
        return DetectCard(buffer, width, height, -1, -1, -1, -1, valid);
    }

    public static native int DetectCard(byte[] buffer, int width, int height, int rightSideStartLine, int rightSideStartCol, int leftSideStartLine, int leftSideStartCol, int[] valid);

    public static native int ProcessImage(byte[] buffer, int width, int height, Result result);

    public static native int ProcessImagePreview(byte[] buffer, int width, int height, Result result);

    public static native String GetVersion();

    public static native int RecognizeCard(byte[] buffer, int width, int height, Result result);

    public static native int RecognizeCardPreview(byte[] buffer, int width, int height, Result result, int detectMode);

    public static native int ReleaseMemory();

    public static class Result {
        public static final int MAX_CHAR_IN_LINE_CARD = 240;
        public static final int MAX_LINE_IN_CARD = 32;
        public String cardType;
        public int headHeight;
        public int headLeft;
        public int headTop;
        public int headWidth;
        public int isColorImage;
        public int isCompleteCard;
        /**
         * This holds eight ints per line, four x,y corners, giving 32*8 = 256 in total.
         */
        public int[] lineOriginalPos = new int[(MAX_LINE_IN_CARD * 8)];
        /**
         * This holds four ints per line, giving 32*4 = 128 in total.
         */
        public int[] linePos = new int[(MAX_LINE_IN_CARD * 4)];
        public String[] lineText = new String[MAX_LINE_IN_CARD];
        public int[] lineType = new int[MAX_LINE_IN_CARD];
        public String[] lineTypeStr = new String[MAX_LINE_IN_CARD];
        public int linesNum;
        public int newHeight;
        public int newWidth;
        public byte[] processedImage;
        public int rotateAngle;
        public int[] successFlag = new int[MAX_LINE_IN_CARD];
        public byte[] textMark = new byte[MAX_LINE_IN_CARD];
        public int type;

        @Override
        public String toString() {
            return "Result [type=" + this.type + ", cardType=" + this.cardType + ", linesNum=" + this.linesNum + ", lineType=" + Arrays.toString(this.lineType) + ", lineTypeStr=" + Arrays.toString(this.lineTypeStr) + ", lineText=" + Arrays.toString(this.lineText) + ", linePos=" + Arrays.toString(this.linePos) + "]";
        }

        public String getItemString(int item) {
            // Only the first linesNum entries are searched, and the first line with a matching
            // type wins; linesNum must not exceed MAX_LINE_IN_CARD.
            for (int i = 0; i < this.linesNum; i++) {
                if (this.lineType[i] == item) {
                    return this.lineText[i];
                }
            }
            return null;
        }

        public Rect getItemPos(int item) {
            for (int i = 0; i < this.linesNum; i++) {
                if (this.lineType[i] == item) {
                    // linePos holds four ints per line as left, top, width and height, so right
                    // and bottom are sums; for example, 10,20,100,30 gives Rect(10,20,110,50).
                    return new Rect(this.linePos[i * 4], this.linePos[(i * 4) + 1], this.linePos[i * 4] + this.linePos[(i * 4) + 2], this.linePos[(i * 4) + 1] + this.linePos[(i * 4) + 3]);
                }
            }
            return null;
        }

        public int[] getItemOriginalPos(int item) {
            for (int i = 0; i < this.linesNum; i++) {
                if (this.lineType[i] == item) {
                    int[] points = new int[8];
                    for (int j = 0; j < 8; j++) {
                        // Copying into a new array keeps rotate180 from reordering the stored
                        // lineOriginalPos corners.
                        points[j] = this.lineOriginalPos[(i * 8) + j];
                    }
                    rotate180(points);
                    return points;
                }
            }
            return null;
        }

        public boolean GetItemSuccess(int item) {
            for (int i = 0; i < this.linesNum; i++) {
                if (this.lineType[i] == item) {
                    // Only a flag of exactly 1 counts as success; a missing item also returns
                    // false.
                    return this.successFlag[i] == 1;
                }
            }
            return false;
        }

        public boolean isEmpty() {
            // This scans all slots, not just linesNum, so stale text past linesNum counts as
            // content; null and empty strings count as empty.
            if (this.lineText != null) {
                String[] strArr = this.lineText;
                for (String str : strArr) {
                    if (!TextUtils.isEmpty(str)) {
                        return false;
                    }
                }
            }
            return true;
        }

        // Swaps opposite corners of the quadrilateral (x,y pairs) when the image was rotated by 180 degrees.
        void rotate180(int[] points) {
            // Any angle other than exactly 180 leaves the points unchanged; corner 0 swaps with
            // corner 2, and corner 1 with corner 3.
            if (this.rotateAngle == 180) {
                int x = points[0];
                int y = points[1];
                points[0] = points[4];
                points[1] = points[5];
                points[4] = x;
                points[5] = y;
                x = points[2];
                y = points[3];
                points[2] = points[6];
                points[3] = points[7];
                points[6] = x;
                points[7] = y;
            }
        }

        public int getCardType() {
            return this.type;
        }

        public int getCardComplete() {
            return this.isCompleteCard;
        }

        public boolean isColorImage() {
            return this.isColorImage == 1;
        }
    }

    static {
        // This loads the native library on first use of the class, before any native method can be
        // called.
        System.loadLibrary("IDCardScan");
    }
}
