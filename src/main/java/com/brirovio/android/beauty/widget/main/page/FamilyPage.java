/*
 * Family tab page that stacks three children in a FrameLayout: a full-size FamilyListView, a
 * floating ScrollableTabGroup at the top and an empty view at the bottom. The last two start
 * invisible. Refresh and reload go straight to the list. As the list scrolls, the floating tab bar
 * takes over from the list header once the header's bottom edge reaches the tab bar height. Tab
 * presses are posted as FAMILY_TYPE_CHANGE events, and scrollTabBarUpdate() lets the list select a
 * tab in the floating bar.
 */
package com.brirovio.android.beauty.widget.main.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.ListViewScrollListener;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;
import com.brirovio.android.beauty.widget.family.TabBarScrollListener;
import com.brirovio.android.beauty.widget.main.FamilyListView;

public class FamilyPage extends FrameLayout implements Refreshable, Reloadable, DataListener, ListViewScrollListener, ScrollableTabGroup.OnTabChangeListener, TabBarScrollListener {
    private FrameLayout emptyView;
    private FamilyListView listView;
    private ScrollableTabGroup tabGroup;
    /**
     * Pixel height of the floating tab bar; onListViewScroll() also uses it as the threshold for
     * the header's bottom edge.
     */
    private int tabBarHeight;

    public FamilyPage(Context context) {
        super(context);
        initViews();
    }

    public FamilyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        this.tabBarHeight = getResources().getDimensionPixelSize(R.dimen.scrollable_tab_height);
        this.listView = new FamilyListView(getContext());
        this.listView.setScrollListener(this);
        // Starts the list on family type 0 before any tab change arrives.
        this.listView.selectFamilyType(0);
        this.listView.setTabListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // Added first, so the tab bar and empty view are drawn over it. addViewInLayout adds it
        // without requesting a layout pass while the page is still being built.
        addViewInLayout(this.listView, -1, params);

        this.tabGroup = (ScrollableTabGroup) View.inflate(getContext(), R.layout.family_main_page_tabbar, null);
        this.tabGroup.setBackgroundResource(R.drawable.family_details_tabbar_bg);
        this.tabGroup.setOnTabChangeListener(this);

        params = new FrameLayout.LayoutParams(-1, this.tabBarHeight);
        // 48 is Gravity.TOP, so the bar overlays the top edge of the list at the fixed tab bar
        // height.
        params.gravity = 48;
        addViewInLayout(this.tabGroup, -1, params);
        // 4 is View.INVISIBLE; onListViewScroll() decides when the bar shows.
        this.tabGroup.setVisibility(4);

        this.emptyView = (FrameLayout) View.inflate(getContext(), R.layout.family_list_empty_view, null);
        params = new FrameLayout.LayoutParams(-1, -2);
        // 80 is Gravity.BOTTOM; the empty view wraps its content in height.
        params.gravity = 80;
        addViewInLayout(this.emptyView, -1, params);
        this.emptyView.setVisibility(4);
        EventCenter.getInstance().register(EventType.USER_INFO_UPDATE, this, EventData.getDefault());
    }

    @Override
    public final void refresh() {
        this.listView.refresh();
    }

    @Override
    public final void reload() {
        this.listView.reload();
    }

    @Override
    public void onDataChanged(EventType event, Object result) {
        if (EventType.USER_INFO_UPDATE.equals(event)) {
            // Passes profile changes on to GiftSender.refreshMyFamily(); the list itself is not
            // touched here.
            GiftSender.refreshMyFamily();
        }
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean showHeader = true;
        // Nothing changes until the list has a header view.
        if (this.tabGroup != null && this.listView.getHeadView() != null) {
            int bottom = this.listView.getHeadView().getBottom();
            ScrollableTabGroup scrollableTabGroup = this.tabGroup;
            // the floating tab bar shows once the header's own tab bar scrolls out of sight
            int tabVisibility = (bottom > this.tabBarHeight && firstVisibleItem <= 0) ? 4 : 0;
            // With a 40 px bar, a header bottom of 120 at item 0 keeps the floating bar hidden
            // (4). A bottom of 30, or any first item past 0, shows the bar (0).
            scrollableTabGroup.setVisibility(tabVisibility);
            View headerList = this.listView.getHeadView();
            // For any non-negative firstVisibleItem the header is visible exactly when the
            // floating bar is not, so only one set of tabs shows at a time.
            if (bottom <= this.tabBarHeight || firstVisibleItem != 0) {
                showHeader = false;
            }
            headerList.setVisibility(showHeader ? 0 : 4);
        }
    }

    @Override
    public void onTabChanged(ScrollableTabGroup view, View tab, int index) {
        // This page only posts the boxed index; it does not change the list itself.
        EventCenter.getInstance().post(EventType.FAMILY_TYPE_CHANGE, Integer.valueOf(index));
    }

    @Override
    public void scrollTabBarUpdate(int tab) {
        // Keeps the floating bar's selection in step with the tab the list reports while
        // scrolling.
        this.tabGroup.selectTab(tab);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the event registration made in initViews() before the view is detached.
        EventCenter.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
