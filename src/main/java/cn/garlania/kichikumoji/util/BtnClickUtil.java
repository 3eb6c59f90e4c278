/*
 * Reports a click as a fast double click when it follows the last accepted click by less than a
 * time window, which defaults to 500 ms.
 */
package cn.garlania.kichikumoji.util;

public class BtnClickUtil {
    private static long mLastClickTime = 0;

    private BtnClickUtil() {
    }

    /**
     * 是否快速点击
     *
     * @return boolean
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(500);
    }

    /**
     * 是否快速点击
     *
     * @param howLong 设定双击间隔
     * @return boolean
     */
    public static boolean isFastDoubleClick(long howLong) {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        if (0 < timeD && timeD < howLong) {
            return true;
        }
        // Rejected clicks leave the timestamp alone, so the window always counts from the last
        // accepted click.
        mLastClickTime = time;
        return false;
    }
}
