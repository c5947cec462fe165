/*
 * Three-tab bar that switches between fan lists. After inflation it collects each tab's container,
 * text view and image view into three parallel lists indexed 0 to 2, highlights tab 0 and listens
 * for page-change events. A tap posts the tapped tab's index as a switch event and highlights it
 * locally; a page-change event from elsewhere only updates the highlight and posts nothing.
 */
package com.brirovio.android.beauty.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝导航栏
 */
public class LiveFansNavigate extends LinearLayout implements View.OnClickListener, DataListener {
    /**
     * The three lists share index order, so position i in each belongs to the same tab;
     * highlightTab and onClick both rely on this.
     */
    private List<View> tabViews;
    private List<View> tabTextViews;
    private List<View> tabImageViews;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集合
     */
    public LiveFansNavigate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabViews = new ArrayList<>();
        tabViews.add(findViewById(R.id.current_fans));
        tabViews.add(findViewById(R.id.fans_in_month));
        tabViews.add(findViewById(R.id.total_fans));
        for (View view : tabViews) {
            view.setOnClickListener(this);
        }
        tabTextViews = new ArrayList<>();
        tabTextViews.add(findViewById(R.id.current_fans_text));
        tabTextViews.add(findViewById(R.id.fans_in_month_text));
        tabTextViews.add(findViewById(R.id.total_fans_text));
        tabImageViews = new ArrayList<>();
        tabImageViews.add(findViewById(R.id.current_fans_img));
        tabImageViews.add(findViewById(R.id.fans_in_month_img));
        tabImageViews.add(findViewById(R.id.total_fans_img));

        // Tab 0 starts selected; the lists must be filled before this call because highlightTab
        // reads them.
        highlightTab(0);
        EventCenter.getInstance().register(EventType.FANS_PAGE_CHANGE, this, EventData.getDefault());
    }

    /**
     * The selected tab shows its text and hides its image, and every other tab shows its image and
     * hides its text; an index outside 0 to 2, e.g. -1, leaves all texts gone and all images
     * visible.
     */
    private void highlightTab(int index) {
        for (int i = 0; i < tabTextViews.size(); i++) {
            if (i == index) {
                tabTextViews.get(i).setVisibility(VISIBLE);
            } else {
                tabTextViews.get(i).setVisibility(GONE);
            }
        }
        for (int i = 0; i < tabImageViews.size(); i++) {
            if (i == index) {
                tabImageViews.get(i).setVisibility(GONE);
            } else {
                tabImageViews.get(i).setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (v == tabViews.get(i)) {
                // Containers are matched by reference, so only taps on the three tab containers
                // count; the switch event is posted before the local highlight changes.
                EventCenter.getInstance().post(EventType.CLICK_TO_SWITCH_FANS, i);
                highlightTab(i);
                break;
            }
        }
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.FANS_PAGE_CHANGE.equals(type)) {
            // The payload must be an Integer tab index, because the cast unboxes it; null or any
            // other type throws.
            highlightTab((int) data);
        }
    }
}
