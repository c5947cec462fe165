/*
 * Vertical container that shows one of four StarRankListViews (day, week, month, total) below a
 * header that is visible only for the feather ranking. Only the selected list is attached:
 * onIndexSelected swaps it in and calls its refresh, and refresh and reload go to whichever list
 * is current. setRankType gives all four lists the same type, each with its own period string.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.lib.config.StatKeys.RankType2;
import com.brirovio.android.beauty.widget.OnIndexSelectedListener;

public class StarRankView extends LinearLayout implements Refreshable,
        Reloadable, OnIndexSelectedListener {

    private View featherHeader;
    private StarRankListView currentList;
    private StarRankListView dayList;
    private StarRankListView weekList;
    private StarRankListView monthList;
    private StarRankListView totalList;

    public StarRankView(Context context) {
        super(context);
        initView();
    }

    public StarRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);

        //  羽毛排行特殊处理
        featherHeader = View.inflate(getContext(),
                R.layout.layout_feather_rank_header, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.addViewInLayout(featherHeader, -1, lp);
        featherHeader.setVisibility(View.GONE);

        dayList = new StarRankListView(getContext());
        weekList = new StarRankListView(getContext());
        monthList = new StarRankListView(getContext());
        totalList = new StarRankListView(this.getContext());
        // The day list is shown first; the other three exist but stay detached until selected.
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
        // Only the list is removed, so the header at index 0 stays in place.
        this.removeView(currentList);

        // Index 1 is week, 2 is month and 3 is total; any other value, including 0 and negatives,
        // falls back to day.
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

        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Index -1 appends the list after the header; refresh then loads only if this list has
        // nothing cached.
        this.addViewInLayout(currentList, -1, param);
        currentList.refresh();
    }

    public final void setRankType(RankType2 rankType) {

        if (rankType == RankType2.RANK_FEATHER_TOP) {
            featherHeader.setVisibility(View.VISIBLE);
        } else {
            featherHeader.setVisibility(View.GONE);
        }

        // The lists share the type but keep their own periods, so each reads its own cache entry.
        dayList.setRank(rankType, "day");
        weekList.setRank(rankType, "week");
        monthList.setRank(rankType, "month");
        totalList.setRank(rankType, "total");
    }

    @Override
    public final void reload() {
        currentList.reload();
    }

}
