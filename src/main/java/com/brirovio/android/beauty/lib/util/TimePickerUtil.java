/*
 * Static helper that switches a TimePicker to 24-hour display.
 */
package com.brirovio.android.beauty.lib.util;

import android.widget.TimePicker;

/**
 * Puts the clock's time picker in 24-hour mode.
 */
public final class TimePickerUtil {

    private TimePickerUtil() {
    }

    public static void setup(TimePicker timePicker) {
        // Boolean.TRUE is unboxed here, so this is the same as passing true.
        timePicker.setIs24HourView(Boolean.TRUE);
    }
}
