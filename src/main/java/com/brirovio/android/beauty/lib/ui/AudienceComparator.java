/*
 * Orders audience users for display, putting higher coin spend first. Ties are broken by VIP type
 * when either user is SUPER_VIP, and otherwise by VIP level combined with whether each user is
 * COMMON_VIP or TRIAL_VIP.
 */
package com.brirovio.android.beauty.lib.ui;

import com.brirovio.android.beauty.lib.config.StatKeys.VipType;
import com.brirovio.android.beauty.lib.model.AudienceResult;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

import java.util.Comparator;

public final class AudienceComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        AudienceResult.User user1 = (AudienceResult.User) o1;
        AudienceResult.User user2 = (AudienceResult.User) o2;
        // Subtracting user1 from user2 sorts in descending order; for example, user1 500 and user2
        // 300 give -200, so user1 comes first.
        int result = (int) (user2.getCoinSpend() - user1.getCoinSpend());
        if (result == 0) {
            if (user2.getVipType() == VipType.SUPER_VIP || user1.getVipType() == VipType.SUPER_VIP) {
                // A higher ordinal of VipType sorts first.
                result = user2.getVipType().ordinal() - user1.getVipType().ordinal();
            } else {
                result = (int) (VipLevelUtil.getVipLevel(user2.getFinance().getCoinSpendTotal()).getLevel() - VipLevelUtil.getVipLevel(user1.getFinance().getCoinSpendTotal()).getLevel());
                if (user2.getVipType() != VipType.COMMON_VIP && user2.getVipType() != VipType.TRIAL_VIP) {
                    if (user1.getVipType() == VipType.COMMON_VIP || user1.getVipType() == VipType.TRIAL_VIP) {
                        // Here user1 is COMMON_VIP or TRIAL_VIP and user2 is neither; user2 comes
                        // first only when it has the higher level and that level exceeds 10.
                        if (result <= 0) {
                            result = -1;
                        } else if (VipLevelUtil.getVipLevel(user2.getFinance().getCoinSpendTotal()).getLevel() > 10) {
                            result = 1;
                        } else {
                            result = -1;
                        }
                    } else if (result == 0) {
                        result = (int) (VipLevelUtil.getVipLevel(user2.getFinance().getCoinSpendTotal()).getLevel() - VipLevelUtil.getVipLevel(user1.getFinance().getCoinSpendTotal()).getLevel());
                    }
                } else if (result >= 0) {
                    result = 1;
                } else if (VipLevelUtil.getVipLevel(user1.getFinance().getCoinSpendTotal()).getLevel() > 10) {
                    result = -1;
                } else {
                    result = 1;
                }
            }
        }
        return result;
    }
}
