/*
 * Stand-in for the Umeng push SDK's notification click handler (com.umeng.message.n). The app
 * subclasses it; the base behaviour does nothing.
 */
package com.umeng.message;

import android.content.Context;

public class n {

    public void a(Context context, com.umeng.message.b.a message) {
    }
}
