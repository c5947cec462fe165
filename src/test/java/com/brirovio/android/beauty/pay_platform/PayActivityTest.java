/*
 * Walks the Alipay recharge path from the channel menu to an unpaid order. setUp signs in and sets
 * AliPay's paid flag to false, so the payment step does not succeed. The test waits for the menu's
 * award text, follows the intent started by the Alipay entry into AlipayActivity, waits for that
 * activity's first-recharge award, then picks the fourth amount and recharges. Once the
 * cancellation toast appears, it checks the order the server stored and that the order info handed
 * to AliPay carries that order's id.
 */
package com.brirovio.android.beauty.pay_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Recharge: the channel menu, then an Alipay order placed with the stand-in and left unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        Context context = AppSetup.init();
        AppSetup.logIn(context);
        // Reset before every test because the flag is set on the AliPay class and would otherwise
        // carry over from an earlier run.
        AliPay.setPaid(false);
    }

    @Test
    public void alipayOrderIsPlacedAndLeftUnpaid() {
        final PayActivity menu = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The award text is polled for instead of asserted at once, because it becomes visible
        // only after the server replies.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.id_recharge_award).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("充值满100元送座驾", ((TextView) menu.findViewById(R.id.id_recharge_award)).getText().toString());

        menu.findViewById(R.id.pay_by_alipay).performClick();
        // Robolectric records the started intent without launching the activity, so the test
        // builds AlipayActivity from that intent itself, keeping its extras.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(AlipayActivity.class.getName(), next.getComponent().getClassName());

        final AlipayActivity pay = Robolectric.buildActivity(AlipayActivity.class, next).setup().get();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.findViewById(R.id.first_recharge_award).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("首次充值送VIP体验卡", ((TextView) pay.findViewById(R.id.first_recharge_award)).getText().toString());

        pay.findViewById(R.id.select_money4).performClick();
        // The fourth option is expected to show 5000 coins, and the order below stores "5000" as
        // its amount.
        assertEquals("可获得5000星币", ((TextView) pay.findViewById(R.id.recharge_star_coin)).getText().toString());
        pay.findViewById(R.id.recharge).performClick();

        // With paid set to false, the flow ends in the "用户中途取消" toast. The wait also gives the
        // order request time to reach the server.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "用户中途取消".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JsonNode order = server.server().snapshot("orders").get(0);
        assertEquals("alipay", order.path("channel").asText());
        assertEquals("5000", order.path("amount").asText());
        assertEquals(1001, order.path("user_id").asLong());
        assertEquals("unpaid", order.path("status").asText());
        // The order info passed to AliPay must contain the server's order id, which ties the
        // payment request to the stored order.
        assertTrue(AliPay.getLastOrderInfo().contains(order.path("order_id").asText()));
    }
}
