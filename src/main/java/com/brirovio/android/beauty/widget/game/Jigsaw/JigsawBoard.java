/*
 * Holds swap-puzzle state: tiles[i] names the image piece sitting in cell i, cells counted row by
 * row, and the puzzle is solved when every cell holds its own piece. A first tap selects a cell, a
 * second tap on another cell swaps the two pieces and counts a move, and tapping the selected cell
 * again only clears the selection.
 */
package com.brirovio.android.beauty.widget.game.Jigsaw;

import android.view.MotionEvent;

public final class JigsawBoard implements JigsawPuzzle {

    private int columns;
    private int rows;

    private int[] tiles;

    private int viewWidth;
    private int viewHeight;

    /**
     * -1 means no cell is selected.
     */
    private int selectedIndex = -1;
    private int moveCount;

    public JigsawBoard(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        tiles = ShuffleUtil.randomPermutation(columns * rows);
    }

    @Override
    public final int getColumns() {
        return columns;
    }


    @Override
    public final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }


    /**
     * Only ACTION_DOWN is handled, using the size from setViewSize; with a zero size every touch
     * maps to cell 0. In a 300x300 view with 3 columns and rows, cells are 100 px, so a touch at
     * (250, 120) gives row 1, column 2, index 5, and x = 300 is clamped to the last column.
     */
    @Override
    public final boolean onTouch(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();

                float tWidth = columns > 0 ? (float) viewWidth / columns : 0;
                float tHeight = rows > 0 ? (float) viewHeight / rows : 0;

                int r = tHeight > 0 ? (int) (y / tHeight) : 0;
                if (r >= rows) {
                    r = rows - 1;
                }
                int c = tWidth > 0 ? (int) (x / tWidth) : 0;
                if (c >= columns) {
                    c = columns - 1;
                }
                int index = columns * r + c;

                if (selectedIndex != -1) {
                    if (index != selectedIndex) {
                        int temp = tiles[selectedIndex];
                        tiles[selectedIndex] = tiles[index];
                        tiles[index] = temp;
                        moveCount++;
                    }
                    selectedIndex = -1;
                } else {
                    selectedIndex = index;
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public final int getRows() {
        return rows;
    }

    @Override
    public final int[] getTiles() {
        return tiles;
    }

    @Override
    public final int getSelected() {
        return selectedIndex;
    }

    @Override
    public final int getMoveCount() {
        return moveCount;
    }


}
