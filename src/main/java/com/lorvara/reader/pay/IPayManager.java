/*
 * Contract that PayManager calls to start a payment and report its result.
 */
package com.lorvara.reader.pay;

import android.app.Activity;

public interface IPayManager {


    void alipay(Activity activity, String json, PayManager.PayType type, PayResultCallback resultCallback);

    interface PayResultCallback {
         void onPayResult(Object object);
    }

}
