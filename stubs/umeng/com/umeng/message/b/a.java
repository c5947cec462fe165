/*
 * Stand-in for the Umeng push SDK's message (com.umeng.message.b.a, UMessage): the class to open
 * (q) and the extras (r) of a pushed notification.
 */
package com.umeng.message.b;

import java.util.HashMap;
import java.util.Map;

public class a {

    public String q;

    public Map<String, String> r = new HashMap<String, String>();
}
