/*
 * Stand-in for the Vitamio helper library's obfuscated toast types (com.yixia.zi.widget.a_2):
 * b is the plain toast type the app passes to its own showToast.
 */
package com.yixia.zi.widget;

public class a_2 {

    public static final int b = 0;
}
