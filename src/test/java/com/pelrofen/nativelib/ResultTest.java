/*
 * Unit tests for the per-item lookups of IDCardScan.Result, run under Robolectric because the
 * position lookup returns an android.graphics.Rect. Before each test a fresh two-line result is
 * built. Each lookup finds the line whose lineType matches the item and reads the parallel arrays
 * at that line's slots: line i owns four linePos entries and eight lineOriginalPos entries.
 */
package com.pelrofen.nativelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private IDCardScan.Result result;

    @Before
    public void twoLines() {
        result = new IDCardScan.Result();
        result.linesNum = 2;
        result.lineType[0] = IDCardScan.ITEM_NAME;
        result.lineText[0] = "张三";
        result.lineType[1] = IDCardScan.ITEM_ADDRESS;
        result.lineText[1] = "北京市";
        result.successFlag[1] = 1;
        System.arraycopy(new int[] {10, 20, 100, 30}, 0, result.linePos, 4, 4);
        System.arraycopy(new int[] {0, 1, 2, 3, 4, 5, 6, 7}, 0, result.lineOriginalPos, 8, 8);
    }

    @Test
    public void itemsAreFoundByTypeWithinLinesNum() {
        assertEquals("张三", result.getItemString(IDCardScan.ITEM_NAME));
        assertNull(result.getItemString(IDCardScan.ITEM_SEX));
        // a line past linesNum is not searched
        result.lineType[2] = IDCardScan.ITEM_SEX;
        result.lineText[2] = "男";
        assertNull(result.getItemString(IDCardScan.ITEM_SEX));
    }

    @Test
    public void itemPosTurnsWidthAndHeightIntoRightAndBottom() {
        // The right edge is 10 + 100 = 110 and the bottom edge is 20 + 30 = 50.
        assertEquals(new Rect(10, 20, 110, 50), result.getItemPos(IDCardScan.ITEM_ADDRESS));
        assertNull(result.getItemPos(IDCardScan.ITEM_ID_NUMBER));
    }

    @Test
    public void originalPosSwapsCornersOnlyAt180AndKeepsTheStoredPoints() {
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7},
                result.getItemOriginalPos(IDCardScan.ITEM_ADDRESS));
        result.rotateAngle = 180;
        assertArrayEquals(new int[] {4, 5, 6, 7, 0, 1, 2, 3},
                result.getItemOriginalPos(IDCardScan.ITEM_ADDRESS));
        // A second call gives the same order, so the stored points were not swapped in place.
        assertArrayEquals(new int[] {4, 5, 6, 7, 0, 1, 2, 3},
                result.getItemOriginalPos(IDCardScan.ITEM_ADDRESS));
        assertNull(result.getItemOriginalPos(IDCardScan.ITEM_SEX));
    }

    @Test
    public void itemSuccessNeedsFlagOne() {
        assertTrue(result.GetItemSuccess(IDCardScan.ITEM_ADDRESS));
        // The name line's flag is still its default 0, so only a flag of exactly 1 counts.
        assertFalse(result.GetItemSuccess(IDCardScan.ITEM_NAME));
        assertFalse(result.GetItemSuccess(IDCardScan.ITEM_SEX));
    }

    @Test
    public void isEmptyLooksAtEveryLineText() {
        assertFalse(result.isEmpty());
        assertTrue(new IDCardScan.Result().isEmpty());
        IDCardScan.Result blank = new IDCardScan.Result();
        // An empty string counts the same as no text.
        blank.lineText[5] = "";
        assertTrue(blank.isEmpty());
        // Index 31 lies well past linesNum, yet it still makes the result non-empty.
        blank.lineText[31] = "x";
        assertFalse(blank.isEmpty());
    }
}
