/*
 * Posts an official topic through OfficialAddTopicActivity and checks that it heads
 * OfficialTopicListActivity's list with its title and label. Tapping it must start
 * OfficialCommentsActivity, whose first comment is the topic's content. The confirm menu there
 * must start FamilyAddCommentActivity for the same topic_id. setUp stores the user's token in the
 * object cache and calls GiftSender.refreshFamily, then waits until LoginHelper reports a login;
 * every later step needs that session. The screens fill asynchronously, so each check goes through
 * ServerRule.waitFor.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.OfficialTopicListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Official topics: a user posts a topic under a label, finds it in the topic list, opens it and
 * goes on to reply.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialTopicsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSetup.init();
        // The session comes from the token under the "AccessToken" cache key, not from a login
        // screen. The wait below holds the test until LoginHelper sees it.
        CacheUtils.getObjectCache().put("AccessToken", AppSetup.token("tester@example.com"));
        GiftSender.refreshFamily(app);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelper.isLoggedIn();
            }
        });
    }

    @Test
    public void postedTopicIsListedAndOpensItsComments() {
        final OfficialAddTopicActivity add = Robolectric.setupActivity(OfficialAddTopicActivity.class);
        // The label view clicked here decides the label text the topic list must show later.
        add.findViewById(R.id.label_tucao).performClick();
        ((EditText) add.findViewById(R.id.title)).setText("直播卡顿");
        ((EditText) add.findViewById(R.id.content)).setText("晚上八点有点卡");
        // Confirming asks for an auth code, which Screens.enterAuthCode supplies. The test then
        // takes the add screen finishing as the sign that the post is done.
        shadowOf(add).clickMenuItem(R.id.action_confirm);
        Screens.enterAuthCode();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });

        OfficialTopicListActivity topics = Robolectric.setupActivity(OfficialTopicListActivity.class);
        // The topic list is the first child of the container; it is cast to OfficialTopicListView
        // to reach its ListView.
        OfficialTopicListView topicList = (OfficialTopicListView) ((ViewGroup) topics.findViewById(R.id.container)).getChildAt(0);
        final ListView list = topicList.getListView();
        // the list loads 250 ms after it is built
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Two data rows are expected, with the new topic at position 0.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        assertEquals("直播卡顿", ((TextView) row(list, 0).findViewById(R.id.topic_title)).getText().toString());
        assertEquals("吐槽", ((TextView) row(list, 0).findViewById(R.id.topic_label)).getText().toString());

        // Passes the header count as the position, so the click lands on the first data row.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(topics).getNextStartedActivity();
        assertEquals(OfficialCommentsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("直播卡顿", opened.getStringExtra("topic_title"));
        // Built from the intent the list started, so its topic_title and topic_id extras reach the
        // comments screen.
        final OfficialCommentsActivity comments = Robolectric.buildActivity(OfficialCommentsActivity.class, opened).setup().get();
        final ListView commentList = ((RefreshLoadLayout) comments.findViewById(R.id.official_comment_list)).getListView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Index 0 of the raw adapter is read without skipping headers; the wait ends once
                // it exists and shows the text typed into the content field.
                return commentList.getAdapter() != null && commentList.getAdapter().getCount() > 0
                        && "晚上八点有点卡".equals(((TextView) commentList.getAdapter().getView(0, null, commentList)
                        .findViewById(R.id.content)).getText().toString());
            }
        });
        // The confirm item on the comments screen opens the reply screen, which must get the same
        // topic_id the list passed in.
        shadowOf(comments).clickMenuItem(R.id.action_confirm);
        Intent reply = shadowOf(comments).getNextStartedActivity();
        assertEquals(FamilyAddCommentActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(opened.getStringExtra("topic_id"), reply.getStringExtra("topic_id"));
    }

    /**
     * Data rows only: adapter count minus headers and footers, or 0 while no adapter is set.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Offsets the position by the header count and builds a new view for that row.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }
}
