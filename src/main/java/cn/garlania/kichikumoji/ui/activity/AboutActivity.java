/*
 * Shows the about screen: a title bar with a back button, a version label and two tappable contact
 * entries. The first entry checks whether the app behind MyApp's getWeChat() is installed. If it
 * is, the id from R.string.wechatname is copied to the clipboard and the user is offered to open
 * that app; if not, the user is offered its website in a browser. The second entry tries an app
 * deep link to a fixed user profile and falls back to the same profile as a web page. A static
 * field lets other code reach the live instance.
 */
package cn.garlania.kichikumoji.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.garlania.kichikumoji.MyApp;
import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.ui.custom.TitleLayout;
import cn.garlania.kichikumoji.ui.template.BaseActivity;

public class AboutActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared when that instance is destroyed, so it refers to the most
     * recently created instance that is still alive.
     */
    private static AboutActivity instance;
    TitleLayout titleLayout;

    public static AboutActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setSwipeEnabled(false);
        setContentView(R.layout.activity_about);

        titleLayout = (TitleLayout) findViewById(R.id.title);
        titleLayout.setCenterText(getString(R.string.setting_about));
        titleLayout.setLeftButton(R.mipmap.tittle_back_icon_lite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String versionText = "Version: 0.9.2";
        ((TextView) findViewById(R.id.version_text)).setText(versionText);
        findViewById(R.id.wechatname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches only prepare a dialog; nothing else opens until the user presses
                // its positive button.
                if (MyApp.getInstance().getWeChat().isWXAppInstalled()) {
                    ClipboardManager clipboardManager = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
                    // The clipboard is written before the dialog is shown, so the id stays copied
                    // even if the user declines.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("", getString(R.string.wechatname)));
                    AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
                    // A null listener on the negative button leaves the dialog to just close when
                    // it is pressed.
                    builder.setTitle("微信传送门")
                            .setMessage("微信号已经拷到剪贴板了，要传送嘛")
                            .setNegativeButton("不要!",
                                    null)
                            .setPositiveButton("走起~",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only launches the app; pasting the copied id is left
                                            // to the user.
                                            MyApp.getInstance().getWeChat().openWXApp();
                                        }
                                    });
                    builder.create().show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
                    builder.setTitle("未安装微信")
                            .setMessage("要去装一个嘛?")
                            .setNegativeButton("不要!",
                                    null)
                            .setPositiveButton("走起~",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com")));
                                        }

                                    });
                    builder.create().show();
                }
            }
        });
        findViewById(R.id.weiboname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast comes after startActivity, so it shows only when some app accepted the
                // deep link. Otherwise ActivityNotFoundException skips it and the web profile
                // opens instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("sinaweibo://userinfo?uid=1234567890")));
                    showToast("正在前往微博");

                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://weibo.com/u/1234567890")));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance, created before this one is destroyed, from
        // being cleared.
        if (instance == this) {
            instance = null;
        }
    }
}
