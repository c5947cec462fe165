/*
 * Reads the logged-in user's access token, cached user info and coin balance from the shared
 * object cache, and posts USER_UPGRADE when a coin change reaches a higher VIP level.
 */
package com.brirovio.android.beauty.lib.util;

import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.UserInfoResult;

public final class UserInfoHelper {
    public static Boolean hasEnoughCoins(Long coins) {
        if (LoginHelper.isLoggedIn()) {
            Finance finance = getUserInfo().getData().getFinance();
            // A missing Finance counts as 0 coins, and the balance must strictly exceed coins,
            // e.g. 100 coins against 100 returns false.
            return (finance != null ? finance.getCoinCount() : 0L) > coins;
        }
        return false;
    }

    public static String getAccessToken() {
        // Returns null when no token is cached; FeatherManager sends requests only when this is
        // non-null.
        return CacheUtils.getObjectCache().contains("AccessToken") ? (String)CacheUtils.getObjectCache().get("AccessToken") : null;
    }

    /**
     * prevCoins :升级前的金币数；
     * currentCoins: 升级后的金币数；
     * 基于此两个参数判断是否升级
     */

    public static void checkUpgrade(long prevCoins, long currentCoins) {
        long prevUserLevel = VipLevelUtil.getVipLevel(prevCoins).getLevel();
        // Only a rise in level posts USER_UPGRADE; an equal or lower level posts nothing.
        if(VipLevelUtil.getVipLevel(currentCoins).getLevel() > prevUserLevel) {
            EventCenter.getInstance().post(EventType.USER_UPGRADE);
        }
    }

    public static UserInfoResult getUserInfo() {
        // Returns null when logged out, even if UserInfo is still cached.
        return LoginHelper.isLoggedIn() ? (UserInfoResult) CacheUtils.getObjectCache().get("UserInfo") : null;
    }
}
