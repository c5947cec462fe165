/*
 * Stand-in for the Umeng analytics SDK's obfuscated agent (com.umeng.a.a_2, the twin of
 * MobclickAgent). There is no analytics server: errors and events go nowhere, and there are no
 * online config values.
 */
package com.umeng.a;

import android.content.Context;

import java.util.Map;

public class a_2 {

    /** Reports an error text. */
    public static void a(Context context, String error) {
    }

    public static void a(Context context, String eventId, String label) {
    }

    public static void a(Context context, String eventId, long duration) {
    }

    public static void a(Context context, String eventId, Map<String, String> values) {
    }

    public static void a(Context context, String eventId, Map<String, String> values, long duration) {
    }

    /** Begins a timed event; c(Context, String, String) ends it. */
    public static void b(Context context, String eventId, String label) {
    }

    public static void c(Context context, String eventId, String label) {
    }

    /** The online config value of key: none without a server. */
    public static String c(Context context, String key) {
        return null;
    }

    /** Asks for the online config; there is no server. */
    public static void c(Context context) {
    }
}
