/*
 * Robolectric tests of the broadcast receiver behind the clock alarms, with clocks saved through
 * ClockAlarms into the object cache. On boot the receiver schedules alarms again for the open
 * clocks. When an alarm intent arrives it starts the ringing screen with the clock's hour and
 * minute, and a one-off clock is switched off in the saved data. The last test opens two ringing
 * screens in a row and checks that destroying both leaves neither wake lock held.
 */
package com.brirovio.android.beauty.lib.broadcast_receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.BelleClockTriggerActivity;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.model.BelleClock;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ClockAlarms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/** The clock's alarm opens the ringing screen; after a reboot the open clocks are set again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class BelleBlockReceiverTest {

    private Application context;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Hour, minute and on/off state are set first; the preset is applied last by ClockAlarms.
     * Preset 2 gives five alarms, one per workday, and preset 0 gives the one-off clock of the
     * ringing test.
     */
    private static BelleClock.Data clock(int hour, int minute, int preset, boolean open) {
        BelleClock.Data data = new BelleClock.Data();
        data.setHour(hour);
        data.setMinute(minute);
        data.setIsOpen(open);
        ClockAlarms.applyPreset(data, preset);
        return data;
    }

    @Test
    public void bootSetsTheOpenClocksAgain() {
        BelleClock clock = new BelleClock();
        clock.getData().add(clock(7, 30, 2, true));
        clock.getData().add(clock(22, 0, 0, false));
        ClockAlarms.saveClock(clock);

        // The receiver is called directly with the boot intent; nothing is broadcast.
        new BelleBlockReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // the five workdays of the open clock, none for the switched-off one
        assertEquals(5, shadowOf(alarmManager).getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Each alarm's pending intent carries the clock hour, so all five must come from the
            // 7:30 clock and none from the 22:00 one.
            assertEquals(7, shadowOf(alarm.operation).getSavedIntent().getIntExtra("belle_clock_hour", -1));
        }
    }

    @Test
    public void alarmOpensTheRingingScreenAndAOneOffClockSwitchesOff() {
        BelleClock clock = new BelleClock();
        clock.getData().add(clock(6, 45, 0, true));
        ClockAlarms.saveClock(clock);
        // Schedules the alarm, so that the intent handed to the receiver below is the one the
        // alarm would really deliver.
        ClockAlarms.scheduleAlarm(context, clock.getData().get(0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();

        new BelleBlockReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(BelleClockTriggerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra("belle_clock_hour", -1));
        assertEquals(45, started.getIntExtra("belle_clock_minute", -1));

        BelleClockTriggerActivity ringing = Robolectric.buildActivity(BelleClockTriggerActivity.class, started).setup().get();
        assertNotNull(((TextView) ringing.findViewById(R.id.time)).getText());
        BelleClock saved = (BelleClock) CacheUtils.getObjectCache().get("belle_clock");
        // The switch-off is read back from the object cache under the key the clock data is saved
        // in, so it survives the screen closing.
        assertFalse(saved.getData().get(0).getIsOpen());

        ringing.findViewById(R.id.close).performClick();
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void aSecondAlarmBeforeTheFirstScreenClosesLeavesNoWakeLockHeld() {
        BelleClock clock = new BelleClock();
        clock.getData().add(clock(7, 30, 2, true));
        ClockAlarms.saveClock(clock);
        // Built by hand with the action and extras of an alarm intent, so the same intent can be
        // delivered twice.
        Intent alarm = new Intent("com.brirovio.android.beauty.belle_clock")
                .putExtra("belle_clock_hour", 7).putExtra("belle_clock_minute", 30);

        new BelleBlockReceiver().onReceive(context, alarm);
        ActivityController<BelleClockTriggerActivity> first =
                Robolectric.buildActivity(BelleClockTriggerActivity.class, shadowOf(context).getNextStartedActivity()).setup();
        // The latest wake lock is read straight after each screen's setup, so each variable holds
        // the lock created while that screen opened.
        PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
        new BelleBlockReceiver().onReceive(context, alarm);
        ActivityController<BelleClockTriggerActivity> second =
                Robolectric.buildActivity(BelleClockTriggerActivity.class, shadowOf(context).getNextStartedActivity()).setup();
        PowerManager.WakeLock secondLock = ShadowPowerManager.getLatestWakeLock();

        // The first screen is destroyed only after the second has opened, which is the overlap
        // this test covers.
        first.pause().stop().destroy();
        second.pause().stop().destroy();
        assertFalse(firstLock.isHeld());
        assertFalse(secondLock.isHeld());
    }
}
