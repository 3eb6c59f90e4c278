/*
 * Robolectric tests of the collect page's drawer and of what its items start: feedback, license,
 * about, cache cleaning and sharing the app. Before each test a fresh main screen is moved to the
 * collect page. The tests click the drawer items by id on the main activity. They follow what was
 * started either through TestApp.next() or through the application's shadow and its next started
 * intent.
 */
package cn.garlania.kichikumoji;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garlania.kichikumoji.api.ApiCache;
import cn.garlania.kichikumoji.api.request.MainpageRequest;
import cn.garlania.kichikumoji.ui.activity.AboutActivity;
import cn.garlania.kichikumoji.ui.activity.FeedbackActivity;
import cn.garlania.kichikumoji.ui.activity.LicenseActivity;
import cn.garlania.kichikumoji.ui.activity.MainActivity;
import cn.garlania.kichikumoji.ui.util.SharePicUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collect page's drawer and what it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * A fresh main screen for each test, already moved to pager item 0.
     */
    private MainActivity main;

    @Before
    public void collectPage() throws Exception {
        main = TestApp.main();
        main.findViewById(R.id.main_collect_btn).performClick();
    }

    @Test
    public void settingsIconOpensAndClosesDrawerAndItsItemsOpenTheirScreens() throws Exception {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
        // Each click on the title's left image toggles the drawer. TestApp.slide runs before the
        // drawer's state is read.
        TestApp.collectTitle(main, R.id.tittle_left_img).performClick();
        TestApp.slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        TestApp.collectTitle(main, R.id.tittle_left_img).performClick();
        TestApp.slide(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));

        // Sending with empty text only toasts and starts nothing. With text, it starts an
        // ACTION_SENDTO intent on a mailto URI that carries the text as EXTRA_TEXT.
        main.findViewById(R.id.setting_feedback).performClick();
        FeedbackActivity feedback = TestApp.next();
        feedback.findViewById(R.id.feedback_send).performClick();
        assertTrue(TestApp.toasted("写点什么再发送吧~"));
        assertNull(TestApp.nextPackage());
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("多些熊猫头");
        feedback.findViewById(R.id.feedback_send).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("多些熊猫头", mail.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.setting_license).performClick();
        LicenseActivity license = TestApp.next();
        // The license text is the first child of the first ScrollView under the content view, and
        // it must mention Fresco.
        ScrollView text = TestApp.find(license.findViewById(android.R.id.content), ScrollView.class);
        assertTrue(((TextView) text.getChildAt(0)).getText().toString().contains("Fresco"));

        main.findViewById(R.id.setting_about).performClick();
        AboutActivity about = TestApp.next();
        // The version text is compared in full, so any change to the text the about screen shows
        // fails this test.
        assertEquals("Version: 0.9.2", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
    }

    @Test
    public void cleanCacheClearsCachesAndReportsFreedSize() {
        final String picture = TestApp.server().getBaseUrl() + "/img/pic/1001.png";
        // the square's own refresh, begun by now, writes the cache when its reply comes
        TestApp.idle(300);
        // Waits until the square has stopped refreshing and both the picture file and the main
        // page reply are cached, so that cleaning has something to free.
        final PtrFrameLayout square = (PtrFrameLayout) main.findViewById(R.id.dashboard_ptr);
        assertTrue(TestApp.await(() -> !square.isRefreshing() && SharePicUtil.isCached(picture)
                && ApiCache.getInstance().hasIt(MainpageRequest.makeRequestURL())));

        main.findViewById(R.id.setting_clean).performClick();
        // After TestApp.idle(1100), the report must match 已清理 followed by digits or dots, an
        // optional K, then B, such as 已清理3.4KB or 已清理512B. It must never be 已清理0B. Afterwards,
        // neither cache may still hold its entry.
        TestApp.idle(1100);
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        String message = ((TextView) report.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.matches("已清理[0-9.]+K?B") && !message.equals("已清理0B"));
        assertFalse(ApiCache.getInstance().hasIt(MainpageRequest.makeRequestURL()));
        assertNull(SharePicUtil.getCachedFileOnDisk(picture));
    }

    @Test
    public void shareAppReachesEachStandIn() {
        main.findViewById(R.id.setting_share).performClick();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_to_wechat).performClick();
        assertTrue(TestApp.toasted("本机未安装微信~"));
        assertNull(TestApp.nextPackage());

        TestApp.install("com.tencent.mm");
        TestApp.install("com.sina.weibo");
        share.findViewById(R.id.share_to_wechat).performClick();
        assertEquals("com.tencent.mm", TestApp.nextPackage());
        share.findViewById(R.id.share_to_timeline).performClick();
        assertEquals("com.tencent.mm", TestApp.nextPackage());
        share.findViewById(R.id.share_to_qq).performClick();
        assertEquals("com.tencent.mobileqq", TestApp.nextPackage());
        share.findViewById(R.id.share_to_qzone).performClick();
        assertEquals("com.tencent.mobileqq", TestApp.nextPackage());
        share.findViewById(R.id.share_to_weibo).performClick();
        assertEquals("com.sina.weibo", TestApp.nextPackage());
    }
}
