/*
 * Robolectric tests register through the register screen that EntryLoginActivity opens, against
 * ServerRule's server. A successful registration must finish the screen, start MainActivity and
 * cache the new nick name. The account must then accept the given password in a fresh login. A
 * name the server already holds must bring the taken-name toast, leave the user logged out and
 * keep the screen open.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The entry screen only queues the register intent; it is taken from the application's queue
     * and launched.
     */
    private static Activity openFromEntry() {
        Activity entry = Screens.start(new Intent(RuntimeEnvironment.getApplication(), EntryLoginActivity.class));
        entry.findViewById(R.id.id_entry_TTpod_register_layout).performClick();
        return Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Sets all three fields before the click, which reads them.
     */
    private static void submit(Activity register, String name, String nickName, String password) {
        ((EditText) register.findViewById(R.id.id_user_email)).setText(name);
        ((EditText) register.findViewById(R.id.id_nickName)).setText(nickName);
        ((EditText) register.findViewById(R.id.id_user_password)).setText(password);
        register.findViewById(R.id.id_register_btn).performClick();
    }

    @Test
    public void registersAndIsLoggedInUnderTheNewName() {
        Activity register = openFromEntry();

        // A new email that the server does not yet hold.
        submit(register, "newfan@example.com", "新粉丝", "abcdef");

        // Finishing the screen is the sign that the server answered.
        ServerRule.waitFor(LoginActivityTest.finishing(register));
        assertEquals(MainActivity.class.getName(), LoginActivityTest.nextScreen());
        assertEquals("新粉丝", UserInfoHelper.getUserInfo().getData().getNickName());
        // the password is the one given, not the nick name
        LoginHelper.clearUserCache();
        // The cache is cleared first, so this login depends on the server alone.
        SetPasswordActivityTest.logIn("newfan@example.com", "abcdef");
    }

    @Test
    public void takenNameIsTold() {
        Activity register = openFromEntry();

        submit(register, "tester@example.com", "另一个", "abcdef");

        SetPasswordActivityTest.waitForToast("用户名已存在");
        assertFalse(LoginHelper.isLoggedIn());
        assertFalse(register.isFinishing());
        assertNotEquals(MainActivity.class.getName(), LoginActivityTest.nextScreen());
    }
}
