/*
 * Stand-in for the Umeng feedback SDK's developer reply (com.umeng.fb.d.c), a reply from the
 * app's makers rather than the user.
 */
package com.umeng.fb.d;

public class c extends d {

    public c(String content) {
        super(content);
    }
}
