package com.brirovio.android.beauty.lib.util;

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

    private static final int[] STAR_LEVEL_TABLE = {};

    private static final long[] coinThresholds = {};

    private static final int[] levelTable = {};

    private static final long[] spendThresholds = {};

    public static int maxLevel() {
        return MAX_LEVEL;
    }

    public static int getLevelByRank(int rank) {
        return levelTable[Math.min(Math.abs(rank), MAX_LEVEL-1)];
    }
    
    public static LevelInfo getSpendLevelInfo(long coins) {
        return buildLevelInfo(coins, StatKeys.VipType.NONE,true);
    }

    public static VipLevelDetail getVipLevel(long coins) {
        return (VipLevelDetail) buildLevelInfo(coins, StatKeys.VipType.NONE,false);
    }

    public static VipLevelDetail getVipLevelForType(long coins,StatKeys.VipType vipType) {
        return (VipLevelDetail) buildLevelInfo(coins, vipType,false);
    }

    private static LevelInfo buildLevelInfo(long coins,StatKeys.VipType vipType,boolean spend) {
        long progress = 1;
        long total = 1;
        int level = 0;
        LevelInfo info;
        long[] thresholds = spend?spendThresholds:coinThresholds;
        for (int i = 0; i < thresholds.length; i++) {
            long threshold = thresholds[i];
            if (coins >= threshold) {
                ++level;
            } else {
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
        return getVipLevel(finance.getCoinSpendTotal());
    }

    public static float getSpendProgress() {
        float progress = 0;
        if (LoginHelper.isLoggedIn()) {
            progress = getVipLevel(UserInfoHelper.getUserInfo().getData().getFinance().getCoinSpendTotal()).getPercent();
        }

        return progress;
    }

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

        public final boolean isQualified() {
            return freeAccess;
        }
    }

    public static int getLevelThreshold(int level) {
        return STAR_LEVEL_TABLE[Math.min(Math.abs(level), 60)];
    }
}
