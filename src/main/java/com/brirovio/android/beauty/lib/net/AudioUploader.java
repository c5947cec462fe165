/*
 * upload opens the file on the caller's thread, so a bad path throws FileNotFoundException before
 * any thread starts. A new background thread then sends the stream and reads the URL from the
 * reply. The outcome goes to the main looper, where either a failure toast or a chat send happens.
 */
package com.brirovio.android.beauty.lib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansabex.android.sdk.lib.http.HttpClient;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.ChatSender;
import com.brirovio.android.beauty.lib.util.ToastUtil;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Uploads a recorded voice clip, then sends it to the room's chat as a voice message to the
 * current chat target (privately when secret mode is on).
 */
public final class AudioUploader {

    private AudioUploader() {
    }

    public static void upload(final Context context, final String accessToken, String path, final int duration)
            throws FileNotFoundException {
        final InputStream input = new FileInputStream(path);
        // Created before the thread starts and bound to the main looper, so the toast and the chat
        // send always run on the UI thread, whatever thread called upload.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String url = null;
                // The access token goes in the path. A null response leaves url null, which leads
                // to the failure toast.
                HttpClient.Response response = HttpClient.upload(ApiUrls.getBaseUrl() + "/user/android_voice/" + accessToken, input);
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(StringUtils.readString(response.getBody()));
                        // Success needs code 1 and a data object. optString with a null fallback
                        // keeps url null when data has no url key. For example, a reply with code
                        // 1 and an empty data object still shows the failure toast.
                        if (json.optInt("code") == 1 && json.optJSONObject("data") != null) {
                            url = json.optJSONObject("data").optString("url", null);
                        }
                    } catch (Exception e) {
                        // A parse error is printed and falls through with url still null, so the
                        // user sees the same toast as for any other failure.
                        e.printStackTrace();
                    }
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final String voiceUrl = url;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (voiceUrl == null) {
                            ToastUtil.show(R.string.voice_upload_failed, 0);
                            return;
                        }
                        Message.SendModel.Msg.Voice voice = new Message.SendModel.Msg.Voice();
                        voice.setUrl(voiceUrl);
                        voice.setDuration(duration);
                        // One flag feeds both the send model and the dispatch, so they always
                        // agree on private or public. The text is empty because the voice object
                        // carries the content.
                        boolean isPrivate = LiveRoomState.isRoomLocked();
                        ChatSender.dispatchMessage(context,
                                ChatSender.buildSendModel(LiveRoomState.getMessageTo(), "", voice, isPrivate), isPrivate);
                    }
                });
            }
        }.start();
    }
}
