/*
 * Stand-in for the Umeng push SDK's tag manager (what PushAgent.e() returns). Tags are kept in
 * memory for this device; nothing is sent.
 */
package com.umeng.message;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {

    private final Set<String> tags = new LinkedHashSet<String>();

    /** Clears all tags. */
    public synchronized void a() {
        tags.clear();
    }

    /** Adds tags. */
    public synchronized void a(String... added) {
        tags.addAll(Arrays.asList(added));
    }

    /** Deletes tags. */
    public synchronized void b(String... deleted) {
        tags.removeAll(Arrays.asList(deleted));
    }

    public synchronized Set<String> getTags() {
        return new LinkedHashSet<String>(tags);
    }
}
