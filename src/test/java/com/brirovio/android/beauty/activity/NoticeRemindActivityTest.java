/*
 * Drives the reminder screen end to end against the server that ServerRule provides. The topic
 * list's menu item starts NoticeRemindActivity, and the test reads both pages of its ViewPager. It
 * waits for both lists to fill, then switches to the second tab and clicks the reminder. That
 * click must start FamilyCommentsActivity for the reminder's topic, and the server's reminder list
 * is then polled until its first entry reports read. The token kept in setUp is needed only for
 * that final poll's URL.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;
import com.lansabex.android.sdk.lib.util.JsonUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Notices and reminders: 我的提醒 in the topic list opens the inbox of notices, its second tab the
 * reminders; a reminder opens the topic it is about and is marked read.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeRemindActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Token of the logged-in test user, used only to build the reminder-list URL in the last poll.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        AppSetup.logIn(AppSetup.init());
        token = AppSetup.token("tester@example.com");
    }

    /**
     * Opens a fresh stream on every call, reads the whole body as a string and parses it as JSON,
     * so each poll sees the server's current state.
     */
    private static JsonNode get(String url) throws Exception {
        return JsonUtils.getObjectMapper().readTree(StringUtils.readString(new URL(url).openStream()));
    }

    @Test
    public void inboxShowsNoticesAndAReminderOpensItsTopic() throws Exception {
        OfficialTopicListActivity topics = Robolectric.setupActivity(OfficialTopicListActivity.class);
        shadowOf(topics).clickMenuItem(R.id.action_my_topic_remind);
        // getNextStartedActivity removes the intent from the queue, so the intent the menu click
        // queued can be read here only once.
        final NoticeRemindActivity activity = (NoticeRemindActivity) Screens.start(shadowOf(topics).getNextStartedActivity());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.notice_remind_viewpager);
        // Page 0 holds notices and page 1 reminders; both are found by child index, so both pages
        // must already exist as pager children at this point.
        final ListView notices = ((RefreshLoadLayout) pager.getChildAt(0).findViewById(R.id.refresh_load_layout)).getListView();
        final ListView reminds = ((RefreshLoadLayout) pager.getChildAt(1).findViewById(R.id.refresh_load_layout)).getListView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loading is asynchronous; the wait ends only when notices show exactly 2 data
                // rows and reminders exactly 1.
                return rows(notices) == 2 && rows(reminds) == 1;
            }
        });
        assertEquals("系统通知", ((TextView) row(notices, 0).findViewById(R.id.txt_notice_title)).getText().toString());

        ((ViewGroup) activity.findViewById(R.id.notice_remind_tab)).getChildAt(1).performClick();
        // Clicking the second child of the tab strip must move the pager to item 1.
        assertEquals(1, pager.getCurrentItem());
        View reminder = row(reminds, 0);
        assertEquals("小美评论了你的话题" + activity.getString(R.string.has_comments), ((TextView) reminder.findViewById(R.id.txt_remind_content)).getText().toString());
        // performItemClick takes an adapter position, so the header count is the position of the
        // first data row; the id passed is 0.
        reminds.performItemClick(reminder, reminds.getHeaderViewsCount(), 0);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FamilyCommentsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("topic_id"));
        // The read mark is not checked right after the click, so data[0].read is polled until the
        // server reports true.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return get(ApiUrls.getBaseUrl() + "/remind/list/" + token).path("data").get(0).path("read").asBoolean();
            }
        });
    }

    /**
     * Counts data rows only: the adapter count minus headers and footers, or 0 before an adapter
     * is set. For example, a count of 4 with 1 header and 1 footer gives 2.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Builds a new view (no convertView) for a data row; data position 0 maps to the adapter index
     * equal to the header count.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }
}
