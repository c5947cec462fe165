/*
 * Three-page pager holding an audience list, a monthly fan ranking and a total fan ranking.
 * setupPages builds the three list views and feeds them to a PagerListAdapter. It also installs an
 * internal relay as the real page-change listener and registers for CLICK_TO_SWITCH_FANS events,
 * which jump to a page. An outside listener is only stored, and the relay calls it. On each
 * selection the relay first refreshes the chosen list, then posts FANS_PAGE_CHANGE with the
 * position, then notifies the outside listener. setupPages must run before any page is selected,
 * because the relay uses the list fields it sets.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys.FansRankType;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;
import com.brirovio.android.beauty.lib.widget.NestedViewPager;
import com.brirovio.android.beauty.widget.live.center.AudienceListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝榜分页ViewPager.
 */
public class FansListViewPager extends NestedViewPager implements DataListener {
    /** 当前的列表. */
    private AudienceListView audienceView;
    /** 本月的列表. */
    private FansRankListView monthRankView;
    /** 总榜列表. */
    private FansRankListView totalRankView;

    /**
     * 构造.
     * 
     * @param context
     *            Context对象
     */
    public FansListViewPager(final Context context) {
        super(context);
    }

    /**
     * 构造.
     * 
     * @param context
     *            Context对象
     * @param attrs
     *            AttributeSet对象
     */
    public FansListViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化分页.
     * 
     * @param roomId
     *            用户id
     */
    public final void setupPages(final long roomId) {
        // Only the audience list is asked to start refreshing here. The ranking lists get no such
        // call and rely on refresh() when their page is selected while still empty.
        audienceView = new AudienceListView(getContext());
        audienceView.setNoDataHint(R.string.no_audience_live);
        audienceView.resetLoadState();
        audienceView.enableLoadMore();
        audienceView.startRefreshDelayed();

        monthRankView = new FansRankListView(getContext());
        monthRankView.setNoDataHint(R.string.no_fans_month);
        // Both ranking lists take the same roomId as the target user and differ only in rank type.
        monthRankView.setQuery(FansRankType.MONTH, roomId);
        monthRankView.resetLoadState();
        monthRankView.enableLoadMore();

        totalRankView = new FansRankListView(getContext());
        totalRankView.setNoDataHint(R.string.no_fans_total);
        totalRankView.setQuery(FansRankType.TOTAL, roomId);
        totalRankView.resetLoadState();
        totalRankView.enableLoadMore();

        // The list order fixes the page indices: 0 is the audience, 1 the month ranking, 2 the
        // total ranking. These match the branches in onPageSelected and the index carried by
        // CLICK_TO_SWITCH_FANS.
        List<View> viewList = new ArrayList<View>();
        viewList.add(audienceView);
        viewList.add(monthRankView);
        viewList.add(totalRankView);
        PagerListAdapter<View> adapter = new PagerListAdapter<View>(
                viewList);
        this.setAdapter(adapter);
        // super must be called here, because this class's own setOnPageChangeListener only stores
        // the listener and would never install the relay.
        super.setOnPageChangeListener(new PageChangeRelay());
        EventCenter.getInstance().register(EventType.CLICK_TO_SWITCH_FANS,
                this, EventData.getDefault());
    }

    @Override
    public void onDataChanged(final EventType eventType, final Object object) {
        if (EventType.CLICK_TO_SWITCH_FANS.equals(eventType)) {
            // The event payload must be an Integer page index. Any other type throws
            // ClassCastException, and null throws NullPointerException on unboxing.
            int switchP = (Integer) object;
            // Selecting the page already shown is skipped.
            if (switchP != getCurrentItem()) {
                setCurrentItem(switchP);
            }
        }
    }

    /**
     * Item改变监听器.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * 设置Item改变监听器.
     * 
     * @param listener
     *            监听器
     */
    @Override
    public void setOnPageChangeListener(
            final ViewPager.OnPageChangeListener listener) {
        // The listener is only stored, not installed; PageChangeRelay forwards to it, so passing
        // null just stops forwarding.
        pageChangeListener = listener;
    }

    /**
     * 页面改变中继.
     */
    private final class PageChangeRelay implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(final int state) {
            // Forwarding is skipped while no outside listener has been set.
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(final int position,
                final float positionOffset, final int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(final int position) {
            // For pages 0 to 2, the page's refresh runs before resetLoadState. Any other position
            // skips this step but still posts the event and notifies the listener.
            if (position == 0) {
                audienceView.refresh();
                audienceView.resetLoadState();
            } else if (position == 1) {
                monthRankView.refresh();
                monthRankView.resetLoadState();
            } else if (position == 2) {
                totalRankView.refresh();
                totalRankView.resetLoadState();
            }
            EventCenter.getInstance().post(EventType.FANS_PAGE_CHANGE,
                    position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

}
