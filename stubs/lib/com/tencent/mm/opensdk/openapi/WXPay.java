/*
 * Stand-in for the WeChat payment SDK (a billing service, not rebuilt). It takes the order and answers with the
 * payment app's error code: 0 when paid, -2 when the user cancelled. No money moves here, so it answers -2 for every
 * order, except the one order after a test's own call to answerNextPaid().
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXPay {

    private static boolean nextPaid;

    /** For tests only: the next order is answered as paid. */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    public WXPay(Context context) {
    }

    public int pay(String order) {
        synchronized (WXPay.class) {
            boolean paid = nextPaid;
            nextPaid = false;
            return paid ? 0 : -2;
        }
    }
}
