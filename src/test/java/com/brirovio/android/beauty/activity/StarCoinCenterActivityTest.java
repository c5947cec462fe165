package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.LoadListView;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The coin centre: the balance, and the recharge, sent-gift and received-gift records it opens. */
@RunWith(RobolectricTestRunner.class)
public class StarCoinCenterActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        UserScreens.startApp();
    }

    private static StarCoinCenterActivity openCentre(final String balance) {
        final StarCoinCenterActivity center = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ("星币余额：" + balance).equals(((TextView) center.findViewById(R.id.id_coin_remaining_sum)).getText().toString());
            }
        });
        return center;
    }

    /** Opens the record screen the centre's item starts, and returns its first row once listed. */
    private static View firstRecord(StarCoinCenterActivity center, int item, Class<? extends Activity> screen) {
        center.findViewById(item).performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity records = Screens.start(next);
        final ListView list = ((RefreshLoadLayout) records.findViewById(R.id.lv_recharge_record)).getListView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0;
            }
        });
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBalanceAndListsTheServersRecords() {
        UserScreens.signIn("tester@example.com");
        final StarCoinCenterActivity center = openCentre("10000");
        // the recharge records that hide the offer come back apart from the balance
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return center.findViewById(R.id.id_award_double).getVisibility() == View.GONE;
            }
        });

        View recharge = firstRecord(center, R.id.id_recharge_record_item, RechargeListActivity.class);
        assertEquals("+10000星币", text(recharge, R.id.recharge_star_coin));
        assertEquals("alipay", text(recharge, R.id.recharge_type));

        View sent = firstRecord(center, R.id.id_cost_record_item, SendGiftRecordActivity.class);
        assertEquals("小美", text(sent, R.id.txt_cost_log_receiver_name));
        assertEquals("棒棒糖 x 2", text(sent, R.id.txt_cost_log_gift_info));
        assertEquals("-200星币", text(sent, R.id.txt_cost_log_coins));

        View received = firstRecord(center, R.id.id_receive_gift_record_item, ReceiveGiftRecordActivity.class);
        assertEquals("甜甜", text(received, R.id.txt_cost_log_receiver_name));
        assertEquals("玫瑰 x 3", text(received, R.id.txt_cost_log_gift_info));
        assertEquals("+30星币", text(received, R.id.txt_cost_log_coins));
    }

    @Test
    public void aUserWhoNeverRechargedIsOfferedTheDoubleAwardAndTheRecharge() {
        UserScreens.signIn("poor@example.com");
        final StarCoinCenterActivity center = openCentre("10");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return center.findViewById(R.id.id_award_double).getVisibility() == View.VISIBLE;
            }
        });
        center.findViewById(R.id.id_recharge_record_item).performClick();
        final Activity records = Screens.start(shadowOf(center).getNextStartedActivity());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.texts(records).contains(records.getString(R.string.recharge_record_empty));
            }
        });
        assertTrue(Screens.texts(records).contains(records.getString(R.string.go_recharge)));
    }

    @Test
    public void theSentGiftsLoadTheirNextPageAtTheEndOfTheList() {
        UserScreens.signIn("tester@example.com");
        ArrayNode log = new ObjectMapper().createArrayNode();
        for (int i = 0; i < 25; i++) {
            ObjectNode gift = log.addObject();
            gift.put("timestamp", 1700000000000L - i * 60000L);
            gift.putObject("session").putObject("data").put("count", 1).put("name", "礼物" + i)
                    .put("coin_price", 10).put("star_name", "小美");
        }
        server.server().set("users", 0, "cost_log", log);
        SendGiftRecordActivity records = Robolectric.buildActivity(SendGiftRecordActivity.class).setup().get();
        final LoadListView list = (LoadListView) ((RefreshLoadLayout) records.findViewById(R.id.lv_recharge_record)).getListView();
        waitForRows(list, 20);

        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(list, 25);
        assertEquals("礼物24 x 1", text(list.getAdapter().getView(list.getHeaderViewsCount() + 24, null, list),
                R.id.txt_cost_log_gift_info));
        assertTrue(records.isAllLoaded());
    }

    private static void waitForRows(final ListView list, final int rows) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
            }
        });
    }
}
