/*
 * Frame that holds one of four WealthRankListViews (day, week, month, total) and forwards refresh
 * and reload to the one shown. Each list gets its period at construction, so cached rankings show
 * as soon as a list is attached. onIndexSelected swaps the attached list and calls its refresh.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.widget.OnIndexSelectedListener;

public class WealthRankView extends FrameLayout implements Refreshable,
        Reloadable, OnIndexSelectedListener {

    private WealthRankListView currentList;
    private WealthRankListView dayList;
    private WealthRankListView weekList;
    private WealthRankListView monthList;
    private WealthRankListView totalList;

    public WealthRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WealthRankView(Context context) {
        super(context);
        initView();
    }

    private void initView() {

        // setPeriod is called right away, so each list already holds its cached ranking, if there
        // is one.
        dayList = new WealthRankListView(getContext());
        dayList.setPeriod("day");
        weekList = new WealthRankListView(getContext());
        weekList.setPeriod("week");
        monthList = new WealthRankListView(getContext());
        monthList.setPeriod("month");
        totalList = new WealthRankListView(this.getContext());
        totalList.setPeriod("total");

        currentList = dayList;
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addViewInLayout(currentList, -1, param);
    }

    @Override
    public final void refresh() {
        currentList.refresh();
    }

    @Override
    public final void onIndexSelected(int index) {

        // The current list is the only child, so clearing all views detaches it.
        this.removeAllViews();

        // 1 is week, 2 is month, 3 is total, and any other index is day.
        switch (index) {
        case 1:
            currentList = weekList;
            break;
        case 2:
            currentList = monthList;
            break;
        case 3:
            currentList = totalList;
            break;
        default:
            currentList = dayList;
            break;
        }

        final LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addViewInLayout(currentList, -1, param);
        // Loads only when the newly shown list has nothing cached.
        currentList.refresh();
    }

    @Override
    public final void reload() {
        currentList.reload();
    }

}
