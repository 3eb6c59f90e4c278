/*
 * Shows a splash screen that waits one second, slides the front launch icon down by 30% of its own
 * height over WAIT_TIME milliseconds, then opens MainActivity and closes itself. The animation
 * listener reaches this screen through the static instance set in onCreate, and uses it both to
 * start the next screen and to finish.
 */
package cn.garlania.kichikumoji.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.ui.template.BaseActivity;

public class LaunchActivity extends BaseActivity {
    private static LaunchActivity instance;
    public static LaunchActivity getInstance(){
        return instance;
    }
    /**
     * Animation length in milliseconds. The total time on this screen is the 1000 ms posted delay
     * plus this value, so 1.5 s by default.
     */
    public int WAIT_TIME = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = LaunchActivity.this;
        setSwipeEnabled(false);
        setContentView(R.layout.activity_launcher);

        final ImageView launch_icon_front = (ImageView) findViewById(R.id.launch_icon_front);
        // Only the Y end value is non-zero, so the icon moves straight down by 0.3 of its own
        // height.
        final Animation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.3f);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        translateAnimation.setInterpolator(linearInterpolator);
        translateAnimation.setDuration(WAIT_TIME);
        // Keeps the icon at its moved position after the animation ends instead of snapping back.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                startActivity(new Intent(LaunchActivity.getInstance(), MainActivity.class));
                LaunchActivity.getInstance().finish();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        launch_icon_front.postDelayed(new Runnable() {
            @Override
            public void run() {
                launch_icon_front.startAnimation(translateAnimation);
            }
        }, 1000L);



    }

}
