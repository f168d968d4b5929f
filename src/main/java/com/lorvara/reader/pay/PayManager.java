/*
 * Lazily created singleton that loads a payment implementation by class name through reflection
 * and forwards each pay call to it. This package therefore needs no compile-time reference to that
 * implementation class.
 */
package com.lorvara.reader.pay;

import android.app.Activity;

public class PayManager {

    private IPayManager iPay;
    private static PayManager payManager;

    /**
     * The named class must implement IPayManager and have an accessible no-argument constructor
     * for newInstance to build it.
     */
    private PayManager(){
        try {
            iPay = (IPayManager) Class.forName("com.lorvara.reader.pay.PayImpl").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static PayManager getInstance(){
        if(payManager == null){
            payManager = new PayManager();
        }
        return payManager;
    }


    /**
     * 支付
     * @param activity
     * @param json      支付信息字符串
     * @param type      是微信支付还是支付宝支付
     * @param resultCallback   处理支付结果的回调
     */
    public void pay(Activity activity, String json, PayType type, IPayManager.PayResultCallback resultCallback){
        iPay.alipay(activity, json, type, resultCallback);
    }

    public enum  PayType{
        /**
         * Each constant carries the lowercase string that getPayType returns.
         */
        WXPAY("wxpay"),ALIPAY("alipay");
        private String payType;
        PayType(String payType){
            this.payType = payType;
        }
        public String getPayType() {
            return payType;
        }
    }

}
