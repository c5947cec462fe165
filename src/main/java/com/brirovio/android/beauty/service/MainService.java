/*
 * Keeps the signed-in session and the latest server data for the live-show client, and hands both
 * to whichever activity is current. Activities bind through LocalBinder and call the request
 * methods, which start an HttpTask or a RequestManager call tagged with a RequestId. Each reply
 * comes back through requestCallback, which caches the data by RequestId and calls the current
 * activity if it implements the matching listener interface. Login and registration go through
 * UserSystem to authCallback, which stores the token and then fetches user info. Most calls read
 * the shared accessToken, and the handler brings background-thread results and a delayed refresh
 * back to the main thread.
 */
package com.brirovio.android.beauty.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.lansabex.android.sdk.core.cache.ImageCache;
import com.lansabex.android.sdk.core.usersystem.AuthorizeResult;
import com.lansabex.android.sdk.core.usersystem.UserSystem;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.http.HttpRequest;
import com.lansabex.android.sdk.lib.http.HttpTask;
import com.lansabex.android.sdk.lib.util.JsonUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.sdk.lib.util.params.CommonParams;
import com.brirovio.android.beauty.AppUtils;
import com.brirovio.android.beauty.ImageDefaults;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.TTShowApplication;
import com.brirovio.android.beauty.model.FavoriteStarResult;
import com.brirovio.android.beauty.model.GiftResult;
import com.brirovio.android.beauty.model.KickResult;
import com.brirovio.android.beauty.model.LatestSnapshotResult;
import com.brirovio.android.beauty.model.LiveRoomResult;
import com.brirovio.android.beauty.model.MissionResult;
import com.brirovio.android.beauty.model.OrderNumberResult;
import com.brirovio.android.beauty.model.OrderedSongsResult;
import com.brirovio.android.beauty.model.PresetSongsResult;
import com.brirovio.android.beauty.model.RankGiftResult;
import com.brirovio.android.beauty.model.RankSongOrderResult;
import com.brirovio.android.beauty.model.RankSpendResult;
import com.brirovio.android.beauty.model.RankStarResult;
import com.brirovio.android.beauty.model.RankWealthResult;
import com.brirovio.android.beauty.model.ShutUpResult;
import com.brirovio.android.beauty.model.StarInfoResult;
import com.brirovio.android.beauty.model.TimeStampResult;
import com.brirovio.android.beauty.model.UserInfoResult;
import com.brirovio.android.beauty.model.UserResult;
import com.brirovio.android.beauty.request.RequestManager;
import com.brirovio.android.beauty.request.RequestManager.Request;
import com.brirovio.android.beauty.request.RequestManager.RequestCallback;
import com.brirovio.android.beauty.request.RequestManager.RequestId;
import com.brirovio.android.beauty.ui.LiveActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * MainService
 */
public class MainService extends Service {
    /**
     * LiveRoomListener
     */
    public interface LiveRoomListener {
        /**
         * onLiveRoomUpdated
         */
        void onLiveRoomUpdated();
    }

    /**
     * RankStarListener
     */
    public interface RankStarListener {
        /**
         * onStarRank
         * @param rangeId RangeId
         */
        void onStarRank(String rangeId);
    }

    /**
     * RankWealthListener
     */
    public interface RankWealthListener {
        /**
         * onWealthRank
         * @param rangeId RangeId
         */
        void onWealthRank(String rangeId);
    }

    /**
     * RankSongOrderListener
     */
    public interface RankSongOrderListener {
        /**
         * onSongOrderRank
         * @param rangeId RangeId
         */
        void onSongOrderRank(String rangeId);
    }

    /**
     * RankGiftListener
     */
    public interface RankGiftListener {
        /**
         * onGiftRank
         */
        void onGiftRank();
    }

    /**
     * LatestSnapshotListener
     */
    public interface LatestSnapshotListener {
        /**
         * onLatestSnapshot
         */
        void onLatestSnapshot();
    }

    /**
     * PresetSongsListener
     */
    public interface PresetSongsListener {
        /**
         * onPresetSongs
         * @param presetSongsResult PresetSongsResult
         */
        void onPresetSongs(PresetSongsResult presetSongsResult);
    }

    /**
     * OrderedSongsListener
     */
    public interface OrderedSongsListener {
        /**
         * onOrderedSongs
         * @param orderedSongsResult OrderedSongsResult
         */
        void onOrderedSongs(OrderedSongsResult orderedSongsResult);
    }

    /**
     * ShutUpListener
     */
    public interface ShutUpListener {
        /**
         * onShutUpList
         * @param roomId RoomId
         * @param result ShutUpResult
         */
        void onShutUpList(long roomId, ShutUpResult result);
    }

    /**
     * KickListListener
     */
    public interface KickListListener {
        /**
         * onKickList
         * @param result KickResult
         */
        void onKickList(KickResult result);
    }

    /**
     * MissionListener
     */
    public interface MissionListener {
        /**
         * onMission
         */
        void onMission();
    }

    /**
     * StarInfoListener
     */
    public interface StarInfoListener {
        /**
         * onStarInfo
         * @param result StarInfoResult
         */
        void onStarInfo(StarInfoResult result);
    }

    /**
     * AuthorizeListener
     */
    public interface AuthorizeListener {
        /**
         * onAuthorizeResult
         * @param result BaseResult
         */
        void onAuthorizeResult(BaseResult result);
        /**
         * onAuthorizeFailed
         */
        void onAuthorizeFailed();
    }

    /**
     * AudienceListener
     */
    public interface AudienceListener {
        /**
         * onAudienceList
         * @param result UserResult
         */
        void onAudienceList(UserResult result);
    }

    /**
     * AdminListener
     */
    public interface AdminListener {
        /**
         * onAdminList
         * @param userResult UserResult
         */
        void onAdminList(UserResult userResult);
    }

    /**
     * TimeStampListener
     */
    public interface TimeStampListener {
        /**
         * onTimeStamp
         * @param id TimeStamp Id
         * @param time ServerTime
         */
        void onTimeStamp(long id, String time);
    }

    /**
     * ChatListener
     */
    public interface ChatListener {
        /**
         * onChatMessage
         * @param msg uploaded picture URL
         */
        void onChatMessage(String msg);

        /**
         * onChatClear
         */
        void onChatClear();
    }

    /**
     * RankSpendListener
     */
    public interface RankSpendListener {
        /**
         * onSpendRank
         * @param rankSpendResult RankSpendResult
         */
        void onSpendRank(RankSpendResult rankSpendResult);
    }

    /**
     * SendGiftListener
     */
    public interface SendGiftListener {
        /**
         * onSendGiftSucceeded
         */
        void onSendGiftSucceeded();

        /**
         * onSendGiftFailed
         * @param code Error Code
         */
        void onSendGiftFailed(int code);
    }

    /**
     * DrawBonusListener
     */
    public interface DrawBonusListener {
        /**
         * onDrawBonusSucceeded
         */
        void onDrawBonusSucceeded();

        /**
         * onDrawBonusFailed
         * @param errorCode Error Code
         */
        void onDrawBonusFailed(int errorCode);
    }

    /**
     * LoginListener
     */
    public interface LoginListener {
        /**
         * onOrderSucceeded
         * @param orderId OrderId
         */
        void onOrderSucceeded(String orderId);

        /**
         * onOrderFailed
         */
        void onOrderFailed();
    }

    /**
     * Static, so it outlives one service instance. register sets it true, and login and a
     * loadSession that finds a stored token set it false.
     */
    private static boolean sPendingLogin = false;
    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * builds the service, normally the main thread. That lets uploadAvatar's worker thread reach
     * activities safely. Message codes: 1 carries an uploaded picture URL, 2 reports an upload
     * that produced none, and 3 is a delayed user-info refresh.
     */
    private final Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
            case 1:
            case 2:
                // Looked up when the message runs, not when it was sent, so the result goes to
                // whatever activity is in front at that moment. If that activity is not a
                // ChatListener, the result is dropped.
                Activity activity = TTShowApplication.getInstance().getCurrentActivity();
                if (activity instanceof ChatListener) {
                    if (msg.what == 1) {
                        ((ChatListener) activity).onChatMessage((String) msg.obj);
                    } else {
                        ((ChatListener) activity).onChatClear();
                    }
                }
                break;
            case 3:
                // Reached through the 60000 ms delayed message queued when a favourite-star reply
                // arrives.
                refreshUserInfo();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Returned from onBind so that clients in the same process can get this instance directly.
     */
    private final LocalBinder binder = new LocalBinder();
    /**
     * The session token that is put into most request URLs. Null or empty means signed out, and
     * the guarded calls then do nothing.
     */
    private String accessToken;
    /**
     * The last accepted user-info reply. Its timestamp decides whether a later reply replaces it.
     */
    private UserInfoResult userInfo;
    private LiveRoomResult liveRoomResult;
    /**
     * One cached result per ranking range. The RANK_STAR_ID reply fills one of the three slots,
     * chosen by the rangeId carried in the request data.
     */
    private RankStarResult dayStarRank;
    private RankStarResult weekStarRank;
    private RankStarResult monthStarRank;
    /**
     * Filled the same way as the star ranks, from RANK_WEALTH_ID replies.
     */
    private RankWealthResult dayWealthRank;
    private RankWealthResult weekWealthRank;
    private RankWealthResult monthWealthRank;
    /**
     * Filled the same way as the star ranks, from RANK_SONG_ORDER_ID replies.
     */
    private RankSongOrderResult daySongOrderRank;
    private RankSongOrderResult weekSongOrderRank;
    private RankSongOrderResult monthSongOrderRank;
    private RankGiftResult giftRank;
    private LatestSnapshotResult latestSnapshot;
    private GiftResult giftResult;
    private MissionResult mission;
    /**
     * The previous favourite-star reply. notifyFavoriteOnline compares each new reply against it
     * to spot stars who have just gone live.
     */
    private FavoriteStarResult favoriteStar;
    /**
     * Opened in onCreate and closed in onDestroy. Code that uses it checks for null, because it is
     * unset before onCreate runs.
     */
    private ImageCache imageCache;
    /**
     * The single callback for every request made through requestManager and every HttpTask created
     * here. It must be declared above requestManager, because field initialisers run in textual
     * order and the manager captures this reference when it is built.
     */
    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public final void onRequestFailed(final Request request) {
            // Runs first so that a loading indicator never stays on screen after a failure,
            // whichever request failed.
            TTShowApplication.dismissLoading();

            Activity activity = TTShowApplication.getInstance().getCurrentActivity();
            RequestId id = request.getRequestId();
            switch (id) {
            // These four requests have no failure listener, so the user sees a generic
            // network-error toast instead.
            case USER_INFO_ID:
            case DRAW_BONUS_ID:
            case ADD_FOLLOW_ID:
            case DEL_FOLLOW_ID:
                TTShowApplication.showToast(R.string.internet_error, Toast.LENGTH_SHORT);
                break;
            // The list screens are still notified on failure so they can stop waiting and show
            // whatever is cached. The getters then return the older result or null.
            case LIVE_ROOM_ID:
                if (activity instanceof LiveRoomListener) {
                    ((LiveRoomListener) activity).onLiveRoomUpdated();
                }
                break;
            case RANK_STAR_ID:
                if (activity instanceof RankStarListener) {
                    ((RankStarListener) activity).onStarRank(request.getData().toString());
                }
                break;
            case RANK_WEALTH_ID:
                if (activity instanceof RankWealthListener) {
                    ((RankWealthListener) activity).onWealthRank(request.getData().toString());
                }
                break;
            case RANK_SONG_ORDER_ID:
                if (activity instanceof RankSongOrderListener) {
                    ((RankSongOrderListener) activity).onSongOrderRank(request.getData().toString());
                }
                break;
            case RANK_GIFT_ID:
                if (activity instanceof RankGiftListener) {
                    ((RankGiftListener) activity).onGiftRank();
                }
                break;
            case LATEST_SNAPSHOT:
                if (activity instanceof LatestSnapshotListener) {
                    ((LatestSnapshotListener) activity).onLatestSnapshot();
                }
                break;
            case PRESET_SONG_LIST:
                if (activity instanceof PresetSongsListener) {
                    ((PresetSongsListener) activity).onPresetSongs(null);
                }
                break;
            case ORDER_SONG_LIST:
                if (activity instanceof OrderedSongsListener) {
                    ((OrderedSongsListener) activity).onOrderedSongs(null);
                }
                break;
            default:
                break;
            }

            // A separate pass records an analytics failure event for each tracked request,
            // including the mission, gift-list and spend-rank requests, which got no UI handling
            // above.
            switch (id) {
            case LIVE_ROOM_ID:
                MobclickAgent.onEvent(MainService.this, "key_main_list", "value_fail");
                break;
            case RANK_STAR_ID:
                MobclickAgent.onEvent(MainService.this, "key_rank_star", "value_fail");
                break;
            case RANK_WEALTH_ID:
                MobclickAgent.onEvent(MainService.this, "key_rank_wealth", "value_fail");
                break;
            case RANK_SONG_ORDER_ID:
                MobclickAgent.onEvent(MainService.this, "key_rank_song_order", "value_fail");
                break;
            case RANK_GIFT_ID:
                MobclickAgent.onEvent(MainService.this, "key_rank_gift", "value_fail");
                break;
            case LATEST_SNAPSHOT:
                MobclickAgent.onEvent(MainService.this, "key_latest_snapshot", "value_fail");
                break;
            case PRESET_SONG_LIST:
                MobclickAgent.onEvent(MainService.this, "key_star_provide_songs", "value_fail");
                break;
            case ORDER_SONG_LIST:
                MobclickAgent.onEvent(MainService.this, "key_user_query_songs", "value_fail");
                break;
            case MISSION_ID:
                MobclickAgent.onEvent(MainService.this, "key_mission", "value_fail");
                break;
            case OPTIONAL_GIFT_ID:
                MobclickAgent.onEvent(MainService.this, "key_optional_gift", "value_fail");
                break;
            case RANK_SPEND_ID:
                MobclickAgent.onEvent(MainService.this, "key_fans_rank", "value_fail");
                break;
            default:
                break;
            }
        }

        @Override
        public final void onRequestSuccess(final Request request, final BaseResult result) {
            Activity activity = TTShowApplication.getInstance().getCurrentActivity();
            RequestId id = request.getRequestId();
            switch (id) {
            case USER_INFO_ID:
                // A code of 1 is the success code checked throughout this callback.
                if (result.getCode() == 1) {
                    // Replies are stamped with the time their request was made, and only a newer
                    // one replaces the cached info. For example, if info from a request stamped
                    // 200 is cached and a reply to a request stamped 100 arrives late, 200 < 100
                    // is false and the late reply is ignored.
                    if ((userInfo == null) || (userInfo.getTimeStamp() < request.getTimeStamp())) {
                        userInfo = (UserInfoResult) result;
                        userInfo.setTimeStamp(request.getTimeStamp());
                        if (imageCache != null) {
                            // Starts loading the avatar into the image cache using the default and
                            // error resources, so later screens can show it from the cache.
                            imageCache.loadImage(userInfo.getData().getPicUrl(), userInfo.getData().getPicCacheName(),
                                    ImageDefaults.DEFAULT_AVATAR_RES, ImageDefaults.DEFAULT_AVATAR_ERROR_RES);
                        }

                        refreshUserInfo();

                        // A fresh user-info reply also triggers the following-list and user-detail
                        // requests for the same token.
                        requestManager.requestFollowing(accessToken);
                        requestManager.requestUserDetail(accessToken);
                    }

                    // Both branches above leave userInfo non-null here, so this key is safe to
                    // build. The stored date is kept per user id, so two accounts on one device
                    // are tracked separately.
                    String dateKey = "user_last_login_date_prefix_" + userInfo.getData().getId();
                    String oldDate = TTShowApplication.getPreferences().getString(dateKey, "");
                    Calendar calender = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, so January gives 0. The string is only
                    // compared with the saved one, so this offset does no harm as long as the
                    // format stays the same.
                    String date = calender.get(Calendar.YEAR) + "-" + calender.get(Calendar.MONTH) + "-"
                            + calender.get(Calendar.DAY_OF_MONTH);
                    // The day-login request is sent at most once per calendar day per user. The
                    // new date is saved right after the request starts, whether or not the request
                    // succeeds.
                    if (!oldDate.equals(date)) {
                        String url = ImageDefaults.getServerUrl() + "/user/day_login/" + accessToken;
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("uid", CommonParams.getParams().get("uid"));
                        new HttpTask(new Request(null, RequestId.LOGIN_STATICS), url, params, requestManager,
                                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
                        TTShowApplication.getPreferences().edit().putString(dateKey, date).commit();
                    }
                } else {
                    // Any non-success code clears the token in memory and in preferences, so the
                    // next loadSession starts signed out.
                    accessToken = null;
                    TTShowApplication.getPreferences().edit().remove("access_token").commit();
                }

                // The listener is called for both success and failure codes. It receives the raw
                // result and inspects the code itself.
                if (activity instanceof AuthorizeListener) {
                    ((AuthorizeListener) activity).onAuthorizeResult(result);
                }
                break;
            case DRAW_BONUS_ID:
                if (activity instanceof DrawBonusListener) {
                    // A bonus drawn successfully is followed by a user-info refresh, provided a
                    // token is present.
                    if (result.getCode() == 1) {
                        ((DrawBonusListener) activity).onDrawBonusSucceeded();
                        if (!StringUtils.isEmpty(accessToken)) {
                            requestManager.requestUserInfo(accessToken);
                        }
                    } else {
                        ((DrawBonusListener) activity).onDrawBonusFailed(result.getCode());
                    }
                }
                break;
            case ADD_FOLLOW_ID:
                TTShowApplication.showToast(R.string.add_follow_success, Toast.LENGTH_SHORT);
                refreshUserInfo();
                break;
            case DEL_FOLLOW_ID:
                TTShowApplication.showToast(R.string.del_follow_success, Toast.LENGTH_SHORT);
                refreshUserInfo();
                break;
            case LIVE_ROOM_ID:
                if (((LiveRoomResult) result).getCode() == 1) {
                    liveRoomResult = (LiveRoomResult) result;
                    int onlineCount = 0;
                    // Live rooms have their visitor count replaced by LiveRoomResult.randomCount
                    // and stored back into the room. The total adds up the adjusted counts. For
                    // example, two rooms that are not live, with counts 10 and 5, add 15
                    // unchanged.
                    for (LiveRoomResult.Data room : liveRoomResult.getRoomData()) {
                        int count = room.getVisiterCount();
                        if (room.getIsLive()) {
                            count = LiveRoomResult.randomCount(count);
                            room.setVisiterCount(count);
                        }
                        onlineCount += count;
                    }

                    liveRoomResult.getExtra().setOnlineCount(onlineCount);

                    // The accepted list is saved as JSON so that onCreate can restore it and show
                    // rooms before the network answers. A serialisation error is only printed, and
                    // the in-memory result stays in use.
                    try {
                        TTShowApplication
                                .getPreferences()
                                .edit()
                                .putString("last_live_room_info",
                                        JsonUtils.getObjectMapper().writeValueAsString(liveRoomResult)).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The success event and the listener call also happen when the code is not 1. In
                // that case liveRoomResult keeps its previous value.
                MobclickAgent.onEvent(MainService.this, "key_main_list", "value_succeed");
                if (activity instanceof LiveRoomListener) {
                    ((LiveRoomListener) activity).onLiveRoomUpdated();
                }
                break;
            case RANK_STAR_ID:
                String starRangeId = request.getData().toString();
                // "day" and "week" go to their own slots, and any other range string is stored as
                // month. getStarRank only returns the month slot for "month", so another string
                // cannot be read back.
                if (starRangeId.equals("day")) {
                    dayStarRank = (RankStarResult) result;
                } else if (starRangeId.equals("week")) {
                    weekStarRank = (RankStarResult) result;
                } else {
                    monthStarRank = (RankStarResult) result;
                }

                if (activity instanceof RankStarListener) {
                    ((RankStarListener) activity).onStarRank(starRangeId);
                }
                MobclickAgent.onEvent(MainService.this, "key_rank_star", "value_succeed");
                break;
            case RANK_WEALTH_ID:
                String wealthRangeId = request.getData().toString();
                if (wealthRangeId.equals("day")) {
                    dayWealthRank = (RankWealthResult) result;
                } else if (wealthRangeId.equals("week")) {
                    weekWealthRank = (RankWealthResult) result;
                } else {
                    monthWealthRank = (RankWealthResult) result;
                }

                if (activity instanceof RankWealthListener) {
                    ((RankWealthListener) activity).onWealthRank(wealthRangeId);
                }
                MobclickAgent.onEvent(MainService.this, "key_rank_wealth", "value_succeed");
                break;
            case RANK_SONG_ORDER_ID:
                String songRangeId = request.getData().toString();
                if (songRangeId.equals("day")) {
                    daySongOrderRank = (RankSongOrderResult) result;
                } else if (songRangeId.equals("week")) {
                    weekSongOrderRank = (RankSongOrderResult) result;
                } else {
                    monthSongOrderRank = (RankSongOrderResult) result;
                }

                if (activity instanceof RankSongOrderListener) {
                    ((RankSongOrderListener) activity).onSongOrderRank(songRangeId);
                }
                MobclickAgent.onEvent(MainService.this, "key_rank_song_order", "value_succeed");
                break;
            case RANK_GIFT_ID:
                giftRank = (RankGiftResult) result;
                if (activity instanceof RankGiftListener) {
                    ((RankGiftListener) activity).onGiftRank();
                }
                MobclickAgent.onEvent(MainService.this, "key_rank_gift", "value_succeed");
                break;
            case LATEST_SNAPSHOT:
                latestSnapshot = (LatestSnapshotResult) result;
                if (activity instanceof LatestSnapshotListener) {
                    ((LatestSnapshotListener) activity).onLatestSnapshot();
                }
                MobclickAgent.onEvent(MainService.this, "key_latest_snapshot", "value_succeed");
                break;
            case SHUT_UP_LIST_ID:
                // The result is stamped and passed on only when a ShutUpListener is in front. The
                // room id comes back from the request data, which requestShutUpList sets.
                if (activity instanceof ShutUpListener) {
                    ((ShutUpResult) result).setTimeStamp(request.getTimeStamp());
                    ((ShutUpListener) activity).onShutUpList((Long) request.getData(), (ShutUpResult) result);
                }
                break;
            case PRESET_SONG_LIST:
                if (activity instanceof PresetSongsListener) {
                    ((PresetSongsListener) activity).onPresetSongs((PresetSongsResult) result);
                }
                MobclickAgent.onEvent(MainService.this, "key_star_provide_songs", "value_succeed");
                break;
            case ORDER_SONG_LIST:
                if (activity instanceof OrderedSongsListener) {
                    ((OrderedSongsListener) activity).onOrderedSongs((OrderedSongsResult) result);
                }
                MobclickAgent.onEvent(MainService.this, "key_user_query_songs", "value_succeed");
                break;
            case MISSION_ID:
                mission = (MissionResult) result;
                if (activity instanceof MissionListener) {
                    ((MissionListener) activity).onMission();
                }
                MobclickAgent.onEvent(MainService.this, "key_mission", "value_succeed");
                break;
            case OPTIONAL_GIFT_ID:
                giftResult = (GiftResult) result;
                MobclickAgent.onEvent(MainService.this, "key_optional_gift", "value_succeed");
                break;
            case RANK_SPEND_ID:
                if (activity instanceof RankSpendListener) {
                    ((RankSpendListener) activity).onSpendRank((RankSpendResult) result);
                }
                MobclickAgent.onEvent(MainService.this, "key_fans_rank", "value_succeed");
                break;
            case AUDIENCE_ID:
                if (activity instanceof AudienceListener) {
                    ((AudienceListener) activity).onAudienceList((UserResult) result);
                }
                break;
            case ADMIN_ID:
                if (activity instanceof AdminListener) {
                    ((AdminListener) activity).onAdminList((UserResult) result);
                }
                break;
            case SEND_GIFT_ID:
                // User info is fetched again whatever the gift outcome, and before the listener is
                // told.
                requestUserInfo();
                if (activity instanceof SendGiftListener) {
                    if (result.getCode() == 1) {
                        ((SendGiftListener) activity).onSendGiftSucceeded();
                    } else {
                        ((SendGiftListener) activity).onSendGiftFailed(result.getCode());
                    }
                }
                break;
            case FAVORITE_STAR_ID:
                // Schedules handler message 3, which calls refreshUserInfo after 60 seconds.
                handler.sendEmptyMessageDelayed(3, 60000);
                // This must run before favoriteStar is replaced, because the comparison needs the
                // previous reply as its baseline.
                notifyFavoriteOnline((FavoriteStarResult) result);
                favoriteStar = (FavoriteStarResult) result;
                break;
            case MODIFY_USER_INFO_ID:
                TTShowApplication.showToast(R.string.modify_userinfo_success, Toast.LENGTH_SHORT);
                break;
            case ORDER_NUMBER_ID:
                if (activity instanceof LoginListener) {
                    // The order id is read only on success. Any other code calls onOrderFailed
                    // with no detail.
                    if (result.getCode() == 1) {
                        ((LoginListener) activity).onOrderSucceeded((((OrderNumberResult) result).getData()
                                .getOrderId()));
                    } else {
                        ((LoginListener) activity).onOrderFailed();
                    }
                }
                break;
            case STAR_INFO_ID:
                if (activity instanceof StarInfoListener) {
                    // Non-success codes are dropped silently, and the listener is not called.
                    if (result.getCode() == 1) {
                        ((StarInfoListener) activity).onStarInfo((StarInfoResult) result);
                    }
                }
                break;
            case TIMESTAMP_ID:
                if (activity instanceof TimeStampListener) {
                    if (result.getCode() == 1) {
                        ((TimeStampListener) activity).onTimeStamp((Long) request.getData(),
                                ((TimeStampResult) result).getData());
                    }
                }
                break;
            case KICK_LIST_ID:
                if (activity instanceof KickListListener) {
                    ((KickListListener) activity).onKickList((KickResult) result);
                }
                break;
            case ORDER_SONG:
                TTShowApplication.showToast(R.string.query_song_succeed, Toast.LENGTH_SHORT);
                break;
            default:
                break;
            }
        }
    };
    /**
     * Sends every reply to requestCallback. HttpTasks built in this class also take it as their
     * target.
     */
    private RequestManager requestManager = new RequestManager(requestCallback);
    private UserSystem.Callback authCallback = new UserSystem.Callback() {
        @Override
        public final void onResult(final AuthorizeResult result) {
            Activity activity = TTShowApplication.getInstance().getCurrentActivity();
            if (result == null) {
                if (activity instanceof AuthorizeListener) {
                    ((AuthorizeListener) activity).onAuthorizeFailed();
                }
            } else {
                if (result.getCode() == 1) {
                    // On success, the token is set in memory first, then saveAccessToken stores it
                    // and requests user info. The AuthorizeListener is told later, by the
                    // USER_INFO_ID reply, not here.
                    accessToken = result.getData().getAccessToken();
                    saveAccessToken(result);
                    MobclickAgent.onEvent(MainService.this, "key_register_count");
                } else {
                    // A result with a non-success code goes straight to the listener, which reads
                    // the code.
                    if (activity instanceof AuthorizeListener) {
                        ((AuthorizeListener) activity).onAuthorizeResult(result);
                    }
                }
            }
        }

        @Override
        public final void onError(final String errorMessage) {
        }
    };
    /**
     * Built after authCallback for the same reason requestManager follows requestCallback: the
     * field initialisers run in order.
     */
    private UserSystem userSystem = new UserSystem(3, authCallback);

    private void notifyFavoriteOnline(FavoriteStarResult result) {
        // The first reply only sets the baseline, so no notification is shown when the app starts.
        if (favoriteStar == null) {
            return;
        }

        // Only live rooms in the new reply can trigger a notification.
        for (final FavoriteStarResult.Room room : result.getData().getRooms()) {
            if (!room.getIsLive()) {
                continue;
            }

            // A star counts as newly online unless the first earlier entry for it was already live
            boolean isOnline = true;
            // Stops at the first earlier entry with the same star id. A star with no earlier entry
            // keeps isOnline true. For example, star 7 was not live before and is live now, so it
            // notifies; star 7 was live before, so it does not.
            for (FavoriteStarResult.Room room1 : favoriteStar.getData().getRooms()) {
                if (room.getXyStarId() != room1.getXyStarId()) {
                    continue;
                }

                if (room1.getIsLive()) {
                    isOnline = false;
                }
                break;
            }

            if (isOnline) {
                // The star's nickname and finance data come from the users list, found by matching
                // user id to star id. A live room with no matching user produces no notification.
                for (FavoriteStarResult.User user : result.getData().getUsers()) {
                    if (room.getXyStarId() == user.getId()) {
                        String title = getString(R.string.notify_title, user.getNickName());
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Every notification here uses id 18, and the old one is cancelled first,
                        // so only the latest star's notice is ever shown.
                        notificationManager.cancel(18);
                        long when = System.currentTimeMillis();
                        Notification notification = new Notification(R.drawable.app_icon, title, when);
                        Context context = getApplicationContext();
                        Intent notificationIntent = new Intent(this, LiveActivity.class);
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        notificationIntent.putExtra("room_id", room.getId());
                        notificationIntent.putExtra("star_id", room.getXyStarId());
                        // The star level is worked out from the user's total bean count with
                        // AppUtils.getStarLevel and narrowed to int for the extra.
                        notificationIntent.putExtra("star_level",
                                (int) AppUtils.getStarLevel(user.getFinance().getBeanCountTotal()).getLevel());
                        notificationIntent.putExtra("is_live", true);
                        notificationIntent.putExtra("star_nick_name", user.getNickName());
                        // The request code comes from the timestamp narrowed to int. Because
                        // PendingIntents with equal intents and request codes are shared, varying
                        // the code keeps each notification's own room extras.
                        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) when, notificationIntent, 0);
                        notification.setLatestEventInfo(context, title, getString(R.string.notify_sub_title),
                                contentIntent);
                        notificationManager.notify(18, notification);
                    }
                }
            }
        }
    }

    /**
     * The caller sets accessToken itself. This method persists the token and starts the user-info
     * request, whose reply completes sign-in.
     */
    private void saveAccessToken(final AuthorizeResult result) {
        final String token = result.getData().getAccessToken();
        TTShowApplication.getPreferences().edit().putString("access_token", token).commit();
        requestManager.requestUserInfo(token);
    }

    private void requestGiftList() {
        // The reply is cached in giftResult. No listener is called, so callers read it later
        // through getOptionalGifts.
        String url = ImageDefaults.getServerUrl() + "/show/gift_list";
        new HttpTask(new Request(null, RequestId.OPTIONAL_GIFT_ID), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * requestLiveRooms
     */
    public final void requestLiveRooms() {
        String url = ImageDefaults.getServerUrl() + "/public/room_list";
        // Sends the shared common parameters. The reply replaces liveRoomResult and is saved to
        // preferences.
        new HttpTask(new Request(null, RequestId.LIVE_ROOM_ID), url, CommonParams.getParams(), requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * requestPayOrder
     * @param payMoney PayMoney
     */
    public final void requestPayOrder(int payMoney) {
        // Reads the user id from userInfo, so this must only be called once user info has been
        // loaded.
        long id = userInfo.getData().getId();
        String url = ImageDefaults.getServerUrl() + "/pay/ipay";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("_id", "" + id);
        params.put("money", "" + payMoney);
        params.put("origin", "");
        new HttpTask(new Request(null, RequestId.ORDER_NUMBER_ID), url, params, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_POST).execute();
    }

    /**
     * requestViewers
     * @param roomId RoomId
     */
    public final void requestViewers(long roomId) {
        String url = ImageDefaults.getServerUrl() + "/public/room_viewer/" + roomId;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Asks for the first page only, with 50 viewers. The reply goes to AudienceListener and is
        // not cached.
        params.put("page", String.valueOf(0));
        params.put("size", String.valueOf(50));
        new HttpTask(new Request(null, RequestId.AUDIENCE_ID), url, params, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * shutUpUser
     * @param roomId RoomId
     * @param userId UserId
     */
    public final void shutUpUser(long roomId, long userId) {
        // Does nothing when signed out. The reply's RequestId has no case in the success switch,
        // so no listener is told.
        if (!StringUtils.isEmpty(accessToken)) {
            String url = ImageDefaults.getServerUrl() + "/manage/shutup/" + accessToken + "/" + roomId + "/" + userId;
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Sends minute=15 as the duration.
            params.put("minute", "15");
            new HttpTask(new Request(null, RequestId.SHUTUP), url, params, requestManager,
                    HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
        }
    }

    /**
     * sendGift
     * @param roomId RoomId
     * @param giftId GiftId
     * @param userId UserId
     * @param count GiftCount
     */
    public final void sendGift(long roomId, long giftId, long userId, int count) {
        String url = ImageDefaults.getServerUrl() + "/room/send_gift/" + accessToken + "/" + roomId + "/" + giftId;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("count", "" + count);
        params.put("user_id", "" + userId);
        // The reply goes to the SEND_GIFT_ID case, which refreshes user info and reports success
        // or failure with the result code.
        new HttpTask(new Request(null, RequestId.SEND_GIFT_ID), url, params, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * broadcastMessage
     * @param roomId RoomId
     * @param message Message
     */
    public final void broadcastMessage(long roomId, String message) {
        // Does nothing without a token. Content is sent as a query parameter of a GET request.
        if (!StringUtils.isEmpty(accessToken)) {
            String url = ImageDefaults.getServerUrl() + "/room/broadcast/" + accessToken + "/" + roomId;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("content", message);
            new HttpTask(new Request(null, RequestId.SEND_BROADCAST), url, params, requestManager,
                    HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
        }
    }

    /**
     * onAuthorized
     * @param result AuthorizeResult
     */
    public final void onAuthorized(AuthorizeResult result) {
        // Follows the same token path as authCallback's success branch, but records no
        // registration event.
        accessToken = result.getData().getAccessToken();
        saveAccessToken(result);
    }

    /**
     * submitQuery
     * @param shortUrl ShortUrl
     */
    public final void submitQuery(String shortUrl) {
        requestManager.submitQuery(shortUrl);
    }

    /**
     * login
     * @param account Account
     * @param password Password
     */
    public final void login(String account, String password) {
        // Cancels any UserSystem call still running, so only the newest login or register result
        // reaches authCallback.
        sPendingLogin = false;
        userSystem.cancel();
        userSystem.login(account, password);
    }

    /**
     * getLiveRoomResult
     * @return LiveRoomResult
     */
    public final LiveRoomResult getLiveRoomResult() {
        return liveRoomResult;
    }

    /**
     * requestAdmins
     * @param roomId RoomId
     */
    public final void requestAdmins(long roomId) {
        // The reply goes to AdminListener as a UserResult and is not cached.
        String url = ImageDefaults.getServerUrl() + "/public/room_admin/" + roomId;
        new HttpTask(new Request(null, RequestId.ADMIN_ID), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * recoverUser
     * @param roomId RoomId
     * @param userId UserId
     */
    public final void recoverUser(long roomId, long userId) {
        // Does nothing when signed out, and no listener receives the reply.
        if (!StringUtils.isEmpty(accessToken)) {
            String url = ImageDefaults.getServerUrl() + "/manage/recover/" + accessToken + "/" + roomId + "/" + userId;
            new HttpTask(new Request(null, RequestId.RECOVER), url, null, requestManager,
                    HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
        }
    }

    /**
     * register
     * @param account Account
     * @param password Password
     */
    public final void register(String account, String password) {
        // Cancels any earlier UserSystem call in the same way as login, and marks a registration
        // as pending.
        sPendingLogin = true;
        userSystem.cancel();
        userSystem.register(account, password);
    }

    /**
     * requestSpendRank
     * @param roomId RoomId
     */
    public final void requestSpendRank(long roomId) {
        if ("live" != "live" && "live" != "month" && "live" != "total") {
            throw new IllegalArgumentException("rangeId must be SPEND_TYPE_CURR__ID, SPEND_TYPE_MONTH_ID, SPEND_TYPE_SUM_ID");
        }
        // The reply goes to RankSpendListener and is not cached.
        String url = ImageDefaults.getServerUrl() + "/rank/room_user_live/" + roomId;
        new HashMap<String, Object>().put("size", String.valueOf(5));
        new HttpTask(new Request(null, RequestId.RANK_SPEND_ID), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * kickUser
     * @param roomId RoomId
     * @param userId UserId
     */
    public final void kickUser(long roomId, long userId) {
        // Does nothing when signed out. The kick list can be fetched again with requestKickList.
        if (!StringUtils.isEmpty(accessToken)) {
            String url = ImageDefaults.getServerUrl() + "/manage/kick/" + accessToken + "/" + roomId + "/" + userId;
            new HttpTask(new Request(null, RequestId.KICK), url, null, requestManager,
                    HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
        }
    }

    /**
     * requestAuthCode
     * @param phoneNumber PhoneNumber
     */
    public final void requestAuthCode(String phoneNumber) {
        requestManager.requestAuthCode(phoneNumber);
    }

    /**
     * awardMission
     * @param missionId MissionId
     * @param authCode AuthCode
     */
    public final void awardMission(String missionId, String authCode) {
        // The reply arrives as DRAW_BONUS_ID, so it reaches DrawBonusListener and refreshes user
        // info on success.
        if (!StringUtils.isEmpty(accessToken)) {
            String url = ImageDefaults.getServerUrl() + "/mission/award/" + accessToken;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("mission_id", missionId);
            params.put("auth_code", authCode);
            new HttpTask(new Request(null, RequestId.DRAW_BONUS_ID), url, params, requestManager,
                    HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
        }
    }

    /**
     * hasUserInfo
     * @return boolean
     */
    public final boolean hasUserInfo() {
        // Used by refreshUserInfo to skip detail requests until the first user-info reply has been
        // accepted.
        return userInfo != null;
    }

    /**
     * getStarRank
     * @param rangeId RangeId
     * @return RankStarResult
     */
    public final RankStarResult getStarRank(String rangeId) {
        // Returns null both for an unknown range and for a range not loaded yet, so callers must
        // handle null.
        if ("day".equals(rangeId)) {
            return dayStarRank;
        } else if ("week".equals(rangeId)) {
            return weekStarRank;
        } else if ("month".equals(rangeId)) {
            return monthStarRank;
        } else {
            return null;
        }
    }

    /**
     * getWealthRank
     * @param rangeId RangeId
     * @return RankWealthResult
     */
    public final RankWealthResult getWealthRank(String rangeId) {
        if ("day".equals(rangeId)) {
            return dayWealthRank;
        } else if ("week".equals(rangeId)) {
            return weekWealthRank;
        } else if ("month".equals(rangeId)) {
            return monthWealthRank;
        } else {
            return null;
        }
    }

    /**
     * logout
     */
    public final void logout() {
        // Clears the in-memory session and stores an empty token. loadSession treats an empty
        // token as signed out.
        accessToken = null;
        userInfo = null;
        TTShowApplication.getPreferences().edit().putString("access_token", "").commit();
    }

    /**
     * followUser
     * @param userId UserId
     */
    public final void followUser(long userId) {
        // The success reply shows a toast and refreshes user info. A failure shows the
        // network-error toast.
        String url = ImageDefaults.getServerUrl() + "/user/add_following/" + accessToken + "/" + userId;
        new HttpTask(new Request(null, RequestId.ADD_FOLLOW_ID), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * addAdmin
     * @param roomId RoomId
     * @param adminId AdminId
     */
    public final void addAdmin(long roomId, long adminId) {
        // Does nothing when signed out, and the reply has no handler in the callback.
        if (!StringUtils.isEmpty(accessToken)) {
            String url = ImageDefaults.getServerUrl() + "/room/add_admin/" + accessToken + "/" + roomId + "/" + adminId;
            new HttpTask(new Request(null, RequestId.ADD_ADMIN), url, null, requestManager,
                    HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
        }
    }

    /**
     * orderSong
     * @param songId SongId
     * @param songName SongName
     */
    public final void orderSong(String songId, String songName) {
        // Does nothing when signed out. Success only shows a toast.
        if (!StringUtils.isEmpty(accessToken)) {
            String url = ImageDefaults.getServerUrl() + "/song/order/" + accessToken + "/" + songId;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("song_name", songName);
            new HttpTask(new Request(null, RequestId.ORDER_SONG), url, params, requestManager,
                    HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
        }
    }

    /**
     * getUserInfo
     * @return UserInfoResult
     */
    public final UserInfoResult getUserInfo() {
        return userInfo;
    }

    /**
     * unfollowUser
     * @param userId UserId
     */
    public final void unfollowUser(long userId) {
        // Mirrors followUser, with its own success toast.
        String url = ImageDefaults.getServerUrl() + "/user/del_following/" + accessToken + "/" + userId;
        new HttpTask(new Request(null, RequestId.DEL_FOLLOW_ID), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * removeAdmin
     * @param roomId RoomId
     * @param adminId AdminId
     */
    public final void removeAdmin(long roomId, long adminId) {
        if (!StringUtils.isEmpty(accessToken)) {
            String url = ImageDefaults.getServerUrl() + "/room/del_admin/" + accessToken + "/" + roomId + "/" + adminId;
            new HttpTask(new Request(null, RequestId.DEL_ADMIN), url, null, requestManager,
                    HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
        }
    }

    /**
     * requestFavorites
     * @param first First
     */
    public final void requestFavorites(String first) {
        requestManager.requestFavorites(first);
    }

    /**
     * getOptionalGifts
     * @return GiftResult
     */
    public final GiftResult getOptionalGifts() {
        // Lazy loading: the first call starts the gift-list request and still returns null. Later
        // calls return the cached list once the reply has been stored.
        if (giftResult == null) {
            requestGiftList();
        }
        return giftResult;
    }

    /**
     * getSongRank
     * @param rangeId RangeId
     * @return RankSongOrderResult
     */
    public final RankSongOrderResult getSongRank(String rangeId) {
        // Follows the same range rules as getStarRank.
        if ("day".equals(rangeId)) {
            return daySongOrderRank;
        } else if ("week".equals(rangeId)) {
            return weekSongOrderRank;
        } else if ("month".equals(rangeId)) {
            return monthSongOrderRank;
        } else {
            return null;
        }
    }

    /**
     * requestServerTime
     * @param id TimeStampId
     */
    public final void requestServerTime(long id) {
        String url = ImageDefaults.getServerUrl() + "/public/t_hex";
        // The caller's id is carried as the request data so that TimeStampListener can match the
        // reply.
        new HttpTask(new Request(id, RequestId.TIMESTAMP_ID), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * requestWeekGiftRank
     */
    public final void requestWeekGiftRank() {
        // The 10 is part of the URL path. The reply is cached in giftRank and announced to
        // RankGiftListener.
        String url = ImageDefaults.getServerUrl() + "/rank/gift_week/10";
        new HttpTask(new Request(null, RequestId.RANK_GIFT_ID), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * requestStarInfo
     * @param starId StarId
     */
    public final void requestStarInfo(long starId) {
        // Only successful replies reach StarInfoListener, and nothing is cached.
        String url = ImageDefaults.getServerUrl() + "/public/room_star/" + starId;
        new HttpTask(new Request(null, RequestId.STAR_INFO_ID), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * uploadAvatar
     * @param filePath FilePath
     */
    public final void uploadAvatar(final String filePath) {

        // The upload blocks, so it runs on a new thread. Its outcome is passed to the main thread
        // through handler messages 1 and 2.
        new Thread() {
            @Override
            public final void run() {
                HttpRequest.Response response = HttpRequest.upload(ImageDefaults.getServerUrl()
                        + "/user/android_pic/" + accessToken, filePath);
                if (response != null) {
                    try {
                        String body = StringUtils.readText(response.getBody());
                        JSONObject jsonObject = new JSONObject(body);
                        // Only code 1 with a data object sends pic_url as message 1. Any other
                        // case, including an exception or no response, falls through to message 2.
                        if (jsonObject.optInt("code") == 1) {
                            Object d = jsonObject.opt("data");
                            if (d != null) {
                                Message msg = Message.obtain(handler, 1, jsonObject.optJSONObject("data").opt(
                                        "pic_url"));
                                handler.sendMessage(msg);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                handler.sendEmptyMessage(2);
            }
        }.start();
    }

    /**
     * getGiftRank
     * @return RankGiftResult
     */
    public final RankGiftResult getGiftRank() {
        return giftRank;
    }

    /**
     * requestKickList
     * @param roomId RoomId
     */
    public final void requestKickList(long roomId) {
        String url = ImageDefaults.getServerUrl() + "/show/kick_list/" + roomId;
        new HttpTask(new Request(null, RequestId.KICK_LIST_ID), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * requestOrderList
     * @param roomId RoomId
     */
    public final void requestOrderList(String roomId) {
        String url = ImageDefaults.getServerUrl() + "/show/order_list/" + roomId;
        new HttpTask(new Request(null, RequestId.ORDER_SONG_LIST), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * requestLatestSnapshot
     */
    public final void requestLatestSnapshot() {
        // Uses a fixed absolute URL instead of the configurable server base. The reply is cached
        // in latestSnapshot.
        new HttpTask(new Request(null, RequestId.LATEST_SNAPSHOT), "http://media.example/gift_rank/latest.js", null,
                requestManager, HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * requestShutUpList
     * @param roomId RoomId
     */
    public final void requestShutUpList(long roomId) {
        String url = ImageDefaults.getServerUrl() + "/show/shutup_list/" + roomId;
        // The room id is attached as request data so that the shut-up reply can be tagged with its
        // room.
        new HttpTask(new Request(roomId, RequestId.SHUT_UP_LIST_ID), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * getLatestSnapshot
     * @return LatestSnapshotResult
     */
    public final LatestSnapshotResult getLatestSnapshot() {
        return latestSnapshot;
    }

    /**
     * requestPresetSongs
     * @param starId StarId
     */
    public final void requestPresetSongs(long starId) {
        String url = ImageDefaults.getServerUrl() + "/show/song_list/" + starId;
        // The reply goes to PresetSongsListener and is not cached.
        new HttpTask(new Request(null, RequestId.PRESET_SONG_LIST), url, null, requestManager,
                HttpRequest.RequestMode.REQUEST_MODE_GET).execute();
    }

    /**
     * refreshFollowing
     */
    public final void refreshFollowing() {
        // Needs a token. The following list is requested through RequestManager.
        if (!StringUtils.isEmpty(accessToken)) {
            requestManager.requestFollowing(accessToken);
        }
    }

    /**
     * getMission
     * @return MissionResult
     */
    public final MissionResult getMission() {
        // When no mission is cached, this starts refreshFollowing and returns null this time. A
        // MISSION_ID reply later fills the cache and calls MissionListener.
        if (mission == null) {
            refreshFollowing();
        }
        return mission;
    }

    /**
     * refreshUserInfo
     */
    public final void refreshUserInfo() {
        // Skipped until user info has been accepted once, so it cannot run with a token that is
        // not yet confirmed.
        if (hasUserInfo()) {
            requestManager.requestUserDetail(accessToken);
        }
    }

    /**
     * getFavoriteStarResult
     * @return FavoriteStarResult
     */
    public final FavoriteStarResult getFavoriteStarResult() {
        return favoriteStar;
    }

    /**
     * saveUserInfo
     */
    public final void saveUserInfo() {
        // Sends the profile only when its needs-save flag is set. The flag is cleared as soon as
        // the request is queued, before any reply, so a failed save is not retried by itself.
        if ((userInfo != null) && userInfo.getData().isNeedSave()) {
            UserInfoResult.Data data = userInfo.getData();
            String url = ImageDefaults.getServerUrl() + "/user/edit/" + accessToken;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("nick_name", data.getNickName());
            params.put("sex", "" + data.getSex());
            params.put("pic", data.getPicUrl());
            // location is sent only when present. The other fields are always sent, with numbers
            // converted to strings.
            if (data.getLocation() != null) {
                params.put("location", data.getLocation());
            }
            params.put("constellation", "" + data.getConstellation());
            params.put("stature", "" + data.getStature());
            new HttpTask(new Request(null, RequestId.MODIFY_USER_INFO_ID), url, params, requestManager,
                    HttpRequest.RequestMode.REQUEST_MODE_POST).execute();
            userInfo.getData().setNeedSave(false);
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cache opens before anything else so that avatar loads in the user-info reply can use
        // it.
        imageCache = ImageCache.open(ImageDefaults.getImageCachePath(MainService.this));
        // Restores the last saved room list so it can be shown before the network answers. A
        // corrupt saved value is printed and ignored, leaving the result null.
        String room = TTShowApplication.getPreferences().getString("last_live_room_info", "");
        if (!room.equals("")) {
            try {
                liveRoomResult = JsonUtils.getObjectMapper().readValue(room, LiveRoomResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageCache != null) {
            // Removes entries older than seven days, which is 604800000 ms, and then closes the
            // cache.
            imageCache.clearOlderThan(7 * 24 * 60 * 60 * 1000L);
            imageCache.close();
        }
    }

    /**
     * getAccessToken
     * @return AccessToken
     */
    public final String getAccessToken() {
        // Turns an empty token into null, so callers only need a null check.
        return StringUtils.isEmpty(accessToken) ? null : accessToken;
    }

    /**
     * requestUserInfo
     */
    public final void requestUserInfo() {
        if (!StringUtils.isEmpty(accessToken)) {
            requestManager.requestUserInfo(accessToken);
        }
    }

    /**
     * loadSession
     */
    public final void loadSession() {
        // An empty default means no saved session. With a token present, user info is requested to
        // check it, and a failure code clears it.
        accessToken = TTShowApplication.getPreferences().getString("access_token", "");
        if (!StringUtils.isEmpty(accessToken)) {
            sPendingLogin = false;
            requestUserInfo();
        }

        // The room list and gift list are fetched whether or not a session exists.
        requestLiveRooms();
        requestGiftList();
    }

    /**
     * getCacheManager
     * @return ImageCache
     */
    public final ImageCache getCacheManager() {
        return imageCache;
    }

    /**
     * LocalBinder
     */
    public final class LocalBinder extends Binder {
        /**
         * getService
         * @return MainService
         */
        public final MainService getService() {
            // Gives the bound client this service instance directly, which works only for clients
            // in the same process.
            return MainService.this;
        }
    }
}
