/*
 * Loads one URL from the launching intent into a WebView with JavaScript on and keeps link
 * navigation inside this screen. Each page title it receives is copied into the title bar. The
 * back key walks the WebView's history first and closes the screen only when there is nothing left
 * to go back to.
 */
package cn.garlania.kichikumoji.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.ui.custom.TitleLayout;
import cn.garlania.kichikumoji.ui.template.BaseActivity;

/**
 * Shows the web page whose URL comes in the "WEB_URL_KEY" extra; the title bar takes the page's
 * title.
 */
public class WebviewActivity extends BaseActivity {
    public static final String WEB_URL_KEY = "WEB_URL_KEY";

    TitleLayout titleLayout;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        setContentView(R.layout.activity_webview);

        titleLayout = (TitleLayout) findViewById(R.id.title);
        titleLayout.setLeftButton(R.mipmap.tittle_back_icon_lite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Runs each time a loaded page reports its title, so the bar follows the user from
                // link to link.
                titleLayout.setCenterText(title);
            }
        });
        // The caller must put the address under WEB_URL_KEY. It is read once, here in onCreate.
        webView.loadUrl(getIntent().getStringExtra(WEB_URL_KEY));
    }

    @Override
    public void onBackPressed() {
        // Example: after following two links, two back presses return to the first page, and a
        // third closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
