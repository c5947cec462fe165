/*
 * Exercises ChatSender through real logins and a room socket. listenAs logs in a second user and
 * opens a raw socket to the room that collects its frames; then the test logs in the sender, and
 * enterRoom loads room state from an intent and connects WebSocketManager. canSendMessage depends
 * on the cached user, whose VIP level sets the length limit and the wait, and on LiveRoomState,
 * which is static. For that reason tearDown closes the extra sockets, disconnects, and resets room
 * state and the user cache. Order matters: the listener's token is read right after its own login,
 * before the sender's login replaces the cache.
 */
package com.brirovio.android.beauty.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.socket.SocketClient;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Chat from the room's input: what the send button passes to ChatSender, against the stand-in
 * server's chat socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class ChatSenderTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Sockets opened by listenAs, kept so that tearDown can close each one.
     */
    private final List<SocketClient> others = new ArrayList<SocketClient>();

    @After
    public void tearDown() {
        for (SocketClient client : others) {
            client.setListener(null);
            client.close();
        }
        WebSocketManager.disconnect();
        LiveRoomState.resetState();
        LoginHelper.clearUserCache();
    }

    private static void logIn(String name) {
        // Clearing first means isLoggedIn below turns true only once the new login has replaced
        // the old user.
        LoginHelper.clearUserCache();
        GiftSender.loginWithCredentials(name, "123456");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelper.isLoggedIn();
            }
        });
    }

    /** Enters the room as the logged-in user: room state from the intent, then the chat socket. */
    private void enterRoom(long roomId, final List<Object> heard) {
        Intent intent = new Intent();
        intent.putExtra("room_id", roomId);
        intent.putExtra("star_id", roomId);
        intent.putExtra("star_nick_name", "小美");
        LiveRoomState.resetState();
        // The room id doubles as the star id, and the star's nick name comes from the same intent.
        LiveRoomState.loadFromIntent(intent);
        WebSocketManager.connect(new WebSocketClient(context));
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveRoomState.getPlayer() != null && LiveRoomState.getPlayer().isConnected();
            }
        });
    }

    /** Another user's socket in the same room, by its raw frames. */
    private List<String> listenAs(String userName, long roomId) throws Exception {
        logIn(userName);
        List<String> frames = new ArrayList<String>();
        // The token is read from the cache straight after this user's login, because the next
        // logIn replaces it.
        others.add(LiveRoom.watch(roomId, (String) CacheUtils.getObjectCache().get("AccessToken"), frames));
        LiveRoom.waitOpen(frames);
        // The "open" entry marks the socket opening; removing it makes index 0 the first chat
        // frame.
        frames.remove("open");
        return frames;
    }

    private static void waitForFrames(final List<String> frames, final int count) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frames.size() >= count;
            }
        });
    }

    private static String repeat(int n) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < n; i++) {
            text.append('好');
        }
        return text.toString();
    }

    @Test
    public void aPublicMessageReachesTheOtherUserOfTheRoomWithSensitiveWordsMasked() throws Exception {
        List<String> frames = listenAs("poor@example.com", 2001);
        logIn("tester@example.com");
        enterRoom(2001, null);
        // Masking reads its word list from the object cache, so the test puts one there before
        // sending.
        CacheUtils.getObjectCache().put("sensitive_word", new String[]{"坏蛋", "笨"});
        // A null target makes the message public.
        LiveRoomState.setMessageTo(null);

        assertTrue(ChatSender.canSendMessage(context, "你是坏蛋吗笨坏蛋"));
        ChatSender.sendChatMessage(context, "你是坏蛋吗笨坏蛋");

        waitForFrames(frames, 1);
        JSONObject frame = new JSONObject(frames.get(0));
        assertEquals("测试用户", frame.getJSONObject("from").getString("nick_name"));
        // Each match becomes three asterisks whatever its length: 坏蛋 gives ***, and 笨 followed by
        // 坏蛋 gives ******.
        assertEquals("你是***吗******", frame.getString("content"));
    }

    @Test
    public void aPrivateMessageGoesToItsTargetAndShowsInTheSendersPrivateChat() throws Exception {
        List<String> frames = listenAs("poor@example.com", 2001);
        logIn("tester@example.com");
        final List<Object> mine = new ArrayList<Object>();
        // The listener is registered before entering the room, so the event raised on sending is
        // not missed.
        EventCenter.getInstance().register(EventType.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE, new DataListener() {
            @Override
            public void onDataChanged(EventType type, Object data) {
                mine.add(data);
            }
        });
        enterRoom(2001, null);
        Message.To to = new Message.To();
        to.setId(1002);
        to.setNickName("路人甲");
        LiveRoomState.setMessageTo(to);
        // Locking the room selects private chat here, which needs the target set just above.
        LiveRoomState.setRoomLocked(true);

        ChatSender.sendChatMessage(context, "悄悄话");

        waitForFrames(frames, 1);
        JSONObject frame = new JSONObject(frames.get(0));
        assertTrue(frame.getJSONObject("to").getBoolean("private"));
        assertEquals(1002, frame.getJSONObject("to").getLong("_id"));
        assertEquals("悄悄话", frame.getString("content"));
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine.size() == 1;
            }
        });
        Message.ReceiveModel own = (Message.ReceiveModel) mine.get(0);
        // The sender also receives its own private message as an event, with from set to the
        // logged-in user 1001, so it shows in the sender's private chat.
        assertEquals(1001, own.getFrom().getId());
        assertEquals("悄悄话", own.getContent());
    }

    @Test
    public void messageLengthIsLimitedByVipLevel() {
        logIn("poor@example.com");
        // The poor account may not send 11 characters; the test account may send 70 but not 71,
        // and that refusal's toast states the 70-character limit.
        assertFalse(ChatSender.canSendMessage(context, repeat(11)));

        logIn("tester@example.com");
        assertTrue(ChatSender.canSendMessage(context, repeat(70)));
        assertFalse(ChatSender.canSendMessage(context, repeat(71)));
        assertEquals("发言不能超过70个字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserBelowTheVipLevelWaitsBetweenMessagesAndAVipDoesNot() {
        logIn("tester@example.com");
        ChatSender.sendChatMessage(context, "第一句");
        // canSendMessage runs straight after sendChatMessage, so no time passes, and a refusal can
        // come only from the wait rule.
        assertTrue(ChatSender.canSendMessage(context, "第二句"));

        logIn("poor@example.com");
        ChatSender.sendChatMessage(context, "第一句");
        assertFalse(ChatSender.canSendMessage(context, "第二句"));
    }

    @Test
    public void aPrivateMessageNeedsATargetAndAMutedUserCannotChat() {
        logIn("tester@example.com");
        LiveRoomState.setRoomLocked(true);
        LiveRoomState.setMessageTo(null);
        // Private mode with no target is refused.
        assertFalse(ChatSender.canSendMessage(context, "你好"));

        LiveRoomState.setRoomLocked(false);
        // A paused room means the user is muted: canSendMessage refuses and toasts
        // chat_not_allowed.
        LiveRoomState.setRoomPaused(true);
        assertFalse(ChatSender.canSendMessage(context, "你好"));
        assertEquals(context.getString(com.brirovio.android.beauty.R.string.chat_not_allowed), ShadowToast.getTextOfLatestToast());
    }
}
