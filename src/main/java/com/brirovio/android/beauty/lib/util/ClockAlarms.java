/*
 * Schedules, labels and stores clock alarms, each a BelleClock.Data with an hour, a minute and a
 * list of Notify entries. A Notify weekday of 1 to 7 means Monday to Sunday, and a list holding a
 * single weekday 0 means a one-shot alarm; most methods branch on that rule. applyPreset fills the
 * list, scheduleAlarm registers AlarmManager broadcasts and writes their request codes into each
 * Notify, and cancelAlarm rebuilds the same PendingIntents from those codes. saveClock sorts the
 * clock and stores it in the object cache under belle_clock, where findAlarm looks it up.
 */
package com.brirovio.android.beauty.lib.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.BelleClock;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ClockAlarms {

    /**
     * Maps the app's 1 (Monday) to 7 (Sunday) onto Calendar constants, which number Sunday as 1; 0
     * or any other value falls back to Monday.
     */
    private static int toCalendarDay(final BelleClock.Notify notify) {
        int day;
        switch (notify.getWeekDay()) {
            case 2:
                day = Calendar.TUESDAY;
                break;
            case 3:
                day = Calendar.WEDNESDAY;
                break;
            case 4:
                day = Calendar.THURSDAY;
                break;
            case 5:
                day = Calendar.FRIDAY;
                break;
            case 6:
                day = Calendar.SATURDAY;
                break;
            case 7:
                day = Calendar.SUNDAY;
                break;
            case 1:
            default:
                day = Calendar.MONDAY;
        }
        return day;
    }

    /**
     * Returns the earliest upcoming trigger in epoch milliseconds. A one-shot alarm takes today at
     * hour:minute, or tomorrow if that has passed: at 08:00, an alarm for 07:30 yields tomorrow at
     * 07:30.
     */
    public static long nextTriggerTime(final BelleClock.Data data) {
        long alarmTimeMillis = 0;
        if (data.getNotifyList().size() == 1
                && data.getNotifyList().get(0).getWeekDay() == 0) {
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, data.getHour());
            calendar.set(Calendar.MINUTE, data.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            alarmTimeMillis = calendar.getTimeInMillis();
            if (System.currentTimeMillis() > alarmTimeMillis) {
                alarmTimeMillis += 24 * 3600 * 1000;
            }
        } else {
            // For a repeating alarm, each weekday is placed in the calendar's current week and
            // moved a week ahead if already past. The times are then sorted and the smallest wins;
            // an empty notify list makes times[0] throw.
            final List<BelleClock.Notify> notifyList = data.getNotifyList();
            final long[] times = new long[notifyList.size()];
            for (int i = 0; i < times.length; i++) {
                final BelleClock.Notify notify = notifyList.get(i);
                final int hour = data.getHour();
                final int minute = data.getMinute();
                final Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_WEEK, toCalendarDay(notify));
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long alarmTime = calendar.getTimeInMillis();
                if (System.currentTimeMillis() > alarmTime) {
                    // One week is 604,800,000 ms, which fits in int arithmetic before it is
                    // widened to long.
                    alarmTime += 7 * 24 * 3600 * 1000;
                }

                times[i] = alarmTime;
            }
            Arrays.sort(times);
            alarmTimeMillis = times[0];
        }
        return alarmTimeMillis;
    }

    /**
     * Returns null when nothing is cached under belle_clock or when no alarm matches.
     */
    public static BelleClock.Data findAlarm(final int hour, final int minute) {
        return findAlarmIn(hour, minute, (BelleClock) CacheUtils
                .getObjectCache().get("belle_clock"));
    }

    /**
     * Returns the first Data whose hour and minute both match, so only the first of several alarms
     * set for the same time is ever found.
     */
    public static BelleClock.Data findAlarmIn(final int hour,
            final int minute, final BelleClock clock) {
        if (clock != null) {
            for (final BelleClock.Data data : clock.getData()) {
                if (data.getHour() == hour && data.getMinute() == minute) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Chooses a label from the list's size and order: any seven entries read as every day, a lone
     * 0 as once, exactly 6 then 7 as weekend, and 1 to 5 in order as workdays. Otherwise each
     * day's name is followed by ". ", so 1 and 3 give the Monday and Wednesday strings joined by
     * ". ".
     */
    public static String describeWeekDays(final Context context, final List<BelleClock.Notify> notifyList) {
        final String description;
        if (notifyList.size() == 7) {
            description = context.getString(R.string.every_day);
        } else if (notifyList.size() == 1 && notifyList.get(0).getWeekDay() == 0) {
            description = context.getString(R.string.only_once);
        } else if (notifyList.size() == 2 && notifyList.get(0).getWeekDay() == 6
                && notifyList.get(1).getWeekDay() == 7) {
            description = context.getString(R.string.weekend);
        } else if (notifyList.size() == 5 && notifyList.get(0).getWeekDay() == 1
                && notifyList.get(1).getWeekDay() == 2 && notifyList.get(2).getWeekDay() == 3
                && notifyList.get(3).getWeekDay() == 4 && notifyList.get(4).getWeekDay() == 5) {
            description = context.getString(R.string.workday);
        } else {
            final StringBuilder builder = new StringBuilder();
            for (final BelleClock.Notify notify : notifyList) {
                switch (notify.getWeekDay()) {
                    case 2:
                        builder.append(context.getString(R.string.tuesday));
                        break;
                    case 3:
                        builder.append(context.getString(R.string.wednesday));
                        break;
                    case 4:
                        builder.append(context.getString(R.string.thursday));
                        break;
                    case 5:
                        builder.append(context.getString(R.string.friday));
                        break;
                    case 6:
                        builder.append(context.getString(R.string.saturday));
                        break;
                    case 7:
                        builder.append(context.getString(R.string.sunday));
                        break;
                    case 1:
                        builder.append(context.getString(R.string.monday));
                        break;
                    // Weekday 0 or an unknown value adds no name, only the separator.
                    default:
                        break;
                }
                builder.append(". ");
            }
            // Drops the final ". "; an empty list arrives here with length 0, and setLength(-2)
            // throws.
            builder.setLength(builder.length() - 2);
            description = builder.toString();
        }

        return description;
    }

    public static void scheduleAlarm(final Context context, final BelleClock.Data data) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, data.getHour());
        calendar.set(Calendar.MINUTE, data.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        final Intent intent = new Intent("com.brirovio.android.beauty.belle_clock");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("belle_clock_hour", data.getHour());
        intent.putExtra("belle_clock_minute", data.getMinute());

        final long now = System.currentTimeMillis();

        // add alarms
        final List<BelleClock.Notify> notifyList = data.getNotifyList();
        // One-shot alarm: a single non-repeating RTC_WAKEUP alarm at hour:minute today, or
        // tomorrow if that time has passed.
        if (notifyList.size() == 1 && notifyList.get(0).getWeekDay() == 0) {
            final BelleClock.Notify notify = notifyList.get(0);
            long alarmTime = calendar.getTimeInMillis();
            if (now > alarmTime) {
                alarmTime += 24 * 3600 * 1000;
            }

            // The request code is the low 32 bits of the current time. Storing it in the Notify is
            // what lets cancelAlarm rebuild the same PendingIntent later.
            final int notifyId = (int) now;
            notify.setNotifyId(notifyId);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else {
            for (final BelleClock.Notify notify : notifyList) {
                // The shared calendar keeps the hour and minute; only the day changes for each
                // entry, and a day already past moves a week ahead.
                calendar.set(Calendar.DAY_OF_WEEK, toCalendarDay(notify));
                long alarmTime = calendar.getTimeInMillis();
                if (now > alarmTime) {
                    alarmTime += 7 * 24 * 3600 * 1000;
                }

                // Adding the weekday gives each day of one call its own request code, so
                // FLAG_UPDATE_CURRENT does not merge the days into one PendingIntent. For example,
                // low bits of 1000 give codes 1001 to 1007 for an every-day alarm.
                final int notifyId = (int) now + notify.getWeekDay();
                notify.setNotifyId(notifyId);
                final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                final AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, 7 * 24 * 3600 * 1000, pendingIntent);
            }
        }

        ToastUtil.show(R.string.clock_set_success, Toast.LENGTH_SHORT);
    }

    /**
     * Preset 0 is once, 1 is every day, 2 is Monday to Friday, and any other index is the weekend;
     * these match the labels describeWeekDays recognises.
     */
    public static void applyPreset(final BelleClock.Data data, final int presetIndex) {
        switch (presetIndex) {
            case 0:
                setWeekDays(data, 0, 0);
                break;
            case 1:
                setWeekDays(data, 1, 7);
                break;
            case 2:
                setWeekDays(data, 1, 5);
                break;
            default:
                setWeekDays(data, 6, 7);
                break;
        }
    }

    /**
     * Replaces the list with new Notify entries for weekdays range1 to range2 inclusive; (0, 0)
     * yields the single weekday-0 entry of a one-shot alarm.
     */
    private static void setWeekDays(final BelleClock.Data data, final int range1, final int range2) {
        data.getNotifyList().clear();
        for (int i = range1; i <= range2; i++) {
            final BelleClock.Notify notify = new BelleClock.Notify();
            notify.setWeekDay(i);
            data.getNotifyList().add(notify);
        }
    }

    /**
     * Sorts alarms by minutes since midnight (07:30 is 450 and 22:00 is 1320, so 07:30 comes
     * first), then stores the clock in the object cache.
     */
    public static void saveClock(final BelleClock clock) {
        Collections.sort(clock.getData(), new Comparator() {
            @Override
            public final int compare(final Object lhs, final Object rhs) {
                final BelleClock.Data data1 = (BelleClock.Data) lhs;
                final BelleClock.Data data2 = (BelleClock.Data) rhs;
                return data1.getHour() * 60 + data1.getMinute() - (data2.getHour() * 60 + data2.getMinute());
            }
        });
        
        CacheUtils.getObjectCache().put("belle_clock", clock);
    }

    /**
     * Rebuilds each PendingIntent from the stored notify id and the bare action. Intent extras
     * play no part in PendingIntent matching, so the hour and minute extras are not needed here.
     */
    public static void cancelAlarm(final Context context, final BelleClock.Data clockData) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent("com.brirovio.android.beauty.belle_clock");
        for (final BelleClock.Notify notify : clockData.getNotifyList()) {
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notify.getNotifyId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }

        ToastUtil.show(R.string.clock_canceled, Toast.LENGTH_SHORT);
    }

    /**
     * Returns seven flags indexed from Monday=0 to Sunday=6 (entries 6 and 7 set indexes 5 and 6),
     * or null for a one-shot alarm.
     */
    public static boolean[] getWeekDayFlags(final BelleClock.Data data) {
        boolean[] weekDays = null;
        final List<BelleClock.Notify> notifyList = data.getNotifyList();
        if (notifyList.size() != 1 || notifyList.get(0).getWeekDay() != 0) {
            weekDays = new boolean[7];
            for (final BelleClock.Notify notify : notifyList) {
                final int weekDay = notify.getWeekDay();
                weekDays[weekDay - 1] = true;
            }
        }
        return weekDays;
    }

}
