/*
 * Exercises RecorderButton's touch handling. One test opens a raw room socket as the poor user to
 * collect frames, then logs the tester in and connects WebSocketManager to room 2001. It presses
 * the button, holds it past the one-second minimum and releases it, then checks the first frame
 * heard. The other test cancels a press and checks that the recording overlay window is removed
 * and no toast appears. The login, room state and socket are static and outlive a test, so
 * tearDown resets all of them.
 */
package com.brirovio.android.beauty.widget.live.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.socket.SocketClient;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.WebSocketClient;
import com.brirovio.android.beauty.lib.util.WebSocketManager;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.ServerRule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A voice message from the room's hold-to-talk button reaches the other users of the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class RecorderButtonTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The listening socket opened by listenAs; tearDown closes it so it does not stay connected
     * into the next test.
     */
    private SocketClient other;

    @After
    public void tearDown() {
        if (other != null) {
            other.setListener(null);
            other.close();
        }
        // Disconnects the app's own room connection, opened in the first test through
        // WebSocketManager.connect.
        WebSocketManager.disconnect();
        LiveRoomState.resetState();
        LoginHelper.clearUserCache();
    }

    private static void logIn(String name) {
        // Clearing first makes isLoggedIn false until this login finishes, so the wait cannot pass
        // on a previous user's cached session.
        LoginHelper.clearUserCache();
        GiftSender.loginWithCredentials(name, "123456");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelper.isLoggedIn();
            }
        });
    }

    private List<String> listenAs(String userName, long roomId) {
        logIn(userName);
        List<String> frames = new ArrayList<String>();
        // The token is read from the cache right after this login, so the socket joins as this
        // user. The tester's later login replaces the cache but not the already-open socket.
        other = LiveRoom.watch(roomId, (String) CacheUtils.getObjectCache().get("AccessToken"), frames);
        LiveRoom.waitOpen(frames);
        // Drops the "open" marker, so frames.get(0) is the first real room message.
        frames.remove("open");
        return frames;
    }

    @Test
    public void holdingAndReleasingTheButtonSendsAVoiceMessageToTheRoom() throws Exception {
        final List<String> frames = listenAs("poor@example.com", 2001);
        // Makes the tester the app's signed-in user, whose nick the voice frame must carry.
        logIn("tester@example.com");
        Intent intent = new Intent();
        intent.putExtra("room_id", 2001L);
        intent.putExtra("star_id", 2001L);
        intent.putExtra("star_nick_name", "小美");
        LiveRoomState.loadFromIntent(intent);
        WebSocketManager.connect(new WebSocketClient(context));
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the room connection as well as the player object, because a frame sent
                // before connecting would never reach the listener.
                return LiveRoomState.getPlayer() != null && LiveRoomState.getPlayer().isConnected();
            }
        });

        RecorderButton button = new RecorderButton(context, null);
        long down = SystemClock.uptimeMillis();
        // Pressing down starts recording; the event time matches the real uptime the recorder
        // measures.
        button.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the recorder counts real time, and a clip under a second is not sent
        Thread.sleep(1200);
        // The up event is stamped 1200 ms after the down event, matching the real sleep above.
        button.onTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, 10, 10, 0));

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !frames.isEmpty();
            }
        });
        JSONObject frame = new JSONObject(frames.get(0));
        assertEquals("测试用户", frame.getJSONObject("from").getString("nick_name"));
        JSONObject voice = frame.getJSONObject("voice");
        // The url must point at the test server's voice path, showing that the clip was uploaded
        // there before it was announced.
        assertTrue(voice.getString("url").startsWith("http://127.0.0.1:8787/voice/"));
        // A 1200 ms hold must report a duration of at least 1000.
        assertTrue(voice.getInt("duration") >= 1000);
    }

    @Test
    public void aCancelledPressTakesTheOverlayAwayAndSendsNothing() {
        RecorderButton button = new RecorderButton(context, null);
        // The window manager's shadow records added views, which is how the overlay is counted.
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        long down = SystemClock.uptimeMillis();
        button.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Pressing down adds exactly one window, the recording overlay.
        assertEquals(1, windows.getViews().size());

        button.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_CANCEL, 10, 10, 0));

        // After the cancel, the label returns to its pressed-down prompt text.
        assertEquals(context.getString(R.string.recorder_pressed_down_say), button.getText().toString());
        assertTrue(windows.getViews().isEmpty());
        // A cancel is not reported as a too-short clip: no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
