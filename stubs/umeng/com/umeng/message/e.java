/*
 * Stand-in for the Umeng push SDK's obfuscated agent (com.umeng.message.e, the PushAgent the
 * app starts). One agent per process. It records that push was started and enabled and the
 * notification click handler; a test hands a message to that handler with click(..).
 */
package com.umeng.message;

import android.content.Context;

public class e extends PushAgent {

    private static e instance;

    private Context context;
    private boolean started;
    private boolean enabled;
    private n clickHandler;

    private e() {
    }

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Called when the app starts. */
    public synchronized void g() {
        started = true;
    }

    /** Enables push for this device. */
    public synchronized void a() {
        enabled = true;
    }

    /** Sets the handler of notification clicks. */
    public synchronized void a(n handler) {
        clickHandler = handler;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /** Hands message to the click handler as a tap on its notification would. */
    public void click(com.umeng.message.b.a message) {
        n handler;
        synchronized (this) {
            handler = clickHandler;
        }
        if (handler != null) {
            handler.a(context, message);
        }
    }
}
