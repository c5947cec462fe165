/*
 * Stand-in for the Umeng self-update SDK's check listener (com.umeng.update.d):
 * a(status, info) with status 0 = update available, 1 = none, 3 = timed out.
 */
package com.umeng.update;

public interface d {
    void a(int status, e info);
}
