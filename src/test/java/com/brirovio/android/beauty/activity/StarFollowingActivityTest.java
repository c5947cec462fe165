/*
 * Tests the screen that lists suggested stars two check boxes to a row and follows the checked
 * ones with a single button. setUp signs an account in, builds the screen and waits for the first
 * row, whose two boxes the tests read or uncheck. following() reads that account's following list
 * straight from the server by token, to see what the click did.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Following the stars the follow mission suggests. */
@RunWith(RobolectricTestRunner.class)
public class StarFollowingActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Token returned by signIn, reused to query the server's following and mission lists for the
     * same account.
     */
    private String token;
    private StarFollowingActivity activity;
    private View firstRow;

    @Before
    public void setUp() {
        UserScreens.startApp();
        token = UserScreens.signIn("poor@example.com");
        activity = Robolectric.buildActivity(StarFollowingActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.id_listview);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is filled by an asynchronous request, so the first row is fetched only
                // once the adapter has at least one item.
                return list.getAdapter().getCount() > 0;
            }
        });
        firstRow = list.getAdapter().getView(0, null, list);
    }

    private JsonNode following() {
        // path() yields a missing node rather than null when data or users is absent, so size()
        // then reads 0.
        return UserScreens.get("user/following_list/" + token).path("data").path("users");
    }

    @Test
    public void theSuggestedStarsAreFollowed() {
        assertEquals("小美", ((CheckBox) firstRow.findViewById(R.id.id_star_name_left)).getText().toString());
        assertEquals("甜甜", ((CheckBox) firstRow.findViewById(R.id.id_star_name_right)).getText().toString());
        activity.findViewById(R.id.id_star_following).performClick();
        // The screen finishes as soon as the button is pressed, before the server has answered, so
        // the follows are then awaited on the server.
        assertTrue(activity.isFinishing());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two follows are expected because both boxes of the first row start checked.
                return following().size() == 2;
            }
        });
        // following is the "add_following" mission done: its award can be taken
        assertEquals(0, UserScreens.get("mission/list/" + token).path("data").path("complete_mission").path("add_following").asInt(-1));
    }

    @Test
    public void withNoStarChosenNoneIsFollowedAndTheScreenStays() {
        ((CheckBox) firstRow.findViewById(R.id.id_star_name_left)).setChecked(false);
        ((CheckBox) firstRow.findViewById(R.id.id_star_name_right)).setChecked(false);
        activity.findViewById(R.id.id_star_following).performClick();
        assertFalse(activity.isFinishing());
        // With nothing checked, the screen shows the hint toast and stays open, and the server's
        // following list stays empty.
        assertEquals(activity.getString(R.string.star_following_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, following().size());
    }
}
