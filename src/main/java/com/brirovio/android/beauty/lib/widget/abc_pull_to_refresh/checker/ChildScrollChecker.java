/*
 * Decides whether a pull may start for a touched child of a registered class; the y it receives is
 * measured from that child's top edge.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.checker;

import android.view.View;

/**
 * Decides whether a pull may start when the touch begins on a child of a registered type.
 */
public interface ChildScrollChecker {
    boolean canPull(View childView, float mTouchY);
}
