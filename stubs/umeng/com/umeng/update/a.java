/*
 * Stand-in for the Umeng self-update SDK's dialog button listener (com.umeng.update.a):
 * a(clickType), 5 = cancel.
 */
package com.umeng.update;

public interface a {
    void a(int clickType);
}
