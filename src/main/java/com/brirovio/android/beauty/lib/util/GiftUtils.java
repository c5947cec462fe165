/*
 * Handles gift sending from the live room using locally cached data. It looks gifts up in the
 * GiftList cache entry, spends either bag stock from BagGiftList or the user's coin balance before
 * asking GiftSender to send, and posts events so views refresh. flyGiftAnimation plays one overlay
 * animation at a time, guarded by a static flag.
 */
package com.brirovio.android.beauty.lib.util;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.BagGift;
import com.brirovio.android.beauty.lib.model.BagGiftResult;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.widget.animation.AnimationFactory;

import java.util.Map;

public final class GiftUtils {

    /**
     * True while a fly animation runs; further calls are ignored until its end callback clears it.
     */
    private static boolean animating;

    /**
     * Scans the whole cached list without stopping, so with duplicate ids the last match wins.
     * When no gift is found, including when nothing is cached, it asks GiftSender to reload the
     * list and returns null for this call.
     */
    public static GiftListResult.Gift findGiftById(final long giftId) {
        GiftListResult.Gift targetGift = null;
        if (CacheUtils.getObjectCache().contains("GiftList")) {
            final GiftListResult giftResult = (GiftListResult) CacheUtils.getObjectCache().get("GiftList");
            for (final GiftListResult.Gift gift : giftResult.getData().getGiftList()) {
                if (gift.getId() == giftId) {
                    targetGift = gift;
                }
            }
        }
        if (targetGift == null) {
            GiftSender.loadGiftListResult();
        }
        return targetGift;
    }

    public static GiftListResult getGiftListResult() {
        final Object obj = CacheUtils.getObjectCache().get("GiftList");
        GiftListResult giftListResult = null;
        if (obj != null) {
            giftListResult = (GiftListResult) obj;
        }
        return giftListResult;
    }
    
    public static void sendGift(final Context context, final long targetId, final GiftListResult.Gift gift, 
            final int giftCount, final ImageView giftView) {
        // Bag gifts are paid from bag stock, so no coin balance check is made here.
        if (gift instanceof BagGift) {
            final BagGift bagGift = (BagGift) gift;
            GiftSender.sendBagGift(bagGift, LiveRoomState.getRoomId(), gift.getId(), targetId, giftCount, context);
            if (CacheUtils.getObjectCache().contains("BagGiftList")) {
                final BagGiftResult result = (BagGiftResult) CacheUtils.getObjectCache().get("BagGiftList");
                final Map bagMap = result.getData().getBagMap();
                // Bag counts are keyed by the gift id as a string and written back as a long: 5 in
                // stock minus 2 sent leaves 3. A missing key leaves the map untouched.
                if (bagMap != null && bagMap.get("" + bagGift.getId()) != null) {
                    final long giftTotal = ((Number) bagMap.get("" + bagGift.getId())).longValue();
                    bagMap.put("" + bagGift.getId(), giftTotal - giftCount);
                }

                // The spend total grows by count times coin price even for bag gifts, so 2 gifts
                // at 10 coins add 20. This happens only when the bag cache entry exists.
                final Finance finance = UserInfoHelper.getUserInfo().getData().getFinance();
                finance.setCoinSpendTotal(
                        finance.getCoinSpendTotal() + giftCount * bagGift.getCoinPrice(), true);
            }

            EventCenter.getInstance().post(EventType.SEND_GIFT_COMPLETED, giftView);
            EventCenter.getInstance().post(EventType.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
        } else {
            final long totalCoins = giftCount * gift.getCoinPrice();
            final long preCoins = UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount();
            // Coins are deducted locally before the request is sent: a balance of 100 minus 3
            // gifts at 20 leaves 40. With too few coins, nothing is sent and the pay screen opens.
            if (preCoins >= totalCoins) {
                final Finance finance = UserInfoHelper.getUserInfo().getData().getFinance();
                finance.setCoinCount(preCoins - totalCoins);
                finance.setCoinSpendTotal(finance.getCoinSpendTotal() + totalCoins, true);

                // A gift whose name equals the localized gift_fortune string goes through
                // sendFortune, which takes no gift id or target id.
                if (gift.getName().equals(context.getString(R.string.gift_fortune))) {
                    GiftSender.sendFortune(context, LiveRoomState.getRoomId(), giftCount);
                } else {
                    GiftSender.sendGift(LiveRoomState.getRoomId(), gift.getId(), targetId, giftCount, context);
                }
                EventCenter.getInstance().post(EventType.SEND_GIFT_COMPLETED, giftView);
                EventCenter.getInstance().post(EventType.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
            } else {
                ToastUtil.show(R.string.coin_not_enough, Toast.LENGTH_SHORT);
                AppHelper.startPayActivity(context);
            }
        }
    }
    
    public static void flyGiftAnimation(final ImageView giftImage, final Activity context) {
        if (giftImage != null && !animating) {
            animating = true;

            final ViewGroup decorView = (ViewGroup) context.getWindow().getDecorView();

            final ImageView flyView = new ImageView(context);
            flyView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            flyView.setImageDrawable(giftImage.getDrawable());

            final int[] from = new int[2];
            giftImage.getLocationOnScreen(from);

            final AnimationSet animationSet = AnimationFactory.createSet(new Animation[]{});

            // The copy is added to the window's decor view, so it can move across the whole screen
            // regardless of the gift view's parent.
            decorView.addView(flyView);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(final Animation animation) {
                    // Removal is posted rather than done inside the end callback, which runs while
                    // the view is still being drawn. The flag is cleared at once, so a new
                    // animation can start.
                    decorView.post(new Runnable() {
                        @Override
                        public final void run() {
                            decorView.removeView(flyView);
                        }
                    });
                    animating = false;
                }

                @Override
                public final void onAnimationRepeat(final Animation arg0) {

                }

                @Override
                public final void onAnimationStart(final Animation arg0) {

                }
            });
            flyView.startAnimation(animationSet);

        }
    }


    /**
     * Returns the cached bag list, or null when the cache has no BagGiftList entry.
     */
    public static BagGiftResult getBagGiftResult() {
        BagGiftResult bagGiftResult = null;
        if (CacheUtils.getObjectCache().contains("BagGiftList")) {
            bagGiftResult = (BagGiftResult) CacheUtils.getObjectCache().get("BagGiftList");
        }
        return bagGiftResult;
    }
}
