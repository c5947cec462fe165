/*
 * Builds the request that mutes one user for a number of minutes.
 */
package com.brirovio.android.beauty.lib.request;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.lib.config.ApiUrls;

public final class ManageRequests {

    /*禁言*/
    public static Request<BaseResult> muteUser(String accessToken, long userId, long targetId, int minute) {
        // The access token, acting user id and target id go in as positional arguments in that
        // order; the minute count and the "qd" channel value go in as named parameters.
        return new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "manage/shutup")
                .addArgument(accessToken)
                .addArgument(Long.valueOf(userId))
                .addArgument(Long.valueOf(targetId))
                .addParam("minute",minute)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }

}
