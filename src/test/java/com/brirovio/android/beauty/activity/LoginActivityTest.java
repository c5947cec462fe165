/*
 * Robolectric tests log in through LoginActivity, reached either from EntryLoginActivity or opened
 * on its own, against ServerRule's server. A successful login is checked in several ways: the
 * screen finishes, MainActivity is started only when the login came from the entry screen, the
 * login flag is set, the user info is cached, and the cached token matches the decrypted token in
 * preferences. The package-level helpers finishing and nextScreen are shared with
 * RegisterActivityTest. Failing cases check the toast text and that the screen stays open.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.lansabex.android.sdk.core.usersystem.AuthorizeActivity;
import com.lansabex.android.sdk.lib.util.EncryptUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Returned as a Callable so ServerRule.waitFor can poll the login flag.
     */
    static Callable<Boolean> loggedIn() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelper.isLoggedIn();
            }
        };
    }

    /**
     * Lets a test wait until a screen finishes, the sign that its request completed.
     */
    static Callable<Boolean> finishing(final Activity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    static String nextScreen() {
        // getNextStartedActivity removes the intent it returns from the application's queue, so
        // each start can be read only once; null means nothing more was started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Fills both fields before the click, since the button reads them when pressed.
     */
    private static void submit(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.id_user_email)).setText(name);
        ((EditText) login.findViewById(R.id.id_user_password)).setText(password);
        login.findViewById(R.id.id_login_btn).performClick();
    }

    @Test
    public void logsInFromTheEntryScreenAndKeepsTheLogin() {
        Activity entry = Screens.start(new Intent(RuntimeEnvironment.getApplication(), EntryLoginActivity.class));
        entry.findViewById(R.id.id_entry_TTpod_login_layout).performClick();
        // The entry screen's click only queued an intent; Screens.start launches it to get the
        // real login screen.
        Activity login = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        submit(login, "tester@example.com", "123456");

        ServerRule.waitFor(finishing(login));
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertTrue(LoginHelper.isLoggedIn());
        assertEquals("测试用户", UserInfoHelper.getUserInfo().getData().getNickName());
        // The token in the object cache must equal the decrypted preference value; if the
        // preference is missing, "" is decrypted instead and the assertion fails.
        String token = (String) CacheUtils.getObjectCache().get("AccessToken");
        assertEquals(token, EncryptUtils.cipher.decrypt(PrefsHelper.getPreferences().getString("encrypted_access_token", "")));
    }

    /** Taps the screen's Sina button and hands the authorize screen's result back to the screen. */
    static void signInWithSina(Activity screen, int buttonId) {
        // The button must start AuthorizeActivity for a result; the assertion checks the component
        // of the queued intent.
        screen.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AuthorizeActivity.class.getName(), request.intent.getComponent().getClassName());

        // The authorize screen is run for real; when it finishes, its result code and data are
        // handed to the caller as onActivityResult would receive them.
        Activity authorize = Screens.start(request.intent);
        ServerRule.waitFor(finishing(authorize));
        shadowOf(screen).receiveResult(request.intent, shadowOf(authorize).getResultCode(),
                shadowOf(authorize).getResultIntent());
    }

    @Test
    public void sinaSignInFromALoginOpenedElsewhereLogsInAndClosesOnly() {
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        signInWithSina(login, R.id.id_sina_login_button);

        // Opened directly rather than from the entry screen, so a login must close the screen
        // without starting MainActivity.
        ServerRule.waitFor(loggedIn());
        assertTrue(login.isFinishing());
        assertNotEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void shortPasswordIsRefusedBeforeAnyRequest() {
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));

        submit(login, "tester@example.com", "");
        // Idling the main looper lets the toast post, showing that the check fails before any
        // server request.
        ShadowLooper.idleMainLooper();

        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginHelper.isLoggedIn());
    }

    @Test
    public void wrongPasswordFromTheEntryScreenIsToldAndKeepsTheLoginScreen() {
        Activity entry = Screens.start(new Intent(RuntimeEnvironment.getApplication(), EntryLoginActivity.class));
        entry.findViewById(R.id.id_entry_TTpod_login_layout).performClick();
        Activity login = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        submit(login, "tester@example.com", "654321");

        // waitForToast is shared from SetPasswordActivityTest.
        SetPasswordActivityTest.waitForToast("用户名或密码错误");
        assertFalse(LoginHelper.isLoggedIn());
        // Advances two seconds of looper time so that any delayed close or start would have run
        // before the screen is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(login.isFinishing());
        assertNotEquals(MainActivity.class.getName(), nextScreen());
    }
}
