/*
 * Lets the foreground screen scroll its tab bar to a tab number.
 */
package com.brirovio.android.beauty.widget.family;

public interface TabBarScrollListener {
    public void scrollTabBarUpdate(int tab);
}
