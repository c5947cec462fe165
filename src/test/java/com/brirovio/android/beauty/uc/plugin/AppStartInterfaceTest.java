/*
 * Checks that AppStartInterface.startApp returns 0 and starts LiveActivity. It is given a context
 * reporting the browser's package name and a comma-separated key=value string. The values must
 * arrive as typed extras, together with the flag marking the start as coming from the browser.
 */
package com.brirovio.android.beauty.uc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.brirovio.android.beauty.activity.LiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The add-on, run inside the browser's process, opens a live room through the app's exported action.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartInterfaceTest {

    @Test
    public void insideTheBrowserTheAddOnOpensTheLiveRoom() {
        Application app = RuntimeEnvironment.getApplication();
        // the browser's screen hands its context to the add-on
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Wrapping a real activity keeps startActivity working while only the package name
        // changes. The started intent is then recorded on the host's shadow.
        ContextWrapper browser = new ContextWrapper(host) {
            @Override
            public String getPackageName() {
                return "com.UCMobile";
            }
        };
        assertEquals(0, AppStartInterface.startApp(browser, "room_id=12,star_id=2001,is_live=true"));

        Intent started = shadowOf(host).getNextStartedActivity();
        // Resolving through the package manager checks that the intent really reaches
        // LiveActivity, whether it names the class or uses the exported action.
        ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
        assertEquals(LiveActivity.class.getName(), target.activityInfo.name);
        // The extras are read with typed getters, so room_id and star_id must be stored as long
        // and is_live as boolean. An extra stored as a String would give the defaults and fail.
        assertEquals(12L, started.getLongExtra("room_id", 0));
        assertEquals(2001L, started.getLongExtra("star_id", 0));
        assertTrue(started.getBooleanExtra("is_live", false));
        assertTrue(started.getBooleanExtra("is_from_uc", false));
    }
}
