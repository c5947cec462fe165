package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.lansabex.android.sdk.core.usersystem.AuthorizeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EntryLoginActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static Activity entry() {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), EntryLoginActivity.class));
    }

    @Test
    public void qqSignInLogsInTheAccountOfTheOpenId() {
        Activity entry = entry();

        entry.findViewById(R.id.id_entry_qq_layout).performClick();

        ServerRule.waitFor(LoginActivityTest.loggedIn());
        assertEquals("用户test-openid", UserInfoHelper.getUserInfo().getData().getNickName());
        assertEquals(MainActivity.class.getName(), LoginActivityTest.nextScreen());
    }

    @Test
    public void sinaSignInGoesThroughTheAuthorizeScreen() {
        Activity entry = entry();
        entry.findViewById(R.id.id_entry_sina_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(AuthorizeActivity.class.getName(), request.intent.getComponent().getClassName());

        final Activity authorize = Screens.start(request.intent);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return authorize.isFinishing();
            }
        });
        shadowOf(entry).receiveResult(request.intent, shadowOf(authorize).getResultCode(),
                shadowOf(authorize).getResultIntent());

        ServerRule.waitFor(LoginActivityTest.loggedIn());
        assertEquals("用户1000001", UserInfoHelper.getUserInfo().getData().getNickName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void guestEntersWithoutAnAccount() {
        Activity entry = entry();

        entry.findViewById(R.id.id_entry_guest_layout).performClick();

        assertEquals(MainActivity.class.getName(), LoginActivityTest.nextScreen());
        assertTrue(entry.isFinishing());
        assertFalse(LoginHelper.isLoggedIn());
    }
}
