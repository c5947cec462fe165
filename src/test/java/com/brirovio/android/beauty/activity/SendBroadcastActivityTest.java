/*
 * Sends room broadcasts from SendBroadcastActivity, opened through the live room's menu, while a
 * second client in room 2001 records every frame it gets. The tests check the local and server
 * coin balance after a coin broadcast. They check that a horn is spent before coins and that a
 * balance equal to the cost is refused. They also check that a send the server rejects reloads the
 * balance. The broadcast is read at index 1 of heard, after a wait for more than one entry.
 * tearDown drains the main looper, closes the watcher and resets login and room state between
 * tests.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.socket.SocketClient;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.pay_platform.PayActivity;
import com.brirovio.android.beauty.widget.live.top.LiveBroadcastView2;
import com.lansabex.android.sdk.lib.util.JsonUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.IntNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A room broadcast, written from the live room's menu: it costs a horn while the user has one,
 * else 500 coins, and every client of the room gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendBroadcastActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Frames the watcher received, in arrival order; the socket fills it and the test reads it.
     */
    private final List<String> heard = new ArrayList<String>();
    private SocketClient watcher;

    @After
    public void tearDown() {
        // Twenty idle passes let pending main-looper work run before the watcher and state are
        // torn down.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
        }
        if (watcher != null) {
            // The listener is cleared before close, so closing does not deliver into the list.
            watcher.setListener(null);
            watcher.close();
        }
        LoginHelper.clearUserCache();
        // Room state is reset here so no room carries over into the next test.
        LiveRoomState.resetState();
    }

    /** Another client in room 2001 that keeps every frame it is sent. */
    private void watchRoom() {
        // Joins room 2001 with a null second argument, writing frames into heard; waitOpen returns
        // once the connection is open.
        watcher = LiveRoom.watch(2001, null, heard);
        LiveRoom.waitOpen(heard);
    }

    /** Signs the user in, enters room 2001 and picks 广播 from the room's menu. */
    private SendBroadcastActivity openFromMenu() {
        Activity room = LiveRoom.pickFromMenu("广播");
        Intent next = shadowOf(room).getNextStartedActivity();
        // The menu item must queue SendBroadcastActivity; setup then runs create through resume
        // with that intent.
        assertEquals(SendBroadcastActivity.class.getName(), next.getComponent().getClassName());
        final SendBroadcastActivity activity = Robolectric.buildActivity(SendBroadcastActivity.class, next).setup().get();
        return activity;
    }

    @Test
    public void aBroadcastWithoutHornsCostsFiveHundredCoinsAndTheRoomGetsIt() throws Exception {
        watchRoom();
        SendBroadcastActivity activity = openFromMenu();
        ((EditText) activity.findViewById(R.id.input_box)).setText("大家晚上好");
        activity.findViewById(R.id.id_send_btn).performClick();

        // The screen finishes and the local balance already shows 9500 right after the click,
        // before any frame is awaited.
        assertTrue(activity.isFinishing());
        assertEquals(9500, UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.size() > 1;
            }
        });
        // Parsed with org.json; action, data.message and data.from.nick_name must match the sender
        // and the text typed.
        JSONObject frame = new JSONObject(heard.get(1));
        assertEquals("message.broadcast", frame.getString("action"));
        assertEquals("大家晚上好", frame.getJSONObject("data").getString("message"));
        assertEquals("测试用户", frame.getJSONObject("data").getJSONObject("from").getString("nick_name"));
        // the room's broadcast strip names the sender and the star whose room it came from
        Message.BroadCastModel broadcast = JsonUtils.fromJson(heard.get(1), Message.BroadCastModel.class);
        // The same frame is parsed into BroadCastModel and rendered by LiveBroadcastView2 with a
        // null second argument; its text must name both sender and star.
        View row = new LiveBroadcastView2(activity, null).createView(broadcast, null);
        String shown = ((TextView) row.findViewById(R.id.broadcast)).getText().toString();
        assertTrue(shown, shown.contains("测试用户") && shown.contains("小美"));
        assertEquals(2001, broadcast.getData().getRoomId());
        // The server's users[0] balance must also be 9500, so client and server agree.
        assertEquals(9500, server.server().snapshot("users").get(0).path("finance").path("coin_count").asLong());
    }

    @Test
    public void aHornIsUsedFirstAndCoinsMustExceedTheCost() throws Exception {
        // one horn and exactly the cost of a broadcast in coins
        server.server().set("users", 0, "horn", IntNode.valueOf(1));
        // Replaces the whole finance node with one that holds only coin_count, so no other finance
        // field survives on the server.
        server.server().set("users", 0, "finance", new ObjectMapper().readTree("{\"coin_count\":500}"));
        watchRoom();
        final SendBroadcastActivity activity = openFromMenu();
        // With the input still empty, the click only shows the please-input toast and sends
        // nothing.
        activity.findViewById(R.id.id_send_btn).performClick();
        assertEquals(activity.getString(R.string.pls_input_broadcast_content), ShadowToast.getTextOfLatestToast());
        // The hint is formatted with the horn count 1; the wait holds until the screen has loaded
        // it.
        final String oneHorn = activity.getString(R.string.broadcast_hint, 1);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return oneHorn.equals(((TextView) activity.findViewById(R.id.id_broadcast_num)).getText().toString());
            }
        });
        ((EditText) activity.findViewById(R.id.input_box)).setText("喇叭广播");
        activity.findViewById(R.id.id_send_btn).performClick();
        assertTrue(activity.isFinishing());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.size() > 1;
            }
        });
        // The horn goes from 1 to 0 while coins stay at 500, both on the server and locally.
        assertEquals(0, server.server().snapshot("users").get(0).path("horn").asInt());
        assertEquals(500, server.server().snapshot("users").get(0).path("finance").path("coin_count").asLong());
        assertEquals(500, UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount());

        // no horn left: 500 coins do not pay for another
        SendBroadcastActivity again = openFromMenu();
        ((EditText) again.findViewById(R.id.input_box)).setText("再来一条");
        again.findViewById(R.id.id_send_btn).performClick();
        // Besides the toast, the refused send starts PayActivity.
        assertEquals(again.getString(R.string.money_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals(PayActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Twenty idle passes 10 ms apart give any send a chance to reach the watcher; heard must
        // still hold exactly 2 frames and the server 500 coins.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(2, heard.size());
        assertEquals(500, server.server().snapshot("users").get(0).path("finance").path("coin_count").asLong());
    }

    @Test
    public void aBroadcastTheServerRefusesReloadsTheBalance() throws Exception {
        // No watcher is opened here, because only the balance is checked.
        SendBroadcastActivity activity = openFromMenu();
        // the coins were spent from another phone after this one loaded them
        server.server().set("users", 0, "finance", new ObjectMapper().readTree("{\"coin_count\":300}"));
        ((EditText) activity.findViewById(R.id.input_box)).setText("大家晚上好");
        activity.findViewById(R.id.id_send_btn).performClick();

        // Right after the click the local balance shows the 500 taken from the balance loaded
        // earlier. The wait then passes only when it reads the server's 300, so the refused send
        // caused a reload.
        assertEquals(9500, UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount() == 300;
            }
        });
    }
}
