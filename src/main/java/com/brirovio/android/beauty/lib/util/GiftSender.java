/*
 * Static helpers that send account, gift, follow, mission and profile requests to the API host.
 * They store results in the shared object cache under string keys such as "AccessToken",
 * "UserInfo", "FavStarList", "MissionList" and "BagGiftList", then notify through EventCenter or
 * through the current activity when it implements a listener interface. Most calls first read the
 * cached access token and do nothing when it is absent, so a login path must run before them. That
 * path is login, or authorize and loginWithCredentials through loginCallback and saveAccessToken.
 * refreshUserInfo fans out into the other loaders according to its flags. lastFavStarUpdate and
 * isRegisterFlow are shared between calls.
 */
package com.brirovio.android.beauty.lib.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lansabex.android.sdk.core.usersystem.AuthorizeResult;
import com.lansabex.android.sdk.core.usersystem.UserSystem;
import com.lansabex.android.sdk.core.usersystem.callback.LoginCallback;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.PostRequest;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.lansabex.android.sdk.lib.util.LogUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.EncryptUtils;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.location.LocationHelper;
import com.brirovio.android.beauty.lib.model.BagGift;
import com.brirovio.android.beauty.lib.model.BagGiftResult;
import com.brirovio.android.beauty.lib.model.Family;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.model.FamilyMemberData;
import com.brirovio.android.beauty.lib.model.FavStarListResult;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.brirovio.android.beauty.lib.model.KeyWordResult;
import com.brirovio.android.beauty.lib.model.MissionListResult;
import com.brirovio.android.beauty.lib.model.MissionNumResult;
import com.brirovio.android.beauty.lib.model.MountListResult;
import com.brirovio.android.beauty.lib.model.PublicInformResult;
import com.brirovio.android.beauty.lib.model.SensitiveWordResult;
import com.brirovio.android.beauty.lib.model.SignListResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.model.WonderGiftResult;
import com.brirovio.android.beauty.lib.request.FamilyRequests;
import com.brirovio.android.beauty.lib.request.GiftRequests;
import com.brirovio.android.beauty.lib.request.MountRequest;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.request.WonderGiftRequests;
import com.brirovio.android.beauty.lib.service.FavoriteStarNotifier;
import com.brirovio.android.beauty.lib.ui.DrawBonusListener;
import com.brirovio.android.beauty.lib.ui.FavStarsListener;
import com.brirovio.android.beauty.lib.ui.LoginListener;
import com.brirovio.android.beauty.lib.ui.MissionListListener;
import com.brirovio.android.beauty.lib.ui.MountMallListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GiftSender {
    /**
     * Time in milliseconds of the last successful follow or unfollow. loadFavStars skips the
     * network fetch within 30 seconds of it. It starts at 0, so the first load always fetches.
     */
    private static long lastFavStarUpdate;
    /**
     * Selects the "register" or "login" label in loginCallback's statistics. authorize sets it to
     * true and loginWithCredentials sets it to false. loginCallback clears it only after a null or
     * failed result, because a successful result returns first.
     */
    private static boolean isRegisterFlow;
    /**
     * Receives every result from userSystem. It zeroes the session user id, starts
     * PushRegisterTask with the current activity, then branches on the result.
     */
    private static LoginCallback loginCallback = new LoginCallback() {
        @Override
        public final void onMessage(String message) {
        }

        @Override
        public final void onResult(AuthorizeResult result) {
            // The real id is set again by refreshUserInfo once the user info arrives after a
            // successful login.
            SdkInitializer.SessionManager.setUserId(0L);
            Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
            new PushRegisterTask(currentActivity).execute(new String[0]);
            // A null result tells a LoginListener activity that authorization failed, then falls
            // through to the failure statistic below.
            if (result == null) {
                if (currentActivity instanceof LoginListener) {
                    ((LoginListener) currentActivity).onAuthorizeFailure();
                }
            } else {
                if (result.isSuccess()) {
                    String accessToken = result.getData().getAccessToken();
                    // Stores the token joined directly to the user name. authorize later checks
                    // that this string contains both, to choose login over register.
                    PrefsHelper.getPreferences().edit().putString("authorize_info", accessToken + result.getData().getUserName()).commit();
                    GiftSender.saveAccessToken(result);
                    MobclickAgent.onEvent(TTShowBaseApplication.getInstance(), "key_register_count");
                    StatisticsHelper.recordEventWithValue("user", "issue", GiftSender.isRegisterFlow ? "register" : "login", 1L, 1L);
                    return;
                }
                // A non-null but unsuccessful result is handed to the LoginListener as it stands.
                if (currentActivity instanceof LoginListener) {
                    ((LoginListener) currentActivity).onLoginFinished(result);
                }
            }
            // Value 2 marks the failure path, as opposed to 1 on success.
            StatisticsHelper.recordEventWithValue("user", "issue", GiftSender.isRegisterFlow ? "register" : "login", 2L, 1L);
            GiftSender.isRegisterFlow = false;
        }
    };
    /**
     * Shared by loginWithCredentials and authorize, which both reset it before starting, so each
     * result reaches loginCallback.
     */
    private static UserSystem userSystem = new UserSystem(3, loginCallback);

    /**
     * Needs no token. On success it caches "MountMall" and tells a MountMallListener activity. On
     * failure it keeps the previous entry.
     */
    public static void loadMountMall() {
        MountRequest.getMountMall().execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                MountListResult mountList = (MountListResult) result;
                CacheUtils.getObjectCache().put("MountMall", mountList);
                Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
                if ((currentActivity instanceof MountMallListener)) {
                    ((MountMallListener) currentActivity).onMountMallChanged();
                }
            }

            @Override
            public final void onFailure(BaseResult result) {
            }
        });
    }

    /**
     * Sends the coordinates through user/edit only when a token is cached. The response is ignored
     * either way.
     */
    public static void updateLocation(double x, double y, String address) {
        if (CacheUtils.getObjectCache().contains("AccessToken")) {
            String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
            Request request = new PostRequest<>(BaseResult.class, ApiUrls.getApiHost(), "user/edit").addParam("access_token", accessToken).addParam("coordinate.x", x).addParam("coordinate.y", y).addParam("qd", SdkInitializer.Config.getParams().get("f"));
            // The address is sent only when it is non-empty, so a null or empty address leaves the
            // server value untouched.
            if (!StringUtils.isEmpty(address)) {
                request.addParam("address", address);
            }
            request.execute(new RequestCallback<BaseResult>() {
                @Override
                public final void onSuccess(BaseResult result) {
                }

                @Override
                public final void onFailure(BaseResult result) {
                }
            });
        }
    }

    public static void sendGift(long roomId, long id, long userId, int num, final Context context) {
        String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
        // The two builders differ only in marquee=no, which is added when
        // ApiUrls.isSendGiftMarquee() is false. The token comes straight from the cache without a
        // presence check.
        Request request = !ApiUrls.isSendGiftMarquee()
                ? new RequestBuilder<>(BaseResult.class, ApiUrls.getApiHost(), "room/send_gift").addArgument(accessToken).addArgument(Long.valueOf(roomId)).addArgument(Long.valueOf(id)).addParam("count", Integer.valueOf(num)).addParam("user_id", Long.valueOf(userId)).addParam("marquee", "no").addParam("qd", SdkInitializer.Config.getParams().get("f"))
                : new RequestBuilder<>(BaseResult.class, ApiUrls.getApiHost(), "room/send_gift").addArgument(accessToken).addArgument(Long.valueOf(roomId)).addArgument(Long.valueOf(id)).addParam("count", Integer.valueOf(num)).addParam("user_id", Long.valueOf(userId)).addParam("qd", SdkInitializer.Config.getParams().get("f"));
        request.execute(new RequestCallback<BaseResult>() {
            @Override
            public final void onSuccess(BaseResult result) {
                // After a successful send, the mission list is reloaded if "send_gift" is not yet
                // recorded. The user info refresh asks for coin, bag-gift and mission updates.
                GiftSender.ensureMissionLoaded("send_gift", context);
                StarRoomService.loadStarInfo();
                GiftSender.refreshUserInfo(context, true, false, true, false, true, false);
                StatisticsHelper.recordEvent("live", "issue", "gift", 1L);
            }

            @Override
            public final void onFailure(BaseResult result) {
                // AppHelper gets the code first. Only codes it leaves unhandled produce a toast:
                // no connection, then 30422 for the rejected message, otherwise the generic
                // failure.
                if (!AppHelper.handleErrorCode(context, result.getCode())) {
                    if (result.isUnableConnectServer()) {
                        ToastUtil.show(R.string.networkUnavailable, 0);
                    } else if (30422 == result.getCode()) {
                        ToastUtil.show(R.string.sendGiftRejected, 0);
                    } else {
                        ToastUtil.show(R.string.sendGiftFailed, 0);
                    }
                    StatisticsHelper.recordEvent("live", "issue", "gift", 1L);
                }
                // Runs whether or not the error was handled, so the cached user info and bag are
                // re-read from the server after every failed send.
                GiftSender.refreshUserInfo(context, true, false, true, false, true, false);
            }
        });
    }

    public static void removeFollowing(final long starId, final Context context) {
        // The guard reads the token through UserInfoHelper, while the request also uses that
        // value.
        if (UserInfoHelper.getAccessToken() != null) {
            new RequestBuilder<>(BaseResult.class, ApiUrls.getApiHost(), "user/del_following").addArgument(UserInfoHelper.getAccessToken()).addArgument(Long.valueOf(starId)).addParam("qd", SdkInitializer.Config.getParams().get("f")).execute(new RequestCallback<BaseResult>() {
                @Override
                public final void onSuccess(BaseResult result) {
                    // The timestamp makes loadFavStars trust the locally edited list for the next
                    // 30 seconds.
                    GiftSender.lastFavStarUpdate = System.currentTimeMillis();
                    if (CacheUtils.getObjectCache().contains("FavStarList")) {
                        FavStarListResult minus = (FavStarListResult) CacheUtils.getObjectCache().get("FavStarList");
                        // Removes the first cached entry whose user id matches, then writes the
                        // list back to the cache and to AppHelper's store.
                        for (FavStarListResult.StarInfo starInfo : minus.getData().getStarInfoList()) {
                            if (starInfo.getUser().getId() == starId) {
                                minus.getData().getStarInfoList().remove(starInfo);
                                // Stopping right after remove matters: continuing the for-each
                                // would make the list's iterator throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                        CacheUtils.getObjectCache().put("FavStarList", minus);
                        AppHelper.cacheFavStars(minus);
                    }
                    EventCenter.getInstance().post(EventType.CANCEL_FOCUS_STAR_SUCCESS);
                    Activity activity = ActivityStack.getInstance().getCurrentActivity();
                    if (activity instanceof FavStarsListener) {
                        ((FavStarsListener) activity).onFavStarsChanged(true, false, starId);
                    }
                    ToastUtil.show(R.string.unfollowSuccess, 0);
                    EventCenter.getInstance().post(EventType.DEL_FAVORITE_STAR);
                }

                @Override
                public final void onFailure(BaseResult result) {
                    EventCenter.getInstance().post(EventType.CANCEL_FOCUS_STAR_FAIL);
                    Activity activity = ActivityStack.getInstance().getCurrentActivity();
                    if (activity instanceof FavStarsListener) {
                        ((FavStarsListener) activity).onFavStarsChanged(false, false, starId);
                    }
                    // The failure toast always appears. The network toast is added only when
                    // AppHelper leaves the code unhandled and the server was unreachable.
                    ToastUtil.show(R.string.unfollowFailed, 0);
                    if (!AppHelper.handleErrorCode(context, result.getCode()) && result.isUnableConnectServer()) {
                        ToastUtil.show(R.string.networkUnavailable, 0);
                    }
                }
            });
        }
    }

    public static void addFollowing(final long userId, final String nickName, final String picUrl, final String defaultPicUrl, final boolean onLive, final Context context) {
        if (CacheUtils.getObjectCache().contains("AccessToken")) {
            new RequestBuilder<>(BaseResult.class, ApiUrls.getApiHost(), "user/add_following").addArgument((String) CacheUtils.getObjectCache().get("AccessToken")).addArgument(Long.valueOf(userId)).addParam("qd", SdkInitializer.Config.getParams().get("f")).execute(new RequestCallback<BaseResult>() {
                @Override
                public final void onSuccess(BaseResult result) {
                    GiftSender.lastFavStarUpdate = System.currentTimeMillis();
                    // With no cached list, a fresh result with empty Data is created, so the new
                    // star becomes its only entry.
                    FavStarListResult favStarListResult = (FavStarListResult) CacheUtils.getObjectCache().get("FavStarList");
                    if (favStarListResult == null) {
                        favStarListResult = new FavStarListResult();
                        favStarListResult.setData(new FavStarListResult.Data());
                    }
                    FavStarListResult.User user = new FavStarListResult.User();
                    FavStarListResult.Room room = new FavStarListResult.Room();
                    user.setId(userId);
                    user.setNickName(nickName);
                    user.setPicUrl(picUrl);
                    room.setIsLive(onLive);
                    // Both the room id and its star id are set to the followed user's id. The room
                    // picture uses defaultPicUrl.
                    room.setXyStarId(userId);
                    room.setId(userId);
                    room.setPicUrl(defaultPicUrl);
                    FavStarListResult.StarInfo starInfo = new FavStarListResult.StarInfo();
                    starInfo.setUser(user);
                    starInfo.setRoom(room);
                    // The entry is appended unsorted and without checking whether the star is
                    // already present. Only lists fetched by loadFavStars go through
                    // FavStarSortTask.
                    favStarListResult.getData().getStarInfoList().add(starInfo);
                    CacheUtils.getObjectCache().put("FavStarList", favStarListResult);
                    AppHelper.cacheFavStars(favStarListResult);
                    FavoriteStarNotifier.getInstance(context).updateStarList(context, favStarListResult);
                    EventCenter.getInstance().post(EventType.ADD_FOLLOWING_SUCCESS);
                    Activity activity = ActivityStack.getInstance().getCurrentActivity();
                    if (activity instanceof FavStarsListener) {
                        ((FavStarsListener) activity).onFavStarsChanged(true, true, userId);
                    }
                    ToastUtil.show(R.string.followSuccess, 0);
                    // The mission list is reloaded only if "add_following" has no entry in the
                    // cached completed-mission map.
                    GiftSender.ensureMissionLoaded("add_following", context);
                }

                @Override
                public final void onFailure(BaseResult result) {
                    EventCenter.getInstance().post(EventType.ADD_FOLLOWING_FAIL);
                    Activity activity = ActivityStack.getInstance().getCurrentActivity();
                    if (activity instanceof FavStarsListener) {
                        ((FavStarsListener) activity).onFavStarsChanged(false, true, userId);
                    }
                    ToastUtil.show(R.string.followFailed, 0);
                    if (!AppHelper.handleErrorCode(context, result.getCode()) && result.isUnableConnectServer()) {
                        ToastUtil.show(R.string.networkUnavailable, 0);
                    }
                }
            });
        }
    }

    public static void loadMissionList(final Context context) {
        // Without a token the failure event is posted at once and no request is made.
        if (UserInfoHelper.getAccessToken() == null) {
            EventCenter.getInstance().post(EventType.REQUEST_MISSION_FAIL);
            return;
        }

        new RequestBuilder<>(MissionListResult.class, ApiUrls.getApiHost(), "mission/list").addArgument(UserInfoHelper.getAccessToken()).addArgument("2").addParam("qd", SdkInitializer.Config.getParams().get("f")).execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                MissionListResult missionList = (MissionListResult) result;
                Map<String, Integer> completedMission = missionList.getData().getCompletedMission();
                List<MissionListResult.Data.Mission> missions = missionList.getData().getMissions();
                // Only the first "sign_daily" mission is dropped. The break avoids continuing the
                // iterator after remove.
                for (MissionListResult.Data.Mission mission : missions) {
                    if (mission.getId().equals("sign_daily")) {
                        missions.remove(mission);
                        break;
                    }
                }
                boolean completed;
                Map map = new HashMap();
                List newCompleteMission = new ArrayList(missions.size());
                List newFinishedMission = new ArrayList(missions.size());
                List newUncompleteMission = new ArrayList(missions.size());
                // Splits missions by their value in the completed map. A value of 0 goes to
                // newCompleteMission, any other value to newFinishedMission, and no entry to
                // newUncompleteMission. For example, missions [a,b,c] with map {c:0, a:1, x:0}
                // give complete [c], finished [a] and uncomplete [b].
                for (MissionListResult.Data.Mission mission : missions) {
                    completed = false;
                    for (String value : completedMission.keySet()) {
                        if (value.equals(mission.getId())) {
                            completed = true;
                            if (completedMission.get(value).intValue() == 0) {
                                newCompleteMission.add(mission);
                            } else {
                                newFinishedMission.add(mission);
                            }
                            // The rebuilt map keeps only ids that match a listed mission. In the
                            // example it becomes {c:0, a:1}, dropping x and any sign_daily entry.
                            map.put(value, completedMission.get(value));
                        }
                    }
                    if (!completed) {
                        newUncompleteMission.add(mission);
                    }
                }
                // Reorders the same list in place: value-0 missions first, then those without an
                // entry, then the rest. The example becomes [c,b,a] with counts uncompleted 1,
                // available 1 and finish 1.
                missions.clear();
                missions.addAll(newCompleteMission);
                missions.addAll(newUncompleteMission);
                missions.addAll(newFinishedMission);
                missionList.getData().setCompletedMission(map);
                missionList.getData().setUncompletedCount(newUncompleteMission.size());
                missionList.getData().setAvailableCount(newCompleteMission.size());
                missionList.getData().setFinishCount(newFinishedMission.size());
                CacheUtils.getObjectCache().put("MissionList", missionList);
                Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
                if ((currentActivity instanceof MissionListListener)) {
                    ((MissionListListener) currentActivity).onMissionListChanged();
                }
                EventCenter.getInstance().post(EventType.MISSION_CHANGE);
            }

            @Override
            public final void onFailure(BaseResult result) {
                // The failure result is cast to MissionListResult so its code can go to AppHelper
                // after the failure event is posted.
                MissionListResult missionList = (MissionListResult) result;
                EventCenter.getInstance().post(EventType.REQUEST_MISSION_FAIL);
                AppHelper.handleErrorCode(context, missionList.getCode());
            }
        });
    }

    public static void sendFortune(final Context context, final long userId, int num) {
        String accessToken = UserInfoHelper.getAccessToken();
        // Same success and failure handling as sendGift, but against fortune/send_fortune, and it
        // runs only when UserInfoHelper has a token.
        if (accessToken != null) {
            new RequestBuilder<>(BaseResult.class, ApiUrls.getApiHost(), "fortune/send_fortune").addArgument(accessToken).addArgument(Long.valueOf(userId)).addParam("count", num).addParam("qd", SdkInitializer.Config.getParams().get("f")).execute(new RequestCallback<BaseResult>() {
                @Override
                public final void onSuccess(BaseResult result) {
                    GiftSender.ensureMissionLoaded("send_gift", context);
                    StarRoomService.loadStarInfo();
                    GiftSender.refreshUserInfo(context, true, false, true, false, true, false);
                    StatisticsHelper.recordEvent("live", "issue", "gift", 1L);
                }

                @Override
                public final void onFailure(BaseResult result) {
                    // Codes left unhandled by AppHelper get the same toasts as a failed gift: no
                    // connection, 30422, or the generic message.
                    if (!AppHelper.handleErrorCode(context, result.getCode())) {
                        if (result.isUnableConnectServer()) {
                            ToastUtil.show(R.string.networkUnavailable, 0);
                        } else if (30422 == result.getCode()) {
                            ToastUtil.show(R.string.sendGiftRejected, 0);
                        } else {
                            ToastUtil.show(R.string.sendGiftFailed, 0);
                        }
                        StatisticsHelper.recordEvent("live", "issue", "gift", 1L);
                    }
                    GiftSender.refreshUserInfo(context, true, false, true, false, true, false);
                }
            });
        }
    }

    public static void login(final Context context, String openId, String openToken, String qdCode) {
        // The failure branch dismisses this loading indicator.
        ToastUtil.showLoading(context, context.getResources().getString(R.string.loggingIn));
        UserRequests.loginByOpenId(openId, openToken, qdCode).execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                AuthorizeResult userResult = (AuthorizeResult) result;
                // The plain token is cached for the other requests, and an encrypted copy is
                // stored in preferences.
                CacheUtils.getObjectCache().put("AccessToken", userResult.getData().getAccessToken());
                PrefsHelper.getPreferences().edit().putString("encrypted_access_token", EncryptUtils.cipher.encrypt(userResult.getData().getAccessToken())).commit();
                // Loads everything refreshUserInfo can load, then the sign list with the new token
                // passed directly.
                GiftSender.refreshAllUserData(context);
                GiftSender.loadSignList(userResult.getData().getAccessToken());
            }

            @Override
            public final void onFailure(BaseResult result) {
                LogUtils.d("cg", "login fail : code = " + ((AuthorizeResult) result).getCode());
                ToastUtil.show(R.string.loginFailed, 0);
                ToastUtil.dismissLoading();
            }
        });
    }

    public static void refreshUserInfo(final Context context, final boolean isUpdateCoin, final boolean isUpdateFeather, final boolean isLoadBagGift, final boolean isLoadFavStar, final boolean isLoadMission, final boolean isLoadFamily) {
        // Does nothing without a cached token. The six flags choose which follow-up loads run
        // after the user info arrives.
        if (CacheUtils.getObjectCache().contains("AccessToken")) {
            UserRequests.getUserInfo((String) CacheUtils.getObjectCache().get("AccessToken")).execute(new RequestCallback() {
                @Override
                public final void onSuccess(BaseResult result) {
                    UserInfoResult userInfoResult = (UserInfoResult) result;
                    // The previous user info is read before the new one overwrites the cache, so
                    // checkUpgrade can compare old and new coinSpendTotal. With no previous info
                    // the check is skipped.
                    UserInfoResult userInfo = UserInfoHelper.getUserInfo();
                    CacheUtils.getObjectCache().put("UserInfo", userInfoResult);
                    if (isUpdateCoin && userInfo != null) {
                        UserInfoHelper.checkUpgrade(userInfo.getData().getFinance().getCoinSpendTotal(), userInfoResult.getData().getFinance().getCoinSpendTotal());
                    }
                    if (isUpdateFeather) {
                        FeatherManager.scheduleRefresh();
                    }
                    if (isLoadBagGift) {
                        GiftSender.loadBagGifts();
                    }
                    if (isLoadFavStar) {
                        GiftSender.loadFavStars(context);
                    }
                    if (isLoadMission) {
                        GiftSender.loadMissionList(context);
                    }
                    if (isLoadFamily) {
                        GiftSender.refreshMyFamily();
                    }
                    // Replaces the zero user id set by loginCallback with the real one.
                    SdkInitializer.SessionManager.setUserId(userInfoResult.getData().getId());
                    // Reports the first login of each user per day.
                    boolean found = false;
                    String latestLoginRequestTime = PrefsHelper.getPreferences().getString("latest_login_request_time", "");
                    // Flag 16 is DateUtils.FORMAT_SHOW_DATE, so the key changes once per calendar
                    // day.
                    String today = DateUtils.formatDateTime(context, System.currentTimeMillis(), 16).trim();
                    // Same day: the stored "_"-joined ids are searched. For stored "12_34", user
                    // 56 is reported and the list becomes "12_34_56", while user 34 is not
                    // reported again.
                    if (today.equals(latestLoginRequestTime)) {
                        String loginUserInfo = PrefsHelper.getPreferences().getString("login_user_info", "");
                        String[] loggedUserIds = loginUserInfo.split("_");
                        for (String loggedUserId : loggedUserIds) {
                            if (loggedUserId.equals("" + userInfoResult.getData().getId())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            if (CacheUtils.getObjectCache().contains("AccessToken")) {
                                // Reported only if the token is still cached, with no callback for
                                // the response.
                                PublicInformRequest.reportLogin((String) CacheUtils.getObjectCache().get("AccessToken")).execute((RequestCallback) null);
                            }
                            String updatedUserInfo = loginUserInfo + "_" + userInfoResult.getData().getId();
                            PrefsHelper.getPreferences().edit().putString("login_user_info", updatedUserInfo).commit();
                        }
                    } else {
                        // A new day, or no stored date, reports the login and restarts the list
                        // with just this id and today's date.
                        if (CacheUtils.getObjectCache().contains("AccessToken")) {
                            PublicInformRequest.reportLogin((String) CacheUtils.getObjectCache().get("AccessToken")).execute((RequestCallback) null);
                        }
                        String loginUserInfo = "" + userInfoResult.getData().getId();
                        PrefsHelper.getPreferences().edit().putString("latest_login_request_time", today).commit();
                        PrefsHelper.getPreferences().edit().putString("login_user_info", loginUserInfo).commit();
                    }
                    // The LoginListener is told on both success and failure, so a login screen can
                    // finish either way.
                    if (ActivityStack.getInstance().getCurrentActivity() instanceof LoginListener) {
                        ((LoginListener) ActivityStack.getInstance().getCurrentActivity()).onLoginFinished(userInfoResult);
                    }
                    EventCenter.getInstance().post(EventType.USER_INFO_UPDATE);
                }

                @Override
                public final void onFailure(BaseResult result) {
                    UserInfoResult userInfoResult = (UserInfoResult) result;
                    // Unhandled codes toast only when there is no connection or the code is 30423.
                    // Other codes fail silently.
                    if (!AppHelper.handleErrorCode(context, userInfoResult.getCode())) {
                        if (userInfoResult.isUnableConnectServer()) {
                            ToastUtil.show(R.string.networkUnavailable, 0);
                        } else if (userInfoResult.getCode() == 30423) {
                            ToastUtil.show(R.string.userInfoRejected, 0);
                        }
                    }
                    if (ActivityStack.getInstance().getCurrentActivity() instanceof LoginListener) {
                        ((LoginListener) ActivityStack.getInstance().getCurrentActivity()).onLoginFinished(userInfoResult);
                    }
                }
            });
        }
    }

    /**
     * Public way to store a token from an AuthorizeResult obtained elsewhere, with the same
     * follow-up loads as loginCallback.
     */
    public static void handleLoginResult(AuthorizeResult result) {
        saveAccessToken(result);
    }

    public static void sendBagGift(final BagGift bagGift, long roomId, final long giftId, long userId, final int num, final Context context) {
        // The cached token is used without a presence check. Unlike sendGift, success does not
        // refresh user info.
        new RequestBuilder<>(BaseResult.class, ApiUrls.getApiHost(), "room/bag_gift").addArgument((String) CacheUtils.getObjectCache().get("AccessToken")).addArgument(Long.valueOf(roomId)).addArgument(Long.valueOf(giftId)).addParam("user_id", userId).addParam("count", num).addParam("qd", SdkInitializer.Config.getParams().get("f")).execute(new RequestCallback<BaseResult>() {
            @Override
            public final void onSuccess(BaseResult result) {
                GiftSender.ensureMissionLoaded("send_gift", context);
                StarRoomService.loadStarInfo();
                StatisticsHelper.recordEvent("live", "issue", "gift", 1L);
            }

            @Override
            public final void onFailure(BaseResult result) {
                if (!AppHelper.handleErrorCode(context, result.getCode())) {
                    // Changes are made only when AppHelper left the code unhandled and a bag list
                    // is cached. A handled error restores nothing locally.
                    if (CacheUtils.getObjectCache().contains("BagGiftList")) {
                        Map bagMap = ((BagGiftResult) CacheUtils.getObjectCache().get("BagGiftList")).getData().getBagMap();
                        if (!(bagMap == null || bagMap.get("" + giftId) == null)) {
                            // Adds num back to the stored count for this gift, parsing whatever
                            // value is stored. A count of "5" with num 3 becomes 8.
                            bagMap.put("" + giftId, Long.valueOf(Long.parseLong(bagMap.get("" + giftId).toString()) + num));
                        }
                        // Lowers the cached coin-spend total by num × coin price. With price 10
                        // and num 3, the total drops by 30.
                        long coinPrice = num * bagGift.getCoinPrice();
                        Finance finance = UserInfoHelper.getUserInfo().getData().getFinance();
                        finance.setCoinSpendTotal(finance.getCoinSpendTotal() - coinPrice, true);
                    }
                    if (result.isUnableConnectServer()) {
                        ToastUtil.show(R.string.networkUnavailable, 0);
                    } else {
                        if (30422 == result.getCode()) {
                            ToastUtil.show(R.string.sendGiftRejected, 0);
                        } else {
                            ToastUtil.show(R.string.sendGiftFailed, 0);
                        }
                        // The gift-list dialog is notified only for server-side failures, not when
                        // the server was unreachable.
                        EventCenter.getInstance().post(EventType.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
                    }
                    // Value 2 marks a failed bag gift, as opposed to 1 on success.
                    StatisticsHelper.recordEvent("live", "issue", "gift", 2L);
                }
            }
        });
    }

    public static void uploadUserInfo(final UserInfoResult data, final int sourceCode) {
        // An offline call only shows a toast. An online call without a token or login returns
        // silently.
        if (SdkInitializer.Network.isAvailable()) {
            if (CacheUtils.getObjectCache().contains("AccessToken") && LoginHelper.isLoggedIn()) {
                String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
                new PostRequest<>(BaseResult.class, ApiUrls.getApiHost(), "user/edit").addParam("access_token", accessToken).addParam("nick_name", data.getData().getNickName()).addParam("sex", data.getData().getSex()).addParam("pic", data.getData().getPicUrl()).addParam("constellation", data.getData().getConstellation()).addParam("stature", data.getData().getStature()).addParam("location", data.getData().getLocation()).addParam("qd", SdkInitializer.Config.getParams().get("f")).execute(new RequestCallback<BaseResult>() {
                    @Override
                    public final void onSuccess(BaseResult result) {
                        // sourceCode travels with both events so the caller can tell which upload
                        // finished.
                        EventCenter.getInstance().post(EventType.UPLOAD_USER_INFO_SUCCESS, Integer.valueOf(sourceCode));
                    }

                    @Override
                    public final void onFailure(BaseResult result) {
                        EventCenter.getInstance().post(EventType.UPLOAD_USER_INFO_FAIL, Integer.valueOf(sourceCode));
                    }
                });
            }
            return;
        }
        ToastUtil.show(R.string.networkUnavailable, 0);
    }

    public static void loadSignList(final String accessToken) {
        // A null token skips the request and leaves any cached sign list in place.
        if (accessToken != null) {
            new RequestBuilder<>(SignListResult.class, ApiUrls.getApiHost(), "sign/list").addArgument(accessToken).addParam("qd", SdkInitializer.Config.getParams().get("f")).execute(new RequestCallback() {
                @Override
                public final void onSuccess(BaseResult result) {
                    SignListResult signListResult = (SignListResult) result;
                    if (signListResult != null) {
                        CacheUtils.getObjectCache().put("day_signed_list_key", signListResult);
                        EventCenter.getInstance().post(EventType.DAILY_SIGN_LIST_RESULT);
                    }
                }

                @Override
                public final void onFailure(BaseResult result) {
                    // A failed load removes the cached sign list, so no previous list remains.
                    CacheUtils.getObjectCache().remove("day_signed_list_key");
                }
            });
        }
    }

    public static void ensureMissionLoaded(String missionId, Context context) {
        MissionListResult missionListResult = (MissionListResult) CacheUtils.getObjectCache().get("MissionList");
        // Reloads only when no mission list is cached or the id has no entry in its completed map.
        // Once the id is present, with any value, further calls make no request.
        if (missionListResult == null || missionListResult.getData().getCompletedMission().get(missionId) == null) {
            loadMissionList(context);
        }
    }

    public static void loginWithCredentials(String username, String password) {
        isRegisterFlow = false;
        // The result arrives asynchronously in loginCallback, which reads isRegisterFlow, so the
        // flag is set before the request starts.
        userSystem.reset();
        userSystem.login(username, password);
    }

    public static void awardMission(String missionId, String authCode, final Context context) {
        if (CacheUtils.getObjectCache().contains("AccessToken")) {
            String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
            new RequestBuilder<>(BaseResult.class, ApiUrls.getApiHost(), "mission/award").addArgument(accessToken).addParam("mission_id", missionId).addParam("auth_code", authCode).addParam("qd", SdkInitializer.Config.getParams().get("f")).execute(new RequestCallback<BaseResult>() {
                @Override
                public final void onSuccess(BaseResult result) {
                    // Only the mission list is reloaded after an award.
                    GiftSender.refreshUserInfo(context, false, false, false, false, true, false);
                    ToastUtil.dismissLoading();
                    if (ActivityStack.getInstance().getCurrentActivity() instanceof DrawBonusListener) {
                        ((DrawBonusListener) ActivityStack.getInstance().getCurrentActivity()).onDrawBonusSuccess();
                    }
                }

                @Override
                public final void onFailure(BaseResult result) {
                    ToastUtil.dismissLoading();
                    if (!AppHelper.handleErrorCode(context, result.getCode())) {
                        if (result.isUnableConnectServer()) {
                            ToastUtil.show(R.string.networkUnavailable, 0);
                        } else if (ActivityStack.getInstance().getCurrentActivity() instanceof DrawBonusListener) {
                            ((DrawBonusListener) ActivityStack.getInstance().getCurrentActivity()).onDrawBonusError(result.getCode());
                        }
                    }
                }
            });
        }
    }

    public static void authorize(String username, String password, String nickName) {
        String string = PrefsHelper.getPreferences().getString("authorize_info", "");
        String str = (String) CacheUtils.getObjectCache().get("AccessToken");
        // Logs in when the cached token and the user name both appear in the string loginCallback
        // stored on its last success. Otherwise it registers a new account.
        if (str != null && string.contains(str) && string.contains(username)) {
            loginWithCredentials(username, password);
        } else {
            isRegisterFlow = true;
            userSystem.reset();
            userSystem.register(username, nickName, password);
        }
    }

    public static void loadBagGifts() {
        if (CacheUtils.getObjectCache().contains("AccessToken")) {
            new RequestBuilder<>(BagGiftResult.class, ApiUrls.getApiHost(), "user/bag_info").addArgument((String) CacheUtils.getObjectCache().get("AccessToken")).addParam("qd", SdkInitializer.Config.getParams().get("f")).execute(new RequestCallback() {
                @Override
                public final void onSuccess(BaseResult result) {
                    // This is the entry that sendBagGift's failure path adjusts.
                    CacheUtils.getObjectCache().put("BagGiftList", (BagGiftResult) result, 3600000L);
                }

                @Override
                public final void onFailure(BaseResult result) {
                }
            });
        }
    }

    public static void loadFavStars(final Context context) {
        // Three outcomes. Without a token, failure is posted after 1000 ms. Within 30 seconds of a
        // follow change, success is posted after 1000 ms without fetching. Otherwise the list is
        // fetched.
        if (!CacheUtils.getObjectCache().contains("AccessToken")) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    EventCenter.getInstance().post(EventType.REQUEST_FAV_STAR_FAILED);
                }
            }, 1000);
        } else if (System.currentTimeMillis() - lastFavStarUpdate > 30*1000) {
            new RequestBuilder<>(FavStarListResult.class, ApiUrls.getApiHost(), "user/following_list").addArgument((String) CacheUtils.getObjectCache().get("AccessToken")).addParams(SdkInitializer.Config.getParams()).addParam("qd", SdkInitializer.Config.getParams().get("f")).execute(new RequestCallback() {
                @Override
                public final void onSuccess(BaseResult result) {
                    FavStarListResult favStarListResult = (FavStarListResult) result;
                    // Only rooms from getRoomList have their visitor counts passed through
                    // RoomListHelper before sorting.
                    for (FavStarListResult.Room room : favStarListResult.getData().getRoomList()) {
                        room.setVisitorCount(RoomListHelper.randomizeVisitorCount(room.getVisitorCount()));
                    }
                    // Caching, the notifier update and the success event happen in the task's
                    // onPostExecute after the sort.
                    new FavStarSortTask(context).execute(new FavStarListResult[]{favStarListResult});
                }

                @Override
                public final void onFailure(BaseResult result) {
                    FavStarListResult favStarListResult = (FavStarListResult) result;
                    AppHelper.handleErrorCode(context, favStarListResult.getCode());
                    // A failed fetch asks FavoriteStarNotifier to schedule another attempt.
                    FavoriteStarNotifier.getInstance(context).scheduleRefresh();
                    EventCenter.getInstance().post(EventType.REQUEST_FAV_STAR_FAILED);
                }
            });
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    EventCenter.getInstance().post(EventType.REQUEST_FAV_STAR_SUCCESS);
                }
            }, 1000);
        }
    }

    public static void loadGiftListResult() {
        GiftRequests.getGiftList().execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                GiftListResult giftList = (GiftListResult) result;
                // Caches the list and notifies the gift dialog. loadGiftListWithImages instead
                // preloads images and posts no event.
                CacheUtils.getObjectCache().put("GiftList", giftList);
                EventCenter.getInstance().post(EventType.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
            }

            @Override
            public final void onFailure(BaseResult result) {
            }
        });
    }

    public static void refreshFamily(Context context) {
        refreshUserInfo(context, false, false, false, false, false, true);
    }

    private static void saveAccessToken(AuthorizeResult result) {
        // The token is handed to loadSignList directly, so that call does not depend on the cache.
        String accessToken = result.getData().getAccessToken();
        loadSignList(accessToken);
        // Must be cached before startLocation and refreshBasicUserInfo, whose requests read
        // "AccessToken" from the cache and skip without it.
        CacheUtils.getObjectCache().put("AccessToken", accessToken);
        LogUtils.d("RequestUtils", "accessToken updated");
        PrefsHelper.getPreferences().edit().putString("encrypted_access_token", EncryptUtils.cipher.encrypt(accessToken)).commit();
        startLocation();
        refreshBasicUserInfo(TTShowBaseApplication.getInstance());
    }

    public static void loadGiftListWithImages() {
        GiftRequests.getGiftList().execute(new GiftListCallback());
    }

    public static void refreshAllUserData(Context context) {
        refreshUserInfo(context, true, true, true, true, true, true);
    }

    /**
     * Each call creates a new helper and listener.
     */
    public static void startLocation() {
        final LocationHelper locationHelper = new LocationHelper(TTShowBaseApplication.getInstance());
        locationHelper.setRequesting(true);
        locationHelper.setLocationListener(new BDLocationListener() {
            @Override
            public final void onReceivePoi(BDLocation bdLocation) {
            }

            @Override
            public final void onReceiveLocation(BDLocation bdLocation) {
                boolean validLocation = false;
                // Callbacks after the first accepted fix are ignored because requesting is cleared
                // below.
                if (locationHelper.isRequesting()) {
                    // 61: GPS fix, 161: network fix
                    if (bdLocation != null && (bdLocation.getLocType() == 61 || bdLocation.getLocType() == 161)) {
                        validLocation = true;
                    }
                    if (validLocation) {
                        // Passes c(), b() and h() as x, y and the address. Location types other
                        // than 61 and 161 are ignored, and the helper keeps running.
                        GiftSender.updateLocation(bdLocation.c(), bdLocation.b(), bdLocation.h());
                        locationHelper.stop();
                        locationHelper.setRequesting(false);
                    }
                }
            }
        });
    }

    public static void refreshBasicUserInfo(Context context) {
        // Loads bag gifts and missions only, leaving coin, feather, favourite stars and family
        // untouched.
        refreshUserInfo(context, false, false, true, false, true, false);
    }

    public static void loadMissionNum() {
        // Sent without a token. The failure path keeps any earlier "missionCount".
        new RequestBuilder<>(MissionNumResult.class, ApiUrls.getApiHost(), "zone/mission_num").execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                MissionNumResult numResult = (MissionNumResult) result;
                CacheUtils.getObjectCache().put("missionCount", numResult);
            }

            @Override
            public final void onFailure(BaseResult result) {
            }
        });
    }

    public static void refreshMyFamily() {
        // Logged out, nothing changes. Logged in with no family, the cached "my_family" is
        // removed.
        if (LoginHelper.isLoggedIn()) {
            Family family = UserInfoHelper.getUserInfo().getData().getFamily();
            if (family != null) {
                FamilyRequests.getFamilyInfo(family.getFamilyId()).execute(new RequestCallback() {
                    @Override
                    public final void onSuccess(BaseResult result) {
                        FamilyInfoResult familyInfoResult = (FamilyInfoResult) result;
                        if (familyInfoResult != null && familyInfoResult.getData() != null) {
                            // Tags the big leader with 1 and each other leader with 2 before
                            // caching.
                            if (familyInfoResult.getData().getBigLeader() != null) {
                                familyInfoResult.getData().getBigLeader().setLeaderTag(1);
                            }
                            if (familyInfoResult.getData().getLeaders() != null) {
                                for (int i = 0; i < familyInfoResult.getData().getLeaders().size(); i++) {
                                    ((FamilyMemberData) familyInfoResult.getData().getLeaders().get(i)).setLeaderTag(2);
                                }
                            }
                            CacheUtils.getObjectCache().put("my_family", familyInfoResult);
                            EventCenter.getInstance().post(EventType.MY_FAMILY_DATA_CHANGED);
                        }
                    }

                    @Override
                    public final void onFailure(BaseResult result) {
                    }
                });
                return;
            }
            CacheUtils.getObjectCache().remove("my_family");
        }
    }

    public static void loadWonderGift() {
        WonderGiftRequests.getYesterdayGift().execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                WonderGiftResult wonderGiftResult = (WonderGiftResult) result;
                // Without a star, success leaves any earlier cached value in place. A failure
                // removes it.
                if (wonderGiftResult != null && wonderGiftResult.getData() != null && wonderGiftResult.getData().getStar() != null) {
                    wonderGiftResult.getData().getStar().setVisiterCount(RoomListHelper.randomizeVisitorCount(wonderGiftResult.getData().getStar().getVisiterCount()));
                    CacheUtils.getObjectCache().put("yesterday_wonder_gift_object", wonderGiftResult);
                }
            }

            @Override
            public final void onFailure(BaseResult result) {
                CacheUtils.getObjectCache().remove("yesterday_wonder_gift_object");
            }
        });
    }

    public static void loadSensitiveWords() {
        // Path suffix 1 is cached under "sensitive_word". loadKeyWords uses suffix 0 and the
        // "key_word" key.
        new RequestBuilder<>(SensitiveWordResult.class, ApiUrls.getApiHost(), "public/blackword_list/1").execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                CacheUtils.getObjectCache().put("sensitive_word", ((SensitiveWordResult) result).getData());
            }

            @Override
            public final void onFailure(BaseResult result) {
            }
        });
    }

    public static void loadKeyWords() {
        new RequestBuilder<>(KeyWordResult.class, ApiUrls.getApiHost(), "public/blackword_list/0").execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                CacheUtils.getObjectCache().put("key_word", ((KeyWordResult) result).getData());
            }

            @Override
            public final void onFailure(BaseResult result) {
            }
        });
    }

    public static void loadRechargeAward() {
        PublicInformRequest.getPublicInform().execute(new RequestCallback() {
            @Override
            public final void onFailure(BaseResult result) {
            }

            @Override
            public final void onSuccess(BaseResult result) {
                PublicInformResult publicInformResult = (PublicInformResult) result;
                // Only the first entry's message is cached, and only when the list is non-empty
                // and that entry is non-null.
                if (publicInformResult.getDataList().size() > 0 && publicInformResult.getDataList().get(0) != null) {
                    CacheUtils.getObjectCache().put("recharge_award", ((PublicInformResult.Data) publicInformResult.getDataList().get(0)).getmMsg());
                }
            }
        });
    }
}
