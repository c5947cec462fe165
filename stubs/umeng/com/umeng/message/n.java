/*
 * Stand-in for the Umeng push SDK's notification click handler (com.umeng.message.n). The app
 * subclasses it; the base behaviour only records the last message clicked.
 */
package com.umeng.message;

import android.content.Context;

public class n {

    private static com.umeng.message.b.a lastClicked;

    public void a(Context context, com.umeng.message.b.a message) {
        synchronized (n.class) {
            lastClicked = message;
        }
    }

    public static synchronized com.umeng.message.b.a getLastClicked() {
        return lastClicked;
    }
}
