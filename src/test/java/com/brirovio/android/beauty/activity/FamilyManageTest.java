/*
 * Drives family 1's details screen as the logged-in big leader and checks what a long press on a
 * member row offers. setUp clears the cached member list and family info, stores the tester's
 * token, refreshes the family and waits for login and my_family. It then opens the activity, waits
 * for the topics tab's single row, and only then switches to the member tab and waits for its two
 * rows. Each test long-presses the member row at position 1 and picks an option by its label. It
 * then checks the result both in the visible list and in JSON read straight from the server's
 * public family endpoints.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.testing.AppSetup;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Manage a family: the big leader long-presses a member on the member tab and kicks them out;
 * choosing a leader moves the member into the leaders and changes the options offered.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyManageTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Application app;
    /**
     * The screen under test, its list and its tab strip; setUp assigns them again for every test,
     * so no test sees another's activity.
     */
    private FamilyDetailsActivity activity;
    private ListView list;
    private ViewGroup tabs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSetup.init();
        // the object cache outlives a test: a member list an earlier test changed would be shown as is
        CacheUtils.getObjectCache().remove("family_memeber_list_by_family_id1");
        CacheUtils.getObjectCache().remove("family_info_result1");
        // The wait below needs both login and the my_family entry, so the details screen opens
        // with the viewer's own family already known.
        CacheUtils.getObjectCache().put("AccessToken", AppSetup.token("tester@example.com"));
        GiftSender.refreshFamily(app);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelper.isLoggedIn() && CacheUtils.getObjectCache().contains("my_family");
            }
        });
        // setup() carries the activity through create, start and resume, so its first load has
        // begun when this returns.
        activity = Robolectric.buildActivity(FamilyDetailsActivity.class,
                new Intent(app, FamilyDetailsActivity.class).putExtra("family_id", 1L)).setup().get();
        list = FamilyDetailsActivityTest.findList(activity);
        tabs = (ViewGroup) activity.findViewById(R.id.family_details_navigation);
        // a tab chosen while the first tab is still loading is not loaded, so the topics come first
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FamilyDetailsActivityTest.rows(list) == 1;
            }
        });
        // Child 2 of the navigation is the member tab; family 1 starts with two members, hence the
        // wait for two rows.
        tabs.getChildAt(2).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FamilyDetailsActivityTest.rows(list) == 2;
            }
        });
    }

    /**
     * Parses a server endpoint's body with the app's Jackson mapper, so assertions check what the
     * server holds rather than what the screen shows.
     */
    private static JsonNode get(String url) throws Exception {
        return JsonUtils.getObjectMapper().readTree(StringUtils.readString(new URL(url).openStream()));
    }

    /**
     * ShadowDialog.getLatestDialog returns the most recently shown dialog, so this relies on the
     * long press showing its option dialog straight away.
     */
    private ListView longPressMember(int position) {
        FamilyDetailsActivityTest.row(list, position).findViewById(R.id.id_family_member_info).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (ListView) dialog.findViewById(R.id.list_view);
    }

    /**
     * Renders the option through the adapter with no recycled view and reads its item_text label,
     * so options are checked by wording without being laid out.
     */
    private static String option(ListView options, int position) {
        return ((TextView) options.getAdapter().getView(position, null, options).findViewById(R.id.item_text))
                .getText().toString();
    }

    @Test
    public void bigLeaderKicksAMember() throws Exception {
        ListView options = longPressMember(1);
        assertEquals("踢出家族", option(options, 0));
        // Option 0, 踢出家族, is clicked through the list's item click path, as a tap on that row
        // would be.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FamilyDetailsActivityTest.rows(list) == 1;
            }
        });
        // The member tab's label carries the count, 成员(1) once one of the two members is gone; the
        // server's list then holds only member 1001.
        assertEquals("成员(1)", ((TextView) tabs.getChildAt(2)).getText().toString());
        JsonNode members = get(ApiUrls.getServerUrl() + "public/family_members/1").path("data");
        assertEquals(1, members.size());
        assertEquals(1001, members.get(0).path("_id").asLong());
    }

    @Test
    public void bigLeadersLongPressOnAMemberOpensNoProfileOnRelease() {
        // Selecting header count plus one scrolls the member row on screen, and 100 ms of looper
        // time lets the list lay it out.
        list.setSelection(list.getHeaderViewsCount() + 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // getChildAt counts only on-screen children, so the adapter position is shifted by the
        // first visible position to find the row's view.
        View member = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition())
                .findViewById(R.id.id_family_member_info);
        // Earlier starts are cleared so the null check at the end sees only what this gesture
        // starts.
        shadowOf(app).clearNextStartedActivities();
        long down = SystemClock.uptimeMillis();
        member.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The looper is idled past the long-press timeout plus 200 ms before the release, so the
        // long press fires while the finger is still down, as when it is held.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        member.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();

        assertEquals("踢出家族", option((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), 0));
        // No activity was started: the release that ends a long press must not also count as a tap
        // that opens the member's profile.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void choosingALeaderChangesTheMembersOptions() throws Exception {
        ListView options = longPressMember(1);
        // Option 1 is 设为族长, which makes the member a leader.
        assertEquals("设为族长", option(options, 1));
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 0);
        // Waits first for the server to list one leader for family 1, then for the row's level
        // label to read 族长, so data and refreshed list both agree.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return get(ApiUrls.getServerUrl() + "public/family_info/1").path("data").path("leaders").size() == 1;
            }
        });
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "族长".equals(((TextView) FamilyDetailsActivityTest.row(list, 1)
                        .findViewById(R.id.id_leader_level_text)).getText().toString());
            }
        });
        // A fresh long press now offers 取消族长 in place of 设为族长 at the same position.
        assertEquals("取消族长", option(longPressMember(1), 1));
    }
}
