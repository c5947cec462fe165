/*
 * Stand-in for the Umeng push SDK's obfuscated agent (com.umeng.message.e, the PushAgent the
 * app starts). One agent per process. Starting and enabling push reach no service; it keeps the
 * notification click handler, to which a test hands a message with click(..).
 */
package com.umeng.message;

import android.content.Context;

public class e extends PushAgent {

    private static e instance;

    private Context context;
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
    public void g() {
    }

    /** Enables push for this device. */
    public void a() {
    }

    /** Sets the handler of notification clicks. */
    public synchronized void a(n handler) {
        clickHandler = handler;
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
