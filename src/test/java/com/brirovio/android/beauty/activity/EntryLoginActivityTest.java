/*
 * Tests the three ways out of EntryLoginActivity: QQ sign-in, Sina sign-in through its authorize
 * screen, and entering as a guest. Login success is awaited with LoginActivityTest's condition,
 * and the nickname read from UserInfoHelper shows which account the server returned. The guest
 * path follows the started activity into MainActivity and opens two plaza tabs that need a login
 * or a watch history.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.main.page.PlazaPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryLoginActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    // the main screen's lists stay registered with the process-wide EventCenter
    @Rule(order = 1)
    public TestRule listeners = EventListeners.rule();

    /**
     * Starts EntryLoginActivity directly, skipping the launcher route that EntryActivityTest
     * covers.
     */
    private static Activity entry() {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), EntryLoginActivity.class));
    }

    @Test
    public void qqSignInLogsInTheAccountOfTheOpenId() {
        Activity entry = entry();

        entry.findViewById(R.id.id_entry_qq_layout).performClick();

        ServerRule.waitFor(LoginActivityTest.loggedIn());
        // The QQ account's nickname is built from its open id, "test-openid" after the prefix.
        assertEquals("用户test-openid", UserInfoHelper.getUserInfo().getData().getNickName());
        assertEquals(MainActivity.class.getName(), LoginActivityTest.nextScreen());
    }

    @Test
    public void sinaSignInGoesThroughTheAuthorizeScreen() {
        Activity entry = entry();
        LoginActivityTest.signInWithSina(entry, R.id.id_entry_sina_layout);

        ServerRule.waitFor(LoginActivityTest.loggedIn());
        assertEquals("用户1000001", UserInfoHelper.getUserInfo().getData().getNickName());
        // The entry screen closes itself once the Sina login is done.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void guestEntersWithoutAnAccount() {
        Activity entry = entry();

        entry.findViewById(R.id.id_entry_guest_layout).performClick();

        // Takes the activity the guest click started from the entry screen and builds it.
        Activity main = Screens.follow(entry);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(entry.isFinishing());
        assertFalse(LoginHelper.isLoggedIn());

        // my stars and the recently watched end their loading on their empty hints
        View plaza = Screens.find(main.getWindow().getDecorView(), PlazaPage.class);
        // Tabs 3 and 4 of the plaza page are the ones whose empty hints are awaited below.
        Screens.openTab(plaza, 3);
        Screens.waitShown(plaza, main.getString(R.string.no_login_hint));
        Screens.openTab(plaza, 4);
        Screens.waitShown(plaza, main.getString(R.string.no_recently));
    }
}
