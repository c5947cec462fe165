/*
 * From MainActivity's top right button, opens the search screen and types into the
 * StyledSearchView in its options menu. It then reads the rows of the SearchResultView. A word of
 * one star's name must show only that star, the room id 2001 only the other, and clicking a result
 * starts LiveActivity with room_id 2001 as a long extra. tearDown clears the user cache, so the
 * login does not carry into other tests.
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

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.widget.StyledSearchView;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.search.SearchResultView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Searching rooms from the main screen's search button, by a word of the star's name and by the
 * room id, and entering a room found.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Rule(order = 1)
    public TestRule listeners = EventListeners.rule();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the clicks below start with no recorded last click.
        AppSetup.forgetLastClick();
    }

    @After
    public void tearDown() throws Exception {
        LoginHelper.clearUserCache();
    }

    @Test
    public void roomsAreFoundByNameAndByRoomIdAndAResultEntersTheRoom() {
        Context context = RuntimeEnvironment.getApplication();
        AppSetup.logIn(context);
        Activity main = Screens.start(new Intent(context, MainActivity.class));
        main.findViewById(R.id.id_top_right_btn).performClick();
        Activity search = Screens.start(shadowOf(main).getNextStartedActivity());
        View screen = search.getWindow().getDecorView();
        // The field is the action view of the menu's search item, so it can be reached only after
        // the activity has built its options menu.
        StyledSearchView field = (StyledSearchView) shadowOf(search).getOptionsMenu()
                .findItem(R.id.action_search).getActionView();
        SearchResultView results = Screens.find(screen, SearchResultView.class);

        // The query is set without submitting, so the results must update from the text alone.
        field.setQuery("甜", false);
        Screens.waitShown(results, "甜甜");
        // The expected row is waited for first, so the absence of the other row is checked against
        // loaded results.
        assertNull(Screens.shown(results, "小美"));

        field.setQuery("2001", false);
        View row = Screens.waitShown(results, "小美");
        assertNull(Screens.shown(results, "甜甜"));

        Screens.click(row);
        Intent room = shadowOf(search).getNextStartedActivity();
        assertNotNull(room);
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        // A default of 0 is returned when the extra is missing, so the asserted 2001 shows the
        // room id was passed as a long.
        assertEquals(2001L, room.getLongExtra("room_id", 0));
    }
}
