/*
 * Callback that receives the index of a newly selected gift category.
 */
package com.brirovio.android.beauty.widget.live.gift;

public interface GiftCategoryListener {
    public void onCategorySelected(int index);
}
