package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Browsing live rooms from the main screen as the start reaches it after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void thePlazaListsTheServersRoomsAndATapEntersTheRoom() {
        Context context = RuntimeEnvironment.getApplication();
        AppSetup.logIn(context);
        final Activity main = Screens.start(new Intent(context, MainActivity.class));

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the list loads 250 ms after the page is shown
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return Screens.shown(main.getWindow().getDecorView(), "小美") != null;
            }
        });

        View row = Screens.shown(main.getWindow().getDecorView(), "小美");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent room = shadowOf(main).getNextStartedActivity();
        assertNotNull(room);
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(2001L, room.getLongExtra("room_id", 0));
    }
}
