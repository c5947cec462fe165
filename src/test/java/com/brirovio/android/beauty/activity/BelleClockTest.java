/*
 * Robolectric tests of the belle clock screens under TTShowBaseApplication, with ServerRule around
 * each test. The long test walks list, add screen, star ring screen and back. It then checks the
 * clock stored under "belle_clock", the one scheduled alarm, the refusal of a second clock at the
 * same minute, and the row a fresh list shows. The others cover repeat-day picking, the star
 * list's display and pass-through of a ring, and the star list without a login.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.model.BelleClock;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Setting a belle clock: time, a star's ring from the stand-in server, and the alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class BelleClockTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void clockWithAStarsRingIsSetAndListed() {
        // The application context is used to build intents by hand and to reach the AlarmManager
        // at the end.
        Application context = RuntimeEnvironment.getApplication();
        BelleClockListActivity list = Robolectric.buildActivity(BelleClockListActivity.class).setup().get();
        list.findViewById(R.id.add_clock).performClick();
        // The add button's intent is captured rather than run, and the add activity is built from
        // it so it sees exactly what the list passed.
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(BelleClockAddActivity.class.getName(), addIntent.getComponent().getClassName());

        final BelleClockAddActivity add = Robolectric.buildActivity(BelleClockAddActivity.class, addIntent).setup().get();
        TimePicker picker = (TimePicker) add.findViewById(R.id.time_picker);
        // 7:30 is the time every later check relies on: the saved hour and minute, the refused
        // duplicate and the "07:30" list row.
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);

        // no star yet: nothing is set
        shadowOf(add).clickMenuItem(R.id.action_confirm);
        assertEquals("请选择美女", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.belle_layout).performClick();
        // The star list is started for a result; its intent is kept so the ring result can later
        // be delivered to the add screen against that same request.
        ShadowActivity.IntentForResult starList = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(BelleClockStarListActivity.class.getName(), starList.intent.getComponent().getClassName());

        // the star list hands the star on to its ring screen
        Intent infoIntent = new Intent(context, BelleClockStarInfoActivity.class);
        // Star id 2001 must carry through to the saved clock's star id and to the ring URL ending
        // in /download/clock/2001_2.mp3.
        infoIntent.putExtra(BelleClockStarListActivity.SELECT_STAR_ID, 2001L);
        infoIntent.putExtra(BelleClockStarInfoActivity.STAR_NAME, "小美");
        final BelleClockStarInfoActivity info = Robolectric.buildActivity(BelleClockStarInfoActivity.class, infoIntent).setup().get();
        final ListView rings = (ListView) info.findViewById(R.id.ring_list);
        // The ring list fills only after a server response, so the test waits for both rings
        // instead of asserting at once.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rings.getAdapter().getCount() == 2;
            }
        });
        // Clicks the ring at position 1, the second of the two loaded.
        shadowOf(rings).performItemClick(1);
        // The ring screen finishes by itself after the pick, and the test waits for that before
        // reading its result.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.isFinishing();
            }
        });
        assertEquals(1, shadowOf(info).getResultCode());
        Intent ring = shadowOf(info).getResultIntent();
        // The ring screen reports result code 1, and its FILE_PATH must name a file that really
        // exists on disk.
        assertTrue(new File(ring.getStringExtra(BelleClockStarInfoActivity.FILE_PATH)).isFile());

        // Delivers the ring result to the add screen as the answer to the star-list request,
        // keeping code 1.
        shadowOf(add).receiveResult(starList.intent, 1, ring);
        // The star name reaches the add screen only through the ring screen's result intent, since
        // STAR_NAME was given only to that screen.
        assertEquals("小美", ((TextView) add.findViewById(R.id.belle_name)).getText().toString());
        shadowOf(add).clickMenuItem(R.id.action_confirm);
        // With both a time and a star set, confirm saves and finishes the add screen.
        assertTrue(add.isFinishing());

        BelleClock saved = (BelleClock) CacheUtils.getObjectCache().get("belle_clock");
        // The clocks are read back from the object cache under the key "belle_clock", and exactly
        // one must be stored.
        assertEquals(1, saved.getData().size());
        BelleClock.Data clock = saved.getData().get(0);
        assertEquals(7, clock.getHour());
        assertEquals(30, clock.getMinute());
        assertEquals(2001L, clock.getClockInfo().getStarId());
        // Only the end of the URL is checked, so the server host and port do not matter here.
        assertTrue(clock.getClockInfo().getClockUrl().endsWith("/download/clock/2001_2.mp3"));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm is scheduled, matching the single saved clock.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // a second clock at the same minute is refused
        BelleClockAddActivity again = Robolectric.buildActivity(BelleClockAddActivity.class).setup().get();
        ((TimePicker) again.findViewById(R.id.time_picker)).setCurrentHour(7);
        ((TimePicker) again.findViewById(R.id.time_picker)).setCurrentMinute(30);
        // This screen has no star, yet the toast says a clock for that time exists, so the
        // duplicate-time check runs before the star check.
        shadowOf(again).clickMenuItem(R.id.action_confirm);
        assertEquals("该时间的闹钟已存在", ShadowToast.getTextOfLatestToast());

        BelleClockListActivity shown = Robolectric.buildActivity(BelleClockListActivity.class).setup().get();
        ListView clocks = (ListView) shown.findViewById(R.id.clock_list);
        // A fresh list activity is built and the main looper idled so the stored clock is loaded
        // into the adapter.
        ShadowLooper.idleMainLooper();
        assertEquals(1, clocks.getAdapter().getCount());
        // Row 0 is built straight from the adapter so its text views can be read.
        android.view.View row = clocks.getAdapter().getView(0, null, clocks);
        assertEquals("07:30", ((TextView) row.findViewById(R.id.time)).getText().toString());
        // Hour and minute are zero-padded to two digits, and a clock without repeat days shows the
        // once-only label.
        assertEquals("仅一次", ((TextView) row.findViewById(R.id.week_day)).getText().toString());
    }

    @Test
    public void repeatDaysArePickedAsAPresetOrDayByDay() {
        BelleClockAddActivity add = Robolectric.buildActivity(BelleClockAddActivity.class).setup().get();
        TextView repeat = (TextView) add.findViewById(R.id.repeat_text);
        // A new clock starts with the once-only repeat label.
        assertEquals("仅一次", repeat.getText().toString());

        add.findViewById(R.id.repeat_layout).performClick();
        // Item 3 of the repeat dialog is the weekend preset.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("周末", repeat.getText().toString());

        add.findViewById(R.id.repeat_layout).performClick();
        // Item 4 opens a second dialog in which days are picked one by one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Dialog days = ShadowDialog.getLatestDialog();
        ListView list = (ListView) days.findViewById(R.id.select_repeat_list);
        // the weekend is ticked already: untick Saturday, tick Monday and Wednesday
        for (int day : new int[] {5, 0, 2}) {
            // Clicking a row's view toggles that day; positions count from Monday at 0, so 2 is
            // Wednesday, 5 Saturday and 6 Sunday.
            list.getAdapter().getView(day, null, list).performClick();
        }
        days.findViewById(R.id.sure).performClick();
        // The label lists the ticked days in week order, joined by ". ".
        assertEquals("周一. 周三. 周日", repeat.getText().toString());
    }

    @Test
    public void starListShowsTheClockStarsAndPassesThePickOn() {
        // The star list needs a logged-in user, so AppSetup.logIn runs before the screen is built.
        AppSetup.logIn(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BelleClockStarListActivity.class);
        // Star 2001 is passed as already chosen, which the row must show through a visible
        // select_belle mark.
        open.putExtra(BelleClockStarListActivity.SELECT_STAR_ID, 2001L);
        BelleClockStarListActivity stars = Robolectric.buildActivity(BelleClockStarListActivity.class, open).setup().get();
        final ListView list = ((RefreshLoadLayout) stars.findViewById(R.id.star_list)).getListView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows come from the server, so the test waits until the unwrapped adapter holds
                // exactly one.
                return rows(list).getCount() == 1;
            }
        });
        android.view.View row = rows(list).getView(0, null, list);
        android.view.View first = row.findViewById(R.id.item1);
        assertEquals("小美", ((TextView) first.findViewById(R.id.star_name)).getText().toString());
        assertEquals(android.view.View.VISIBLE, first.findViewById(R.id.select_belle).getVisibility());
        // Each row holds two star slots; with one star the second slot is INVISIBLE, which keeps
        // its space in the layout.
        assertEquals(android.view.View.INVISIBLE, row.findViewById(R.id.item2).getVisibility());

        first.performClick();
        ShadowActivity.IntentForResult info = shadowOf(stars).getNextStartedActivityForResult();
        assertEquals(BelleClockStarInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        // Tapping the star opens its ring screen for a result and passes the chosen star id along.
        assertEquals(2001L, info.intent.getLongExtra(BelleClockStarListActivity.SELECT_STAR_ID, 0));

        Intent ring = new Intent().putExtra(BelleClockStarInfoActivity.FILE_PATH, "/ring");
        // Feeding back a result with code 1 makes the star list finish and forward the same code
        // and FILE_PATH to its own caller.
        shadowOf(stars).receiveResult(info.intent, 1, ring);
        assertTrue(stars.isFinishing());
        assertEquals(1, shadowOf(stars).getResultCode());
        assertEquals("/ring", shadowOf(stars).getResultIntent().getStringExtra(BelleClockStarInfoActivity.FILE_PATH));
    }

    @Test
    public void starListWithoutALoginStopsRefreshingAndAsksToLogIn() {
        // Built without AppSetup.logIn, so no user is logged in.
        BelleClockStarListActivity stars = Robolectric.buildActivity(BelleClockStarListActivity.class).setup().get();

        // The pull-to-refresh must not be left spinning when loading is refused for lack of a
        // login.
        assertFalse(((RefreshLoadLayout) stars.findViewById(R.id.star_list)).isRefreshing());
        assertEquals(stars.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Strips header and footer wrapping, so counts and positions refer to data rows only.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
