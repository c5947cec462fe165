/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). It sends nothing:
 * each event the app reports is kept in memory so a test can read what was reported.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> events = new ArrayList<String>();
    private static String lastEvent;
    private static String lastLabel;
    private static String resumedPage;

    public static void onResume(Context context) {
        synchronized (events) {
            resumedPage = context.getClass().getName();
        }
    }

    public static void onPause(Context context) {
        synchronized (events) {
            if (resumedPage != null && resumedPage.equals(context.getClass().getName())) {
                resumedPage = null;
            }
        }
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId, label);
    }

    public static void onEventDuration(Context context, String eventId, long duration) {
        record(eventId, String.valueOf(duration));
    }

    /** Keeps one reported event; label is null when the app gave none. */
    public static void record(String eventId, String label) {
        synchronized (events) {
            events.add(eventId);
            lastEvent = eventId;
            lastLabel = label;
        }
    }

    public static String getLastEvent() {
        synchronized (events) {
            return lastEvent;
        }
    }

    public static String getLastLabel() {
        synchronized (events) {
            return lastLabel;
        }
    }

    /** Ids of all events reported so far, oldest first. */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    /** Class name of the page last resumed and not yet paused, or null. */
    public static String getResumedPage() {
        synchronized (events) {
            return resumedPage;
        }
    }
}
