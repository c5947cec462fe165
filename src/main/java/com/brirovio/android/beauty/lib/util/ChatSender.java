/*
 * Validates, builds and sends live-room chat messages. canSendMessage checks a draft against room
 * state, the user's VIP limits and a per-level send interval, and shows a toast or pay dialog when
 * it rejects one. sendChatMessage masks cached sensitive words, builds the payload with
 * buildSendModel and passes it to dispatchMessage, which writes it to the room player and, for
 * private messages, also delivers a locally built copy. The static lastSendTime is set after each
 * send and read by the interval check, so it is shared by every call.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.view.View;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.JsonUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.widget.dialog.CustomDialog;
import com.umeng.a.a_2;

public final class ChatSender {
    /**
     * Milliseconds of the last send; because it starts at 0, the first message always passes the
     * interval check.
     */
    private static long lastSendTime = 0L;

    /**
     * The sender level comes from the current user's total coin spending, so user info must
     * already be loaded. The target is attached only when it has a nickname, and the target object
     * itself is marked private or public. The top-level user ID is set only for private messages.
     */
    public static Message.SendModel buildSendModel(Message.To to, String content, Message.SendModel.Msg.Voice voice, boolean isPrivate) {
        Message.SendModel sendModel = new Message.SendModel();
        sendModel.setMsg(new Message.SendModel.Msg());
        sendModel.getMsg().setContent(content);
        long level = VipLevelUtil.getVipLevel(UserInfoHelper.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
        sendModel.getMsg().setLevel(level);

        if (to != null && to.getNickName() != null) {

            to.setPrivate(isPrivate);
            sendModel.getMsg().setTo(to);
            if (isPrivate) {
                sendModel.setUserId(to.getId());
            }
        }
        sendModel.getMsg().setVoice(voice);

        return sendModel;
    }

    /**
     * Picks feedback for a length limit: 10 opens the pay dialog, 50, 70 and 100 show a toast, and
     * any other limit shows nothing.
     */
    public static void showTipForType(Context context, int maxLength) {
        switch (maxLength) {
            case 10:
                showLimitDialog(context, R.string.chat_length_limit_10);
                break;
            case 50:
                ToastUtil.show(R.string.chat_length_limit_50, 0);
                break;
            case 70:
                ToastUtil.show(R.string.chat_length_limit_70, 0);
                break;
            case 100:
                ToastUtil.show(R.string.chat_length_limit_100, 0);
            default:
                break;

        }
    }

    /**
     * Any failure, including a missing target on a private message, is caught and only printed, so
     * the caller cannot tell whether the message went out.
     */
    public static void dispatchMessage(Context context, Message.SendModel sendModel, boolean isPrivate) {
        try {
            Message.To to = sendModel.getMsg().getTo();
            String json = JsonUtils.toJson(sendModel);
            LiveRoomState.getPlayer().write(json);
            a_2.a(context, "key_liveroom_send_message_click", "发送次数");
            // Private messages also get a receive-format copy, sent from the current user to the
            // target with the same content, room and level, and delivered through MessageSender.
            if (isPrivate) {
                UserInfoResult userInfo = UserInfoHelper.getUserInfo();
                Message.ReceiveModel receiveModel = new Message.ReceiveModel();
                Message.From from = new Message.From();
                from.setNickName(userInfo.getData().getNickName());
                from.setId(userInfo.getData().getId());
                receiveModel.setFrom(from);
                Message.To receiver = new Message.To();
                receiver.setNickName(to.getNickName());
                receiver.setId(to.getId());
                receiver.setPrivate(true);
                receiver.setLevel(to.getLevel());
                receiveModel.setTo(receiver);
                receiveModel.setContent(sendModel.getMsg().getContent());
                receiveModel.setRoomId(LiveRoomState.getRoomId());
                receiveModel.setLevel(sendModel.getMsg().getLevel());
                MessageSender.deliver(context, JsonUtils.toJson(receiveModel));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty content, private mode without a
     * target, paused room, missing user info, length over the level's daily limit, then the send
     * interval. Most failures show a toast or dialog.
     */
    public static boolean canSendMessage(Context context, String content) {
        boolean isPrivate = LiveRoomState.isRoomLocked();
        Message.To target = LiveRoomState.getMessageTo();
        Boolean chatDisabled = LiveRoomState.isRoomPaused();
        if (StringUtils.isEmpty(content)) {
            ToastUtil.show(R.string.chat_content_empty, 0);
            return false;
        }
        if ((target == null) && (isPrivate)) {
            ToastUtil.show(context.getString(R.string.chat_private_no_target), 0);
            return false;
        }
        if (chatDisabled) {
            ToastUtil.show(context.getString(R.string.chat_not_allowed), 0);
            return false;
        }
        UserInfoResult userInfo = UserInfoHelper.getUserInfo();
        if (userInfo == null) {
            return false;
        }
        long coinSpendTotal = userInfo.getData().getFinance().getCoinSpendTotal();

        VipLevelUtil.VipLevelDetail levelDetail = VipLevelUtil.getVipLevelForType(coinSpendTotal, userInfo.getData().getVipType());

        // Example: with a limit of 50, a 60-character draft calls showTipForType(context, 50),
        // which shows a toast, and the method returns false.
        int maxLength = levelDetail.getDailyLimit();
        if (content.length() > maxLength) {
            showTipForType(context, maxLength);
            return false;
        }

        // The interval is checked only when checkCoinBalance returns false; in private mode that
        // result alone rejects the message.
        if (!AudienceHelper.checkCoinBalance(isPrivate, context)) {
            if (isPrivate)
                return false;
            // the level decides how long to wait between two messages
            if (System.currentTimeMillis() - lastSendTime < levelDetail.getWaitTime()) {
                // Example: a waitTime of 5000 with the last send 3 seconds ago shows the 5-second
                // toast. A 30000 wait opens the pay dialog instead, and unlisted waits reject the
                // message without feedback.
                switch (levelDetail.getWaitTime()) {
                    case 2000:
                        ToastUtil.show(R.string.chat_interval_2s, 0);
                        break;
                    case 5000:
                        ToastUtil.show(R.string.chat_interval_5s, 0);
                        break;
                    case 10000:
                        ToastUtil.show(R.string.chat_interval_10s, 0);
                        break;
                    case 30000:
                        showLimitDialog(context, R.string.chat_interval_30s);
                        break;
                    default:
                        break;
                }
                return false;
            }
        }

        return true;
    }

    /**
     * The context is final because the click listener captures it to open the pay screen.
     */
    private static void showLimitDialog(final Context context, int messageId) {
        CustomDialog limitDialog = new CustomDialog(context);
        limitDialog.setTitleText(messageId);
        limitDialog.setPrimaryListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppHelper.startPayActivity(context);
            }
        });
        limitDialog.setPrimaryText(context.getString(R.string.dialog_action_pay));
        limitDialog.show();
    }

    public static void sendChatMessage(Context context, String content) {
        final Message.To target = LiveRoomState.getMessageTo();
        // Private mode follows the room-locked flag, the same way canSendMessage decides it.
        boolean isPrivate = LiveRoomState.isRoomLocked();
        final long roomId = LiveRoomState.getRoomId();
        StringBuilder filtered = new StringBuilder(content);
        // mask sensitive words with "***"
        String[] sensitiveWords = (String[]) CacheUtils.getObjectCache().get("sensitive_word");
        if (sensitiveWords != null) {
            int count = sensitiveWords.length;
            for (int i = 0; i < count; i++) {
                String word = sensitiveWords[i];
                // Each match becomes "***" and the search resumes after the mask, so a word like
                // "**" cannot match again inside it. An empty word stops after one replacement,
                // which prevents an endless loop. Example: "abcab" with "ab" becomes "***cab",
                // then "***c***".
                int index = filtered.indexOf(word);
                while (index != -1) {
                    filtered.replace(index, index + word.length(), "***");
                    index = word.isEmpty() ? -1 : filtered.indexOf(word, index + 3);
                }
            }
        }
        Message.SendModel sendModel = buildSendModel(target, filtered.toString(), null, isPrivate);
        if (sendModel != null) {
            dispatchMessage(context, sendModel, isPrivate);
            // Recorded after dispatch even if the dispatch failed, so the next interval check
            // starts from this attempt.
            lastSendTime = System.currentTimeMillis();
            if ((isPrivate) && (target != null)) {
                final String accessToken = UserInfoHelper.getAccessToken();
                final long id = target.getId();

                // Private messages are also posted to the whisper service with the masked text.
                // The config value under "f" is sent as both from and qd, and both callbacks are
                // empty, so the outcome is ignored.
                new RequestBuilder<>(BaseResult.class, ApiUrls.getWhisperHost(),
                        "whisper/add").addParam("access_token", accessToken).addParam("to_id", id).addParam("room_id", roomId)
                        .addParam("from", SdkInitializer.Config.getParams().get("f")).addParam("msg", filtered.toString())
                        .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                        .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public final void onSuccess(BaseResult baseResult) {
                    }

                    @Override
                    public final void onFailure(BaseResult baseResult) {
                    }
                });
            }
            StatisticsHelper.recordEvent("live", "click", "chat-contents", 1L);
        }
    }


}
