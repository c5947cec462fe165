/*
 * Robolectric tests of the wonder gift screen, which opens from the live room menu and shows a
 * pager with a today page and a yesterday page. Each test first moves the JVM default time zone so
 * that the current instant reads as a chosen time of day. It then opens the screen, waits for the
 * pages to fill from the server, and reads view texts by id. Tear-down drains the main looper and
 * restores the zone, the cached user and the live room state, so the next test starts clean.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The wonder gift, opened from the live room's menu: today's gift as the server's day has it
 * (data.json: 玫瑰 from 20:00 to 22:00) and yesterday's winners.
 */
@RunWith(RobolectricTestRunner.class)
public class WonderGiftActivityTest {

    /**
     * One hour in milliseconds; every time of day below is built from it.
     */
    private static final long HOUR = 3600000L;

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Taken when the test instance is built, before any test changes the default zone, so
     * tear-down can put it back. JUnit builds a fresh instance for each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * The time zone and the cached state are shared by the whole JVM, so leaving them changed
     * would shift the clock of later tests.
     */
    @After
    public void tearDown() {
        // Each pass runs the tasks now queued on the main looper. Repeating lets tasks posted by
        // earlier tasks run too, before the state they rely on is reset.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
        }
        TimeZone.setDefault(zone);
        LoginHelper.clearUserCache();
        LiveRoomState.resetState();
    }

    /** Server and phone share the clock: a time zone in which it is now the given time of day. */
    private static void setTimeOfDay(long millisOfDay) {
        // The needed offset is the wanted time of day minus the current UTC time of day. Java's
        // remainder keeps the sign, so the result lies strictly between minus and plus one day.
        // For 20:30:30 wanted at 01:00 UTC, the offset is 70,230,000 ms, that is 19 h 29 min 30 s.
        long offset = (millisOfDay - System.currentTimeMillis() % (24 * HOUR)) % (24 * HOUR);
        // The offset is folded into plus or minus 12 hours, a range that fits the int a
        // SimpleTimeZone takes. The 19 h 29 min 30 s example becomes -4 h 30 min 30 s, so the
        // local clock reads 20:30:30 on the day before.
        if (offset > 12 * HOUR) {
            offset -= 24 * HOUR;
        } else if (offset < -12 * HOUR) {
            offset += 24 * HOUR;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /**
     * The menu item starts the screen through an intent, which the room records and Screens.start
     * then launches.
     */
    private static Activity openFromMenu() {
        Activity room = LiveRoom.pickFromMenu("精彩礼物");
        return Screens.start(shadowOf(room).getNextStartedActivity());
    }

    /** The today (0) or yesterday (1) page. */
    private static View page(Activity activity, int index) {
        // Works only while the pager holds both pages as children. With two pages, the yesterday
        // page is the neighbour of the first page.
        return ((android.view.ViewGroup) activity.findViewById(R.id.id_view_pager)).getChildAt(index);
    }

    private static String text(View page, int id) {
        View view = page.findViewById(id);
        // Null means the page has not inflated this view yet; waitForText polls on exactly that.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static void waitForText(final View page, final int id) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition is that the view exists, not that it holds any text.
                return text(page, id) != null;
            }
        });
    }

    /** The countdown the page's timer shows, as hhmm. */
    private static String timer(View page) {
        // If a digit view is missing, string concatenation inserts "null", so the assertion fails
        // with a readable value instead of throwing.
        return text(page, R.id.id_wonder_gift_hour_decade) + text(page, R.id.id_wonder_gift_hour_unit)
                + text(page, R.id.id_wonder_gift_min_decade) + text(page, R.id.id_wonder_gift_min_unit);
    }

    @Test
    public void duringTheWonderGiftTheRoomSeesTheLeadingStarsAndYesterdaysWinners() {
        // 20:30:30 falls inside the 20:00 to 22:00 gift, leaving 1 h 29 min 30 s, shown as 0129.
        // The extra 30 s puts the clock in the middle of a minute, so a few seconds of test run
        // cannot change the shown minute.
        setTimeOfDay(20 * HOUR + HOUR / 2 + 30000);
        Activity activity = openFromMenu();
        View today = page(activity, 0);
        View yesterday = page(activity, 1);
        // Each page loads its data separately, so each waits for its own view before any
        // assertion.
        waitForText(today, R.id.id_wonder_gift_ongoing_gift_name);
        waitForText(yesterday, R.id.id_wonder_gift_after_star_nick);

        assertEquals("玫瑰", text(today, R.id.id_wonder_gift_ongoing_gift_name));
        assertEquals("0129", timer(today));
        assertEquals("小美", text(today, R.id.id_wg_ongoing_first_star_nick));
        assertEquals("已获得：520", text(today, R.id.id_wg_ongoing_first_gain));
        assertEquals("甜甜", text(today, R.id.id_wg_ongoing_sec_star_nick));
        assertEquals("ID:2002", text(today, R.id.id_wg_ongoing_sec_star_id));
        assertEquals("已获得：99", text(today, R.id.id_wg_ongoing_sec_gain));
        assertEquals("小美", text(today, R.id.id_wg_ongoing_cur_star_nick));
        assertEquals("已获得：520", text(today, R.id.id_wg_ongoing_cur_star_gifts_gain));

        assertEquals("玫瑰", text(yesterday, R.id.id_wonder_gift_after_gift_name));
        assertEquals("小美", text(yesterday, R.id.id_wonder_gift_after_star_nick));
        assertEquals("获得礼物1314个", text(yesterday, R.id.id_wonder_gift_after_star_count));
        assertEquals("官方奖励5200", text(yesterday, R.id.id_wonder_gift_after_star_bonus));
        assertEquals("测试用户", text(yesterday, R.id.id_wonder_gift_after_fan_nick));
        assertEquals("贡献礼物1314个", text(yesterday, R.id.id_wonder_gift_after_gift_contribution));
    }

    @Test
    public void beforeItCountsDownToTheStartAndAfterItRefreshesToTodaysWinners() {
        // 18:30:30 is 1 h 29 min 30 s before the 20:00 start, so the countdown also shows 0129,
        // this time in the before layout.
        setTimeOfDay(18 * HOUR + HOUR / 2 + 30000);
        Activity activity = openFromMenu();
        View today = page(activity, 0);
        waitForText(today, R.id.id_wonder_gift_hour_unit);
        assertNotNull(today.findViewById(R.id.id_before_timer));
        assertEquals("0129", timer(today));

        // 23:00 is after the 22:00 end. The refresh action reloads the today page, which then
        // shows today's winners in the after layout.
        setTimeOfDay(23 * HOUR);
        MenuItemCompat.getActionView(shadowOf(activity).getOptionsMenu().findItem(R.id.action_refresh)).performClick();
        waitForText(today, R.id.id_wonder_gift_after_star_nick);
        assertEquals("小美", text(today, R.id.id_wonder_gift_after_star_nick));
        assertEquals("获得礼物520个", text(today, R.id.id_wonder_gift_after_star_count));
        assertEquals("测试用户", text(today, R.id.id_wonder_gift_after_fan_nick));
        assertEquals("贡献礼物300个", text(today, R.id.id_wonder_gift_after_gift_contribution));
    }
}
