/*
 * Builds the payment requests: the first-recharge award check, a card recharge order and the
 * status query of an order. The award and recharge requests both add a "qd" parameter. It is read
 * from the "f" entry of SdkInitializer.Config.getParams() on every call, so a later change to
 * those params shows in the next request. The status query takes an order id string and nothing
 * else.
 */
package com.brirovio.android.beauty.lib.request;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.FirstRechargeAwardResult;
import com.brirovio.android.beauty.lib.model.YeepayResult;
import com.brirovio.android.beauty.lib.model.YeepayStatusResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

public final class RechargeRequest {

    /**
     * Whether the user still gets the first-recharge award, and its text lines.
     */
    public static Request<FirstRechargeAwardResult> getFirstRechargeAward(String accessToken) {
        // The access token goes in as an argument, not a named parameter. qd is whatever the SDK
        // params map holds under "f" at the time of the call.
        return new RequestBuilder<FirstRechargeAwardResult>(FirstRechargeAwardResult.class, ApiUrls.getBaseUrl(),
                "pay/first_recharge_award")
                .addArgument(accessToken)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }

    /**
     * Recharge with a phone or game card: cardType names the card, amount is what the user buys
     * and cardAmount the card's face value.
     */
    public static Request<YeepayResult> yeepayRecharge(long userId, String cardType, float amount, float cardAmount,
            String cardNo, String cardPwd) {
        // userId is boxed to a Long under "_id", and amount and cardAmount go out as floats. The
        // card number and password are added as plain parameters, with no processing in this
        // method.
        return new RequestBuilder<YeepayResult>(YeepayResult.class, ApiUrls.getBaseUrl(), "yeepay/order")
                .addParam("_id", Long.valueOf(userId))
                .addParam("card_type", cardType)
                .addParam("amount", amount)
                .addParam("card_amount", cardAmount)
                .addParam("card_no", cardNo)
                .addParam("card_pwd", cardPwd)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
    }

    public static Request<YeepayStatusResult> yeepayOrderStatus(String orderId) {
        // Only the order id is sent: no token and no qd are attached, unlike the other two
        // requests.
        return new RequestBuilder<YeepayStatusResult>(YeepayStatusResult.class, ApiUrls.getBaseUrl(), "yeepay/order_status")
                .addParam("order_id", orderId);
    }
}
