/*
 * Drives the path from the main screen to a star's zone and on into her room. The account is
 * logged in by AppSetup and the main screen is started; clicking the star's name must start
 * StarZoneActivity. The zone is then started from that intent and its profile awaited. The follow
 * button is checked against the server's record, and the live button's intent is checked for the
 * room and star ids. tearDown clears the cached user after every test.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A star's zone as the plaza opens it for a star who is not live.
 */
@RunWith(RobolectricTestRunner.class)
public class StarZoneActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void tearDown() {
        // Runs after every test so that the user cached by AppSetup.logIn does not carry into the
        // next one.
        LoginHelper.clearUserCache();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anOfflineStarOpensHerZoneWhereTheUserFollowsAndEntersTheRoom() {
        Context context = RuntimeEnvironment.getApplication();
        AppSetup.logIn(context);
        final Activity main = Screens.start(new Intent(context, MainActivity.class));
        // waitShown returns the view showing that text once the plaza has loaded, and clicking it
        // records the next intent.
        Screens.click(Screens.waitShown(main.getWindow().getDecorView(), "甜甜"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StarZoneActivity.class.getName(), next.getComponent().getClassName());

        final Activity zone = Screens.start(next);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The zone loads asynchronously; the id label reading ID:2002 is the signal that
                // the profile answer has been applied, after which the name and place are read
                // directly.
                return "ID:2002".equals(text(zone, R.id.id_userinfo_userid));
            }
        });
        assertEquals("甜甜", text(zone, R.id.id_userinfo_nickname));
        assertEquals("成都", text(zone, R.id.id_location_textview));

        zone.findViewById(R.id.id_userinfo_fav_star).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks the raw following field of the server's first user as text, so it passes
                // as soon as the star's id appears anywhere in it.
                return server.server().snapshot("users").get(0).path("following").toString().contains("2002");
            }
        });
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button's label switches to the remove-follow text only after the follow, so
                // it is awaited separately from the server.
                return zone.getString(R.string.remove_fav).equals(text(zone, R.id.id_userinfo_fav_star));
            }
        });

        zone.findViewById(R.id.id_user_info_goto_live_textview).performClick();
        Intent room = shadowOf(zone).getNextStartedActivity();
        assertNotNull(room);
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        // Both extras must be 2002, the id shown in the zone; getLongExtra's default of 0 makes a
        // missing extra fail.
        assertEquals(2002L, room.getLongExtra("room_id", 0));
        assertEquals(2002L, room.getLongExtra("star_id", 0));
    }
}
