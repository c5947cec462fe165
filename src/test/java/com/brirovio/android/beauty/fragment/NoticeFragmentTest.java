/*
 * Robolectric tests of the notice list fragment, hosted in a plain FragmentActivity and backed by
 * the ServerRule server. Setup caches an access token and waits until two notices are listed.
 * Tests build row views by hand to check the unread icon, drive taps, long presses and the options
 * dialog, and read the server's notice list over HTTP with the same token to check that a change
 * reached the server.
 */
package com.brirovio.android.beauty.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.NoticeInfoActivity;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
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
 * Notices: a tap opens the notice and marks it read on the server and in the list; a long press
 * offers delete, which removes it from both.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Used both by the fragment, through the cache, and by serverNotices, so the list and the
     * server reads concern the same user.
     */
    private String token;
    private FragmentActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSetup.init();
        token = AppSetup.token("tester@example.com");
        CacheUtils.getObjectCache().put("AccessToken", token);
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow adds the fragment synchronously, so its views can be looked up on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NoticeFragment()).commitNow();
        list = ((RefreshLoadLayout) activity.findViewById(R.id.refresh_load_layout)).getListView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may still be null before the first load, so it is checked first.
                return list.getAdapter() != null && rows() == 2;
            }
        });
    }

    private int rows() {
        // Counts only notices, leaving out header and footer views.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static JsonNode get(String url) throws Exception {
        // A blocking read on the test thread; the server answers it directly, with no app code
        // involved.
        return JsonUtils.getObjectMapper().readTree(StringUtils.readString(new URL(url).openStream()));
    }

    private JsonNode serverNotices() throws Exception {
        // Reads up to 50 notices from page 1, which is enough for the two seeded notices.
        return get(ApiUrls.getBaseUrl() + "/msg/list/" + token + "?page=1&size=50").path("data");
    }

    private View row(int position) {
        // Measuring and laying out at a fixed 480 by 800 gives the list real child views with
        // positions. The long-press test needs these to find a point to touch.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The position counts notices from 0. The header offset turns it into an adapter position,
        // and a new view reflects the adapter's current data.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void tappingANoticeOpensItAndMarksItRead() throws Exception {
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_unread_icon).getVisibility());
        // The item position passed must include the header offset, because the list's click
        // listener gets adapter positions.
        list.performItemClick(row(0), list.getHeaderViewsCount(), 0);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("系统通知", opened.getStringExtra("notice_title"));
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The server notice at index 0 is taken to be the one just tapped.
                return serverNotices().get(0).path("read").asBoolean();
            }
        });
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll builds a new row, so it sees the read state only after the adapter's
                // data has changed.
                return row(0).findViewById(R.id.img_unread_icon).getVisibility() == View.INVISIBLE;
            }
        });
    }

    @Test
    public void longPressingANoticeOffersItsOptionsWithoutOpeningIt() throws Exception {
        // Called only for the layout it performs, so that the list has children with bounds.
        row(0);
        // getChildAt counts visible children, so this is the first notice only while the list is
        // scrolled to the top, as it is after setup.
        View first = list.getChildAt(list.getHeaderViewsCount());
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the tap timeout plus the long-press timeout, with 100 ms spare, lets the
        // list's long-press callback fire before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100,
                TimeUnit.MILLISECONDS);
        // The up event keeps the down time of the same gesture. After a long press it must not
        // count as a tap, which the null started activity checks.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_unread_icon).getVisibility());
    }

    @Test
    public void deletingANoticeRemovesItHereAndOnTheServer() throws Exception {
        // Calls the long-click listener directly on the second notice, bypassing touch events, to
        // open the options dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1 + list.getHeaderViewsCount(), 0);
        Dialog options = ShadowDialog.getLatestDialog();
        ListView optionList = (ListView) options.findViewById(R.id.list_view);
        // Option 0 of the dialog is the one that deletes, as the count and the server check below
        // require.
        optionList.performItemClick(optionList.getAdapter().getView(0, null, optionList), 0, 0);

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows() == 1;
            }
        });
        JsonNode left = serverNotices();
        assertEquals(1, left.size());
        // The notice left is the first one, the same one whose title the tap test reads.
        assertEquals("系统通知", left.get(0).path("title").asText());
        assertFalse(options.isShowing());
    }
}
