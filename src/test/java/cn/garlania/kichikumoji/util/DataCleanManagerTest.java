/*
 * Checks DataCleanManager on a JUnit temporary folder. getFolderSize sums file lengths through
 * nested directories and gives 0 for a path that does not exist. getFormatSize picks the largest
 * unit, keeps at most two decimals, and drops trailing zeros.
 */
package cn.garlania.kichikumoji.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

public class DataCleanManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a zeroed array, so each file's length is exactly the byte count: 100 + 2000 = 2100 in
     * the sum.
     */
    private void write(File file, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void folderSizeCountsNestedFiles() throws IOException {
        File root = folder.getRoot();
        write(new File(root, "a"), 100);
        File sub = new File(root, "image_cache/v2");
        sub.mkdirs();
        write(new File(sub, "b"), 2000);
        assertEquals(2100, DataCleanManager.getFolderSize(root));
        assertEquals(0, DataCleanManager.getFolderSize(new File(root, "missing")));
    }

    @Test
    public void formatSizeTakesLargestUnitWithTwoDecimals() {
        assertEquals("512B", DataCleanManager.getFormatSize(512));
        assertEquals("1.5KB", DataCleanManager.getFormatSize(1536));
        assertEquals("1MB", DataCleanManager.getFormatSize(1024 * 1024));
        // 2.333 GiB is cut to two decimals, giving 2.33, while 1 MiB prints as 1MB with no ".00".
        assertEquals("2.33GB", DataCleanManager.getFormatSize(2.333 * 1024 * 1024 * 1024));
    }
}
