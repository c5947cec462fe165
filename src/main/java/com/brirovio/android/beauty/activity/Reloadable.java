/*
 * Contract for objects that can load their content again on request.
 */
package com.brirovio.android.beauty.activity;

public interface Reloadable {
    void reload();
}
