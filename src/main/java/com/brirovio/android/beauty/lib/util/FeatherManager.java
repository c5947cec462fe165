/*
 * Runs a repeating feather-collection cycle and feather sending against the server, and keeps the
 * feather count in the cached user info in step. scheduleRefresh queues message 1 on a static
 * Handler ten minutes ahead unless one is already pending. The handler sends a feather/amass
 * request, and AmassCallback raises the cached count on success, retries on failure and schedules
 * the next cycle while the count stays below 10. sendFeather sends feather/send and restarts the
 * cycle on success, or adds one back to the cached count on failure.
 */
package com.brirovio.android.beauty.lib.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.widget.animation.AnimationFactory;

public final class FeatherManager {

    /**
     * Number of consecutive failed amass attempts, shared by every AmassCallback and reset to 0
     * after a success or after the third retry.
     */
    static int retryCount = 0;

    /**
     * Built without a Looper argument, the Handler binds to the Looper of whichever thread first
     * initializes this class.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (1 == message.what) {
                // Drops any duplicate pending message so at most one cycle stays queued; a request
                // is sent only when an access token is cached.
                handler.removeMessages(1);
                if (UserInfoHelper.getAccessToken() != null) {
                    String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
                    (new RequestBuilder<>(BaseResult.class, ApiUrls.getBaseUrl(), "feather/amass"))
                        .addArgument(accessToken)
                        .addParam("", SdkInitializer.Config.getParams().get(""))
                        .addParams(SdkInitializer.Config.getParams())
                        .execute(new AmassCallback());
                }
            }
        }
    };

    private static final class AmassCallback implements RequestCallback<BaseResult> {
        /**
         * onSuccess and onFailure both route here, so the outcome rests on result.isSuccess()
         * rather than on which callback fired; a null result or a logged-out user ends the cycle
         * without rescheduling.
         */
        private static void handleResult(BaseResult result) {
            if (LoginHelper.isLoggedIn()) {
                if (result != null) {
                    UserInfoResult userInfoResult = UserInfoHelper.getUserInfo();
                    Finance finance = userInfoResult.getData().getFinance();
                    // A missing Finance counts as 0 feathers; the incremented local value still
                    // feeds the threshold check below.
                    int featherCount = finance != null ? finance.getFeatherCount() : 0;
                    if (result.isSuccess()) {
                        ++featherCount;
                        if (finance != null) {
                            finance.setFeatherCount(featherCount);
                        }
                        CacheUtils.getObjectCache().put("UserInfo", userInfoResult);
                        retryCount = 0;
                        EventCenter.getInstance().post(EventType.GET_FEATHER_SUCCESS);
                    } else {
                        // Example: the first three failures raise retryCount to 1, 2 and 3, and
                        // each one resends immediately without scheduling; the fourth failure
                        // resets it to 0 and falls through to the normal ten-minute schedule.
                        if (retryCount < 3) {
                            retryCount++;
                            if (UserInfoHelper.getAccessToken() != null) {
                                String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
                                (new RequestBuilder<>(BaseResult.class, ApiUrls.getBaseUrl(), "feather/amass"))
                                    .addArgument(accessToken)
                                    .addParam("", SdkInitializer.Config.getParams().get(""))
                                    .addParams(SdkInitializer.Config.getParams())
                                    .execute(new AmassCallback());
                            }
                            // Returning here skips scheduleRefresh; if no token is cached, no
                            // request goes out and the cycle stops until something calls
                            // scheduleRefresh again.
                            return;
                        }
                        retryCount = 0;
                    }

                    // Collection stops at 10 feathers; e.g. a success taking the count from 9 to
                    // 10 leaves nothing queued.
                    if (featherCount < 10) {
                        FeatherManager.scheduleRefresh();
                    }
                }
            }
        }

        @Override
        public void onSuccess(BaseResult result) {
            AmassCallback.handleResult(result);
        }

        @Override
        public void onFailure(BaseResult result) {
            AmassCallback.handleResult(result);
        }
    }

    public static void sendFeather(long coins) {
        if (UserInfoHelper.getAccessToken() != null) {
            String accessToken = UserInfoHelper.getAccessToken();
            (new RequestBuilder<>(BaseResult.class, ApiUrls.getBaseUrl(), "feather/send"))
                .addArgument(accessToken).addArgument(coins).addParam("", SdkInitializer.Config.getParams().get(""))
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // A successful send restarts collection; scheduleRefresh ignores this if a
                        // cycle is already pending.
                        scheduleRefresh();
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        if (LoginHelper.isLoggedIn()) {
                            UserInfoResult userInfoResult = UserInfoHelper.getUserInfo();
                            if (userInfoResult.getData().getFinance() != null) {
                                // The Finance object is changed in place and then written back
                                // under "UserInfo", so later reads from the cache see the new
                                // count.
                                userInfoResult.getData().getFinance().setFeatherCount(userInfoResult.getData().getFinance().getFeatherCount() + 1);
                                CacheUtils.getObjectCache().put("UserInfo", userInfoResult);
                            }
                            EventCenter.getInstance().post(EventType.SEND_FEATHER_FAILURE);
                            ToastUtil.show(R.string.sendFeatherFailed, 0);
                        }
                    }
                });
        }
    }

    public static void scheduleRefresh() {
        if (!handler.hasMessages(1)) {
            // 600000 ms is ten minutes; the hasMessages check keeps repeated calls from stacking
            // timers or pushing the pending one later.
            handler.sendEmptyMessageDelayed(1,  600000L);
        }
    }

    /**
     * 羽毛从起点控件到终点控件的动画
     * @param feather 羽毛
     * @param fromView 起点控件
     * @param toView 终点控件
     */
    public static void animateFeather(ImageView feather, View fromView, View toView) {
        if (feather != null && fromView != null && toView != null) {
            int[] fromRectInScreen = new int[2];
            fromView.getLocationOnScreen(fromRectInScreen);
            int[] toRectInScreen = new int[2];
            toView.getLocationOnScreen(toRectInScreen);
            int[] featherRect = new int[2];
            feather.getLocationOnScreen(featherRect);
            // Only the screen positions of the two views drive the move, which lasts 2000 ms with
            // an empty extra animation set.
            AnimationFactory.playMoveAnimation(feather, fromRectInScreen, toRectInScreen, 2000L, AnimationFactory.createSet(new Animation[0]));
        }
    }

    public static int getFeatherCount() {
        // Reads Finance from the cached user info when logged in; a logged-out user gets 1.
        return LoginHelper.isLoggedIn() ? UserInfoHelper.getUserInfo().getData().getFinance().getFeatherCount() : 1;
    }
}
