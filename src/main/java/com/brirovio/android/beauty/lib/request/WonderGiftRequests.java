/*
 * Builds a request, with no parameters or token, for yesterday's special gift. It only constructs
 * the request; calling it does not send anything.
 */
package com.brirovio.android.beauty.lib.request;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.WonderGiftResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;

public final class WonderGiftRequests {

    public static Request<WonderGiftResult> getYesterdayGift() {
        return new RequestBuilder<WonderGiftResult>(WonderGiftResult.class, ApiUrls.getBaseUrl(),
                "show/yesterday_special_gift");
    }
}
