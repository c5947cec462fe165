/*
 * Checks whether a user ID appears in an underscore-separated list of official IDs. A non-empty
 * list is cached, and later calls with an empty list reuse the last list given.
 */
package com.brirovio.android.beauty.lib.util;

import com.lansabex.android.sdk.lib.util.StringUtils;

public final class OfficialUserChecker {

    public static boolean isOfficialUser(String officialID, String userID) {
        String officialUserID;
        if (StringUtils.isEmpty(officialID)) {
            officialUserID = (String) CacheUtils.getObjectCache().
                    get("official_user_id");
        } else {
            officialUserID = officialID;
            CacheUtils.getObjectCache().put("official_user_id", officialUserID);
        }

        if (!StringUtils.isEmpty(officialUserID)){
            // Example: the list "7_12" with userID "12" matches. Matching is exact string
            // equality, so "012" would not match.
            String[] officialUsers = officialUserID.split("_");
            for (String official : officialUsers) {
                if (official.equals(userID)) {
                    return true;
                }
            }
        }
        return false;
    }
}
