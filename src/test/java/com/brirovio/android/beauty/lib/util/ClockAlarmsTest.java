/*
 * Builds BelleClock.Data values with applyPreset and checks what ClockAlarms makes of them in the
 * shadow AlarmManager and the object cache. A one-off clock becomes one non-repeating alarm at its
 * next occurrence. A repeat clock becomes one weekly alarm per chosen day; nextTriggerTime returns
 * the earliest of them, and cancelAlarm removes them all. describeWeekDays turns the notify list
 * into a label, and saveClock stores the clocks sorted by time under belle_clock, where findAlarm
 * looks them up by hour and minute.
 */
package com.brirovio.android.beauty.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.BelleClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Alarm times and repeat days of the belle clock. */
@RunWith(RobolectricTestRunner.class)
public class ClockAlarmsTest {

    private static final long DAY = 24L * 3600 * 1000;

    private Context context;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ApiUrls.init(context);
        CacheUtils.init();
        ToastUtil.init(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Judging by the labels describeWeekDays gives them, preset 0 is one-off, 1 every day, 2
     * weekdays and 3 the weekend.
     */
    private static BelleClock.Data clock(int hour, int minute, int preset) {
        BelleClock.Data data = new BelleClock.Data();
        data.setHour(hour);
        data.setMinute(minute);
        ClockAlarms.applyPreset(data, preset);
        return data;
    }

    @Test
    public void oneOffClockRingsOnceAtItsNextTime() {
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -1);
        BelleClock.Data data = clock(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), 0);

        ClockAlarms.scheduleAlarm(context, data);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        // An interval of 0 means the alarm does not repeat.
        assertEquals(0L, alarm.getIntervalMs());
        // an hour that has passed today rings tomorrow
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // Example: at 10:15:30 the clock is 9:15, and the trigger is tomorrow at 9:15:00, which is
        // 22 h 59 m 30 s away and inside both bounds.
        assertTrue(wait > 22 * 3600 * 1000L && wait <= DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(data.getHour(), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(data.getMinute(), at.get(Calendar.MINUTE));
        // Seconds are zeroed, so the alarm rings at the start of its minute.
        assertEquals(0, at.get(Calendar.SECOND));
        assertEquals(alarm.getTriggerAtMs(), ClockAlarms.nextTriggerTime(data));

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.brirovio.android.beauty.belle_clock", fired.getAction());
        assertEquals(data.getHour(), fired.getIntExtra("belle_clock_hour", -1));
        assertEquals(data.getMinute(), fired.getIntExtra("belle_clock_minute", -1));
        // A clock with no repeat days reads as the one-off label.
        assertEquals("仅一次", ClockAlarms.describeWeekDays(context, data.getNotifyList()));
    }

    @Test
    public void repeatDaysRingWeeklyOnEachDayUntilCancelled() {
        BelleClock.Data data = clock(7, 30, 2);
        assertEquals("工作日", ClockAlarms.describeWeekDays(context, data.getNotifyList()));
        // The flags run Monday to Sunday, so the weekday preset sets the first five.
        assertArrayEquals(new boolean[] {true, true, true, true, true, false, false}, ClockAlarms.getWeekDayFlags(data));

        ClockAlarms.scheduleAlarm(context, data);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // There is one alarm per repeat day, so the weekday preset gives five.
        assertEquals(5, alarms.size());
        List<Integer> days = new ArrayList<Integer>();
        long earliest = Long.MAX_VALUE;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Each alarm repeats every 7 × 24 h, so it rings on the same weekday each week.
            assertEquals(7 * DAY, alarm.getIntervalMs());
            long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
            // Each day's first ring falls within the coming week and never at or before now.
            assertTrue(wait > 0 && wait <= 7 * DAY);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
            days.add(at.get(Calendar.DAY_OF_WEEK));
            earliest = Math.min(earliest, alarm.getTriggerAtMs());
        }
        // With exactly five alarms, containing all five days means each of Monday to Friday
        // appears once.
        assertTrue(days.containsAll(java.util.Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY)));
        assertEquals(earliest, ClockAlarms.nextTriggerTime(data));

        ClockAlarms.cancelAlarm(context, data);
        // Cancelling removes all five alarms, not just the next one.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void repeatDaysReadAsTheirNamesAndClocksSortByTime() {
        assertEquals("每天", ClockAlarms.describeWeekDays(context, clock(8, 0, 1).getNotifyList()));
        assertEquals("周末", ClockAlarms.describeWeekDays(context, clock(8, 0, 3).getNotifyList()));
        BelleClock.Data custom = clock(8, 0, 0);
        custom.getNotifyList().clear();
        // Week days count from 1 for Monday: 1 and 3 read as 周一 and 周三 below.
        for (int day : new int[] {1, 3}) {
            BelleClock.Notify notify = new BelleClock.Notify();
            notify.setWeekDay(day);
            custom.getNotifyList().add(notify);
        }
        assertEquals("周一. 周三", ClockAlarms.describeWeekDays(context, custom.getNotifyList()));

        BelleClock saved = new BelleClock();
        saved.getData().add(clock(21, 5, 0));
        saved.getData().add(custom);
        // The clocks go in out of order, 21:05 before 8:00, and the cache holds them sorted by
        // time.
        ClockAlarms.saveClock(saved);

        BelleClock read = (BelleClock) CacheUtils.getObjectCache().get("belle_clock");
        assertEquals(8, read.getData().get(0).getHour());
        assertEquals(21, read.getData().get(1).getHour());
        assertEquals(21, ClockAlarms.findAlarm(21, 5).getHour());
        // findAlarm matches hour and minute exactly, so 21:06 finds nothing and returns null.
        assertEquals(null, ClockAlarms.findAlarm(21, 6));
    }
}
