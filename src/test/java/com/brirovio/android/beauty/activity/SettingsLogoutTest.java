/*
 * Checks that logging out from settings, once confirmed in the dialog, ends the login completely.
 * It logs in with the shared logIn helper, opens the settings screen, clicks the logout row and
 * confirms. It then checks four things: the screen finishes, LoginHelper no longer reports a
 * login, the stored encrypted token is gone from preferences, and a new app launch shows the entry
 * login screen.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsLogoutTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void logoutForgetsTheLoginSoTheNextStartAsksAgain() {
        SetPasswordActivityTest.logIn("tester@example.com", "123456");
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));

        settings.findViewById(R.id.id_settings_logout_layout).performClick();
        // The logout row asks first, and the primary button of the latest dialog confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_primary).performClick();

        assertTrue(settings.isFinishing());
        assertFalse(LoginHelper.isLoggedIn());
        assertFalse(PrefsHelper.getPreferences().contains("encrypted_access_token"));
        // Because no login is left, the next launch opens the login entry screen.
        assertEquals(EntryLoginActivity.class, Screens.launch().getClass());
    }
}
