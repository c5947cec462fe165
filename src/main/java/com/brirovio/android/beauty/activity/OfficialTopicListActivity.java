/*
 * Lists official topics in one of six filtered views and swaps which view sits in the container
 * when the action-bar popup menu posts a TOPIC_MENU event. All six views are built in onCreate
 * with label filters that use the same strings OfficialAddTopicActivity sends. Only the unfiltered
 * view is refreshed at creation, and any view is refreshed again each time it is selected. The
 * activity registers for TOPIC_MENU in onCreate and unregisters in onDestroy. The menu actions to
 * add a topic or open reminders require login.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.widget.OfficialTopicListView;
import com.brirovio.android.beauty.widget.PopupMenuView;

import java.util.Arrays;
import java.util.List;

/**
 * 迷言互动-话题列表页
 */
public class OfficialTopicListActivity extends BaseSlideClosableActivity implements DataListener {

    private OfficialTopicListView mAllTopicView;
    private OfficialTopicListView mFeedbackTopicView;
    private OfficialTopicListView mTuCaoTopicView;
    private OfficialTopicListView mActionTopicView;
    private OfficialTopicListView mProductTopicView;
    private OfficialTopicListView mStarTopicView;
    /**
     * The one view currently attached to mContainer.
     */
    private OfficialTopicListView mCurrentView;
    private ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.officail_topic_list);
        mAllTopicView = new OfficialTopicListView(this);
        // An empty filter marks the view that shows topics of every label.
        mAllTopicView.setFilter("");
        mCurrentView = mAllTopicView;
        // Only the default view loads at creation. The filtered views load the first time they are
        // selected.
        mCurrentView.refresh();
        mFeedbackTopicView = new OfficialTopicListView(this);
        mFeedbackTopicView.setFilter(getString(R.string.feedback1));
        mTuCaoTopicView = new OfficialTopicListView(this);
        mTuCaoTopicView.setFilter(getString(R.string.tucao));
        mActionTopicView = new OfficialTopicListView(this);
        mActionTopicView.setFilter(getString(R.string.action));
        mProductTopicView = new OfficialTopicListView(this);
        mProductTopicView.setFilter(getString(R.string.product));
        mStarTopicView = new OfficialTopicListView(this);
        mStarTopicView.setFilter(getString(R.string.star));
        mContainer = (ViewGroup) findViewById(R.id.container);
        mContainer.addView(mAllTopicView);
        // Registration pairs with the unregister in onDestroy, so menu selections reach this
        // activity only during its lifetime.
        EventCenter.getInstance().register(EventType.TOPIC_MENU, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.official_topics_activity_actions, menu);
        MenuItem topicTypeItem = menu.findItem(R.id.action_topic_type);
        // The topic-type item's action view is a PopupMenuView sized to full bar height, with 4dp
        // extra top padding and 3dp extra bottom padding.
        PopupMenuView topicTypeView = (PopupMenuView) MenuItemCompat.getActionView(topicTypeItem);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        topicTypeView.setLayoutParams(params);
        topicTypeView.setPadding(topicTypeView.getPaddingLeft(), topicTypeView.getPaddingTop()
                + DisplayUtils.dpToPx(4),
                topicTypeView.getPaddingRight(), topicTypeView.getPaddingBottom()
                        + DisplayUtils.dpToPx(3));
        List<String> menuItems = Arrays.asList(getResources()
                .getStringArray(R.array.official_topic_type));
        // Binding the items with TOPIC_MENU links each popup selection to onDataChanged.
        topicTypeView.bindItems(menuItems, EventType.TOPIC_MENU);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_official_topic:
                // A logged-out user gets only a toast here, with no redirect to login.
                if (LoginHelper.isLoggedIn()) {
                    Intent intent = new Intent(this, OfficialAddTopicActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.show(R.string.please_login, Toast.LENGTH_SHORT);
                }
                return true;

            case R.id.action_my_topic_remind:
                if (LoginHelper.isLoggedIn()) {
                    startActivity(new Intent(this, NoticeRemindActivity.class));
                } else {
                    ToastUtil.show(R.string.please_login, Toast.LENGTH_SHORT);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().unregister(this);
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (EventType.TOPIC_MENU.equals(eventType)) {
            // Clearing the container first keeps exactly one topic list attached.
            mContainer.removeAllViews();
            // The event data is cast to Integer. Indices 1 to 5 select feedback, tucao, action,
            // product and star, and 0 or any other value selects the unfiltered list.
            int selectedItem = (Integer) data;
            switch (selectedItem) {
                case 1:
                    mCurrentView = mFeedbackTopicView;
                    break;

                case 2:
                    mCurrentView = mTuCaoTopicView;
                    break;

                case 3:
                    mCurrentView = mActionTopicView;
                    break;

                case 4:
                    mCurrentView = mProductTopicView;
                    break;

                case 5:
                    mCurrentView = mStarTopicView;
                    break;

                default:
                    mCurrentView = mAllTopicView;
                    break;
            }
            // Every selection refreshes the chosen view, so switching back to a list reloads it
            // rather than showing stale data.
            mCurrentView.refresh();
            mContainer.addView(mCurrentView);
        }
    }
}
