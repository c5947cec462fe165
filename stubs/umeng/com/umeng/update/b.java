/*
 * Stand-in for the Umeng self-update SDK's download listener (com.umeng.update.b):
 * a(downloadStatus), 1 = downloaded.
 */
package com.umeng.update;

public interface b {
    void a(int downloadStatus);
}
