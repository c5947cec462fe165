/*
 * Stand-in for the Umeng self-update SDK's update info (com.umeng.update.e): the version on
 * offer.
 */
package com.umeng.update;

public class e {

    public final String version;

    public e(String version) {
        this.version = version;
    }
}
