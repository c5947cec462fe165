package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

        // the list loads 250 ms after the page is shown
        Screens.click(Screens.waitShown(main.getWindow().getDecorView(), "小美"));
        Intent room = shadowOf(main).getNextStartedActivity();
        assertNotNull(room);
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(2001L, room.getLongExtra("room_id", 0));
    }
}
