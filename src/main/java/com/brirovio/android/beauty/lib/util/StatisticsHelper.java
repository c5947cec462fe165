/*
 * Builds statistic events and hands them to the statistic manager; the shorter overloads pass 0
 * for the extra value and null for the event label, and every path ends in recordEventFull.
 */
package com.brirovio.android.beauty.lib.util;

import com.lansabex.android.sdk.core.statistic.SingleStatisticEvent;
import com.lansabex.android.sdk.core.statistic.StatisticManager;

public final class StatisticsHelper {

    /**
     * All methods lock on the class, so the nested calls between overloads reenter the same lock.
     */
    public static synchronized void recordEvent(String category, String action, String label, long value) {
        recordEventWithLabel(category, action, label, value, null);
    }

    public static synchronized void recordEventWithValue(String category, String action, String label, long value, long extraValue) {
        recordEventFull(category, action, label, value, extraValue, null);
    }

    public static synchronized void recordEventFull(String category, String action, String label, long value, long extraValue, String eventLabel) {
        SingleStatisticEvent event = SingleStatisticEvent.create(category, action, label);
        event.setValue(value);
        event.setExtraValue(extraValue);
        // A null event label leaves the event's label unset.
        if(eventLabel != null) {
            event.setEventLabel(eventLabel);
        }
        StatisticManager.getInstance().addEvent(event);
    }

    public static synchronized void recordEventWithLabel(String category, String action, String label, long value, String eventLabel) {
        recordEventFull(category, action, label, value, 0L, eventLabel);
    }
}
