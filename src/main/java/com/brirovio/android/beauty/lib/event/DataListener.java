/*
 * Callback type that EventCenter invokes with each posted event type and its data.
 */
package com.brirovio.android.beauty.lib.event;

/**
 * Receives the events it was registered for at {@link EventCenter}, on the main thread.
 */
public interface DataListener {

    void onDataChanged(EventType eventType, Object data);
}
