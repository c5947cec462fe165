/*
 * Robolectric tests open FamilyDetailsActivity for family id 1 against the server that ServerRule
 * runs, and check what its single list shows. The helpers findList, rows and row read that list.
 * findList takes the screen's content child as a FamilyListLayout, rows counts adapter items
 * without headers or footers, and row builds the view at a data position. Loading is asynchronous,
 * so each check first waits through ServerRule.waitFor for the expected text or row count. A
 * further test checks that a destroyed screen leaves no FamilyListLayout among the registered
 * DataListeners.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.LoadListView;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.family.FamilyListLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Family details: a visitor opens a family and sees its header, topics, stars and members.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyDetailsActivityTest {

    /**
     * server() exposes the running server; moreTopicsBringTheShortLastPageAndLoadingStops uses it
     * to compute the auth code for its topic requests.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before the cache removals below, so those removals hit the cache that AppSetup has
        // set up.
        AppSetup.init();
        // the object cache outlives a test: a family an earlier test changed would be shown as is
        CacheUtils.getObjectCache().remove("family_memeber_list_by_family_id1");
        // Both keys end in the family id 1 that every intent here carries.
        CacheUtils.getObjectCache().remove("family_info_result1");
    }

    /**
     * Casts without a check, so an id that names no view, or a view that is not a TextView, fails
     * the test with an exception rather than an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void visitorSeesTheFamilyItsTopicsAndItsMembers() {
        // setup() drives create, start and resume; family_name is set so the header can show the
        // name before the server answers.
        final FamilyDetailsActivity activity = Robolectric.buildActivity(FamilyDetailsActivity.class,
                new Intent(app, FamilyDetailsActivity.class).putExtra("family_id", 1L).putExtra("family_name", "星光家族"))
                .setup().get();
        final ListView listView = findList(activity);
        // The topics tab is the default, so one row here means the family's single topic has
        // loaded along with the notice.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "星光家族欢迎你".equals(text(activity.getWindow().getDecorView(), R.id.family_details_notice_txt))
                        && rows(listView) == 1;
            }
        });
        // The tabs are read by child index; the members tab is child 2, not 1.
        final ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.family_details_navigation);
        assertEquals("话题(1)", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("成员(2)", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals("家族聚会", text(row(listView, 0), R.id.family_topic));

        // The click reloads the same ListView with members, so the wait polls that list until its
        // count changes from 1 to 2.
        tabs.getChildAt(2).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(listView) == 2;
            }
        });
        assertEquals("测试用户", text(row(listView, 0), R.id.family_member_name));
        // Only the first member, the leader, is checked for the visible leader badge.
        assertEquals(View.VISIBLE, row(listView, 0).findViewById(R.id.id_leader_level).getVisibility());
        assertEquals("小美", text(row(listView, 1), R.id.family_member_name));
    }

    @Test
    public void aListOpenedOnTheMembersLoadsTheMembers() {
        FamilyDetailsActivity activity = Robolectric.buildActivity(FamilyDetailsActivity.class,
                new Intent(app, FamilyDetailsActivity.class).putExtra("family_id", 1L)).setup().get();
        // Builds a member-type list by hand and makes it the whole content, so the test covers the
        // FAMILY_MEMBER path without the tabs; reload() starts the load.
        FamilyListLayout layout = new FamilyListLayout(activity, 1L, StatKeys.FamilyListType.FAMILY_MEMBER);
        activity.setContentView(layout);
        layout.reload();
        waitForRows(layout.getListView(), 2);
        assertEquals("小美", text(row(layout.getListView(), 1), R.id.family_member_name));
    }

    @Test
    public void aClosedFamilyLeavesItsListUnregistered() {
        // Snapshot taken before the screen exists, so only listeners this screen added are judged
        // after it is destroyed.
        Set<DataListener> before = EventListeners.registered();
        Robolectric.buildActivity(FamilyDetailsActivity.class,
                new Intent(app, FamilyDetailsActivity.class).putExtra("family_id", 1L)).setup().pause().stop().destroy();
        for (DataListener listener : EventListeners.registered()) {
            // Fails only when a listener is both new and a FamilyListLayout; other new listeners
            // pass.
            assertFalse(!before.contains(listener) && listener instanceof FamilyListLayout);
        }
    }

    @Test
    public void moreTopicsBringTheShortLastPageAndLoadingStops() throws Exception {
        String token = AppSetup.token("tester@example.com");
        // Adds topics 2 to 25, which is 24 topics; with the one the family already has, the server
        // holds 25.
        for (int i = 2; i <= 25; i++) {
            // Each add is a GET; the stream is closed unread because only the server-side effect
            // matters.
            new URL(ApiUrls.getServerUrl() + "topicmg/add/" + token + "/1?auth_code=" + server.server().authCode(token)
                    + "&title=" + i + "&content=" + i).openStream().close();
        }
        FamilyDetailsActivity activity = Robolectric.buildActivity(FamilyDetailsActivity.class,
                new Intent(app, FamilyDetailsActivity.class).putExtra("family_id", 1L)).setup().get();
        final ListView listView = findList(activity);
        // The first page stops at 20 rows, although 25 topics exist.
        waitForRows(listView, 20);

        // Selecting the last row scrolls to the bottom, and idling the looper lays it out; the
        // idle scroll state is then passed straight to the listener, as a finished fling would
        // pass it, to trigger loading more.
        listView.setSelection(listView.getCount() - 1);
        ShadowLooper.idleMainLooper();
        ((LoadListView) listView).onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        // The second page adds 25 - 20 = 5 rows; fewer than a full page, so the list should mark
        // itself fully loaded.
        waitForRows(listView, 25);
        // The topic that existed before the loop is expected last, at position 24.
        assertEquals("家族聚会", text(row(listView, 24), R.id.family_topic));
        assertTrue(((FamilyListLayout) listView.getParent()).isAllLoaded());
    }

    private static void waitForRows(final ListView list, final int count) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == count;
            }
        });
    }

    /**
     * Assumes the content view's first child is a FamilyListLayout; another layout fails with
     * ClassCastException.
     */
    static ListView findList(FamilyDetailsActivity activity) {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((com.brirovio.android.beauty.widget.family.FamilyListLayout) content).getListView();
    }

    /**
     * A list with no adapter yet counts as 0 rows, so polling before the first load returns false
     * instead of throwing.
     */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int position) {
        // Passes null as the convertView so a fresh row is built; with one header view, row(list,
        // 0) asks the adapter for position 1.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }
}
