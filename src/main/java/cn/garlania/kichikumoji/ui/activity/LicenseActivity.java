/*
 * Shows the licence layout under a title bar whose back button finishes the screen. Swipe-to-close
 * is switched off, so the back button and the system back key are the ways out.
 */
package cn.garlania.kichikumoji.ui.activity;

import android.os.Bundle;
import android.view.View;

import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.ui.custom.TitleLayout;
import cn.garlania.kichikumoji.ui.template.BaseActivity;

/**
 * 开源许可: the licences of the open-source libraries the app uses.
 */
public class LicenseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        setContentView(R.layout.activity_license);

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.title);
        titleLayout.setCenterText(getString(R.string.setting_license));
        titleLayout.setLeftButton(R.mipmap.tittle_back_icon_lite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
