/*
 * Stand-in for the payment SDK's environment switch (a billing service, not rebuilt): keeps the chosen environment.
 */
package com.alipay.sdk.app;

public class EnvUtils {

    public enum EnvEnum {
        SANDBOX, ONLINE
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum env) {
        EnvUtils.env = env;
    }
}
