/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). There is no
 * positioning: a started client hands its listeners, on the main thread, only the location a test
 * set with setLocation (at once if it is already set, else when it is set).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final List<LocationClient> started = new ArrayList<LocationClient>();
    private static BDLocation location;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    /**
     * The context is ignored here; the SDK's client needs it to bind its positioning service.
     */
    public LocationClient(Context context) {
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        BDLocation current;
        synchronized (LocationClient.class) {
            if (started.contains(this)) {
                return;
            }
            started.add(this);
            current = location;
        }
        if (current != null) {
            deliver(current);
        }
    }

    public void stop() {
        synchronized (LocationClient.class) {
            started.remove(this);
        }
    }

    public boolean isStarted() {
        synchronized (LocationClient.class) {
            return started.contains(this);
        }
    }

    /** Sets the device's location and hands it to every started client. */
    public static void setLocation(BDLocation newLocation) {
        List<LocationClient> clients;
        synchronized (LocationClient.class) {
            location = newLocation;
            clients = new ArrayList<LocationClient>(started);
        }
        if (newLocation != null) {
            for (LocationClient client : clients) {
                client.deliver(newLocation);
            }
        }
    }

    private void deliver(final BDLocation fix) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<BDLocationListener> targets;
                synchronized (LocationClient.this) {
                    targets = new ArrayList<BDLocationListener>(listeners);
                }
                if (isStarted()) {
                    for (BDLocationListener listener : targets) {
                        listener.onReceiveLocation(fix);
                    }
                }
            }
        });
    }
}
