package cn.garlania.kichikumoji.ui.template;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.garlania.kichikumoji.api.item.PictureItem;
import cn.garlania.kichikumoji.ui.custom.CustomToast;
import cn.garlania.kichikumoji.ui.util.DensityUtil;
import cn.garlania.kichikumoji.ui.util.DrawableUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;

/**
 * Base for every screen: toasts, the wait and plain dialogs, the one Volley queue, the soft
 * keyboard, and a rightward swipe that closes the screen.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String DEFAULT_REQUEST_TAG = "BaseActivity";
    /**
     * A swipe starting this close to the left edge closes the screen, unless swipeAnyWhere is set.
     */
    private static final int SWIPE_EDGE_DIP = 24;

    private static RequestQueue requestQueue;

    private ProgressDialog waitDialog;

    private boolean swipeEnabled = true;
    private boolean swipeAnyWhere = false;
    private boolean swipeTracking = false;
    private boolean swiping = false;
    private float downX;
    private float downY;

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setSwipeAnyWhere(boolean swipeAnyWhere) {
        this.swipeAnyWhere = swipeAnyWhere;
    }

    /**
     * A mostly horizontal rightward drag is taken from the views below once it passes the touch
     * slop; released past a quarter of the screen width, it finishes the activity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                swiping = false;
                swipeTracking = swipeAnyWhere || downX < DensityUtil.dip2px(SWIPE_EDGE_DIP);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (swipeTracking && !swiping
                        && dx > ViewConfiguration.get(this).getScaledTouchSlop() && dx > 2 * Math.abs(dy)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && ev.getRawX() - downX > DensityUtil.screenWidth() / 4) {
                        finish();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int duration) {
        CustomToast.makeText(this, msg, duration).show();
    }

    public void showWait(String msg) {
        showWait(null, msg);
    }

    public void showWait(String tittle, String msg) {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this);
            waitDialog.setIndeterminateDrawable(DrawableUtil.getIndeterminateDrawable());
        }
        waitDialog.setTitle(tittle);
        waitDialog.setMessage(msg);
        waitDialog.show();
    }

    public void hideWait() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * A null title leaves the dialog without one.
     */
    public void showDialog(String tittle, String msg) {
        new AlertDialog.Builder(this).setTitle(tittle).setMessage(msg)
                .setPositiveButton("确定", null).create().show();
    }

    /**
     * One queue serves every screen of the process.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, DEFAULT_REQUEST_TAG);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public <T> void request(Request<T> req) {
        addToRequestQueue(req);
    }

    public void openIME(View view) {
        view.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void closeIME(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Called by a hosted BaseFragment when the back key has nothing left to undo on its page; an
     * activity with pages overrides it.
     */
    public void backFromFragment() {
    }

    /**
     * 图片弹窗
     */
    public void showPopWindow(List<PictureItem> pictures, int position, String from) {
    }
}
