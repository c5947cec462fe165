/*
 * Stand-in for the UnionPay payment plug-in (com.unionpay.UPPayAssistEx). No payment is made:
 * startPay records the order and, on the main thread, hands the activity's onActivityResult a
 * "pay_result" of "cancel". Only a test's own setPaid(true) makes it answer "success".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    /** Request code of the plug-in's pay screen. */
    private static final int REQUEST_CODE = 10;

    private static boolean paid;
    private static String lastOrderId;

    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Returns 0: the plug-in is present. The result comes to onActivityResult. */
    public static int startPay(final Activity activity, String spId, String sysProvider,
            String orderId, String mode) {
        final String result;
        synchronized (UPPayAssistEx.class) {
            lastOrderId = orderId;
            result = paid ? "success" : "cancel";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", result);
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // Always 0 here, even with no plug-in installed; UnionPay's startPay returns -1 when its
        // payment plug-in is missing.
        return 0;
    }

    /**
     * Empty here; in UnionPay's library this installs the payment plug-in.
     */
    public static void installUPPayPlugin(Context context) {
    }

    public static synchronized String getLastOrderId() {
        return lastOrderId;
    }
}
