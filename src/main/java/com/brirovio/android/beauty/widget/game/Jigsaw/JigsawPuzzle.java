/*
 * Board contract that JigsawView draws from and forwards touches to; JigsawBoard implements it.
 */
package com.brirovio.android.beauty.widget.game.Jigsaw;

import android.view.MotionEvent;

public interface JigsawPuzzle {

    public int getColumns();

    public int getRows();

    public int[] getTiles();

    public int getSelected();

    public int getMoveCount();

    public boolean onTouch(MotionEvent event);

    public void setViewSize(int width, int height);
}
