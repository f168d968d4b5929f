/*
 * Stand-in for the Alipay payment SDK's pay call (a billing service, not rebuilt). It takes the order string and
 * answers with a result map whose "resultStatus" is "9000" when paid. No money moves here, so it answers unpaid
 * ("6001", cancelled) for every order, except the one order after a test's own call to answerNextPaid().
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean nextPaid;

    /** For tests only: the next order is answered as paid. */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid = takePaid();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }
}
