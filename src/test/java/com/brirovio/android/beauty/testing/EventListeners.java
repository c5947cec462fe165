/*
 * Reads EventCenter's private registrations map by reflection to take a snapshot of every
 * registered DataListener, and unregisters the listeners not found in an earlier snapshot. rule()
 * pairs the two around each test: before() takes the snapshot and after() removes what the test
 * added, leaving the listeners that were there beforehand.
 */
package com.brirovio.android.beauty.testing;

import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/**
 * The listeners registered with the process-wide EventCenter. A screen's views stay registered
 * after it is gone; a test takes off those its screens added so later tests do not get their events.
 */
public final class EventListeners {

    private EventListeners() {
    }

    public static Set<DataListener> registered() {
        try {
            Field field = EventCenter.class.getDeclaredField("registrations");
            field.setAccessible(true);
            // An identity set compares listeners by reference, so two listeners that are equal()
            // both stay and neither hides the other.
            Set<DataListener> listeners = Collections.newSetFromMap(new IdentityHashMap<DataListener, Boolean>());
            // The map is walked while holding the EventCenter instance's lock, which only guards
            // against changes made under that same lock.
            synchronized (EventCenter.getInstance()) {
                for (Object list : ((Map<?, ?>) field.get(EventCenter.getInstance())).values()) {
                    for (Object registration : (List<?>) list) {
                        // Each registration's listener field is looked up on its runtime class, so
                        // any registration type with a field of that name is read.
                        Field listener = registration.getClass().getDeclaredField("listener");
                        listener.setAccessible(true);
                        listeners.add((DataListener) listener.get(registration));
                    }
                }
            }
            return listeners;
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test instead of surfacing as a checked reflective
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Unregisters every listener that was not registered before. */
    public static void unregisterAllBut(Set<DataListener> before) {
        // registered() returns a new set, so unregistering during the loop does not disturb the
        // iteration.
        for (DataListener listener : registered()) {
            if (!before.contains(listener)) {
                EventCenter.getInstance().unregister(listener);
            }
        }
    }

    /** As a rule inside the ServerRule ({@code @Rule(order = 1)}): the same around each test. */
    public static TestRule rule() {
        return new ExternalResource() {
            private Set<DataListener> before;

            @Override
            protected void before() {
                before = registered();
            }

            @Override
            protected void after() {
                unregisterAllBut(before);
            }
        };
    }
}
