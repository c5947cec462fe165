/*
 * Stand-in for the VPay SMS payment SDK (com.vsofo.vpaysmszf.d). No SMS is sent and nothing is
 * paid: a records the order URL and answers the listener, on the main thread, with
 * a cancelled payment. Only a test's own setPaid(true) makes it answer paid (status 100).
 */
package com.vsofo.vpaysmszf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class d {

    /** Status of a payment the user did not complete. */
    private static final int CANCELLED = 0;
    private static final int PAID = 100;

    private static boolean paid;
    private static String lastUrl;

    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void a(Activity activity, String url, String merchant, final c listener) {
        final boolean isPaid;
        synchronized (d.class) {
            lastUrl = url;
            isPaid = paid;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isPaid) {
                    listener.a(PAID, "支付成功");
                } else {
                    listener.a(CANCELLED, "支付已取消");
                }
            }
        });
    }

    public static synchronized String getLastUrl() {
        return lastUrl;
    }
}
