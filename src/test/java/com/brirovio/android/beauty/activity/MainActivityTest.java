/*
 * Exercises MainActivity after a login: a tap on a plaza room must start LiveActivity for that
 * room, and the left menu must follow a sign-in and a logout done in the settings screen.
 * ServerRule keeps JUnit's default rule order, which is lower than the listeners rule's order of
 * 1, so the server rule wraps it: it is set up first and torn down last. One test logs in through
 * AppSetup before the screen starts; the other goes through the entry and login screens and keeps
 * the main screen's controller so it can pause and resume it around the settings screen.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Browsing live rooms from the main screen as the start reaches it after a login, and its left
 * menu following a sign-in and a logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Rule(order = 1)
    public TestRule listeners = EventListeners.rule();

    @Test
    public void thePlazaListsTheServersRoomsAndATapEntersTheRoom() {
        Context context = RuntimeEnvironment.getApplication();
        // Logged in before MainActivity starts, so the plaza loads its rooms for a signed-in user
        // straight away.
        AppSetup.logIn(context);
        final Activity main = Screens.start(new Intent(context, MainActivity.class));

        // the list loads 250 ms after the page is shown
        Screens.click(Screens.waitShown(main.getWindow().getDecorView(), "小美"));
        // The room tap must start LiveActivity carrying the room's id as the long extra "room_id";
        // 0 is only the default when the extra is missing.
        Intent room = shadowOf(main).getNextStartedActivity();
        assertNotNull(room);
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(2001L, room.getLongExtra("room_id", 0));
    }

    @Test
    public void theLeftMenuShowsTheUserOnceSignedInAndTheLoggedOutPageAfterALogout() {
        // Logs in through the same entry and login screens a user would, instead of AppSetup, so
        // the main screen starts from the login's own intent.
        Activity entry = Screens.start(new Intent(RuntimeEnvironment.getApplication(), EntryLoginActivity.class));
        entry.findViewById(R.id.id_entry_TTpod_login_layout).performClick();
        Activity login = Screens.start(shadowOf(entry).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.id_user_email)).setText("tester@example.com");
        ((EditText) login.findViewById(R.id.id_user_password)).setText("123456");
        login.findViewById(R.id.id_login_btn).performClick();

        // the main screen opens before the answer, logged out, its menu open under the first start's guide
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        // The main screen is built with buildActivity().setup() instead of Screens.start, keeping
        // the controller so pause and resume can be driven later; waitShown then polls until the
        // menu shows the user name that arrives with the login answer.
        View menu = main.get().findViewById(R.id.main_left_menu);
        Screens.waitShown(menu, "测试用户");

        // The main screen is paused before settings opens and resumed after the logout, as when a
        // user returns from settings; the menu is checked only after that resume.
        Screens.click(Screens.shown(menu, "设置"));
        main.pause();
        Activity settings = Screens.start(shadowOf(main.get()).getNextStartedActivity());
        settings.findViewById(R.id.id_settings_logout_layout).performClick();
        // The latest dialog is the logout confirmation; its primary button carries out the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_primary).performClick();
        main.resume();

        // shown gives null when no visible view in the menu has the text, so the logged-out page
        // must be visible and the user name gone.
        assertNotNull(Screens.shown(menu, "账号登录"));
        assertNull(Screens.shown(menu, "测试用户"));
    }
}
