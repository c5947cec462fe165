/*
 * Checks the password change screen against the rule's server: a successful change, the local
 * refusals of empty or mismatched fields, and the two failures the server reports. Each test first
 * logs in through logIn, which waits until the login request has completed. submit fills the three
 * fields on a fresh screen and clicks the button without waiting. Callers then either idle the
 * main looper for checks made on the device, or poll for the toast or the finishing screen when
 * the server's answer decides the outcome.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class SetPasswordActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Shared with SettingsLogoutTest: logs in with a name and password and returns only once
     * LoginHelper reports a login.
     */
    static void logIn(String name, String password) {
        GiftSender.loginWithCredentials(name, password);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelper.isLoggedIn();
            }
        });
    }

    /**
     * Polls the latest toast, for outcomes that depend on the server's reply.
     */
    static void waitForToast(final String text) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Each call builds a new screen, so fields from an earlier submit never carry over.
     */
    private static SetPasswordActivity submit(String oldPassword, String newPassword, String repeat) {
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.id_old_password)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.id_new_password)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.id_repeat_new_password)).setText(repeat);
        activity.findViewById(R.id.id_set_password_btn).performClick();
        return activity;
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginTakes() {
        logIn("tester@example.com", "123456");

        final SetPasswordActivity activity = submit("123456", "654321", "654321");
        // The change is asynchronous, so the test waits for the screen to finish before reading
        // the success toast.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Clears the cached user so the next logIn really logs in again, and it completes only if
        // the new password is accepted.
        LoginHelper.clearUserCache();
        logIn("tester@example.com", "654321");
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        logIn("tester@example.com", "123456");

        // Each case fails a different check, in order: empty old password, empty repeat, then a
        // repeat that differs from the new password.
        SetPasswordActivity activity = submit("", "654321", "654321");
        ShadowLooper.idleMainLooper();
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());

        submit("123456", "654321", "");
        ShadowLooper.idleMainLooper();
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());

        submit("123456", "654321", "654320");
        ShadowLooper.idleMainLooper();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        // Only the first screen is checked for finishing, since the refusal keeps it open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongOldPasswordIsToldApart() {
        logIn("tester@example.com", "123456");

        // The old password does not match the logged-in user's, and the server's answer gets its
        // own toast.
        SetPasswordActivity activity = submit("000000", "654321", "654321");
        waitForToast("原密码错误");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void expiredTokenFails() {
        logIn("tester@example.com", "123456");
        // Replacing the cached access token with one the server does not know makes the request
        // fail with the general failure toast.
        CacheUtils.getObjectCache().put("AccessToken", "expired-token");

        SetPasswordActivity activity = submit("123456", "654321", "654321");
        waitForToast("密码修改失败");
        assertFalse(activity.isFinishing());
    }
}
