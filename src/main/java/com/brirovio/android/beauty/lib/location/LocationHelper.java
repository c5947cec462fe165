/*
 * Wraps a LocationClient built on the application context. setLocationListener registers the
 * listener and starts the client, and each call adds one more listener and calls start again. The
 * requesting flag is a volatile value that callers set and read, and the client calls here never
 * touch it.
 */
package com.brirovio.android.beauty.lib.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Holds one location client. Setting the listener starts locating; stop() ends it.
 */
public final class LocationHelper {
    private final LocationClient locationClient;
    private volatile boolean requesting;

    public LocationHelper(Context context) {
        locationClient = new LocationClient(context.getApplicationContext());
    }

    public void setLocationListener(BDLocationListener listener) {
        locationClient.registerLocationListener(listener);
        locationClient.start();
    }

    public void stop() {
        locationClient.stop();
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }
}
