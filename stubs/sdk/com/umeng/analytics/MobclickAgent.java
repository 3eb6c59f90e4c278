// Stand-in for Umeng analytics' MobclickAgent, for running this app off a phone: nothing is
// collected or sent; events are only written to the debug log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onEventValue(Context context, String id, Map<String, String> attributes,
            int value) {
        Log.d(TAG, "event " + id + " " + attributes + " " + value);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }
}
