/*
 * Starts the app from its launcher entry and checks where a cold start lands: the sign-in choice
 * screen when no one is logged in, and MainActivity when a login is stored. The second test logs
 * in first and then reinitialises CacheUtils, so the route is chosen from what was persisted and
 * not from in-memory state.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brirovio.android.beauty.TTShowApplication;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void loggedOutStartEndsAtTheSignInChoice() {
        // The checks below rely on the app's own Application class having been created, not a
        // default one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TTShowApplication);

        Activity screen = Screens.launch();

        assertEquals(EntryLoginActivity.class, screen.getClass());
        // The choice screen is recognised by one of its label texts.
        assertTrue(Screens.texts(screen).contains("随便看看"));
        // the main service ran its start: the mount list is loaded
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CacheUtils.getObjectCache().contains("MountMall");
            }
        });
    }

    @Test
    public void nextStartAfterALoginGoesStraightToTheMainScreen() {
        SetPasswordActivityTest.logIn("tester@example.com", "123456");
        // a new process reads the login back from the cache files
        CacheUtils.init();
        // Guards the premise: if the reload lost the login, the launch could not reach
        // MainActivity and the failure would point at the wrong step.
        assertTrue(LoginHelper.isLoggedIn());

        Activity screen = Screens.launch();

        assertEquals(MainActivity.class, screen.getClass());
    }
}
