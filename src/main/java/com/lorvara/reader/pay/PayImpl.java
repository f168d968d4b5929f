/*
 * Runs the payment SDK call on a new background thread and hands the result map to the callback on
 * the UI thread.
 */
package com.lorvara.reader.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXPay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付实现：按支付方式把订单交给微信或支付宝，结果都以 Map 在主线程交回，resultStatus 为 "9000" 表示支付成功
 */
public class PayImpl implements IPayManager {

    @Override
    public void alipay(final Activity activity, final String json, final PayManager.PayType type, final PayResultCallback resultCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result;
                // The WXPAY type also goes through this method. Its integer code is wrapped in a
                // map so both branches give the callback the same shape: code 0 becomes "9000",
                // and code -2 becomes "-2".
                if (type == PayManager.PayType.WXPAY) {
                    int errCode = new WXPay(activity).pay(json);
                    result = new HashMap<>();
                    result.put("resultStatus", errCode == 0 ? "9000" : "" + errCode);
                } else {
                    result = new PayTask(activity).payV2(json, true);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onPayResult(result);
                    }
                });
            }
        }).start();
    }
}
