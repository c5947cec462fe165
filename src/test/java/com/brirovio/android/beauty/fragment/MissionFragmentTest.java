/*
 * Robolectric tests of the mission page of the coin missions screen, run against the ServerRule
 * server. Setup logs in, seeds the tester's mission flags on the server, opens the screen on the
 * mission page and starts a second pull to refresh. Tests find a mission row by its title and
 * button text, click the button, and check the server record or the activity that gets started.
 */
package com.brirovio.android.beauty.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.CoinMissionActivity;
import com.brirovio.android.beauty.activity.StarFollowingActivity;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The mission page of the coin missions: each mission's state, and taking a done mission's award. */
@RunWith(RobolectricTestRunner.class)
public class MissionFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    private ActivityController<CoinMissionActivity> controller;
    private CoinMissionActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The missions are set on user 0, which is the user AppSetup logs in here, so tester()
        // reads the same record.
        AppSetup.logIn(AppSetup.init());
        // The tester has changed the nick name (award not taken yet) and has taken the gift award.
        server.server().set("users", 0, "missions", new ObjectMapper().readTree("{\"edit_nick\":0,\"send_gift\":1}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoinMissionActivity.class)
                .putExtra(CoinMissionActivity.INTENT_PAGE_INDEX, CoinMissionActivity.PAGE_MISSION);
        // setup() runs the activity through create, start and resume, so the list exists before it
        // is looked up.
        controller = Robolectric.buildActivity(CoinMissionActivity.class, intent).setup();
        activity = controller.get();
        final RefreshLoadLayout refresh = (RefreshLoadLayout) activity.findViewById(R.id.id_mission_list);
        list = refresh.getListView();
        // The stand-in answers the first load before the page is on the window; the user pulls again.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second refresh must start only after the first one ends.
                return !refresh.isRefreshing();
            }
        });
        // Every row lookup later waits on the list that this refresh fills.
        refresh.startRefreshing();
    }

    @After
    public void tearDown() {
        // Runs the activity to destroy, so its views and pending work do not outlive the test.
        controller.pause().stop().destroy();
    }

    /**
     * Reads the server's current copy of the record, not the app's cache, so coin and mission
     * changes show once the request has reached the server.
     */
    private JsonNode tester() {
        return server.server().snapshot("users").get(0);
    }

    /** The row of the mission with this title, once the list shows it with the button text. */
    private View row(final String title, final int buttonText) {
        final View[] found = new View[1];
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the adapter positions between the header and footer views are missions.
                for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                    // A fresh view is built for each position. The returned row is detached from
                    // the list, but its button keeps the click listener the adapter set.
                    View row = list.getAdapter().getView(i, null, list);
                    // Both title and button text must match. The row counts as found only once the
                    // mission has reached the wanted state, so each call to row doubles as a wait
                    // for that state.
                    if (title.equals(((TextView) row.findViewById(R.id.id_task_name)).getText().toString())
                            && activity.getString(buttonText).equals(((TextView) row.findViewById(R.id.id_task_item_img)).getText().toString())) {
                        found[0] = row;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    @Test
    public void aDoneMissionsAwardIsTakenWithTheAuthCode() {
        // The button reads "available" because the nick mission is done and its award not yet
        // taken, as the server was seeded in setUp.
        row("设置昵称", R.string.available).findViewById(R.id.id_task_item_img).performClick();
        Screens.enterAuthCode();

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the server flag before reading the coin count. Once the flag turns to 1
                // the award has been stored on the server.
                return tester().path("missions").path("edit_nick").asInt() == 1;
            }
        });
        assertEquals(10100, tester().path("finance").path("coin_count").asLong());
        // The row is not used afterwards; the lookup itself waits until the button reads
        // "invalid", which shows the award was taken.
        row("设置昵称", R.string.invalid);
    }

    @Test
    public void eachMissionShowsItsStateAndAnUndoneOneOpensItsScreen() {
        // The gift mission was seeded as taken, so its button reads "invalid".
        row("送出一个礼物", R.string.invalid);
        row("首次充值", R.string.do_task);
        assertEquals(activity.getString(R.string.award_lots_of_coin2),
                ((TextView) row("首次充值", R.string.do_task).findViewById(R.id.id_coin_number)).getText().toString());
        assertEquals(activity.getString(R.string.award_lots_of_coin, 50L),
                ((TextView) row("关注一位主播", R.string.do_task).findViewById(R.id.id_coin_number)).getText().toString());

        // Clicking an undone mission's button starts that mission's screen rather than taking an
        // award.
        row("关注一位主播", R.string.do_task).findViewById(R.id.id_task_item_img).performClick();
        assertEquals(StarFollowingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
