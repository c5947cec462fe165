/*
 * Tests HandsetCardPayActivity placing a phone-card order with the test server. After signing in,
 * the first test picks card 1 and amount 2, fills the card fields and clicks recharge. It then
 * waits for two status polls while advancing the main looper clock, because the polls are delayed.
 * It checks the stored order's channel, card type, amount, user and unpaid status, then destroys
 * the activity and shows that no further polls arrive. The second test shows that a card number of
 * only spaces is refused with a toast before any order exists.
 */
package com.brirovio.android.beauty.pay_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Recharge with a phone card: the card order goes to the stand-in server and stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class HandsetCardPayActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Context context;

    @Before
    public void setUp() {
        context = AppSetup.init();
        AppSetup.logIn(context);
    }

    @Test
    public void cardOrderIsPlacedAndLeftUnpaid() {
        // The controller is kept so the activity can later be taken through pause, stop and
        // destroy.
        ActivityController<HandsetCardPayActivity> controller = Robolectric.buildActivity(HandsetCardPayActivity.class).setup();
        HandsetCardPayActivity activity = controller.get();
        ((Spinner) activity.findViewById(R.id.spinner_card)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((Spinner) activity.findViewById(R.id.spinner_money)).setSelection(2);
        ShadowLooper.idleMainLooper();
        // The same selection appears in the order below as card type UNICOM and amount 50.
        assertEquals("可获得5000星币", ((TextView) activity.findViewById(R.id.id_money_to_coin)).getText().toString());
        ((EditText) activity.findViewById(R.id.mCardNo)).setText("1234567890123456");
        ((EditText) activity.findViewById(R.id.mCardPwd)).setText("0123456789");

        activity.findViewById(R.id.recharge).performClick();

        // the status polls wait 1 s, then 2 s: the main looper's clock is run on while waiting
        long end = System.currentTimeMillis() + 10000;
        // Waiting 1 s and then 2 s of looper time takes at least 15 rounds of 200 ms before the
        // second poll. The real sleeps give the server thread time to record each poll.
        while (server.server().snapshot("orders").path(0).path("polls").asInt() < 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            sleep(20);
        }
        JsonNode order = server.server().snapshot("orders").get(0);
        assertEquals("yeepay", order.path("channel").asText());
        assertEquals("UNICOM", order.path("card_type").asText());
        assertEquals(50.0, Double.parseDouble(order.path("amount").asText()), 0.001);
        // 1001 is expected to be the user signed in by AppSetup.logIn.
        assertEquals(1001, order.path("user_id").asLong());
        assertEquals("unpaid", order.path("status").asText());
        // No callback has been stored, so the order is expected to remain unpaid however often it
        // is polled.
        assertTrue(order.path("callback").isNull());

        // leaving the screen ends the polling
        controller.pause().stop().destroy();
        // The count is read after destroy. Sixty seconds of looper time would fire any remaining
        // poll, so an unchanged count means destroying the activity stopped it.
        int polls = server.server().snapshot("orders").get(0).path("polls").asInt();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        sleep(300);
        assertEquals(polls, server.server().snapshot("orders").get(0).path("polls").asInt());
    }

    /**
     * Turns an interrupt into a test failure instead of letting a wait end early.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void blankCardNumberPlacesNoOrder() {
        HandsetCardPayActivity activity = Robolectric.buildActivity(HandsetCardPayActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mCardNo)).setText("   ");
        ((EditText) activity.findViewById(R.id.mCardPwd)).setText("0123456789");

        // A card number of only spaces counts as blank, so the click ends at the toast and no
        // order reaches the server.
        activity.findViewById(R.id.recharge).performClick();

        assertEquals("卡号或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.server().snapshot("orders").size());
    }
}
