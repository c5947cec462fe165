/*
 * Stand-in for the Alipay payment SDK (com.alipay.android.app.sdk.AliPay). No payment is made:
 * pay records the order string and answers, as the SDK's result string, a payment the user left
 * (resultStatus 6001). Only a test's own setPaid(true) makes it answer paid (resultStatus 9000).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    private static boolean paid;
    private static String lastOrderInfo;

    public AliPay(Activity activity, Handler handler) {
    }

    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Blocks until the payment ends; called off the main thread. */
    public String pay(String orderInfo) {
        synchronized (AliPay.class) {
            lastOrderInfo = orderInfo;
            // The result part stays empty here; the SDK fills it with the signed order data.
            return paid ? "resultStatus={9000};memo={支付成功};result={}"
                    : "resultStatus={6001};memo={用户中途取消};result={}";
        }
    }

    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
