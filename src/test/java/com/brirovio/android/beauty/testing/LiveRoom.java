/*
 * A JUnit rule plus static helpers for tests of the live room. before() takes a snapshot of the
 * listeners and clears the double-tap guard. enter starts LiveActivity as a room-list tap would
 * and blocks until the player's socket is connected and the star's info is loaded. after()
 * destroys that activity and clears the user, the SofaData and GiftList cache entries, and the
 * listeners added since before(). watch opens a second socket client that records what it hears,
 * and waitOpen waits for it; chatOf and waitForChat read the chat rows, and pickFromMenu opens the
 * room menu without a LiveActivity.
 */
package com.brirovio.android.beauty.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.activity.StarZoneActivity;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.socket.Packet;
import com.brirovio.android.beauty.lib.socket.SocketClient;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.widget.live.LiveMenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The live room as a signed-in user enters it from a room list, and what the room leaves in the
 * process-wide state afterwards (its EventCenter listeners, the user, the cached seats): as a rule
 * inside the ServerRule ({@code @Rule(order = 1)}), it takes these off after each test.
 */
public final class LiveRoom extends ExternalResource {

    /**
     * Taken in before(); after() removes every listener that is not in it.
     */
    private Set<DataListener> listenersBefore;
    /**
     * Set only by enter; controllers returned by the static start are the caller's to destroy.
     */
    private ActivityController<LiveActivity> controller;

    @Override
    protected void before() throws Throwable {
        listenersBefore = EventListeners.registered();
        // Without this, a room entry soon after an earlier test's entry counts as a double tap,
        // nothing is started, and start's assertNotNull fails.
        AppSetup.forgetLastClick();
    }

    public static void logIn(String userName) {
        // Logs in through GiftSender with the test accounts' shared password, then blocks until
        // LoginHelper reports a login.
        GiftSender.loginWithCredentials(userName, "123456");
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LoginHelper.isLoggedIn();
            }
        });
    }

    /** Starts the room as a tap on its row in a room list does. */
    public static ActivityController<LiveActivity> start(long roomId, String nickName) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // roomId fills both id positions, and only the nickname varies besides it; the other
        // fields are zeros and empty strings.
        AppHelper.enterRoom(list, new StarRoomInfo(true, roomId, roomId, "", "", nickName, 0, 0, "", 0, 0, 0),
                LiveActivity.class, StarZoneActivity.class);
        Intent started = shadowOf(list).getNextStartedActivity();
        // A null here means enterRoom started nothing.
        assertNotNull(started);
        return Robolectric.buildActivity(LiveActivity.class, started).setup();
    }

    /** Enters the room and waits until its socket is open and the star's info is loaded. */
    public LiveActivity enter(long roomId, String nickName) {
        controller = start(roomId, nickName);
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The player is checked for null before isConnected is called, and the star info
                // must be loaded too before the room counts as entered.
                return LiveRoomState.getPlayer() != null && LiveRoomState.getPlayer().isConnected()
                        && LiveRoomState.getStarInfo() != null;
            }
        });
        return controller.get();
    }

    @Override
    protected void after() {
        if (controller != null) {
            // The lifecycle ends first, then the cached user and the entries the room filled are
            // cleared, then the listeners its views left behind.
            controller.pause().stop().destroy();
        }
        LoginHelper.clearUserCache();
        CacheUtils.getObjectCache().remove("SofaData");
        CacheUtils.getObjectCache().remove("GiftList");
        EventListeners.unregisterAllBut(listenersBefore);
    }

    /** Runs the main looper, 100 ms a turn, until a row of the room's chat reads the text. */
    public static void waitForChat(final Activity room, final String text) {
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper by 100 ms so that chat arriving from the
                // socket can reach the adapter, which is read again on every turn.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return chatOf(room, R.id.integrated_channels_chat_window).contains(text);
            }
        });
    }

    /**
     * A user signed in (the test account) in room 2001 picks the entry from the room's menu;
     * returns the room, which started what the entry opens.
     */
    public static Activity pickFromMenu(String entry) {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        AppSetup.logIn(room);
        // LiveRoomState is filled from a hand-built intent for room and star 2001, so the menu
        // works without a LiveActivity.
        LiveRoomState.loadFromIntent(new Intent().putExtra("room_id", 2001L).putExtra("star_id", 2001L)
                .putExtra("star_nick_name", "小美").putExtra("is_live", true));
        LiveMenuDialog menu = new LiveMenuDialog(room);
        menu.showAtAnchor(room.getWindow().getDecorView());
        Menus.pick(menu, entry);
        return room;
    }

    /**
     * Another client of the room (with the user's token where one is given) that keeps what it
     * hears: "open", "close" or the frame's text. It is opened, not yet waited for.
     */
    public static SocketClient watch(long roomId, String token, final List<String> heard) {
        // A separate SocketClient, not the room's player; every callback appends to the caller's
        // list.
        SocketClient client = new SocketClient();
        client.setListener(new SocketClient.SocketListener() {
            @Override
            public void onText(String text) {
                heard.add(text);
            }

            @Override
            public void onMessage(Packet packet) {
                // Packets and raw text are both stored as text, so tests match frames only by
                // their text.
                heard.add(packet.getText());
            }

            @Override
            public void onOpen() {
                heard.add("open");
            }

            @Override
            public void onClose() {
                heard.add("close");
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("room_id", String.valueOf(roomId));
        // access_token is sent only when a token is given, so passing null opens the client
        // without one.
        if (token != null) {
            params.put("access_token", token);
        }
        client.open(ApiUrls.getWebSocketUrl(), params);
        return client;
    }

    /** The text of each row the room's chat window shows. */
    public static List<String> chatOf(Activity room, int windowId) {
        ListView list = (ListView) room.findViewById(windowId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter rather than read from the screen, so rows that
            // are not laid out still count.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.chat_text)).getText().toString());
        }
        return rows;
    }

    /** Runs the main looper until the client that keeps these frames is open. */
    public static void waitOpen(final List<String> heard) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.contains("open");
            }
        });
    }
}
