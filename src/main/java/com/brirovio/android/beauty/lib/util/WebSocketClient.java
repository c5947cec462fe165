/*
 * Listens on the room's socket through SocketClient.SocketListener and turns frames into
 * EventCenter posts. Both text and packets go to parse, which reads the "action" and "data_d"
 * fields and dispatches on the action; an empty action goes to parseChatMessage. The closed flag
 * links close, onOpen and onClose. An unexpected close posts WEB_SOCKET_RECONNECT and reconnects
 * through WebSocketManager after three seconds, while close() cancels that and disconnects.
 * Moderation frames aimed at the logged-in user also change LiveRoomState.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.util.JsonUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.model.SlotWinResult;
import com.brirovio.android.beauty.lib.model.SofaListResult;
import com.brirovio.android.beauty.lib.socket.Packet;
import com.brirovio.android.beauty.lib.socket.SocketClient;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live room's socket listener: reads each frame of the room's chat socket by its action and
 * posts what it holds to the views as EventType.MESSAGE_PARSE_* (or a chat line) events. A frame
 * without an action is a chat message.
 */
public final class WebSocketClient implements SocketClient.SocketListener {
    /**
     * Delay in milliseconds before a reconnect after an unexpected close.
     */
    private static final long RECONNECT_DELAY = 3000L;

    private final Context context;
    /**
     * new Handler() binds to the looper of the thread that creates this object, so that thread
     * must have a looper; the reconnect runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set by close() and cleared by onOpen. onClose and the delayed reconnect both read it.
     */
    private boolean closed = false;

    public WebSocketClient(Context context) {
        this.context = context;
    }

    public void close() {
        // Set before disconnecting, so the onClose that follows does not schedule a reconnect.
        closed = true;
        // Drops a reconnect that is already waiting.
        handler.removeCallbacksAndMessages(null);
        WebSocketManager.disconnect();
    }

    @Override
    public void onText(String text) {
        parse(text);
    }

    @Override
    public void onMessage(Packet packet) {
        parse(packet.getText());
    }

    @Override
    public void onOpen() {
        // A newly opened connection clears the flag, so a later unexpected drop reconnects again.
        closed = false;
    }

    @Override
    public void onClose() {
        if (closed) {
            return;
        }
        // The event carries the reconnect message text as its data.
        EventCenter.getInstance().post(EventType.WEB_SOCKET_RECONNECT, context.getString(R.string.web_socket_reconnect));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is checked again when the delay ends, so a close() during the wait
                // stops the reconnect.
                if (!closed) {
                    // The old player is cleared before a new connection is made with this same
                    // listener.
                    LiveRoomState.setPlayer(null);
                    WebSocketManager.connect(WebSocketClient.this);
                }
            }
        }, RECONNECT_DELAY);
    }

    private static long selfId() {
        // Returns 0 when nobody is logged in, otherwise the id of the stored user.
        return LoginHelper.isLoggedIn() ? UserInfoHelper.getUserInfo().getData().getId() : 0L;
    }

    private static void post(EventType type, Object data) {
        EventCenter.getInstance().post(type, data);
    }

    public void parse(String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            // A frame that is not a JSON object is ignored.
            return;
        }
        // optString returns "" for a missing action, so such frames reach the chat branch at the
        // end. A non-empty action that matches no branch is dropped.
        String action = json.optString("action");
        // d is null when data_d is missing or is not an object, so the branches that need it check
        // for null first.
        JSONObject d = json.optJSONObject("data_d");
        if ("room.change".equals(action)) {
            // Most actions parse the whole frame text into a Message model; the ones that only
            // need data_d parse that object instead.
            post(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE, JsonUtils.fromJson(text, Message.EnterRoomModel.class));
        } else if ("room.live".equals(action)) {
            if (d != null) {
                // live true posts OPEN; false or missing posts CLOSE.
                post(d.optBoolean("live") ? EventType.MESSAGE_PARSE_OPEN_ROOM_LIVE : EventType.MESSAGE_PARSE_CLOSE_ROOM_LIVE, null);
            }
        } else if ("message.broadcast".equals(action)) {
            post(EventType.MESSAGE_PARSE_LIVE_BROADCAST_NOTIFY, JsonUtils.fromJson(text, Message.BroadCastModel.class));
        } else if ("sys.notice".equals(action)) {
            post(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE, JsonUtils.fromJson(text, Message.SystemNoticeModel.class));
        } else if ("gift.notify".equals(action)) {
            post(EventType.MESSAGE_PARSE_GIFT_NOTIFY, JsonUtils.fromJson(text, Message.SendGiftModel.class));
        } else if ("gift.marquee".equals(action)) {
            // the marquee carries the gift under data_d; the strip shows it as a sent gift
            if (d != null) {
                // Wraps data_d so it fits the shape of SendGiftModel, so data_d {"gift":1} is
                // parsed from {"data":{"gift":1}}.
                Message.SendGiftModel model = JsonUtils.fromJson("{\"data\":" + d.toString() + "}", Message.SendGiftModel.class);
                post(EventType.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
            }
        } else if ("treasure.marquee".equals(action)) {
            post(EventType.MESSAGE_PARSE_MARQUEE_NOTIFY, JsonUtils.fromJson(text, Message.TreasureMarqueeModel.class));
        } else if ("treasure.notice".equals(action)) {
            post(EventType.MESSAGE_PARSE_MARQUEE_NOTIFY, JsonUtils.fromJson(text, Message.TreasureNoticeModel.class));
        } else if ("treasure.award".equals(action)) {
            post(EventType.MESSAGE_PARSE_MARQUEE_NOTIFY, JsonUtils.fromJson(text, Message.TreasureAwardModel.class));
        } else if ("treasure.notify".equals(action)) {
            post(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE, JsonUtils.fromJson(text, Message.TreasureNotifyModel.class));
        } else if ("treasure.room".equals(action)) {
            post(EventType.MESSAGE_PARSE_TREASURE_ROOM, JsonUtils.fromJson(text, Message.TreasureRoomModel.class));
        } else if ("song.agree_notify".equals(action)) {
            post(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE, JsonUtils.fromJson(text, Message.SongAgreeModel.class));
        } else if ("song.refuse_notify".equals(action)) {
            post(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE, JsonUtils.fromJson(text, Message.SongRefuseModel.class));
        } else if ("fortune.notify".equals(action)) {
            post(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE, JsonUtils.fromJson(text, Message.FortuneModel.class));
        } else if ("feather.send".equals(action)) {
            post(EventType.MESSAGE_PARSE_FEATHER_NOTIFY, JsonUtils.fromJson(text, Message.SendFeatherModel.class));
        } else if ("sofa.change".equals(action)) {
            if (d != null) {
                post(EventType.MESSAGE_PARSE_LIVE_SOFA_NOTIFY, JsonUtils.fromJson(d.toString(), SofaListResult.Data.class));
            }
        } else if ("puzzle.begin".equals(action)) {
            if (d != null) {
                // Posts an array of content, picture URL, row and column, where missing fields
                // become "" and 0.
                post(EventType.MESSAGE_PARSE_PUZZLE_BEGIN, new Object[]{d.optString("content"), d.optString("pic_url"),
                        Integer.valueOf(d.optInt("row")), Integer.valueOf(d.optInt("col"))});
            }
        } else if ("puzzle.win".equals(action)) {
            // Two posts are made: the raw JSONObject under PUZZLE_WIN, then the parsed model as a
            // chat line.
            post(EventType.MESSAGE_PARSE_PUZZLE_WIN, json);
            post(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE, JsonUtils.fromJson(text, Message.PuzzleWinModel.class));
        } else if ("god_of_wealth".equals(action)) {
            // Posted as the raw frame text, without parsing.
            post(EventType.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE, text);
        } else if ("slot.win".equals(action)) {
            if (d != null) {
                post(EventType.SLOT_WIN_ROOM, JsonUtils.fromJson(d.toString(), SlotWinResult.Data.class));
            }
        } else if ("manage.shutup".equals(action)) {
            post(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE, JsonUtils.fromJson(text, Message.ShutUpModel.class));
            // The chat line is posted for everyone. The pause and the timer apply only when
            // xy_user_id equals the logged-in user's id; minute 5 posts SHUT_UP with 300 seconds.
            if (d != null && LoginHelper.isLoggedIn() && d.optLong("xy_user_id") == selfId()) {
                LiveRoomState.setRoomPaused(true);
                post(EventType.SHUT_UP, Long.valueOf(d.optLong("minute") * 60L));
            }
        } else if ("manage.recover".equals(action)) {
            if (d != null && LoginHelper.isLoggedIn() && d.optLong("xy_user_id") == selfId()) {
                // Lifts the pause set by manage.shutup, again only for the logged-in target.
                LiveRoomState.setRoomPaused(false);
                post(EventType.RECOVER_SHUT_UP, null);
            }
        } else if ("manage.kick".equals(action)) {
            if (d != null && LoginHelper.isLoggedIn() && d.optLong("xy_user_id") == selfId()) {
                ToastUtil.show(R.string.kicked_out, Toast.LENGTH_SHORT);
                // close() sets closed before disconnecting, so no reconnect follows the kick; the
                // live screen is told to finish only after that.
                close();
                post(EventType.NOTIFY_LIVE_ACTIVITY_FINISH, null);
            }
        } else if (action.length() == 0) {
            parseChatMessage(text);
        }
    }

    /**
     * A chat message without a sender is dropped. A private one goes to the private window only
     * when it is from or to the current user.
     */
    private void parseChatMessage(String text) {
        // A frame that fails to parse, or that has no sender, is dropped.
        Message.ReceiveModel model = JsonUtils.fromJson(text, Message.ReceiveModel.class);
        if (model == null || model.getFrom() == null) {
            return;
        }
        Message.To to = model.getTo();
        // A private message is posted only when it is to or from selfId(); a message that is not
        // private goes to the public window unchecked.
        if (to != null && to.getPrivate()) {
            long self = selfId();
            if (to.getId() == self || model.getFrom().getId() == self) {
                post(EventType.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE, model);
            }
        } else {
            post(EventType.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, model);
        }
    }
}
