// Stand-in for the Alipay SDK (it hands payment to the Alipay app, a billing service that can't be
// had here): records which Alipay environment the plug-in chose.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    public static EnvEnum getEnv() {
        return env;
    }
}
