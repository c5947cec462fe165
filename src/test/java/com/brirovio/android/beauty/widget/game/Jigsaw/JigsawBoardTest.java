/*
 * Checks the jigsaw board without a screen: the permutation helper, and JigsawBoard's
 * tap-to-select and tap-to-swap logic driven by direct onTouch calls.
 */
package com.brirovio.android.beauty.widget.game.Jigsaw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JigsawBoardTest {

    /**
     * Only a down event is sent, so the board must act on the touch-down alone.
     */
    private static void tap(JigsawBoard board, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        board.onTouch(event);
        event.recycle();
    }

    @Test
    public void shuffleGivesEveryPieceOnce() {
        // Sorting a copy and comparing it with 0 to 8 shows each index appears exactly once. Size
        // 0 must give an empty array.
        int[] order = ShuffleUtil.randomPermutation(9).clone();
        Arrays.sort(order);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8}, order);
        assertEquals(0, ShuffleUtil.randomPermutation(0).length);
    }

    @Test
    public void secondTapSwapsAndCountsAMove() {
        JigsawBoard board = new JigsawBoard(3, 3);
        // A 300 by 300 view over a 3 by 3 board gives 100 px cells, so (10, 10) falls in cell 0
        // and (150, 150) in cell 4.
        board.setViewSize(300, 300);
        int[] before = board.getTiles().clone();

        tap(board, 10, 10);
        assertEquals(0, board.getSelected());
        // the bottom right edge is clamped into the last cell
        tap(board, 300, 300);
        assertEquals(-1, board.getSelected());
        assertEquals(1, board.getMoveCount());
        // The second tap exchanges the tiles of cells 0 and 8 and clears the selection.
        assertEquals(before[8], board.getTiles()[0]);
        assertEquals(before[0], board.getTiles()[8]);

        // Two taps on the same cell, cell 4, must not count as a move.
        tap(board, 150, 150);
        tap(board, 150, 150);
        assertEquals(1, board.getMoveCount());
    }
}
