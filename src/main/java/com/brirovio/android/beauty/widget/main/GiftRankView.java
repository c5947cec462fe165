/*
 * Holds two gift rank lists, this week and last week, and shows one of them at a time at full
 * size. Both lists are built once and kept, so switching keeps each list's adapter and cache
 * state. refresh and reload go to whichever list is current, and onIndexSelected swaps the shown
 * list and asks it to refresh.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.widget.OnIndexSelectedListener;

public class GiftRankView extends FrameLayout implements
        Refreshable, Reloadable, OnIndexSelectedListener {
    
    private GiftRankListView weekList;
    private GiftRankListView lastWeekList;
    private GiftRankListView currentList;
    
    public GiftRankView(Context context) {
        super(context);
        initView();
    }
    
    public GiftRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView() {
        weekList = new GiftRankListView(getContext());
        weekList.setRankType("week");
        lastWeekList = new GiftRankListView(getContext());
        lastWeekList.setRankType("last_week");
        currentList = weekList;
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // addViewInLayout attaches the child without requesting a new layout pass.
        addViewInLayout(currentList, -1, params);
    }
    
    @Override
    public final void refresh() {
        currentList.refresh();
    }
    
    @Override
    public final void reload() {
        currentList.reload();
    }

    @Override
    public final void onIndexSelected(int index) {
        // Index 1 picks last week. Index 0 and any other value fall back to this week.
        removeAllViews();
        
        switch (index) {
        case 0:
        default:
            currentList = weekList;
            break;
        case 1:
            currentList = lastWeekList;
            break;
        }
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addViewInLayout(currentList, -1, params);
        
        // The newly shown list fetches only when it has nothing cached for its rank type.
        currentList.refresh();
    }

}
