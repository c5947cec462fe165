/*
 * Drives the live room's sofa seats against the test server. Each test logs a user in, enters room
 * 2001 through the LiveRoom rule, and waits until the room's seat data is in the object cache. It
 * then grabs a seat, or lets another user grab one over HTTP. Each test checks what the seat
 * labels, balance, toast or started activity show, and what the server's stored users and rooms
 * hold afterwards. Users start with 10000 coins (tester, id 1001) or 10 coins (poor, id 1002).
 */
package com.brirovio.android.beauty.widget.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.pay_platform.PayActivity;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sofa seats under the live room's title: a seat is grabbed for coins and then shows its
 * new holder.
 */
@RunWith(RobolectricTestRunner.class)
public class SofaViewTest {

    /**
     * Has JUnit's default rule order, which is lower than LiveRoom's, so this rule wraps the room
     * rule: the server is up before the room is set up and is still up while the room is torn
     * down.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Order 1 puts this rule inside ServerRule, so entering a room always has a running server
     * behind it.
     */
    @Rule(order = 1)
    public LiveRoom room = new LiveRoom();

    /**
     * Looks up one stored record by scanning the server's snapshot of the named collection and
     * comparing each item's "_id" as a long. An item with no "_id" reads as 0, so it matches no
     * real id. A missing record fails the test with the collection and id in the message, instead
     * of returning null.
     */
    private JsonNode onServer(String key, long id) {
        for (JsonNode item : server.server().snapshot(key)) {
            if (item.path("_id").asLong() == id) {
                return item;
            }
        }
        throw new AssertionError("no " + key + " " + id);
    }

    /** The room loads its seats once its stream is known. */
    private static void waitForSeats() {
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The cache value is read as an untyped map keyed by room. The lookup uses the
                // Long 2001L, because an int literal would box to Integer and never equal a Long
                // key.
                Map<?, ?> seats = (Map<?, ?>) CacheUtils.getObjectCache().get("SofaData");
                return seats != null && seats.get(2001L) != null;
            }
        });
    }

    @Test
    public void aSeatGrabbedForItsPriceShowsTheNewHolder() throws Exception {
        LiveRoom.logIn("tester@example.com");
        LiveActivity activity = room.enter(2001, "小美");
        ViewGroup seats = (ViewGroup) activity.findViewById(R.id.id_sofa_seats_layout);
        final TextView firstSeat = (TextView) seats.getChildAt(0).findViewById(R.id.id_sofa_status_text);
        waitForSeats();
        // Before any grab the first seat shows the empty text, so the later change to the holder's
        // name can only come from this grab.
        assertEquals(activity.getString(R.string.sofa_empty), firstSeat.getText().toString());

        // an empty seat costs the room's base price, 100 coins
        seats.getChildAt(0).findViewById(R.id.id_item_user).performClick();
        // The click opens the grab dialog, so the latest dialog is that one and not one left from
        // setup.
        Dialog grab = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sofa_base_price, 100L),
                ((TextView) grab.findViewById(R.id.id_grab_sofa_coin_count)).getText().toString());
        grab.findViewById(R.id.id_grab_confirm_btn).performClick();

        // Waits for both the label and the cached balance, 10000 minus the 100-coin base price =
        // 9900. The label alone could change before the user info is refreshed.
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "测试用户".equals(firstSeat.getText().toString())
                        && UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount() == 9900;
            }
        });
        // Checked only after the UI wait, so the server has already stored the deduction.
        assertEquals(9900, onServer("users", 1001).path("finance").path("coin_count").asLong());
        // Index 0 of the stored sofa array is the first seat on screen.
        JsonNode seat = onServer("rooms", 2001).path("sofa").get(0);
        assertEquals(1001, seat.path("user_id").asLong());
        // the next one to take the seat must offer more
        assertEquals(200, seat.path("base_coin_spend").asLong());
    }

    @Test
    public void aSeatTheServerRefusesGivesTheCoinsBack() throws Exception {
        LiveRoom.logIn("tester@example.com");
        final LiveActivity activity = room.enter(2001, "小美");
        ViewGroup seats = (ViewGroup) activity.findViewById(R.id.id_sofa_seats_layout);
        waitForSeats();
        // the star ends the show before the grab reaches the server
        server.server().set("rooms", 0, "live", BooleanNode.FALSE);

        seats.getChildAt(0).findViewById(R.id.id_item_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_grab_confirm_btn).performClick();

        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.live_closed_grab_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The full starting balance of 10000 means any coins taken for the grab were given back
        // after the refusal.
        assertEquals(10000, UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount());
    }

    @Test
    public void tooFewCoinsForTheSeatOpensTheRechargeScreenAndSendsNothing() throws Exception {
        // data.json's poor user holds 10 coins
        LiveRoom.logIn("poor@example.com");
        LiveActivity activity = room.enter(2001, "小美");
        ViewGroup seats = (ViewGroup) activity.findViewById(R.id.id_sofa_seats_layout);
        waitForSeats();
        // Clears activities started during entry, so the next started activity read below can only
        // be one started by the grab.
        shadowOf(activity).clearNextStartedActivities();

        seats.getChildAt(0).findViewById(R.id.id_item_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_grab_confirm_btn).performClick();

        // No wait is used here: the toast and the recharge screen follow directly from the click,
        // because the 10-coin balance is below the 100-coin price.
        assertEquals(activity.getString(R.string.money_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The poor user's 10 coins and a seat user_id of 0 on the server show that no grab request
        // changed anything.
        assertEquals(10, onServer("users", 1002).path("finance").path("coin_count").asLong());
        assertEquals(0, onServer("rooms", 2001).path("sofa").get(0).path("user_id").asLong());
    }

    @Test
    public void aSeatTakenByAnotherViewerShowsWithoutAsking() throws Exception {
        LiveRoom.logIn("poor@example.com");
        LiveActivity activity = room.enter(2001, "小美");
        ViewGroup seats = (ViewGroup) activity.findViewById(R.id.id_sofa_seats_layout);
        final TextView secondSeat = (TextView) seats.getChildAt(1).findViewById(R.id.id_sofa_status_text);
        waitForSeats();

        // the tester, in the same room on another phone, takes the second seat for 100 coins
        String token = AppSetup.token("tester@example.com");
        // Grabs room 2001's seat 1 with the tester's token, the zero-based index of the second
        // seat, as getChildAt(1) above. The response body is discarded; only the server-side
        // effect counts.
        new URL(ApiUrls.getBaseUrl() + "/live/grab_sofa2/" + token + "/2001/1").openStream().close();

        // Nothing on this device is touched, so the second seat's label can only change through
        // what the room receives about the other user's grab.
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "测试用户".equals(secondSeat.getText().toString());
            }
        });
    }
}
