/*
 * Passes a JSON frame built on this side to the current room's SocketClient, which it takes from
 * LiveRoomState. When no player is set, the frame is dropped without notice. send and deliver
 * behave the same.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;

import com.brirovio.android.beauty.lib.socket.SocketClient;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;

/**
 * Hands a frame made on this side (the sender's own copy of a private message, the star's
 * greeting) to the room's socket listener, to be read like a frame from the server.
 */
public final class MessageSender {

    public static void deliver(Context context, String json) {
        // WebSocketClient clears this player while it reconnects, so frames handed over during
        // that time are dropped.
        SocketClient player = LiveRoomState.getPlayer();
        if (player != null) {
            // No Acknowledge is passed, and context is not used.
            player.sendText(json, null);
        }
    }

    public static void send(Context context, String json) {
        deliver(context, json);
    }
}
