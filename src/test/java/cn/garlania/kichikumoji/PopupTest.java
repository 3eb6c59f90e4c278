/*
 * Tests of the picture popup. It opens when a cell in a loaded sub-collection grid is tapped.
 * Helpers tap a cell, wait for the picture to reach SharePicUtil's cache, and space out send taps.
 * The tests check the intents sent to WeChat and QQ, the send history and favourite stores, and
 * that the collect page grid follows those stores.
 */
package cn.garlania.kichikumoji;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import cn.garlania.kichikumoji.api.item.PictureItem;
import cn.garlania.kichikumoji.data.SendHistory;
import cn.garlania.kichikumoji.data.UserCollectPicture;
import cn.garlania.kichikumoji.ui.activity.MainActivity;
import cn.garlania.kichikumoji.ui.util.SharePicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture popup, from a tap in the sub-collection grid of 熊猫人斗图 (eids 1001 to 1008).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupTest {

    /**
     * View type 1 is the picture cell, and position 0 is taken by the banner. So position 1 is the
     * first picture; the tests pair tapPicture(1) with eid 1001 and tapPicture(2) with 1002.
     */
    static Dialog tapPicture(int position) throws Exception {
        RecyclerView grid = (RecyclerView) SubCollectionTest.openLoaded().findViewById(R.id.subcollect_gird);
        RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 1);
        grid.getAdapter().bindViewHolder(cell, position);
        cell.itemView.findViewById(R.id.subcollect_pic).performClick();
        // The popup is the latest dialog, and it must already be showing when the click returns.
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        return pop;
    }

    /**
     * Builds the link the same way CollectTest.picture does and polls until SharePicUtil reports
     * it cached. Sending before that only toasts the loading message.
     */
    static void awaitCached(int eid) {
        String link = TestApp.server().getBaseUrl() + "/img/pic/" + eid + ".png";
        assertTrue(TestApp.await(() -> SharePicUtil.isCached(link)));
    }

    /**
     * Send buttons ignore a second tap within 500 ms.
     */
    static void tapSend(Dialog pop, int id) throws InterruptedException {
        // 510 ms is just past the 500 ms window, so each call counts as a fresh tap.
        Thread.sleep(510);
        pop.findViewById(id).performClick();
    }

    /**
     * Reads the collect page's shared grid; its meaning depends on which row is chosen.
     */
    static int gridCount(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.picturegrid)).getAdapter().getItemCount();
    }

    @Test
    public void sentPictureShowsInHistoryAndCollectedOneInFavourites() throws Exception {
        // Installing the WeChat package lets the send go through instead of toasting that WeChat
        // is missing.
        TestApp.install("com.tencent.mm");
        // Only the eid is set; this item is compared with the ones the stores hold.
        PictureItem picture = new PictureItem(1001, null, null, null);
        // the stores live on from earlier tests
        UserCollectPicture.getInstance().get().clear();

        Dialog pop = tapPicture(1);
        awaitCached(1001);
        tapSend(pop, R.id.pop_send_wechat);
        // The share shows up as the next activity started on the application. Its emojiPath extra
        // must name a file with content.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(new File(sent.getStringExtra("emojiPath")).length() > 0);
        // The sent picture is the newest entry, at the end of the history list.
        assertEquals(picture, SendHistory.getInstance().get().get(SendHistory.getInstance().get().size() - 1));

        pop.findViewById(R.id.pop_collect).performClick();
        assertTrue(TestApp.toasted("已成功收藏表情"));

        // A new main screen built from the current stores; choosing nothing first shows history.
        MainActivity main = TestApp.main();
        main.findViewById(R.id.main_collect_btn).performClick();
        assertEquals(SendHistory.getInstance().get().size(), gridCount(main));
        ListView rows = (ListView) main.findViewById(R.id.collectlist);
        // Row 1 is favourites; the count is kept to check the removal below.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        int favourites = gridCount(main);
        assertTrue(UserCollectPicture.getInstance().contains(picture));
        assertEquals(UserCollectPicture.getInstance().get().size(), favourites);

        // a second tap removes it, and the collect page follows
        pop.findViewById(R.id.pop_collect).performClick();
        assertTrue(TestApp.toasted("已取消收藏表情"));
        assertFalse(UserCollectPicture.getInstance().contains(picture));
        // The already-open collect page drops the removed favourite without the row being picked
        // again.
        assertEquals(favourites - 1, gridCount(main));
    }

    @Test
    public void notCachedOrNoWeChatSendsNothingButQqSends() throws Exception {
        // This test installs no package, so WeChat counts as absent.
        PictureItem picture = new PictureItem(1002, null, null, null);
        Dialog pop = tapPicture(2);
        // Tapped before the picture is cached, the send only toasts.
        tapSend(pop, R.id.pop_send_wechat);
        assertTrue(TestApp.toasted("表情还在加载中，请稍后再发送~"));

        awaitCached(1002);
        tapSend(pop, R.id.pop_send_wechat);
        assertTrue(TestApp.toasted("本机未安装微信~"));
        // No package was launched and nothing was added to history for a refused send.
        assertNull(TestApp.nextPackage());
        assertFalse(SendHistory.getInstance().get().contains(picture));

        // The QQ send is made even though no QQ package was installed. It puts the local file path
        // in imageLocalUrl and records history.
        tapSend(pop, R.id.pop_send_qq);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertTrue(new File(sent.getStringExtra("imageLocalUrl")).length() > 0);
        assertTrue(SendHistory.getInstance().get().contains(picture));
    }

    @Test
    public void whiteShareOfAFileThatDoesNotDecodeGivesNoPath() throws Exception {
        // A temp file holding plain text has the picture's extension but cannot be decoded, so
        // getSharePath with true gives null.
        File broken = File.createTempFile("broken", ".png");
        Files.write(broken.toPath(), "not a picture".getBytes());
        assertNull(SharePicUtil.getSharePath("file://" + broken.getAbsolutePath(), true));
    }
}
