/*
 * Stand-in for the Vitamio helper library's toasts (com.yixia.zi.widget.Toasts): the toast type
 * the app passes to its own showToast.
 */
package com.yixia.zi.widget;

public class Toasts {

    public static final int TYPE_ERROR = 1;
}
