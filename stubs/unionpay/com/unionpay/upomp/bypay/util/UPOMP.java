/*
 * Stand-in for the UnionPay UPOMP plug-in's result holder (com.unionpay.upomp.bypay.util.UPOMP).
 * No payment is made, so there is no result (null). Only a test's own setPaid(true) makes it
 * answer a paid result (respCode 0000).
 */
package com.unionpay.upomp.bypay.util;

public class UPOMP {

    private static boolean paid;

    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static synchronized String getPayResult() {
        return paid ? "<respCode>0000</respCode>" : null;
    }
}
