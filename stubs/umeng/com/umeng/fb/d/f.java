/*
 * Stand-in for the Umeng feedback SDK's user info (com.umeng.fb.d.f): the contact map sent along
 * with feedback.
 */
package com.umeng.fb.d;

import java.util.Map;

public class f {

    private Map<String, String> contact;

    public Map<String, String> b() {
        return contact;
    }

    public void a(Map<String, String> contact) {
        this.contact = contact;
    }
}
