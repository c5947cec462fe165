/*
 * Opens and closes the live room's socket connection, whose single SocketClient is stored in
 * LiveRoomState. connect builds a key from the access token and nickname, and reuses the stored
 * client while it is connected and the key equals the one saved at the last open. Otherwise it
 * closes the old client and opens a new one with the room id, token and SDK parameters. disconnect
 * clears the stored client so the next connect opens afresh.
 */
package com.brirovio.android.beauty.lib.util;

import java.util.HashMap;
import java.util.Map;

import com.lansabex.android.sdk.lib.util.LogUtils;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.socket.SocketClient;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;

public final class WebSocketManager {

    public static void disconnect() {
        if (LiveRoomState.getPlayer() != null) {
            // The listener is cleared before close, and the stored client is set to null
            // afterwards.
            LiveRoomState.getPlayer().setListener(null);
            LiveRoomState.getPlayer().close();
            LiveRoomState.setPlayer(null);
        }
    }

    public static void connect(SocketClient.SocketListener listener) {
        String shareUrl;

        // The key is the token followed by the nickname when logged in, with the literal text
        // "null" when no token is cached; e.g. token abc and nickname Amy give "abcAmy".
        shareUrl = CacheUtils.getObjectCache().contains("AccessToken")
                ? (String) CacheUtils.getObjectCache().get("AccessToken") : "null";

        if (LoginHelper.isLoggedIn()) {
            shareUrl += UserInfoHelper.getUserInfo().getData().getNickName();
        }

        long roomId = LiveRoomState.getRoomId();
        SocketClient socketClient = LiveRoomState.getPlayer();
        String urlCache = LiveRoomState.getShareUrl();
        // A new connection opens when there is no client, when it has dropped, or when the key
        // changed since the last open; otherwise the existing client and its listener are kept and
        // the listener argument is ignored.
        if (socketClient == null || !socketClient.isConnected() || !StringUtils.isEqual(shareUrl, urlCache)) {
            // Unlike the key above, a missing token here is a real null, so access_token is left
            // out of the parameters.
            String accessToken = CacheUtils.getObjectCache().contains("AccessToken") ? (String) CacheUtils.getObjectCache().get("AccessToken") : null;
            if (socketClient != null) {
                socketClient.setListener(null);
                socketClient.close();
            }
            LiveRoomState.setPlayer(null);
            socketClient = new SocketClient();
            socketClient.setListener(listener);
            String url = ApiUrls.getWebSocketUrl();
            Map<String, String> params = new HashMap<>();
            params.put("room_id", String.valueOf(roomId));
            if (accessToken != null) {
                params.put("access_token", accessToken);
            }

            // SDK parameters are added last, so by HashMap.putAll they overwrite room_id or
            // access_token if they share those keys.
            params.putAll(SdkInitializer.Config.getParams());
            // the access token is kept out of the log
            Map<String, String> loggedParams = new HashMap<>(params);
            loggedParams.remove("access_token");
            LogUtils.d("WebSocketUtils", "WebSocket url:" + url + " params " + loggedParams.toString());
            socketClient.open(url, params);
            // The key and the client are stored only after open is called, so the next connect
            // compares against this key.
            LiveRoomState.setShareUrl(shareUrl);
            LiveRoomState.setPlayer(socketClient);
        }

    }
}
