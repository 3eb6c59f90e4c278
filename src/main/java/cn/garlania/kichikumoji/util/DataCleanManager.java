package cn.garlania.kichikumoji.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小的统计与显示
 */
public class DataCleanManager {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private DataCleanManager() {
    }

    /**
     * Bytes in the folder and all its sub-folders; a plain file gives its own length.
     */
    public static long getFolderSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes in the largest unit that keeps the number at 1 or more, with at most two decimals:
     * 512 gives "512B", 1536 gives "1.5KB".
     */
    public static String getFormatSize(double size) {
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        BigDecimal value = new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return value.toPlainString() + UNITS[unit];
    }
}
