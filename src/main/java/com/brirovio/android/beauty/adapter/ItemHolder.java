/*
 * Holds the two star cards of one two-column row, one for the left child view and one for the
 * right. The pair adapters build it once per inflated row and keep it as the row view's tag.
 */
package com.brirovio.android.beauty.adapter;

import android.view.View;

import com.brirovio.android.beauty.R;

public final class ItemHolder {

    /**
     * 左侧
     */
    private StarItemHolder leftHolder;
    /**
     * 右侧
     */
    private StarItemHolder rightHolder;

    public ItemHolder(View view) {
        leftHolder = new StarItemHolder(view.findViewById(R.id.id_image_left));
        rightHolder = new StarItemHolder(view.findViewById(R.id.id_image_right));
    }

    public StarItemHolder getLeftHolder() {
        return leftHolder;
    }

    public StarItemHolder getRightHolder() {
        return rightHolder;
    }
}
