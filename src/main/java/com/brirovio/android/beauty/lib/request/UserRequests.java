/*
 * Builds unsent request objects for user data: archive, info, recharge history, photo praise,
 * third-party login and badges. Each method only assembles a Request with the SDK builders. All
 * except login target a path under the base URL from ApiUrls. Most add a "qd" parameter taken from
 * the "f" entry of the SDK config params.
 */
package com.brirovio.android.beauty.lib.request;

import com.lansabex.android.sdk.core.usersystem.AuthorizeResult;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.UrlRequest;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.RechargeRecordListResult;
import com.brirovio.android.beauty.lib.model.UserArchiveResult;
import com.brirovio.android.beauty.lib.model.UserBadgeResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;

public final class UserRequests {
    public static Request<UserArchiveResult> getUserArchive(long userId) {
        return new RequestBuilder<UserArchiveResult>(UserArchiveResult.class,
                ApiUrls.getBaseUrl(), "zone/user_info").addArgument(Long.valueOf(userId));
    }

    public static Request<UserInfoResult> getUserInfo(String accessToken) {
        // The "f" value is sent as "qd", and addParams then appends every config param as well.
        return new RequestBuilder<UserInfoResult>(UserInfoResult.class, ApiUrls.getBaseUrl(), "user/info")
                .addArgument(accessToken)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .addParams(SdkInitializer.Config.getParams());
    }

    /**
     * The token here is a named "access_token" parameter rather than a positional argument. Page
     * and size are passed on unchecked, so paging limits are left to the server.
     */
    public static Request<RechargeRecordListResult> getRechargeRecords(String accessToken, int page, int pageItemCount) {
        return new RequestBuilder<RechargeRecordListResult>(RechargeRecordListResult.class,
                ApiUrls.getBaseUrl(), "user/pay_log")
                .addParam("access_token", accessToken)
                .addParam("page", page)
                .addParam("size", pageItemCount)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }

    public static Request<BaseResult> praisePhoto(String accessToken, String photoId) {
        // The photo identifier is sent under the parameter name "path".
        return new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "/photo/praise")
                .addArgument(accessToken)
                .addParam("path", photoId)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }

    public static Request<AuthorizeResult> loginByOpenId(String openId, String accessToken, String nickName) {
        // UrlRequest takes the full login URL rather than a base plus a path. The nickName value
        // is sent under the parameter name "client".
        return new UrlRequest<AuthorizeResult>(AuthorizeResult.class, ApiUrls.getThirdPartyLoginUrl())
                .addParam("access_token", accessToken)
                .addParam("openid", openId)
                .addParam("client", nickName)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }

    /**
     * Needs only a user id and no access token.
     */
    public static Request<UserBadgeResult> getUserBadges(long userId) {
        return new RequestBuilder<UserBadgeResult>(UserBadgeResult.class,
                ApiUrls.getBaseUrl(), "zone/user_medal")
                .addArgument(Long.valueOf(userId));
    }
}
