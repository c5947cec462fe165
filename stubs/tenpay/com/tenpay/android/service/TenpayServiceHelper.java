/*
 * Stand-in for the Tenpay payment service (com.tenpay.android.service.TenpayServiceHelper). The
 * stand-in is the service, so it counts as installed. No payment is made: pay sends the handler,
 * as message what, the JSON result {"statusCode","info","result"} of a cancelled payment. Only a test's own setPaid(true) makes it answer paid (statusCode "0").
 */
package com.tenpay.android.service;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class TenpayServiceHelper {

    private static boolean paid;

    public TenpayServiceHelper(Context context) {
    }

    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public boolean isTenpayServiceInstalled(int version) {
        return true;
    }

    public void installTenpayService(Handler handler, String apkPath) {
    }

    public void pay(HashMap<String, String> payInfo, Handler handler, int what) {
        boolean isPaid;
        synchronized (TenpayServiceHelper.class) {
            isPaid = paid;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("statusCode", isPaid ? "0" : "-1");
            result.put("info", isPaid ? "支付成功" : "支付已取消");
            result.put("result", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.obtainMessage(what, result.toString()).sendToTarget();
    }
}
