/*
 * Lets the user write feedback and hands it to whatever mail app answers a mailto intent, so the
 * app never sends anything itself. onCreate wires the back button to finish(). It wires the send
 * button to an emptiness check, an intent build and a guarded start.
 */
package cn.garlania.kichikumoji.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.ui.custom.TitleLayout;
import cn.garlania.kichikumoji.ui.template.BaseActivity;

/**
 * 意见反馈: the text goes to the mail app, addressed to the feedback mailbox.
 */
public class FeedbackActivity extends BaseActivity {
    private static final String FEEDBACK_MAIL = "feedback@app.example";

    EditText feedbackEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With swiping off, BaseActivity.dispatchTouchEvent passes every touch straight down, so a
        // drag from the left edge never closes this screen.
        setSwipeEnabled(false);
        setContentView(R.layout.activity_feedback);

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.title);
        titleLayout.setCenterText(getString(R.string.setting_feedback));
        titleLayout.setLeftButton(R.mipmap.tittle_back_icon_lite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = feedbackEdit.getText().toString();
                // Text made only of whitespace counts as empty: a toast asks for content, and no
                // intent is built.
                if (text.trim().isEmpty()) {
                    showToast("写点什么再发送吧~");
                    return;
                }
                // ACTION_SENDTO with a mailto URI is matched by apps that handle mail links, not
                // by every app that accepts shared text.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + getString(R.string.setting_feedback));
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // With no mail app installed, startActivity throws ActivityNotFoundException. It
                // is caught here and shown as a toast instead of crashing the screen.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast("本机没有可以发送邮件的应用~");
                }
            }
        });
    }
}
