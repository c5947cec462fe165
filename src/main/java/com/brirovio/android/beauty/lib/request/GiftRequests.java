/*
 * Builds the single gift list request against the base URL. It takes no token or parameters,
 * unlike the user requests that add the qd value.
 */
package com.brirovio.android.beauty.lib.request;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;

public final class GiftRequests {

    /**
     * All gifts with their categories.
     */
    public static Request<GiftListResult> getGiftList() {
        return new RequestBuilder<GiftListResult>(GiftListResult.class, ApiUrls.getBaseUrl(), "show/gift_list");
    }
}
