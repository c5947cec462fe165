/*
 * Tests MountMallActivity (buying) and MyMountActivity (riding and unriding an owned mount),
 * judging outcomes mostly from the server's JSON, fetched through UserScreens.get, rather than
 * from the screens. Each test signs in one user through UserScreens, which sets the token used in
 * every later query, and then builds the activities with Robolectric. List rows are built straight
 * from the adapter, and the server is polled with ServerRule.waitFor until a purchase or ride is
 * visible there.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The mount mall (buy) and my mounts (ride, unride, expiry). */
@RunWith(RobolectricTestRunner.class)
public class MountActivitiesTest {
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps the arithmetic in long.
     */
    private static final long DAY_MS = 24L * 3600 * 1000;

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by each test's signIn; user() and the car queries use it, so it must be set before they
     * run.
     */
    private String token;

    @Before
    public void setUp() {
        UserScreens.startApp();
    }

    /**
     * Jackson's path gives a missing node instead of null, so a chained asLong reads 0 when a
     * field is absent and the polls keep waiting rather than failing.
     */
    private JsonNode user() {
        return UserScreens.get("user/info/" + token).path("data");
    }

    /** The row the list's adapter builds for the mount at the position (after the header). */
    private static View row(final ListView list, final int position) {
        // Waits until the adapter holds more data rows than the position, not counting headers and
        // footers, then builds that row with no view to reuse. With one header, position 0 maps to
        // adapter index 1. The row is a fresh view from the adapter, not the one on screen.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount()
                        - list.getHeaderViewsCount() - list.getFooterViewsCount() > position;
            }
        });
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    private static ListView mallList(MountMallActivity mall) {
        return ((RefreshLoadLayout) mall.findViewById(R.id.refresh_load_layout)).getListView();
    }

    @Test
    public void buyingAMountPaysItsPriceForThirtyDays() {
        token = UserScreens.signIn("tester@example.com");
        MountMallActivity mall = Robolectric.buildActivity(MountMallActivity.class).setup().get();
        View bicycle = row(mallList(mall), 0);
        assertEquals("自行车", ((TextView) bicycle.findViewById(R.id.id_mount_name)).getText().toString());
        // The buy button opens a confirmation dialog; its sure button sends the purchase.
        bicycle.findViewById(R.id.id_button_buy).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.id_sure).performClick();

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the server's user record until the coin balance reads 9000 after the price
                // is paid.
                return user().path("finance").path("coin_count").asLong() == 9000;
            }
        });
        long expiry = UserScreens.get("user/car_info/" + token).path("data").path("cars").path("1").asLong();
        // Rounds the remaining time to whole days by adding half a day before dividing: an expiry
        // 30 days less 2 seconds ahead gives (30 days − 2000 + 43,200,000) / 86,400,000 = 30.
        long days = (expiry - System.currentTimeMillis() + DAY_MS / 2) / DAY_MS;
        assertEquals(30, days);
    }

    @Test
    public void tooFewCoinsOffersTheRechargeInsteadOfBuying() {
        token = UserScreens.signIn("poor@example.com");
        MountMallActivity mall = Robolectric.buildActivity(MountMallActivity.class).setup().get();
        // Dialogs shown during setup are forgotten, so the latest dialog is the one this tap
        // opened.
        ShadowDialog.reset();
        row(mallList(mall), 0).findViewById(R.id.id_button_buy).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(mall.getString(R.string.money_not_enough),
                ((TextView) prompt.findViewById(R.id.id_buying_prompt)).getText().toString());
        assertEquals(mall.getString(R.string.recharge_now),
                ((TextView) prompt.findViewById(R.id.id_sure_btn)).getText().toString());
        // The user's balance must still be 10 after the refusal, so nothing was charged.
        assertEquals(10, user().path("finance").path("coin_count").asLong());
    }

    @Test
    public void aVipMountIsRefusedWithoutVip() {
        token = UserScreens.signIn("poor@example.com");
        MountMallActivity mall = Robolectric.buildActivity(MountMallActivity.class).setup().get();
        ShadowDialog.reset();
        // Row 1 is the mall's VIP mount, which this user may not buy.
        row(mallList(mall), 1).findViewById(R.id.id_button_buy).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(mall.getString(R.string.only_vip_can_by_mount),
                ((TextView) prompt.findViewById(R.id.id_buying_prompt)).getText().toString());
    }

    @Test
    public void anOwnedMountIsRiddenAndUnriddenWhileItLasts() {
        token = UserScreens.signIn("tester@example.com");
        // Buys mount 1 directly on the server, which must answer with code 1, so the screen starts
        // with an owned mount.
        assertEquals(1, UserScreens.get("shop/buy_car/" + token + "/1").path("code").asInt());
        // My mounts shows the mounts the mall lists; the mall is loaded first, as the app does.
        Robolectric.buildActivity(MountMallActivity.class).setup().get();
        final MyMountActivity mine = Robolectric.buildActivity(MyMountActivity.class).setup().get();
        final ListView list = ((RefreshLoadLayout) mine.findViewById(R.id.refresh_load_layout)).getListView();
        // Row 0 is rebuilt on every poll until its ride button is visible, meaning the owned
        // mounts have loaded.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, 0).findViewById(R.id.id_set_default).getVisibility() == View.VISIBLE;
            }
        });
        View owned = row(list, 0);
        // The remaining time is formatted from the effective_time string with 30 days.
        assertEquals(mine.getString(R.string.effective_time, 30),
                ((TextView) owned.findViewById(R.id.id_effective_date)).getText().toString());
        assertEquals("骑乘", ((TextView) owned.findViewById(R.id.id_set_default)).getText().toString());

        // Riding goes through a confirmation dialog; the server's user record must then show mount
        // 1 as the current car.
        owned.findViewById(R.id.id_set_default).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_sure).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user().path("car").asLong() == 1;
            }
        });
        // The list must then refresh so the row shows the unride button and hides the ride button.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, 0).findViewById(R.id.id_unset_mount).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(row(list, 0).findViewById(R.id.id_set_default).getVisibility() == View.VISIBLE);
        assertEquals("取消骑乘", ((TextView) row(list, 0).findViewById(R.id.id_unset_mount)).getText().toString());

        // Unriding also goes through a confirmation dialog and must set the server's car back to
        // 0.
        row(list, 0).findViewById(R.id.id_unset_mount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_sure).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user().path("car").asLong() == 0;
            }
        });
    }
}
