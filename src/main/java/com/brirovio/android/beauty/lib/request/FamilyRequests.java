/*
 * Builds the family requests. Each method returns a RequestBuilder, which is itself a Request, and
 * nothing is sent here. The public list and info calls go to the server URL. The calls that need
 * the access token go to the user API URL and also carry the qd value, read from the SDK config
 * params under key f.
 */
package com.brirovio.android.beauty.lib.request;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.FamilyApplyRecordResult;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.model.FamilyListResult;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

public final class FamilyRequests {

    /**
     * One page of families ranked by rankType (see FamilyRankUtils); sort is 1 for ascending and
     * -1 for descending.
     */
    public static Request<FamilyListResult> getFamilyList(int size, int page, int rankType, int sort) {
        // Example: getFamilyList(20, 2, t, -1) asks for page 2 with 20 families ranked by type t,
        // descending. The values pass through unchecked.
        return new RequestBuilder<FamilyListResult>(FamilyListResult.class, ApiUrls.getServerUrl(), "public/family_list")
                .addParam("size", size)
                .addParam("page", page)
                .addParam("type", rankType)
                .addParam("sort", sort);
    }

    public static Request<FamilyInfoResult> getFamilyInfo(long familyId) {
        // The id is passed as a positional argument, while the list options above go by name.
        return new RequestBuilder<FamilyInfoResult>(FamilyInfoResult.class, ApiUrls.getServerUrl(), "public/family_info")
                .addArgument(Long.valueOf(familyId));
    }

    /**
     * The user's applications to create a family, with their states.
     */
    public static Request<FamilyApplyRecordResult> getFamilyApplyRecords(String accessToken) {
        return new RequestBuilder<FamilyApplyRecordResult>(FamilyApplyRecordResult.class, ApiUrls.getUserApiUrl(),
                "user/family_apply_list")
                .addArgument(accessToken)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }

    public static Request<BaseResult> cancelFamilyApply(String accessToken, String recordId) {
        // The token is the positional argument and recordId goes by name as record_id. The shared
        // qd value is added as in the other user calls.
        return new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getUserApiUrl(), "user/family_unapply")
                .addArgument(accessToken)
                .addParam("record_id", recordId)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }
}
