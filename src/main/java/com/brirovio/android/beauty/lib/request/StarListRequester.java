/*
 * Builds one paged request to clock/star_list, parsed into BelleClockStarListResult. The token
 * goes in as an argument, while page, size and qd go in as parameters.
 */
package com.brirovio.android.beauty.lib.request;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.BelleClockStarListResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

public final class StarListRequester {

    /**
     * The stars whose alarm clock the user may set.
     */
    public static Request<BelleClockStarListResult> requestStarList(String accessToken, int page, int size) {
        // page and size pass through unchecked, so the first page number and the largest size are
        // whatever the server accepts. qd is read from the SDK params on each call.
        return new RequestBuilder<BelleClockStarListResult>(BelleClockStarListResult.class, ApiUrls.getBaseUrl(),
                "clock/star_list")
                .addArgument(accessToken)
                .addParam("page", page)
                .addParam("size", size)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }
}
