/*
 * Static helpers shared by the app's screens: building room-list requests per room category,
 * choosing activity classes by the running package so the standard and hd variants share code,
 * launching room, pay and login screens, formatting durations and numbers, and reacting to server
 * error codes. Several methods go through the object cache: cacheFavStars fills the favourite-id
 * set that getFavStarIds reads, and updateRecentlyViewed edits the cached recently-viewed list in
 * place. enterRoom keeps a static click timestamp to drop repeated taps on live rooms. The pay and
 * login launchers reach their targets through getClassByPackage, so they do nothing outside the
 * two known packages.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.FavStarListResult;
import com.brirovio.android.beauty.lib.model.RecentlyViewStarListResult;
import com.brirovio.android.beauty.lib.model.RoomListResult;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.brirovio.android.beauty.lib.widget.dialog.CustomDialog;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppHelper {
    public static long getMillisToNextMinute() {
        // Adding 60000 ms and then zeroing seconds and milliseconds gives the start of the next
        // minute; e.g. at 12:00:30.250 this becomes 12:01:30.250, truncated to 12:01:00.000, so
        // the result is 29750. At an exact minute boundary it returns a full 60000.
        final long now =  System.currentTimeMillis() + 60000L;
        final Calendar nextMinuteDate = Calendar.getInstance();
        nextMinuteDate.setTimeInMillis(now);
        nextMinuteDate.set(Calendar.SECOND, 0);
        nextMinuteDate.set(Calendar.MILLISECOND, 0);
        // The clock is read a second time here, so the result can be a few milliseconds smaller
        // than the gap measured from the first read.
        return nextMinuteDate.getTimeInMillis() - System.currentTimeMillis();
    }

    /**
     * Always asks for the first page of 50 rooms in the given category.
     */
    public static Request<RoomListResult> getRoomList(StatKeys.RoomType type) {
        return getRoomListRequest(type, 1, 50);
    }

    /**
     * Every branch except NEW targets public/room_list or public/room_live_latest with page and
     * size, and categories differ only in extra filters: ALL and any other enum value add sort 0,
     * ALL_RANK_STAR adds sort 3, RECOMMEND adds no sort. The four tier cases pass sbean/ebean
     * bounds that meet end to end: 0–106000, 106000–561000, 561000–1616000 and
     * 1616000–Integer.MAX_VALUE.
     */
    public static Request<RoomListResult> getRoomListRequest(StatKeys.RoomType type, int page, int count) {
        switch (type) {
            case RECOMMEND:
                return new RequestBuilder<RoomListResult>(
                        RoomListResult.class,
                        ApiUrls.getBaseUrl(),
                        "public/room_list")
                        .addParam("page", Integer.valueOf(page))
                        .addParam("size", count);
            case NEW:
                // NEW is built by PublicInformRequest rather than here, with the same page and
                // count.
                return PublicInformRequest.getNewRoomList(page, count);
            case LATEST:
                return new RequestBuilder<RoomListResult>(
                        RoomListResult.class,
                        ApiUrls.getBaseUrl(),
                        "public/room_live_latest")
                        .addParam("page", Integer.valueOf(page))
                        .addParam("size", count);
            case ALL_RANK_STAR:
                return new RequestBuilder<RoomListResult>(
                        RoomListResult.class,
                        ApiUrls.getBaseUrl(),
                        "public/room_list")
                        .addParam("page", Integer.valueOf(page))
                        .addParam("size", count)
                        .addParam("sort", Integer.valueOf(3));
            case SUPER_STAR:
                return new RequestBuilder<RoomListResult>(
                        RoomListResult.class,
                        ApiUrls.getBaseUrl(),
                        "public/room_list")
                        .addParam("page", Integer.valueOf(page))
                        .addParam("size", count)
                        .addParam("sbean", 1616000)
                        .addParam("ebean", Integer.MAX_VALUE);
            case GIANT_STAR:
                return new RequestBuilder<RoomListResult>(
                        RoomListResult.class,
                        ApiUrls.getBaseUrl(),
                        "public/room_list")
                        .addParam("page", Integer.valueOf(page))
                        .addParam("size", count)
                        .addParam("sbean", 561000)
                        .addParam("ebean", 1616000);
            case BRIGHT_STAR:
                return new RequestBuilder<RoomListResult>(
                        RoomListResult.class,
                        ApiUrls.getBaseUrl(),
                        "public/room_list")
                        .addParam("page", Integer.valueOf(page))
                        .addParam("size", count)
                        .addParam("sbean", 106000)
                        .addParam("ebean", 561000);
            case RED_STAR:
                return new RequestBuilder<RoomListResult>(
                        RoomListResult.class,
                        ApiUrls.getBaseUrl(),
                        "public/room_list")
                        .addParam("page", Integer.valueOf(page))
                        .addParam("size", count)
                        .addParam("sbean", 0)
                        .addParam("ebean", 106000);
            case ALL:
            // The default also catches any category not listed above, so such a type gets the
            // unfiltered list sorted with 0.
            default:
                return new RequestBuilder<RoomListResult>(
                        RoomListResult.class,
                        ApiUrls.getBaseUrl(),
                        "public/room_list")
                        .addParam("sort", Integer.valueOf(0))
                        .addParam("page", page)
                        .addParam("size", count);

        }
    }

    /**
     * standardClassName is used for the standard package and hdClassName for the hd package.
     * Returns null for any other package name or when the class cannot be loaded.
     */
    public static Class getClassByPackage(String standardClassName, String hdClassName) {
        Class result = null;

        // The running application's package decides which of the two names is loaded; a package
        // other than the two listed leaves result null without any lookup.
        String packageName = TTShowBaseApplication.getInstance().getPackageName();
        try {
            if (packageName.equals("com.brirovio.android.beauty_hd")) {
                result = Class.forName(hdClassName);
            } else if (packageName.equals("com.brirovio.android.beauty")) {
                result = Class.forName(standardClassName);
            }
        } catch (ClassNotFoundException e) {
            // A missing class is only printed, so callers get null and must check it, as
            // startPayActivity and startLoginActivity do.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Converts milliseconds to minutes:seconds, truncating partial seconds and padding seconds to
     * two digits; minutes are not capped at 60, e.g. 125000 gives "2:05" and 3725000 gives
     * "62:05".
     */
    public static String formatDuration(long time) {
        long totalSeconds = time / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60;

        StringBuilder timeText = (new StringBuilder());
        timeText.append(minutes).append(":");

        if (seconds < 10) {
            timeText.append(0);
        }
        timeText.append(seconds);
        return timeText.toString();
    }

    public static String stripHtml(String line) {
        String result = line;
        // Empty input is returned unchanged; otherwise Html.fromHtml drops the tags and decodes
        // entities, leaving plain text.
        if (!StringUtils.isEmpty(line)) {
            result = Html.fromHtml(line).toString();
        }
        return result;
    }

    /**
     * Opens the recharge screen for the running variant; nothing happens when getClassByPackage
     * returns null.
     */
    public static void startPayActivity(Context context) {
        Class payClass = AppHelper.getClassByPackage("com.brirovio.android.beauty.pay_platform.PayActivity", "com.brirovio.android.beauty_hd.ui.RechargeActivity");
        if(payClass != null) {
            context.startActivity(new Intent(context, payClass));
        }
    }

    /**
     * StarRoomIntent writes the room details into this same intent object, so the extras must be
     * filled before startActivity at the end. FLAG_ACTIVITY_CLEAR_TOP makes Android close any
     * activities above an existing activityClass instance in the task instead of stacking another
     * copy on top.
     */
    public static void startRoomActivity(Context context, StarRoomInfo starRoomInfo, Class activityClass) {

        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final StarRoomIntent starRoomIntent = new StarRoomIntent(intent);

        starRoomIntent.buildFromLive(
                starRoomInfo.getIsLive(),
                starRoomInfo.getRoomId(),
                starRoomInfo.getStarId(),
                starRoomInfo.getNickName(),
                starRoomInfo.getStarLevel(),
                starRoomInfo.getPicUrl(),
                starRoomInfo.getCoverUrl(),
                starRoomInfo.getVisiterCount(),
                starRoomInfo.getmFollowers());
        context.startActivity(intent);
    }

    // Avoid fast multiple clicking
    private static long lastClickTime;
    /**
     * Live rooms open through startRoomActivity only if more than 500 ms have passed since the
     * previous live-room call; the timestamp is updated even when a call is dropped, so taps every
     * 400 ms keep being ignored. Offline rooms skip this check, leave the timestamp alone, get no
     * CLEAR_TOP flag, and carry constellation, sex and location instead of the follower count.
     */
    public static void enterRoom(Context context, StarRoomInfo starRoomInfo, Class<?> liveRoomActivity, Class<?> offlineRoomActivity) {
        if (starRoomInfo.getIsLive()) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                startRoomActivity(context, starRoomInfo, liveRoomActivity);
            }
            lastClickTime = System.currentTimeMillis();
        } else {
            final Intent intent = new Intent(context, offlineRoomActivity);
            final StarRoomIntent starRoomIntent = new StarRoomIntent(intent);
            starRoomIntent.buildWithLocation(
                    starRoomInfo.getIsLive(),
                    starRoomInfo.getRoomId(),
                    starRoomInfo.getStarId(),
                    starRoomInfo.getNickName(),
                    starRoomInfo.getStarLevel(),
                    starRoomInfo.getPicUrl(),
                    starRoomInfo.getCoverUrl(),
                    starRoomInfo.getVisiterCount(),
                    starRoomInfo.getConstellation(),
                    starRoomInfo.getSex(),
                    starRoomInfo.getLocation());

            context.startActivity(intent);
        }
    }

    /**
     * The primary button always opens the login screen, whatever text actionName gives it.
     */
    public static void showDialog(final Context context, String title, String content, String actionName) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitleText(title);
        dialog.setSubtitle(content);
        dialog.setPrimaryText(actionName);
        dialog.setPrimaryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity(context);
            }
        });
        dialog.show();
    }

    /**
     * Any Throwable raised while setting the resource, errors included, is printed and not
     * rethrown.
     */
    public static void setImageSafe(ImageView imageView, int value) {
        try {
            imageView.setImageResource(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The cached id set is replaced by the list's ids, an empty list included; a missing list keeps
     * the earlier set. Each star's getUser() must be non-null.
     */
    public static void cacheFavStars(FavStarListResult result) {
        final FavStarListResult.Data data = result.getData();
        if (data != null) {
            List<FavStarListResult.StarInfo> starInfoList = data.getStarInfoList();
            if (starInfoList != null) {
                // A set collapses duplicate ids; the fresh set then replaces the cached one under
                // "fav_star_id_list", the key getFavStarIds reads.
                HashSet<Long> idSet = new HashSet<Long>();
                for (FavStarListResult.StarInfo starInfo : starInfoList) {
                    long id = starInfo.getUser().getId();
                    idSet.add(id);
                }
                CacheUtils.getObjectCache().put("fav_star_id_list", idSet);
            }
        }
    }

    /**
     * Does nothing unless the recently-viewed list is already cached and result is non-null. For
     * each returned room it scans every cached user and copies the live flag and visitor count
     * onto users whose star id equals the room id. The cached object is changed in place and never
     * put back, and the work grows with rooms times users.
     */
    public static void updateRecentlyViewed(RoomListResult result) {
        // Update recently view cache with the room result
        if (CacheUtils.getObjectCache().contains("RecentlyViewStarList") && result != null) {
            for (RoomListResult.Data data : result.getDataList()) {
                RecentlyViewStarListResult recentlyViewStarList = (RecentlyViewStarListResult) CacheUtils.getObjectCache().get("RecentlyViewStarList");
                for (RecentlyViewStarListResult.User recentlyViewUser : recentlyViewStarList.getUsers()) {
                    if (recentlyViewUser.getStarId() == data.getId()) {
                        recentlyViewUser.setIsLive(data.getIsLive());
                        recentlyViewUser.setVisitorCount(data.getVisitorCount());
                    }
                }
            }
        }
    }

    /**
     * Returns true when errorCode is one of the three codes below and its side effects have run,
     * and false otherwise so the caller can handle the code itself.
     */
    public static boolean handleErrorCode(Context context, int errorCode) {
        boolean handled = true;
        // Shows the login-failed message and clears the cached user.
        if (errorCode == 30418) {
            ToastUtil.show(R.string.loginFailed, Toast.LENGTH_LONG);
            LoginHelper.clearUserCache();
        } else if (errorCode == 30421) {
            // The number 5 is formatted into the app-will-exit message before the exit is
            // scheduled.
            String toast = context.getString(R.string.appWillExit, Long.valueOf(5L));
            ToastUtil.show(toast, Toast.LENGTH_LONG);
            TTShowBaseApplication.scheduleExit();
        } else if (errorCode == 30405) {
            // Remove the token and corresponding caches
            PrefsHelper.getPreferences().edit().remove("encrypted_access_token").commit();
            // commit() writes the preference removal synchronously before the in-memory token and
            // user entries are dropped.
            CacheUtils.getObjectCache().remove("AccessToken");
            CacheUtils.getObjectCache().remove("UserInfo");
            ToastUtil.show(R.string.tokenExpired, Toast.LENGTH_LONG);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Positions count over the ListView's adapter, which includes header and footer rows; e.g.
     * with 2 headers, 1 footer and 10 data rows the count is 13, so positions 0, 1 and 12 return
     * true.
     */
    public static boolean isHeaderOrFooter(ListView listView, int position) {

        int headers = listView.getHeaderViewsCount();
        int footers = listView.getFooterViewsCount();

        return position < headers || position >= listView.getAdapter().getCount() - footers;
    }

    /**
     * Copies the list in order into an array of the same length; an empty list gives an empty
     * array.
     */
    public static String[] toStringArray(List<String> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Adding 100 before taking the last two characters pads 0–99 to two digits: 7 becomes "107"
     * and then "07", and 123 becomes "223" and then "23".
     */
    public static String getLastTwoDigits(long value) {
        String part = String.valueOf(value + 100);
        int length = part.length();
        return part.substring(length - 2, length);
    }

    /**
     * When nothing is cached, a new empty set is returned without being stored, so adding to it
     * does not change the cache.
     */
    public static Set<Long> getFavStarIds() {
        //noinspection unchecked
        Set<Long> favIds = (Set<Long>) CacheUtils.getObjectCache().get("fav_star_id_list");
        if (favIds == null) {
            favIds = new HashSet<Long>();
        }
        return favIds;
    }

    /**
     * Same package-based lookup as startPayActivity, for the login screen.
     */
    public static void startLoginActivity(Context context) {
        Class loginClass = AppHelper.getClassByPackage("com.brirovio.android.beauty.activity.LoginActivity", "com.brirovio.android.beauty_hd.ui.LoginActivity");
        if(loginClass != null) {
            context.startActivity(new Intent(context, loginClass));
        }
    }

    /**
     * Same flow as showDialog, but the title, message and action text come from fixed login
     * resources.
     */
    public static void showLoginDialog(final Context context) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setTitleText(R.string.loginDialogTitle);
        dialog.setSubtitle(context.getString(R.string.loginDialogMessage));
        dialog.setPrimaryText(R.string.loginDialogAction);
        dialog.setPrimaryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity(context);
            }
        });
        dialog.show();
    }
}
