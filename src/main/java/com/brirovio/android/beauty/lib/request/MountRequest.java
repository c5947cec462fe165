/*
 * Builds the mount shop requests on the base URL. The catalog needs nothing. The user's mounts and
 * a purchase carry the access token as an argument and the qd value from the SDK config params key
 * f. Nothing is sent here; callers run the returned Request.
 */
package com.brirovio.android.beauty.lib.request;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.MountListResult;
import com.brirovio.android.beauty.lib.model.MyMountResult;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

public final class MountRequest {

    /**
     * Every mount on sale.
     */
    public static Request<MountListResult> getMountMall() {
        return new RequestBuilder<MountListResult>(MountListResult.class, ApiUrls.getBaseUrl(), "shop/car_list");
    }

    /**
     * The user's mounts: mount id to expiry time.
     */
    public static Request<MyMountResult> getMyMount(String accessToken) {
        return new RequestBuilder<MyMountResult>(MyMountResult.class, ApiUrls.getBaseUrl(), "user/car_info")
                .addArgument(accessToken)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }

    public static Request<BaseResult> buyMount(String accessToken, long mountId) {
        // The token and the mount id are both positional arguments, in that order. Swapping the
        // two addArgument calls changes the request.
        return new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "shop/buy_car")
                .addArgument(accessToken)
                .addArgument(Long.valueOf(mountId))
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }
}
