/*
 * Stand-in for the Umeng feedback SDK's reply (com.umeng.fb.d.d): its text and time.
 */
package com.umeng.fb.d;

import java.util.Date;

public class d {

    private final String content;
    private final Date date;

    public d(String content) {
        this.content = content;
        this.date = new Date();
    }

    public String b() {
        return content;
    }

    public Date c() {
        return date;
    }
}
