/*
 * Converts between dp and pixels and reports the screen size, reading the application's display
 * metrics afresh on each call.
 */
package cn.garlania.kichikumoji.ui.util;

import android.util.DisplayMetrics;

import cn.garlania.kichikumoji.MyApp;

/**
 * dp and pixel conversions from the application's display metrics.
 */
public class DensityUtil {

    private static DisplayMetrics metrics() {
        return MyApp.getInstance().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 24 dp at density 1.33 is 31.92,
        // which gives 32.
        return (int) (dpValue * metrics().density + 0.5f);
    }

    public static int screenWidth() {
        return metrics().widthPixels;
    }

    public static int screenWidthDip() {
        // Division then truncation: 1080 px at density 2.75 is 392.7, so 392 dp.
        return (int) (metrics().widthPixels / metrics().density);
    }

    public static int screenHeightDip() {
        return (int) (metrics().heightPixels / metrics().density);
    }
}
