/*
 * Screens built on this class keep ActivityStack up to date. They join it in onCreate, are marked
 * current on resume and last on pause, and leave it in onDestroy. onCreate also applies the theme
 * saved in preferences when the manifest gives none, and binds the main service by class name;
 * onMainServiceConnected is the subclass hook for that bind. Subclasses that register EventCenter
 * observers keep them in mObserverGroup so that onDestroy can unregister them.
 */
package com.brirovio.android.beauty.lib.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.util.PrefsHelper;

/**
 * Base of the app's screens: keeps the activity stack up to date and binds the main service.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The service is bound by this class name, so the string must match the service's class in the
     * package.
     */
    private static final String MAIN_SERVICE = "com.brirovio.android.beauty.lib.service.MainService";

    /**
     * True only when bindService accepted the bind, so onDestroy unbinds only a connection that
     * was bound. unbindService throws IllegalArgumentException for one that was not.
     */
    private boolean mServiceBound;

    /**
     * Stays -1 when the manifest entry declares its own theme, or when the lookup fails.
     */
    private int mThemeResID = -1;

    /** The observers this screen registered; dropped in onDestroy unless mAutoRemoveGroup is false. */
    protected EventData mObserverGroup;
    /**
     * A subclass that sets this false keeps its observers past onDestroy and must call
     * removeObserverGroup itself.
     */
    protected boolean mAutoRemoveGroup = true;

    /**
     * Only the connect event reaches subclasses; the binder is not passed on, and a disconnect is
     * ignored.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onMainServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The chosen theme, for the screens whose manifest entry names no theme of their own.
        try {
            // setTheme has to run before super.onCreate so that the window is built with it. The
            // saved "theme" int is an ordinal of StatKeys.Theme and defaults to NORMAL. An
            // activity whose manifest names a theme (theme != 0) keeps that theme.
            if (getPackageManager().getActivityInfo(getComponentName(), 0).theme == 0) {
                mThemeResID = StatKeys.Theme.values()[PrefsHelper.getPreferences().getInt("theme",
                        StatKeys.Theme.NORMAL.ordinal())].getThemeRes();
                setTheme(mThemeResID);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        super.onCreate(savedInstanceState);
        // The activity is registered only after super.onCreate returns.
        ActivityStack.getInstance().addActivity(this);
        // BIND_AUTO_CREATE starts the service if it is not running. The returned flag records
        // whether the bind took.
        mServiceBound = bindService(new Intent().setClassName(this, MAIN_SERVICE), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pausing marks the screen as last and resuming marks it as current. Going from A to B
        // pauses A before B resumes, so A ends up last and B current.
        ActivityStack.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStack.getInstance().setLastActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mServiceBound) {
            unbindService(mServiceConnection);
            // The flag is cleared so the connection is never unbound twice.
            mServiceBound = false;
        }
        ActivityStack.getInstance().removeActivity(this);
        if (mAutoRemoveGroup) {
            // Observers are removed after the activity has left the stack, and after the service
            // is unbound.
            removeObserverGroup();
        }
    }

    protected void removeObserverGroup() {
        if (mObserverGroup != null) {
            // The whole group is unregistered in one call; a screen that never set mObserverGroup
            // does nothing here.
            EventCenter.getInstance().unregister(mObserverGroup);
        }
    }

    /**
     * Called once the main service is bound.
     */
    protected void onMainServiceConnected() {
    }

    /**
     * The theme resource this screen was given, or -1 when it sets none.
     */
    public int getThemeResID() {
        return mThemeResID;
    }
}
