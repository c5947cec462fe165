/*
 * Shows a family's star, member or topic list in a pull-to-refresh ListView under a shared header,
 * switching tabs by attaching one lazily built adapter per type. A FamilyListLoader holds the
 * family id and current type, fetches pages and calls back onLoadSucceeded or onLoadFailed, which
 * copy the loader's cached result for that type into its adapter and update an empty-view overlay.
 * Event-center notifications switch the tab or force a refresh; they are registered in the
 * constructor and dropped on detach.
 */
package com.brirovio.android.beauty.widget.family;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.FamilyDetailsActivity;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.adapter.BaseListAdapter;
import com.brirovio.android.beauty.adapter.FamilyMemberAdapter;
import com.brirovio.android.beauty.adapter.FamilyTopicAdapter;
import com.brirovio.android.beauty.adapter.StarListAdapter;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.BaseListResult;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

public final class FamilyListLayout extends RefreshLoadLayout implements
        Reloadable, DataListener, AllLoadedChecker, LoadListener,
        RefreshListener, FamilyListLoader.LoadListener {

    /**
     * Last flag from the loader, returned by isAllLoaded and overwritten on every successful load,
     * refreshes included.
     */
    private boolean allLoaded = false;
    /**
     * Holds the family id and current list type that the rest of the class reads; load results
     * come back to this object.
     */
    private FamilyListLoader presenter = new FamilyListLoader(this);
    private ListView listView2;
    private FamilyDetailsHeaderView headerView;

    private FrameLayout emptyView;

    /**
     * This and the two adapters below are built on first use and then kept, so a tab's rows
     * survive switching away and back.
     */
    private StarListAdapter starAdapter;

    private FamilyTopicAdapter topicAdapter;

    private FamilyMemberAdapter memberAdapter;

    /**
     * Types other than star or member fall through to the topic adapter. The member adapter reads
     * the loader's family id once, at creation, so the id must be set before the member tab is
     * first shown.
     */
    private BaseListAdapter getAdapter(StatKeys.FamilyListType tab) {
        switch (tab) {
            case FAMILY_STAR:
                if (starAdapter == null) {
                    starAdapter = new StarListAdapter(getContext(),
                            listView2);
                }
                return starAdapter;
            case FAMILY_MEMBER:
                if (memberAdapter == null) {
                    memberAdapter = new FamilyMemberAdapter(getContext(),
                            listView2, presenter.getFamilyId());
                }
                return memberAdapter;
            default:
                if (topicAdapter == null) {
                    topicAdapter = new FamilyTopicAdapter(getContext(),
                            listView2);
                }
                return topicAdapter;
        }
    }

    public FamilyListLayout(Context context, long familyId,
                            StatKeys.FamilyListType type) {

        super(context, true);

        // Set before showTab below, which may build the member adapter.
        presenter.setFamilyId(familyId);
        presenter.setType(type);

        listView2 = getListView();
        listView2.setCacheColorHint(0);
        listView2.setDivider(new ColorDrawable(0x19000000));
        listView2.setDividerHeight(0);
        listView2.setFadingEdgeLength(0);
        listView2.setVerticalScrollBarEnabled(false);
        listView2
                .setSelector(R.drawable.transparent);

        disableEmptyView();
        showLoadingFooter();
        enableLoadMore(this);
        setRefreshListener(this);
        setLoadListener(this);
        setFooterText(getResources().getString(R.string.loading));

        // A child of this layout rather than of the list, hidden until showEmptyView sizes it.
        emptyView = (FrameLayout) View.inflate(getContext(),
                R.layout.family_list_empty_view, null);
        emptyView.setVisibility(View.INVISIBLE);
        addView(emptyView);

        // Must exist before selectTab and showTab run, since they highlight it and subtract its
        // height.
        headerView = (FamilyDetailsHeaderView) View.inflate(getContext(),
                R.layout.family_details_header_view, null);
        listView2.addHeaderView(headerView);

        // The header highlights the requested type's tab: 1 is star, 2 is member, 0 is topic.
        selectTab(type == StatKeys.FamilyListType.FAMILY_STAR ? 1
                : type == StatKeys.FamilyListType.FAMILY_MEMBER ? 2 : 0);
        showTab(presenter.getType());

        EventCenter.getInstance().register(EventType.FAMILY_DETAILS_TYPE_CHANGE, this,
                EventData.getDefault());
        EventCenter.getInstance().register(EventType.FAMILY_NEW_COMMENT_REPLY, this,
                EventData.getDefault());

    }

    /**
     * A null result shows the loading hint, an empty data list shows the no-data hint with hintId
     * as text, and anything else hides the overlay. The overlay sits at the bottom with this
     * layout's height minus the header's: a 1200 px layout with a 400 px header leaves 800 px over
     * the rows.
     */
    private void showEmptyView(BaseListResult result, int hintId) {
        if (result == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeight()
                    - headerView.getHeight());
            params.gravity = Gravity.BOTTOM;
            emptyView.setLayoutParams(params);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.id_loading_hint_view).setVisibility(
                    View.VISIBLE);
            emptyView.findViewById(R.id.no_data_hint_view).setVisibility(
                    View.INVISIBLE);
        } else if (result.getDataList().size() == 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeight()
                    - headerView.getHeight());
            params.gravity = Gravity.BOTTOM;
            emptyView.setLayoutParams(params);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.id_loading_hint_view).setVisibility(
                    View.INVISIBLE);
            emptyView.findViewById(R.id.no_data_hint_view).setVisibility(
                    View.VISIBLE);
            TextView textView = (TextView) emptyView.findViewById(R.id.id_empty_data_toast);
            textView.setText(getResources().getString(hintId));
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    private static int getEmptyHint(StatKeys.FamilyListType tab) {
        switch (tab) {
            case FAMILY_STAR:
                return R.string.family_star_list_empty_hint;
            case FAMILY_MEMBER:
                return R.string.family_member_list_empty_hint;
            default:
                return R.string.family_topic_list_empty_hint;
        }
    }

    /**
     * Attaches the type's adapter and sets the overlay from whatever result that adapter already
     * holds.
     */
    private void showTab(StatKeys.FamilyListType tab) {
        getListView().setAdapter(getAdapter(tab));
        showEmptyView(getAdapter(tab).getListResult(), getEmptyHint(tab));
    }

    /**
     * Updates only the header highlight and the loader's type; showTab or reload has to follow to
     * change the attached list.
     */
    private void selectTab(int tab) {
        headerView.selectTab(tab);
        switch (tab) {
            case 1:
                presenter.setType(StatKeys.FamilyListType.FAMILY_STAR);
                break;
            case 2:
                presenter.setType(StatKeys.FamilyListType.FAMILY_MEMBER);
                break;
            default:
                presenter.setType(StatKeys.FamilyListType.FAMILY_TOPIC);
                break;
        }
    }

    public final FamilyDetailsHeaderView getHeaderView() {
        return headerView;
    }

    /**
     * Rebinds only the header; the loader and an already built member adapter keep the
     * constructor's id.
     */
    public final void setFamilyId(long familyId) {
        headerView.bindFamilyInfo(familyId);
    }

    /**
     * A failed append finishes load-more the same way a success does; a failed refresh ends
     * refreshing and passes a non-null result so the overlay skips the loading hint.
     */
    @Override
    public final void onLoadFailed(boolean append, StatKeys.FamilyListType type) {
        if (append) {
            setLoadSucceeded(true);
        } else {
            onRefreshComplete(true);
            showEmptyView(new BaseListResult(), getEmptyHint(type));
        }
    }

    /**
     * type is the list this load was for, possibly not the visible tab; its adapter is filled from
     * the loader's cache rather than from an argument.
     */
    @Override
    public final void onLoadSucceeded(boolean append, boolean allLoaded, StatKeys.FamilyListType type) {
        this.allLoaded = allLoaded;

        if (presenter.getCached(type) != null) {
            getAdapter(type).setListResult((BaseListResult) presenter.getCached(type));
            getAdapter(type).notifyDataSetChanged();
            showEmptyView((BaseListResult) presenter.getCached(type), getEmptyHint(type));
        }

        // Counts for the host's tab titles come from the shared object cache under the loader's
        // key, and are pushed only when that entry and its data are present.
        FamilyInfoResult result = (FamilyInfoResult) CacheUtils
                .getObjectCache().get(presenter.getCacheKey());
        if (getContext() instanceof FamilyDetailsActivity) {
            if (result != null && result.getData() != null) {
                ((FamilyDetailsActivity) getContext()).updateTabItemTitle(
                        result.getData().getTopicCount(), result.getData()
                                .getStarCount(), result.getData().getMemberCount()
                );
            }
        }

        if (append) {
            setLoadSucceeded(true);
        } else {
            onRefreshComplete(true);
        }
    }

    /**
     * Uses the cached result when the loader has one; otherwise attaches the adapter and starts a
     * refresh, unless one is already running.
     */
    @Override
    public final void reload() {
        StatKeys.FamilyListType type = presenter.getType();
        BaseListResult result = (BaseListResult) presenter
                .getCached(type);
        if (result != null) {
            getAdapter(type).setListResult(result);
            showTab(type);
            getAdapter(type).notifyDataSetChanged();
            showEmptyView(result, getEmptyHint(type));
        } else if(!isRefreshing()){
            showTab(type);
            startRefreshing();
        }
    }

    @Override
    public final boolean isAllLoaded() {
        return allLoaded;
    }


    @Override
    public final void onDataChanged(EventType type, Object data) {
        if (EventType.FAMILY_DETAILS_TYPE_CHANGE.equals(type)) {
            // The payload must be an Integer tab number as read by selectTab.
            int tab = (Integer) data;
            // Only the foreground activity's tab bar scrolls, and only if it implements
            // TabBarScrollListener.
            if (ActivityStack.getInstance().getCurrentActivity() instanceof TabBarScrollListener) {
                ((TabBarScrollListener) ActivityStack.getInstance()
                        .getCurrentActivity()).scrollTabBarUpdate(tab);
            }
            selectTab(tab);
            reload();
        } else if (EventType.FAMILY_NEW_COMMENT_REPLY.equals(type)) {
            startRefreshing();
        }
    }

    /**
     * Counts the 10-row pages already held, rounding up, and asks for the next: 20 rows gives page
     * 2 so page 3 is requested, 25 rows gives page 3 so page 4, an empty list requests page 1 and
     * no result page 2.
     */
    @Override
    public final void onLoadStarted(View view) {
        int page = 1;
        if (getAdapter(presenter.getType()).getListResult() != null
                && getAdapter(presenter.getType()).getListResult()
                .getDataList() != null) {
            int count = getAdapter(presenter.getType()).getListResult()
                    .getDataList().size();
            if (count % 10 == 0) {
                page = count / 10;
            } else {
                page = (count / 10) + 1;
            }
        }
        presenter.loadPage(true, page + 1, 10);
    }

    @Override
    public final void onRefreshStarted(View view) {
        // Replaces the list with a 20-row first page, which onLoadStarted later counts as two
        // 10-row pages.
        presenter.loadPage(false, 1, 20);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters first so no event reaches a detached layout.
        EventCenter.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
