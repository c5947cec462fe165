package com.brirovio.android.beauty.lib.util;

import com.lansabex.android.sdk.core.statistic.SingleStatisticEvent;
import com.lansabex.android.sdk.core.statistic.StatisticManager;

public final class StatisticsHelper {

    /**
     * All overloads end in recordEventFull, where the extra value defaults to 0 and the event
     * label is set only when non-null. Class-level synchronization adds events one at a time.
     */
    public static synchronized void recordEvent(String category, String action, String label, long value) {
        recordEventWithLabel(category, action, label, value, null);
    }

    /**
     * Passes no event label.
     */
    public static synchronized void recordEventWithValue(String category, String action, String label, long value, long v2) {
        recordEventFull(category, action, label, value, v2, null);
    }

    public static synchronized void recordEventFull(String category, String action, String label, long value, long v2, String eventLabel) {
        SingleStatisticEvent m = SingleStatisticEvent.create(category, action, label);
        m.setValue(value);
        m.setExtraValue(v2);
        if(eventLabel != null) {
            m.setEventLabel(eventLabel);
        }
        StatisticManager.getInstance().addEvent(m);
    }

    public static synchronized void recordEventWithLabel(String category, String action, String label, long value, String eventLabel) {
        recordEventFull(category, action, label, value, 0L, eventLabel);
    }
}
