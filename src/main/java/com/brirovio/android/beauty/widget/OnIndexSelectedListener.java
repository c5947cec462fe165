/*
 * Callback that reports a chosen position as an int index.
 */
package com.brirovio.android.beauty.widget;

public interface OnIndexSelectedListener {
    void onIndexSelected(int index);
}
