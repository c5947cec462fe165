/*
 * Identity tokens for grouping EventCenter registrations: one shared default and a fresh instance
 * on each request, compared only by reference because no equals is defined.
 */
package com.brirovio.android.beauty.lib.event;

/**
 * The group a listener joins when it registers at {@link EventCenter}. Listeners registered with
 * one group can be removed together with {@link EventCenter#unregister(EventData)}.
 */
public final class EventData {

    private static final EventData DEFAULT = new EventData();

    private EventData() {
    }

    /**
     * The group of every registration that names none.
     */
    public static EventData getDefault() {
        return DEFAULT;
    }

    /**
     * A new group of its own.
     */
    public static EventData createObserverGroup() {
        return new EventData();
    }
}
