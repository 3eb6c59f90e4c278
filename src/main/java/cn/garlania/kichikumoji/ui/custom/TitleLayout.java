/*
 * Title bar whose left and right slots each hold a text view and an image button, plus a centre
 * title. The child views come from the inflated XML and are bound in onFinishInflate, so every
 * setter must run after inflation or the fields are still null. Each side's overloads choose text
 * only, image only, or both. The single-mode overloads hide the other widget and clear its click
 * listener, so only one control responds.
 */
package cn.garlania.kichikumoji.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garlania.kichikumoji.R;

/**
 * 自定义标题栏
 */
public class TitleLayout extends LinearLayout {

    /**
     * Null until onFinishInflate has run.
     */
    private TextView leftText;
    private TextView rightText;
    private TextView centerText;
    private ImageButton leftButton;
    private ImageButton rightButton;

    public TitleLayout(Context context) {
        super(context);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftText = (TextView) findViewById(R.id.tittle_left_action_text);
        rightText = (TextView) findViewById(R.id.tittle_right_action_text);
        centerText = (TextView) findViewById(R.id.tittle_center_text);
        leftButton = (ImageButton) findViewById(R.id.tittle_left_img);
        rightButton = (ImageButton) findViewById(R.id.tittle_right_img);
        // Side controls start hidden and disabled until a setter turns one on; image buttons use
        // INVISIBLE, keeping their space, while text uses GONE.
        leftText.setVisibility(GONE);
        leftText.setEnabled(false);
        rightText.setVisibility(GONE);
        rightText.setEnabled(false);
        leftButton.setVisibility(INVISIBLE);
        leftButton.setEnabled(false);
        rightButton.setVisibility(INVISIBLE);
        rightButton.setEnabled(false);
    }

    /**
     * Text-only mode: the image button is hidden with GONE and loses its listener, then the text
     * gets the listener and is shown.
     */
    public void setLeftButton(String lText, View.OnClickListener listener) {
        leftButton.setOnClickListener(null);
        leftButton.setVisibility(GONE);
        leftText.setText(lText);
        leftText.setOnClickListener(listener);
        leftText.setEnabled(true);
        leftText.setVisibility(VISIBLE);
    }

    /**
     * The right-side overloads repeat the left ones on the right widgets.
     */
    public void setRightButton(String rText, View.OnClickListener listener) {
        rightButton.setOnClickListener(null);
        rightButton.setVisibility(GONE);
        rightText.setText(rText);
        rightText.setOnClickListener(listener);
        rightText.setEnabled(true);
        rightText.setVisibility(VISIBLE);
    }

    /**
     * Both widgets share one listener, so a tap on either fires it, and neither is hidden.
     */
    public void setLeftButton(int drawableId, String lText, View.OnClickListener listener) {
        leftText.setText(lText);
        leftText.setOnClickListener(listener);
        leftText.setEnabled(true);
        leftText.setVisibility(VISIBLE);

        leftButton.setImageResource(drawableId);
        leftButton.setOnClickListener(listener);
        leftButton.setEnabled(true);
        leftButton.setVisibility(VISIBLE);
    }

    public void setRightButton(int drawableId, String rText, View.OnClickListener listener) {
        rightText.setText(rText);
        rightText.setOnClickListener(listener);
        rightText.setEnabled(true);
        rightText.setVisibility(VISIBLE);

        rightButton.setImageResource(drawableId);
        rightButton.setOnClickListener(listener);
        rightButton.setEnabled(true);
        rightButton.setVisibility(VISIBLE);
    }

    /**
     * Image-only mode, the mirror of the text-only overload.
     */
    public void setLeftButton(int resId, View.OnClickListener listener) {
        leftText.setOnClickListener(null);
        leftText.setVisibility(GONE);
        leftButton.setImageResource(resId);
        leftButton.setOnClickListener(listener);
        leftButton.setEnabled(true);
        leftButton.setVisibility(VISIBLE);
    }

    public void setRightButton(int resId, View.OnClickListener listener) {
        rightText.setOnClickListener(null);
        rightText.setVisibility(GONE);
        rightButton.setImageResource(resId);
        rightButton.setOnClickListener(listener);
        rightButton.setEnabled(true);
        rightButton.setVisibility(VISIBLE);
    }

    /**
     * With no listener argument, the listener already on the text is kept, so one set by an
     * earlier call still fires.
     */
    public void setLeftButton(String lText) {
        leftButton.setOnClickListener(null);
        leftButton.setVisibility(GONE);
        leftText.setText(lText);
        leftText.setEnabled(true);
        leftText.setVisibility(VISIBLE);
    }

    public void setRightButton(String rText) {
        rightButton.setOnClickListener(null);
        rightButton.setVisibility(GONE);
        rightText.setText(rText);
        rightText.setEnabled(true);
        rightText.setVisibility(VISIBLE);
    }

    /**
     * Likewise keeps any listener already on the image button.
     */
    public void setLeftButton(int resId) {
        leftText.setOnClickListener(null);
        leftText.setVisibility(GONE);
        leftButton.setImageResource(resId);
        leftButton.setEnabled(true);
        leftButton.setVisibility(VISIBLE);
    }

    public void setRightButton(int resId) {
        rightText.setOnClickListener(null);
        rightText.setVisibility(GONE);
        rightButton.setImageResource(resId);
        rightButton.setEnabled(true);
        rightButton.setVisibility(VISIBLE);
    }

    /**
     * Hides both widgets but leaves them enabled with their listeners; any setter for that side
     * shows its widget again.
     */
    public void hideLeftButton() {
        leftText.setVisibility(GONE);
        leftButton.setVisibility(GONE);
    }

    public void hideRightButton() {
        rightText.setVisibility(GONE);
        rightButton.setVisibility(GONE);
    }

    /**
     * Only the title text changes; the centre view's visibility is untouched.
     */
    public void setCenterText(String text) {
        centerText.setText(text);
    }
}
