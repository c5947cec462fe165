/*
 * Tests the forgotten-password screen reached from the login screen's forget link. The name typed
 * on the login screen must travel in the intent into the new screen's email field. Confirming
 * sends a request whose asynchronous answer either swaps the form for the "mail sent" layout or
 * shows a failure toast and keeps the form.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LookForPasswordActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The name is typed before the tap, so the intent the forget link starts carries it; that
     * intent is taken from the application's queue and started by hand.
     */
    private static Activity openFromLogin(String name) {
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.id_user_email)).setText(name);
        login.findViewById(R.id.id_forget_password).performClick();
        return Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sendsTheMailForTheNameFromTheLoginScreen() {
        final Activity screen = openFromLogin("tester@example.com");
        assertEquals("tester@example.com", ((EditText) screen.findViewById(R.id.id_user_email)).getText().toString());

        screen.findViewById(R.id.id_sure).performClick();

        // Polled, since the layouts swap only when the server's answer arrives; afterwards the
        // form must be gone, not merely hidden behind the other layout.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.id_send_email_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, screen.findViewById(R.id.id_look_for_password_layout).getVisibility());
    }

    @Test
    public void unknownNameIsTold() {
        Activity screen = openFromLogin("nobody@example.com");

        screen.findViewById(R.id.id_sure).performClick();

        // On a failed lookup the form must stay visible, so the user can correct the name.
        SetPasswordActivityTest.waitForToast("找回密码失败，请确认用户名是否正确");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_look_for_password_layout).getVisibility());
    }
}
