/*
 * Tests GameCardPayActivity against the test server, reading its orders collection through
 * snapshots. setUp initialises the app and signs in before building the activity. Spinners are
 * driven by setSelection followed by a looper run, and enterCard fills a fixed card number and
 * password. waitForPolls blocks until the first order has been polled a given number of times,
 * advancing the main looper clock meanwhile so that delayed status checks can run. The tests cover
 * the amounts each card offers, the typed amount of the last card, and the end of polling once a
 * callback status is set.
 */
package com.brirovio.android.beauty.pay_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Game cards: the amounts each card offers, the free amount of the last card, the settled status. */
@RunWith(RobolectricTestRunner.class)
public class GameCardPayActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private GameCardPayActivity activity;

    @Before
    public void setUp() {
        Context context = AppSetup.init();
        AppSetup.logIn(context);
        activity = Robolectric.buildActivity(GameCardPayActivity.class).setup().get();
    }

    /**
     * Selection listeners are delivered through the main looper, so the looper is idled before the
     * amount list is checked.
     */
    private void selectCard(int position) {
        ((Spinner) activity.findViewById(R.id.spinner_card)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private void enterCard() {
        ((EditText) activity.findViewById(R.id.mCardNo)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.mCardPwd)).setText("1111");
    }

    /**
     * Until an order exists, path(0).path("polls") is a missing node that reads as 0, so the loop
     * also waits for the order itself. Each round advances looper time by 200 ms and sleeps 20 ms
     * of real time. The wait fails after 10 s of real time.
     */
    private void waitForPolls(int polls) {
        long end = System.currentTimeMillis() + 10000;
        while (server.server().snapshot("orders").path(0).path("polls").asInt() < polls) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void amountChoicesFollowTheCard() {
        Spinner money = (Spinner) activity.findViewById(R.id.spinner_money);
        // The card at position 0 offers 18 amounts.
        assertEquals(18, money.getAdapter().getCount());

        // Card 1 offers five amounts, starting at "10". The fifth amount is expected to show the
        // "可获得5000星币" text.
        selectCard(1);
        assertEquals(5, money.getAdapter().getCount());
        assertEquals("10", money.getAdapter().getItem(0));
        money.setSelection(4);
        ShadowLooper.idleMainLooper();
        assertEquals("可获得5000星币", ((TextView) activity.findViewById(R.id.id_money_to_coin)).getText().toString());

        // the last card takes a typed amount, and none typed places no order
        selectCard(3);
        // For card 3 the typed-amount field replaces the amount spinner.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_input_money).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_select_money).getVisibility());
        enterCard();
        activity.findViewById(R.id.recharge).performClick();
        // With no amount typed, the click stops at this toast, and the orders snapshot stays
        // empty.
        assertEquals("请输入金额！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.server().snapshot("orders").size());

        ((EditText) activity.findViewById(R.id.input_junwang_money)).setText("25");
        activity.findViewById(R.id.recharge).performClick();
        waitForPolls(1);
        // The typed 25 is sent as the order's amount, with card type JUNNET.
        assertEquals("JUNNET", server.server().snapshot("orders").get(0).path("card_type").asText());
        assertEquals(25.0, Double.parseDouble(server.server().snapshot("orders").get(0).path("amount").asText()), 0.001);
    }

    @Test
    public void pollingEndsWithTheCardsStatus() throws Exception {
        enterCard();
        activity.findViewById(R.id.recharge).performClick();
        waitForPolls(1);

        ObjectNode callback = new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode();
        // A callback with card_status "7" is stored on the order. The next poll is expected to
        // read it and toast "卡号卡密不正确！".
        callback.put("card_status", "7");
        server.server().set("orders", 0, "callback", callback);
        // The current count is read and one more poll is awaited, so at least one poll runs after
        // the callback was stored.
        int polls = server.server().snapshot("orders").get(0).path("polls").asInt();
        waitForPolls(polls + 1);
        ShadowLooper.idleMainLooper();
        assertEquals("卡号卡密不正确！", ShadowToast.getTextOfLatestToast());

        // a settled order is not asked about again
        polls = server.server().snapshot("orders").get(0).path("polls").asInt();
        // Sixty seconds of looper time plus a short real sleep would fire any further scheduled
        // poll, so an unchanged count shows that polling has stopped.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(polls, server.server().snapshot("orders").get(0).path("polls").asInt());
    }
}
