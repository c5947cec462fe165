/*
 * Stand-in for the Umeng analytics SDK's obfuscated entry com.umeng.a.a. c(Context) asks for the
 * online config, like a_2.c(Context); nothing is sent.
 */
package com.umeng.a;

import android.content.Context;

public class a {

    public static void c(Context context) {
        a_2.c(context);
    }
}
