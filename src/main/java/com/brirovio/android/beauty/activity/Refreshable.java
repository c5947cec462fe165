/*
 * Contract for objects that can redo their displayed content on demand.
 */
package com.brirovio.android.beauty.activity;

public interface Refreshable {

    void refresh();
}
