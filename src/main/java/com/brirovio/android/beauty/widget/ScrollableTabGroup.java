/*
 * Treats every child of a LinearLayout as a tab: after inflation each child gets this group as its
 * click listener and the first child starts selected. A click maps the child back to its index and
 * goes through selectTab, which is also the public way in, so the selected flags, selectedIndex
 * and the listener call stay in step. setTabTitles labels only the TextView children.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs: each child view is one tab. A click or selectTab marks the tab selected and
 * tells the listener when the selection changes.
 */
public class ScrollableTabGroup extends LinearLayout implements View.OnClickListener {

    public interface OnTabChangeListener {
        void onTabChanged(ScrollableTabGroup group, View view, int index);
    }

    private OnTabChangeListener onTabChangeListener;
    /**
     * Stays -1 until inflation finds at least one child, and stays -1 for an empty group.
     */
    private int selectedIndex = -1;

    public ScrollableTabGroup(Context context) {
        super(context);
    }

    public ScrollableTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present at inflation get the click listener; views added later are not
        // clickable tabs.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        if (getChildCount() > 0) {
            selectedIndex = 0;
            getChildAt(0).setSelected(true);
        }
    }

    public final void setOnTabChangeListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void selectTab(int index) {
        // Out-of-range indexes and a repeat of the current tab do nothing, so the listener hears
        // only real changes; a view outside the group yields -1 from indexOfChild and is dropped
        // here.
        if (index < 0 || index >= getChildCount() || index == selectedIndex) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        selectedIndex = index;
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(this, getChildAt(index), index);
        }
    }

    /**
     * Titles go to the tabs in order; a tab that is not a TextView keeps its content.
     */
    public final void setTabTitles(String... titles) {
        // Extra titles or extra tabs are ignored; with 3 tabs and 2 titles the third tab keeps its
        // text.
        for (int i = 0; i < titles.length && i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setText(titles[i]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        selectTab(indexOfChild(v));
    }
}
