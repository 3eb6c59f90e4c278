// Stand-in for Umeng analytics' AnalyticsConfig, for running this app off a phone: a no-op, as no
// analytics are collected or sent.
package com.umeng.analytics;

public final class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
