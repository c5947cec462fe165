/*
 * Stand-in for the Umeng analytics SDK's obfuscated agent (com.umeng.a.a_2, the twin of
 * MobclickAgent). Events go to MobclickAgent's in-memory record; error texts and event
 * begin/end pairs are kept here. Online config values come only from setOnlineConfig (no network).
 */
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static final Map<String, String> onlineConfig = new HashMap<String, String>();
    private static final Map<String, Long> begunEvents = new HashMap<String, Long>();
    private static String lastError;
    private static boolean configUpdated;

    /** Reports an error text. */
    public static void a(Context context, String error) {
        synchronized (onlineConfig) {
            lastError = error;
        }
    }

    public static void a(Context context, String eventId, String label) {
        MobclickAgent.record(eventId, label);
    }

    public static void a(Context context, String eventId, long duration) {
        MobclickAgent.record(eventId, String.valueOf(duration));
    }

    public static void a(Context context, String eventId, Map<String, String> values) {
        MobclickAgent.record(eventId, String.valueOf(values));
    }

    public static void a(Context context, String eventId, Map<String, String> values, long duration) {
        MobclickAgent.record(eventId, String.valueOf(values));
    }

    /** Begins a timed event; c(Context, String, String) ends it and reports the time between. */
    public static void b(Context context, String eventId, String label) {
        synchronized (begunEvents) {
            begunEvents.put(eventId + "\n" + label, System.currentTimeMillis());
        }
    }

    public static void c(Context context, String eventId, String label) {
        Long begin;
        synchronized (begunEvents) {
            begin = begunEvents.remove(eventId + "\n" + label);
        }
        if (begin != null) {
            MobclickAgent.record(eventId, label);
        }
    }

    /** The online config value of key, or null. */
    public static String c(Context context, String key) {
        synchronized (onlineConfig) {
            return onlineConfig.get(key);
        }
    }

    /** Asks for the online config; there is no server, so the values stay as set. */
    public static void c(Context context) {
        synchronized (onlineConfig) {
            configUpdated = true;
        }
    }

    public static void setOnlineConfig(String key, String value) {
        synchronized (onlineConfig) {
            onlineConfig.put(key, value);
        }
    }

    public static String getLastError() {
        synchronized (onlineConfig) {
            return lastError;
        }
    }

    public static boolean isConfigUpdated() {
        synchronized (onlineConfig) {
            return configUpdated;
        }
    }
}
