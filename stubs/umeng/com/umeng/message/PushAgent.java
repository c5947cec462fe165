/*
 * Stand-in for the Umeng push SDK's agent (com.umeng.message.PushAgent). There is no push
 * service: the agent only keeps the device's tags (e()) in memory. Its obfuscated twin is e.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private final TagManager tagManager = new TagManager();

    PushAgent() {
    }

    public static PushAgent getInstance(Context context) {
        return e.a(context);
    }

    public TagManager e() {
        return tagManager;
    }
}
