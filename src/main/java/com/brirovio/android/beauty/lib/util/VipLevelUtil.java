/*
 * Maps coin amounts to user levels and level icons. buildLevelInfo walks one of two ascending
 * threshold tables, counting the thresholds passed as the level and measuring progress inside the
 * band where it stops. The coin table also yields VIP perks, while the spend table yields a plain
 * LevelInfo. Icon tables are indexed by level with clamping, and getSpendProgress applies the coin
 * path to the logged-in user's cached finance data.
 */
package com.brirovio.android.beauty.lib.util;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.Finance;

/**
 * <p>描述：用户等级辅助类.</p>
 * <ul>
 * <li>等级计算与处理.</li>
 * </ul>
 */
public final class VipLevelUtil {
    /**
     * 最高等级
     */
    private static final int MAX_LEVEL = 28;

    /**
     * 等级配置. 
     */

    private static final int[] STAR_LEVEL_TABLE = {
            R.drawable.img_star_level_0, R.drawable.img_star_level_1, R.drawable.img_star_level_2, R.drawable.img_star_level_3,
            R.drawable.img_star_level_4, R.drawable.img_star_level_5, R.drawable.img_star_level_6, R.drawable.img_star_level_7,
            R.drawable.img_star_level_8, R.drawable.img_star_level_9, R.drawable.img_star_level_10, R.drawable.img_star_level_11,
            R.drawable.img_star_level_12, R.drawable.img_star_level_13, R.drawable.img_star_level_14, R.drawable.img_star_level_15,
            R.drawable.img_star_level_16, R.drawable.img_star_level_17, R.drawable.img_star_level_18, R.drawable.img_star_level_19,
            R.drawable.img_star_level_20, R.drawable.img_star_level_21, R.drawable.img_star_level_22, R.drawable.img_star_level_23,
            R.drawable.img_star_level_24, R.drawable.img_star_level_25, R.drawable.img_star_level_26, R.drawable.img_star_level_27,
            R.drawable.img_star_level_28, R.drawable.img_star_level_29, R.drawable.img_star_level_30, R.drawable.img_star_level_31,
            R.drawable.img_star_level_32, R.drawable.img_star_level_33, R.drawable.img_star_level_34, R.drawable.img_star_level_35,
            R.drawable.img_star_level_36, R.drawable.img_star_level_37, R.drawable.img_star_level_38, R.drawable.img_star_level_39,
            R.drawable.img_star_level_40, R.drawable.img_star_level_41, R.drawable.img_star_level_42, R.drawable.img_star_level_43,
            R.drawable.img_star_level_44, R.drawable.img_star_level_45, R.drawable.img_star_level_46, R.drawable.img_star_level_47,
            R.drawable.img_star_level_48, R.drawable.img_star_level_49, R.drawable.img_star_level_50, R.drawable.img_star_level_51,
            R.drawable.img_star_level_52, R.drawable.img_star_level_53, R.drawable.img_star_level_54, R.drawable.img_star_level_55,
            R.drawable.img_star_level_56, R.drawable.img_star_level_57, R.drawable.img_star_level_58, R.drawable.img_star_level_59,
            R.drawable.img_star_level_60
    };

    /**
     * 27 ascending values, so the coin path returns levels 0 to 27, matching the 28 entries of
     * levelTable and MAX_LEVEL.
     */
    private static final long[] coinThresholds = {
            1000L, 5000L, 10000L, 20000L, 50000L, 100000L, 200000L,
            300000L, 500000L, 700000L, 1000000L, 1500000L, 2000000L, 3000000L,
            4000000L, 5000000L, 6500000L, 8000000L, 10000000L, 12500000L, 15000000L,
            20000000L, 25000000L, 30000000L, 40000000L, 50000000L, 70000000L
    };

    private static final int[] levelTable = {
            R.drawable.img_user_level_0, R.drawable.img_user_level_1, R.drawable.img_user_level_2, R.drawable.img_user_level_3,
            R.drawable.img_user_level_4, R.drawable.img_user_level_5, R.drawable.img_user_level_6, R.drawable.img_user_level_7,
            R.drawable.img_user_level_8, R.drawable.img_user_level_9, R.drawable.img_user_level_10, R.drawable.img_user_level_11,
            R.drawable.img_user_level_12, R.drawable.img_user_level_13, R.drawable.img_user_level_14, R.drawable.img_user_level_15,
            R.drawable.img_user_level_16, R.drawable.img_user_level_17, R.drawable.img_user_level_18, R.drawable.img_user_level_19,
            R.drawable.img_user_level_20, R.drawable.img_user_level_21, R.drawable.img_user_level_22, R.drawable.img_user_level_23,
            R.drawable.img_user_level_24, R.drawable.img_user_level_25, R.drawable.img_user_level_26, R.drawable.img_user_level_27
    };

    /**
     * The values follow 500·n² for n = 1..60, so spend levels run 0 to 60, one per
     * STAR_LEVEL_TABLE entry.
     */
    private static final long[] spendThresholds = {
            500L, 2000L, 4500L, 8000L, 12500L, 18000L, 24500L, 32000L,
            40500L, 50000L, 60500L, 72000L, 84500L, 98000L, 112500L, 128000L,
            144500L, 162000L, 180500L, 200000L, 220500L, 242000L, 264500L, 288000L,
            312500L, 338000L, 364500L, 392000L, 420500L, 450000L, 480500L, 512000L,
            544500L, 578000L, 612500L, 648000L, 684500L, 722000L, 760500L, 800000L,
            840500L, 882000L, 924500L, 968000L, 1012500L, 1058000L, 1104500L, 1152000L,
            1200500L, 1250000L, 1300500L, 1352000L, 1404500L, 1458000L, 1512500L, 1568000L,
            1624500L, 1682000L, 1740500L, 1800000L
    };

    public static int maxLevel() {
        return MAX_LEVEL;
    }

    /**
     * Negative ranks use their absolute value and anything above 27 shows the top icon. For
     * example, rank -3 gives img_user_level_3 and rank 40 gives img_user_level_27.
     */
    public static int getLevelByRank(int rank) {
        return levelTable[Math.min(Math.abs(rank), MAX_LEVEL-1)];
    }
    
    public static LevelInfo getSpendLevelInfo(long coins) {
        return buildLevelInfo(coins, StatKeys.VipType.NONE,true);
    }

    /**
     * The cast holds because spend=false always builds a VipLevelDetail.
     */
    public static VipLevelDetail getVipLevel(long coins) {
        return (VipLevelDetail) buildLevelInfo(coins, StatKeys.VipType.NONE,false);
    }

    public static VipLevelDetail getVipLevelForType(long coins,StatKeys.VipType vipType) {
        return (VipLevelDetail) buildLevelInfo(coins, vipType,false);
    }

    private static LevelInfo buildLevelInfo(long coins,StatKeys.VipType vipType,boolean spend) {
        // The defaults of 1 and 1 survive only when coins pass every threshold, giving a full band
        // (percent 1.0) at the top level.
        long progress = 1;
        long total = 1;
        int level = 0;
        LevelInfo info;
        // spend selects the quadratic spend table; otherwise the coin table is used, which also
        // enables the perk branch below.
        long[] thresholds = spend?spendThresholds:coinThresholds;
        for (int i = 0; i < thresholds.length; i++) {
            long threshold = thresholds[i];
            if (coins >= threshold) {
                ++level;
            } else {
                // Example with the coin table: 7000 coins passes 1000 and 5000 and stops at 10000.
                // That gives level 2, progress 7000-5000=2000, total 5000 and percent 0.4.
                long prev = (i==0)?0:thresholds[i - 1];
                progress = coins - prev;
                total = (threshold - prev);
                break;
            }
        }
        if(!spend) {
            int dailyLimit = 50;
            boolean free = false;
            int waitTime = 30000;
            boolean vipBonus = false;
            // Super VIP gets 100 a day, and common and trial VIP get 70; both skip the wait.
            // Without VIP, level 4 and up gets the bonus and free access with no wait but keeps
            // the limit of 50. Levels 3, 2 and 1 wait 2, 5 and 10 seconds, and level 0 keeps the
            // 30-second wait with a limit of 10.
            if(vipType == StatKeys.VipType.SUPER_VIP) {
                vipBonus = true;
                dailyLimit = 100;
                free = true;
                waitTime = 0;
            }else if(vipType == StatKeys.VipType.COMMON_VIP || vipType == StatKeys.VipType.TRIAL_VIP){
                vipBonus = true;
                dailyLimit = 70;
                free = true;
                waitTime = 0;
            }else{
                if( level > 3 ){
                    vipBonus = true;
                    free = true;
                    waitTime = 0;
                }else if( level > 2 ){
                    waitTime = 2 * 1000;
                }else if( level > 1 ){
                    waitTime = 5 * 1000;
                }else if( level > 0 ){
                    waitTime = 10 * 1000;
                }else{
                    dailyLimit = 10;
                }
            }
            info = new VipLevelDetail(level,total, progress, vipBonus, free, dailyLimit, waitTime);
        }else{
            info = new LevelInfo(level,total,progress);
        }
        return info;
    }

    public static VipLevelDetail getVipLevelForFinance(Finance finance) {
        // Feeds the finance's total coin spend into the coin-table path.
        return getVipLevel(finance.getCoinSpendTotal());
    }

    /**
     * Returns 0 when nobody is logged in or the cached user has no finance data; otherwise returns
     * the percent through the current coin band.
     */
    public static float getSpendProgress() {
        float progress = 0;
        if (LoginHelper.isLoggedIn() && UserInfoHelper.getUserInfo().getData().getFinance() != null) {
            progress = getVipLevel(UserInfoHelper.getUserInfo().getData().getFinance().getCoinSpendTotal()).getPercent();
        }

        return progress;
    }

    /**
     * A level plus its position within its band. percent is rangeProgress/rangeTotal, computed
     * once at construction, and is 0 when rangeTotal is 0.
     */
    public static class LevelInfo {
        protected long level;
        protected long rangeTotal;
        protected long rangeProgress;
        protected float percent;

        public LevelInfo(long level, long rangeTotal, long rangeProgress) {
            this.level = level;
            this.rangeTotal = rangeTotal;
            this.rangeProgress = rangeProgress;
            this.percent = rangeTotal==0?0:(float)((double)this.rangeProgress/rangeTotal);
        }

        public final long getLevel() {
            return level;
        }

        public final long getRangeTotal() {
            return rangeTotal;
        }

        public final long getRangeProgress() {
            return rangeProgress;
        }

        public final float getPercent() {
            return percent;
        }
    }

    /**
     * Adds the VIP perks from buildLevelInfo; the field defaults are always overwritten by the
     * only constructor.
     */
    public final static class VipLevelDetail extends LevelInfo {
        private int dailyLimit = 10;
        private int waitTime = 30 * 1000;
        private boolean vipBonus = false;
        private boolean freeAccess = false;

        public VipLevelDetail(long level, long total, long progress,boolean vipBonus,boolean freeAccess,int dailyLimit,int waitTime){
            super(level,total,progress);
            this.vipBonus = vipBonus;
            this.freeAccess = freeAccess;
            this.dailyLimit = dailyLimit;
            this.waitTime = waitTime;
        }

        public final int getDailyLimit() {
            return dailyLimit;
        }

        public final int getWaitTime() {
            return waitTime;
        }

        public final boolean isVipBonus() {
            return vipBonus;
        }

        /**
         * Returns freeAccess, which buildLevelInfo sets for any VIP type and for non-VIP level 4
         * and up.
         */
        public final boolean isQualified() {
            return freeAccess;
        }
    }

    /**
     * Returns a star level icon rather than a number. The absolute level is clamped to 60, the
     * last index of STAR_LEVEL_TABLE.
     */
    public static int getLevelThreshold(int level) {
        return STAR_LEVEL_TABLE[Math.min(Math.abs(level), 60)];
    }
}
