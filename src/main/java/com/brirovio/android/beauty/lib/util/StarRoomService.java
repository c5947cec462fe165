/*
 * Issues live-room network requests through RequestBuilder and applies their results to the shared
 * LiveRoomState and EventCenter. The requests load the star's profile and check kick and mute
 * TTLs; other methods post the star's greeting as a private chat message and decide whether a room
 * payload qualifies for a reward. The TTL handlers compare against the room id current at response
 * time before acting, and failures are ignored without retry. Kick and mute requests are sent only
 * while an access token is cached.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.JsonUtils;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.model.StarInfoResult;
import com.brirovio.android.beauty.lib.model.TTLResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;

import org.json.JSONObject;

public final class StarRoomService {
    public static void loadStarInfo() {
        final long roomId = LiveRoomState.getRoomId();
        RequestBuilder<StarInfoResult> starInfoRequestBuilder = new RequestBuilder<StarInfoResult>(StarInfoResult.class, ApiUrls.getBaseUrl(), "public/room_star");
        starInfoRequestBuilder.addArgument(roomId).execute(new RequestCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(BaseResult baseResult) {
                StarInfoResult result = (StarInfoResult) baseResult;
                LiveRoomState.updateStarInfo(result);
                //>-------更新用户类型-------<
                Message.To starTo = AudienceHelper.findUserById(LiveRoomState.getBroadcastMessages(), LiveRoomState.getStarId());
                if(starTo != null) {
                    starTo.setVipType(result.getData().getUser().getVipType());
                }
                //>----------------------<
                EventCenter.getInstance().post(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS);
            }

            @Override
            public void onFailure(BaseResult baseResult) {
            }
        });
    }

    /**
     * Sends the cached access token and userId. The kick takes effect only when userId equals
     * LiveRoomState's room id at response time and the returned TTL is positive; then a toast is
     * shown, the web socket is disconnected and the activity is told to finish.
     */
    public static void kickUserWithTtl(long userId) {
            final long roomId = userId;

            if (CacheUtils.getObjectCache().contains("AccessToken")) {
                String data = UserInfoHelper.getAccessToken();
                RequestBuilder<TTLResult> starInfoRequestBuilder = new RequestBuilder<TTLResult>(TTLResult.class, ApiUrls.getBaseUrl(), "user/kick_ttl");
                starInfoRequestBuilder.addArgument(data).addArgument(userId).addParam("", SdkInitializer.Config.getParams().get("")).execute(new RequestCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(BaseResult baseResult) {
                        TTLResult result = (TTLResult) baseResult;
                        if (roomId == LiveRoomState.getRoomId()) {
                            long timeStamp = result.getData().getTTL();
                            if (timeStamp > 0) {
                                ToastUtil.show(R.string.kicked_out, Toast.LENGTH_SHORT);
                                WebSocketManager.disconnect();
                                EventCenter.getInstance().post(EventType.NOTIFY_LIVE_ACTIVITY_FINISH);
                            }
                        }
                    }

                    @Override
                    public void onFailure(BaseResult baseResult) {

                    }
                });
            }
    }

    public static void shutUpUser(long userId,boolean isShutup) {
        final long roomId = userId;

        if (CacheUtils.getObjectCache().contains("AccessToken")) {
            String data = UserInfoHelper.getAccessToken();
            RequestBuilder<TTLResult> starInfoRequestBuilder = new RequestBuilder<TTLResult>(TTLResult.class,ApiUrls.getBaseUrl(),"user/shutup_ttl");
            starInfoRequestBuilder.addArgument(data).addArgument(userId).addParam("",SdkInitializer.Config.getParams().get("")).execute(new RequestCallback(){
                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(BaseResult baseResult){
                    TTLResult result = (TTLResult) baseResult;

                    if(roomId == LiveRoomState.getRoomId()) {
                        long timeStamp = result.getData().getTTL();
                        // A positive TTL pauses the room and passes the TTL with SHUT_UP.
                        // Otherwise the recovery toast and event fire only if the room was paused
                        // and isShutup is true, which is why the paused check runs before the flag
                        // is cleared.
                        if(timeStamp > 0) {
                            LiveRoomState.setRoomPaused(true);
                            EventCenter.getInstance().post(EventType.SHUT_UP,timeStamp);
                        } else {
                            if(LiveRoomState.isRoomPaused() && isShutup ) {
                                ToastUtil.show(R.string.shut_up_recovered, Toast.LENGTH_LONG);
                                EventCenter.getInstance().post(EventType.RECOVER_SHUT_UP);
                            }

                            LiveRoomState.setRoomPaused(false);
                        }
                    }
                }

                @Override
                public void onFailure(BaseResult baseResult) {

                }
            });
        }
    }

    public static void sendGreetingMessage(Context context) {
        StarInfoResult result = LiveRoomState.getStarInfo();
        // Skips the greeting when the cached star info belongs to a different star than
        // LiveRoomState's current one, or when the room has no greeting.
        if (result.getData().getUser().getId() == LiveRoomState.getStarId()) {
            if (result.getData().getRoom().getGreetings() == null) {
                return;
            }

            Message.ReceiveModel model = new Message.ReceiveModel();
            // The sender level comes from the star's total coin spend through the coin thresholds.
            // It is also copied onto the star's first entry in the broadcast list and in the gift
            // list.
            long level = VipLevelUtil.getVipLevel(result.getData().getUser().getFinance().getCoinSpendTotal()).getLevel();
            model.setLevel(level);
            Message.From from = new Message.From();
            from.setNickName(result.getData().getUser().getNickName());
            from.setId(result.getData().getUser().getId());
            from.setVipType(result.getData().getUser().getVipType());

            model.setFrom(from);

            for (Message.To to : LiveRoomState.getBroadcastMessages()) {
                if (to.getId() == result.getData().getUser().getId()) {
                    to.setLevel(level);
                    break;
                }
            }

            for (Message.To to : LiveRoomState.getGiftMessages()) {
                if (to.getId() == result.getData().getUser().getId()) {
                    to.setLevel(level);
                    break;
                }
            }

            Message.To to = new Message.To();
            to.setNickName(context.getString(R.string.greeting_to_nick_name));
            // The recipient id is the signed-in user's id, or 0 for guests, and the message is
            // marked private.
            if (LoginHelper.isLoggedIn()) {
                to.setId(UserInfoHelper.getUserInfo().getData().getId());
            } else {
                to.setId(0);
            }
            to.setPrivate(true);

            model.setTo(to);


            String content = result.getData().getRoom().getGreetings();
            // Everything from the first "redirectUrl" onward is dropped, so "Hi!redirectUrl=x" is
            // sent as "Hi!".
            int idx = content.indexOf("redirectUrl");
            if (idx >= 0) {
                content = content.substring(0, idx);
            }

            model.setContent(content);
            model.setRoomId(result.getData().getUser().getStar().getRoomId());

            try {
                // Serialising or sending errors are printed and swallowed, so the caller gets no
                // signal of failure.
                MessageSender.send(context, JsonUtils.toJson(model));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Returns true only for a room id above 1024000 when at least one of these also holds: the id
     * is the signed-in user's own, vip is 1 or 2, hasBlackList is positive, or the coin-spend
     * level clears the tier for the current room mode. Missing numeric fields read as 0 through
     * optLong and optInt.
     */
    public static boolean checkRewardEligibility(Context context, JSONObject data) {
        JSONObject d = data.optJSONObject("data_d");

        long roomId = d.optLong("");
        long spend = d.optLong("spend");

        boolean isSelf = false;

        if (LoginHelper.isLoggedIn()) {
            isSelf = (roomId == UserInfoHelper.getUserInfo().getData().getId());
        }

        boolean isBigRoom = (roomId > 1024000) ? true : false;
        boolean isStar = (d.optInt("vip") == 1 || d.optInt("vip") == 2) ? true : false;
        boolean hasBlackList = (d.optLong("") > 0) ? true : false;

        int roomMode = LiveRoomState.getRoomMode();

        boolean isLevelEnough = false;

        long level = VipLevelUtil.getVipLevel(spend).getLevel();

        int[] modeConfig = context.getResources().getIntArray(R.array.room_modes);
        int[] levelConfig = context.getResources().getIntArray(R.array.min_levels);

        // 从高到低找到房间模式所在档位，再比较该档位要求的等级
        for (int i = modeConfig.length - 1; i > 0; i--) {
            // Index 0 is never compared. Example: with modes {0,10,20} and levels {0,5,10},
            // roomMode 15 fails at i=2, matches at i=1 and needs level 5. roomMode 10 matches no
            // tier and leaves isLevelEnough false.
            if (roomMode > modeConfig[i]) {
                if (level >= levelConfig[i]) {
                    isLevelEnough = true;
                }
                break;
            }
        }


        if (isBigRoom && (isSelf || isStar || hasBlackList || isLevelEnough)) {
            return true;
        } else {
            return false;
        }
    }
}
