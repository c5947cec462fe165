/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). There is no analytics
 * server: the pages and events the app reports go nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Empty here, whereas Umeng's real agent records sessions from onResume and onPause.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEventDuration(Context context, String eventId, long duration) {
    }
}
