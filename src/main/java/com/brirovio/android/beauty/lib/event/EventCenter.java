/*
 * Keeps a list of listener registrations for each event type, each tagged with a group, and
 * delivers posted events to them on the main thread. register adds to the list for a type, and the
 * unregister overloads strip entries by listener or by group. post either calls deliver directly
 * or queues it on a lazily made main-looper handler. All access to the registration map holds the
 * instance lock, but listener callbacks run outside it.
 */
package com.brirovio.android.beauty.lib.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus. A listener registers for an event type; a post hands the event and its
 * data to every listener of that type, on the main thread: at once when posted there, otherwise
 * through the main looper.
 */
public final class EventCenter {

    private static final EventCenter INSTANCE = new EventCenter();

    /**
     * A type's list is created on its first register and stays in the map, possibly empty, after
     * unregistering.
     */
    private final Map<EventType, List<Registration>> registrations =
            new EnumMap<EventType, List<Registration>>(EventType.class);

    private Handler mainHandler;

    private EventCenter() {
    }

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void register(EventType type, DataListener listener) {
        register(type, listener, EventData.getDefault());
    }

    /**
     * A listener registered twice for one type still gets each event once.
     */
    public synchronized void register(EventType type, DataListener listener, EventData group) {
        if (type == null || listener == null) {
            return;
        }
        List<Registration> list = registrations.get(type);
        if (list == null) {
            list = new ArrayList<Registration>();
            registrations.put(type, list);
        }
        for (Registration registration : list) {
            // The check is by identity, and the first group given wins: registering the same
            // listener again with another group keeps the old group.
            if (registration.listener == listener) {
                return;
            }
        }
        // A null group is stored as the default group, so unregister(EventData.getDefault()) also
        // removes those registrations.
        list.add(new Registration(listener, group == null ? EventData.getDefault() : group));
    }

    /**
     * Removes the listener from every event type.
     */
    public synchronized void unregister(DataListener listener) {
        for (List<Registration> list : registrations.values()) {
            Iterator<Registration> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().listener == listener) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Removes every registration made with the group.
     */
    public synchronized void unregister(EventData group) {
        for (List<Registration> list : registrations.values()) {
            Iterator<Registration> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().group == group) {
                    iterator.remove();
                }
            }
        }
    }

    public void post(EventType type) {
        post(type, null);
    }

    public void post(final EventType type, final Object data) {
        // From the main thread, listeners run before post returns. From any other thread, delivery
        // happens later in main-looper order, so data must stay valid until then.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(type, data);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(type, data);
                }
            });
        }
    }

    /**
     * Created on the first background post and then kept; the lock stops two threads from each
     * creating a handler.
     */
    private synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * A listener removed while the event is handed round does not get it.
     */
    private void deliver(EventType type, Object data) {
        List<Registration> snapshot;
        synchronized (this) {
            List<Registration> list = registrations.get(type);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Listeners are called on a copy taken under the lock, so they may register or
            // unregister during delivery without breaking the loop.
            snapshot = new ArrayList<Registration>(list);
        }
        for (Registration registration : snapshot) {
            // Registration has no equals, so this is an identity check against the live list. A
            // listener removed and registered again during delivery has a new Registration and is
            // skipped for this event.
            if (isRegistered(type, registration)) {
                registration.listener.onDataChanged(type, data);
            }
        }
    }

    private synchronized boolean isRegistered(EventType type, Registration registration) {
        List<Registration> list = registrations.get(type);
        return list != null && list.contains(registration);
    }

    private static final class Registration {
        final DataListener listener;
        final EventData group;

        Registration(DataListener listener, EventData group) {
            this.listener = listener;
            this.group = group;
        }
    }
}
