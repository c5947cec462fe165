/*
 * Launches the app under Robolectric and prints what it reaches instead of asserting anything. The
 * class name of the activity returned by Screens.launch is printed first, then each text from
 * Screens.texts on its own indented line. The test fails only if one of those calls throws.
 */
package com.brirovio.android.beauty;

import android.app.Activity;

import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the stand-in server, the Application from the manifest, the
 * launcher activity followed to the screen it reaches, and what that screen shows.
 * mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * As a JUnit rule, ServerRule wraps each test, so its setup is in place before launch runs and
     * its teardown follows.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void start() {
        Activity screen = Screens.launch();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Screens.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
