/*
 * Receives two broadcasts: the custom clock action, which opens the clock trigger screen with the
 * hour and minute from the incoming intent, and boot completion, which reads the cached clock
 * object under "belle_clock" and re-arms its alarms. Both paths depend only on the intent and that
 * cache entry.
 */
package com.brirovio.android.beauty.lib.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ClockAlarms;
import com.brirovio.android.beauty.lib.model.BelleClock;

public class BelleBlockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.brirovio.android.beauty.belle_clock".equals(intent.getAction())) {
            // AppHelper picks the activity class from two candidate class names; the receiver does
            // not decide between them itself.
            Intent triggerIntent =  new Intent(context, AppHelper.getClassByPackage("com.brirovio.android.beauty.activity.BelleClockTriggerActivity",
                    "com.brirovio.android.beauty_hd.ui.BelleClockTriggerActivity"));
            // A receiver context is not an Activity, so NEW_TASK is required to start one;
            // SINGLE_TOP with CLEAR_TOP reuses a running trigger screen rather than stacking
            // another.
            triggerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Missing extras default to 0, so a broadcast without them shows 00:00.
            triggerIntent.putExtra("belle_clock_hour", intent.getIntExtra("belle_clock_hour", 0));
            triggerIntent.putExtra("belle_clock_minute", intent.getIntExtra("belle_clock_minute", 0));
            context.startActivity(triggerIntent);
        } else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // If nothing is cached under this key, no alarms are restored.
            BelleClock belleClock = (BelleClock) CacheUtils.getObjectCache().get("belle_clock");
            if(belleClock != null) {
                // Alarms are lost on reboot; re-register every enabled clock
                for (BelleClock.Data data : belleClock.getData()) {
                    if(data.getIsOpen()) {
                        // Each open entry is cancelled and then scheduled, in that order; closed
                        // entries are skipped.
                        ClockAlarms.cancelAlarm(context, data);
                        ClockAlarms.scheduleAlarm(context, data);
                    }
                }
            }
        }
    }
}
