/*
 * Robolectric tests of the About screen's two social links. Tapping the WeChat name copies it,
 * then after a confirm dialog opens WeChat if it is installed or its download page if not. Tapping
 * the Weibo name opens the app's link when something handles its scheme, and the web profile in a
 * browser otherwise. Helpers start the activity, press a dialog's positive button, and register
 * viewer activities with the shadow package manager.
 */
package cn.garlania.kichikumoji;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;

import cn.garlania.kichikumoji.ui.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    static AboutActivity about() throws Exception {
        return TestApp.<AboutActivity>start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).get();
    }

    /**
     * Presses the positive button of the newest dialog, which must be a support-library
     * AlertDialog or the cast fails.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through the looper
        TestApp.idle(10);
    }

    @Test
    public void weChatNameIsCopiedAndOpensWeChatOrItsDownloadPage() throws Exception {
        AboutActivity about = about();
        about.findViewById(R.id.wechatname).performClick();
        confirm();
        // Without WeChat installed, confirming starts a view of the download address.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://weixin.qq.com", download.getDataString());

        // The same tap once the WeChat package exists: the name is on the clipboard before
        // confirming, and confirming launches that package.
        TestApp.install("com.tencent.mm");
        about.findViewById(R.id.wechatname).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(about.getString(R.string.wechatname), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        confirm();
        assertEquals("com.tencent.mm", TestApp.nextPackage());
    }

    /**
     * Installs an activity that views links of this scheme.
     */
    static void viewer(String packageName, String scheme) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName(packageName, packageName + ".Viewer");
        packages.addActivityIfNotPresent(activity);
        // An implicit startActivity only matches filters carrying CATEGORY_DEFAULT, so the filter
        // needs VIEW, DEFAULT and the scheme.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void weiboNameOpensWeiboAppElseWebProfile() throws Exception {
        AboutActivity about = about();
        // an intent that no activity takes now fails, as on a phone
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With only an http viewer present, the tap must fall back to the web profile.
        viewer("com.android.browser", "http");
        about.findViewById(R.id.weiboname).performClick();
        assertEquals("http://weibo.com/u/1234567890",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Once a sinaweibo viewer exists, the same tap goes to the app link and shows a toast.
        viewer("com.sina.weibo", "sinaweibo");
        about.findViewById(R.id.weiboname).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("sinaweibo://"));
        assertTrue(TestApp.toasted("正在前往微博"));
    }
}
