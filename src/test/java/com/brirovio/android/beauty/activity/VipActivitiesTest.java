/*
 * Tests buying VIP through the upgrade page and the buy screen it opens, checking the outcome both
 * in the prompt dialog and in the account as the server reports it. setUp signs in the account
 * holding the extreme VIP. buyScreen clicks an upgrade button and starts the recorded intent.
 * ShadowDialog.reset before each buy click means the latest dialog afterwards is the one the
 * purchase produced. user() reads the account by the current token, so reassigning token switches
 * which account is checked.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.pay_platform.PayActivity;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Buying VIP from the VIP page: renewing for the months chosen, and the prompts instead of a purchase. */
@RunWith(RobolectricTestRunner.class)
public class VipActivitiesTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86400000.
     */
    private static final long DAY_MS = 24L * 3600 * 1000;
    /** Until when data.json's extreme VIP user holds the VIP. */
    private static final long SVIP_EXPIRES = 1893456000000L;

    @Rule
    public ServerRule server = new ServerRule();

    private String token;

    @Before
    public void setUp() {
        UserScreens.startApp();
        token = UserScreens.signIn("svip@example.com");
    }

    /**
     * Fetched fresh on every call, so each assertion sees the server's current coins and VIP
     * state.
     */
    private JsonNode user() {
        return UserScreens.get("user/info/" + token).path("data");
    }

    /** The buy screen the VIP page's upgrade button opens. */
    private static BuyVipActivity buyScreen(int upgradeButton) {
        UpgradeVipActivity upgrade = Robolectric.buildActivity(UpgradeVipActivity.class).setup().get();
        upgrade.findViewById(upgradeButton).performClick();
        // The intent is taken from the application's record of started activities rather than from
        // the upgrade screen's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (BuyVipActivity) Screens.start(next);
    }

    private static String prompt(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.id_buying_prompt)).getText().toString();
    }

    @Test
    public void renewingTheExtremeVipForThreeMonthsPaysTheirPrice() {
        final BuyVipActivity buy = buyScreen(R.id.id_upgrade_extreme_vip);
        // Item two offers 3 months for 288000 coins.
        assertEquals("3个月 288000星币", ((TextView) buy.findViewById(R.id.id_item_two_value)).getText().toString());
        buy.findViewById(R.id.id_item_two_view).performClick();
        // Clearing the dialogs here leaves only those the buy click raises.
        ShadowDialog.reset();
        buy.findViewById(R.id.id_buy_vip_btn).performClick();

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                // Dialogs without a prompt view are skipped, and the wait ends on the
                // renew-success text.
                return latest != null && latest.findViewById(R.id.id_buying_prompt) != null
                        && buy.getString(R.string.renew_vip_success).equals(prompt(latest));
            }
        });
        // 600000 coins held minus the 288000 price leaves 312000.
        assertEquals(600000 - 288000, user().path("finance").path("coin_count").asLong());
        // The renewal extends the existing expiry rather than the current time: SVIP_EXPIRES + 90
        // * 86400000, with vip staying at 2.
        assertEquals(SVIP_EXPIRES + 90 * DAY_MS, user().path("vip_expires").asLong());
        assertEquals(2, user().path("vip").asInt());
    }

    @Test
    public void twelveMonthsCostingMoreThanTheCoinsHeldOffersTheRecharge() {
        BuyVipActivity buy = buyScreen(R.id.id_upgrade_extreme_vip);
        // Item four, twelve months, costs more than the 600000 coins held, so the prompt is
        // asserted at once without waiting on the server.
        buy.findViewById(R.id.id_item_four_view).performClick();
        ShadowDialog.reset();
        buy.findViewById(R.id.id_buy_vip_btn).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(buy.getString(R.string.money_not_enough), prompt(dialog));
        // Confirming opens the pay screen, and no coins are taken.
        dialog.findViewById(R.id.id_sure_btn).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        assertEquals(600000, user().path("finance").path("coin_count").asLong());
    }

    @Test
    public void anExtremeVipIsNotSoldTheNormalVip() {
        BuyVipActivity buy = buyScreen(R.id.id_upgrade_normal_vip);
        ShadowDialog.reset();
        buy.findViewById(R.id.id_buy_vip_btn).performClick();

        // An extreme VIP asking for the normal VIP gets a refusal prompt, and the coins stay
        // untouched.
        assertEquals(buy.getString(R.string.already_extreme_vip), prompt(ShadowDialog.getLatestDialog()));
        assertEquals(600000, user().path("finance").path("coin_count").asLong());
    }

    @Test
    public void aNonVipBuysTheNormalVipOnlyFromLevelFour() {
        // 19999 coins spent is level 3: refused, nothing bought
        token = UserScreens.signIn("level3@example.com");
        // buyScreen builds a new upgrade page, which picks up the account signIn has just cached.
        BuyVipActivity buy = buyScreen(R.id.id_upgrade_normal_vip);
        ShadowDialog.reset();
        buy.findViewById(R.id.id_buy_vip_btn).performClick();
        assertEquals(buy.getString(R.string.level_not_enough_to_buy_normal_vip), prompt(ShadowDialog.getLatestDialog()));
        assertEquals(100000, user().path("finance").path("coin_count").asLong());
        assertEquals(0, user().path("vip").asInt());

        // 20000 spent is level 4: a month of the normal VIP at the server's price
        token = UserScreens.signIn("level4@example.com");
        final BuyVipActivity buyer = buyScreen(R.id.id_upgrade_normal_vip);
        buyer.findViewById(R.id.id_item_one_view).performClick();
        ShadowDialog.reset();
        // The clock reading before the click is the lower bound for the new expiry.
        long before = System.currentTimeMillis();
        buyer.findViewById(R.id.id_buy_vip_btn).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.findViewById(R.id.id_buying_prompt) != null
                        && buyer.getString(R.string.upgrade_vip_succeed_prompt).equals(prompt(latest));
            }
        });
        // data.json's vip_prices: a month of the normal VIP is 30000 coins
        assertEquals(100000 - 30000, user().path("finance").path("coin_count").asLong());
        assertEquals(1, user().path("vip").asInt());
        // For an account with no VIP the month counts from the purchase, so the expiry is at least
        // 30 days after the click.
        assertTrue(user().path("vip_expires").asLong() >= before + 30 * DAY_MS);
    }
}
