/*
 * Checks the VIP hiding row of the settings screen for two signed-in users. The first user sees
 * the row; clicking it must set vip_hiding on the server. A second, fresh settings screen must
 * then show the checkbox ticked once it has loaded the setting back. The second user does not get
 * the row at all. setUp initialises the app before each test, and both waits poll because the
 * server requests are asynchronous.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The VIP hiding switch of the settings, offered to the extreme VIP only. */
@RunWith(RobolectricTestRunner.class)
public class SettingsVipHidingTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        AppSetup.init();
    }

    @Test
    public void theExtremeVipsHidingIsSavedOnTheServerAndShownAgain() {
        // The returned token is used to read this user's info straight from the server.
        final String token = UserScreens.signIn("svip@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.id_settings_vip_hide_layout).getVisibility());
        settings.findViewById(R.id.id_settings_vip_hide_layout).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click is saved asynchronously, so the server's user info is polled until
                // vip_hiding reads 1.
                return UserScreens.get("user/info/" + token).path("data").path("vip_hiding").asInt() == 1;
            }
        });

        // A new screen reads the setting back, and the checkbox is polled since that load is
        // asynchronous.
        final CheckBox box = (CheckBox) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.id_settings_vip_hide_checkbox);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box.isChecked();
            }
        });
    }

    @Test
    public void aNormalVipIsNotOfferedTheHiding() {
        UserScreens.signIn("tester@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // For this user the row is not shown at all.
        assertEquals(View.GONE, settings.findViewById(R.id.id_settings_vip_hide_layout).getVisibility());
    }
}
