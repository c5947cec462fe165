/*
 * Stand-in for the Umeng feedback SDK's agent (com.umeng.fb.a_2, FeedbackAgent). Feedback stays
 * on this device: the agent holds one conversation and the user's contact info in memory.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.d.f;

public class a_2 {

    private static final com.umeng.fb.d.a conversation = new com.umeng.fb.d.a();
    private static f userInfo;

    public a_2(Context context) {
    }

    /** The default conversation. */
    public com.umeng.fb.d.a a() {
        return conversation;
    }

    /** The user info last set, or null. */
    public f b() {
        synchronized (a_2.class) {
            return userInfo;
        }
    }

    public void a(f info) {
        synchronized (a_2.class) {
            userInfo = info;
        }
    }

    /** Asks for the SDK's own feedback screen; the stand-in has none. */
    public static void a(Context context) {
    }
}
