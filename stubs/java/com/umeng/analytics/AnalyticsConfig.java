// Stand-in for the analytics settings (AnalyticsConfig): the encrypt switch.
package com.umeng.analytics;

public class AnalyticsConfig {
    private static boolean encrypt;

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }
}
