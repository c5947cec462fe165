/*
 * Drives the three recharge screens against the server ServerRule runs, checking the coin preview
 * each screen shows, the order the server records when recharge is tapped, and the prompt shown
 * when no amount is given. Each test first runs AppSetup.init and logs in. The UnionPay assistant
 * is set unpaid, so a bank-card order ends in the cancel dialog rather than in success.
 * waitForOrder is the shared wait: it blocks until the server holds exactly one order and returns
 * it.
 */
package com.brirovio.android.beauty.pay_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;
import com.unionpay.UPPayAssistEx;
import com.vsofo.vpaysmszf.d;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Amounts of the bank-card, SMS and Tenpay channels and the orders their SDK stand-ins leave unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeChannelsTest {

    /**
     * A field rule, so JUnit builds it anew for each test instance; every order and snapshot below
     * is read through it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        // init must come before logIn, which reads the user host that init sets up through
        // ApiUrls.
        Context context = AppSetup.init();
        AppSetup.logIn(context);
        // The flag is static and outlives a test, so it is reset before each one; with false, the
        // bank-card flow ends in the cancel message that the first test checks.
        UPPayAssistEx.setPaid(false);
        d.setPaid(false);
    }

    /**
     * Polls for exactly one recorded order, so each test may place only one: a second order would
     * keep the count from ever equalling one.
     */
    private JsonNode waitForOrder() {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.server().snapshot("orders").size() == 1;
            }
        });
        return server.server().snapshot("orders").get(0);
    }

    @Test
    public void typedBankCardAmountIsOrderedInCoins() {
        UPPayActivity pay = Robolectric.buildActivity(UPPayActivity.class).setup().get();
        ((EditText) pay.findViewById(R.id.input_money)).setText("12.5");
        // Typing 12.5 previews 1250 coins, a hundred per unit, and the order sent to the server
        // carries that 1250 rather than the typed 12.5.
        assertEquals("可获得1250星币", ((TextView) pay.findViewById(R.id.recharge_star_coin)).getText().toString());

        pay.findViewById(R.id.recharge).performClick();

        JsonNode order = waitForOrder();
        assertEquals("unionpay", order.path("channel").asText());
        assertEquals("1250", order.path("amount").asText());
        // The result dialog appears only after the payment call returns, so the test waits for it
        // before it compares the order id handed to UnionPay.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals(order.path("order_id").asText(), UPPayAssistEx.getLastOrderId());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户取消了支付", org.robolectric.Shadows.shadowOf(result).getMessage().toString());
    }

    @Test
    public void aBankCardAmountOfOnlyAPointAsksForAnAmount() {
        UPPayActivity pay = Robolectric.buildActivity(UPPayActivity.class).setup().get();
        ((EditText) pay.findViewById(R.id.input_money)).setText(".");

        pay.findViewById(R.id.recharge).performClick();

        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.server().snapshot("orders").size());
    }

    @Test
    public void smsAmountsAreTheFivePresets() {
        SmsPayActivity pay = Robolectric.buildActivity(SmsPayActivity.class).setup().get();
        TextView coins = (TextView) pay.findViewById(R.id.recharge_star_coin);
        // The default preset previews 250 coins and the 20 preset previews 1000, fifty coins per
        // unit; unlike the bank card, the SMS order records the preset amount of 20, not the
        // coins.
        assertEquals("可获得250星币", coins.getText().toString());
        pay.findViewById(R.id.select_money_20).performClick();
        assertEquals("可获得1000星币", coins.getText().toString());

        pay.findViewById(R.id.btn_recharge).performClick();

        JsonNode order = waitForOrder();
        assertEquals("sms", order.path("channel").asText());
        assertEquals("20", order.path("amount").asText());
        // The SMS flow ends in a cancel toast rather than a dialog, so the wait polls the latest
        // toast.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付已取消".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(d.getLastUrl().contains(order.path("order_id").asText()));
    }

    @Test
    public void tenpayNeedsAnAmount() {
        TenpayActivity pay = Robolectric.buildActivity(TenpayActivity.class).setup().get();
        // On open no amount is chosen, so an immediate tap must prompt for one and place no order.
        pay.findViewById(R.id.recharge).performClick();
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.server().snapshot("orders").size());
    }
}
