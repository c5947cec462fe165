/*
 * Every method builds a request on the base URL and returns it unsent. The room list calls share
 * RoomListResult. Both searches hit the same room_search endpoint and differ only in whether
 * keyword or room_id is set, with size fixed at 10. reportLogin is the only call that carries an
 * access token, plus the qd value from the SDK config params key f.
 */
package com.brirovio.android.beauty.lib.request;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.OnlineVisitorCountResult;
import com.brirovio.android.beauty.lib.model.PublicInformResult;
import com.brirovio.android.beauty.lib.model.RoomListResult;
import com.brirovio.android.beauty.lib.model.StarPhotoListResult;
import com.brirovio.android.beauty.lib.model.TimeStampResult;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

/**
 * Requests on public data that need no login, plus the daily login report.
 */
public final class PublicInformRequest {

    public static Request<PublicInformResult> getPublicInform() {
        return new RequestBuilder<PublicInformResult>(PublicInformResult.class, ApiUrls.getBaseUrl(), "public/inform");
    }

    public static Request<OnlineVisitorCountResult> getOnlineVisitorCount() {
        return new RequestBuilder<OnlineVisitorCountResult>(OnlineVisitorCountResult.class,
                ApiUrls.getBaseUrl(), "public/online_count");
    }

    /**
     * The server time in seconds, written in hex.
     */
    public static Request<TimeStampResult> getTimeStamp() {
        // The hex string lands unparsed in TimeStampResult's data field.
        return new RequestBuilder<TimeStampResult>(TimeStampResult.class, ApiUrls.getBaseUrl(), "public/t_hex");
    }

    public static Request<RoomListResult> getRoomList(int page, int size) {
        // page and size pass through as given, with no bounds checks.
        return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiUrls.getBaseUrl(), "public/room_list")
                .addParam("page", page)
                .addParam("size", size);
    }

    /**
     * Rooms of the stars that joined last.
     */
    public static Request<RoomListResult> getNewRoomList(int page, int size) {
        return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiUrls.getBaseUrl(), "public/room_new")
                .addParam("page", page)
                .addParam("size", size);
    }

    /**
     * Rooms whose star nickname holds the keyword, ten a page.
     */
    public static Request<RoomListResult> searchByKeyword(String keyword, int page) {
        return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiUrls.getBaseUrl(), "public/room_search")
                .addParam("keyword", keyword)
                .addParam("page", page)
                .addParam("size", 10);
    }

    public static Request<RoomListResult> searchByRoomId(long roomId, int page) {
        // Example: searchByRoomId(12345, 1) sends room_id 12345, page 1 and size 10, with no
        // keyword.
        return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiUrls.getBaseUrl(), "public/room_search")
                .addParam("room_id", roomId)
                .addParam("page", page)
                .addParam("size", 10);
    }

    public static Request<StarPhotoListResult> getStarPhotoList(long starId, int page, int size) {
        // The star id is positional, while paging goes by named parameters. Each entry of the
        // reply parses into one StarPhotoListResult.Data.
        return new RequestBuilder<StarPhotoListResult>(StarPhotoListResult.class, ApiUrls.getBaseUrl(), "photo/list")
                .addArgument(Long.valueOf(starId))
                .addParam("page", page)
                .addParam("size", size);
    }

    /**
     * Tells the server that the user came back today; the app sends it once a day.
     */
    public static Request<BaseResult> reportLogin(String accessToken) {
        // Goes to the base URL like the public calls, but needs the token as an argument and the
        // qd value beside it.
        return new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "user/day_login")
                .addArgument(accessToken)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }
}
