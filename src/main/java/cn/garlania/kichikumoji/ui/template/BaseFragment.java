/*
 * Abstract fragment base that hands waiting indicators, toasts, dialogs, UI-thread work, Volley
 * requests and keyboard control to its host activity, which must be a BaseActivity. Subclasses
 * supply the backPressed, inScreen and outScreen callbacks. Every helper reaches the activity
 * through getBaseActivity, so it works only while the fragment is attached; only hideWait checks
 * for a null activity first.
 */
package cn.garlania.kichikumoji.ui.template;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.util.BtnClickUtil;

import com.android.volley.Request;

public abstract  class BaseFragment extends Fragment {

    public abstract void backPressed();
    public abstract void inScreen();
    public abstract void outScreen();
    /**
     * The cast throws ClassCastException if the host is not a BaseActivity, and getActivity gives
     * null once the fragment is detached.
     */
    protected BaseActivity getBaseActivity(){
        return (BaseActivity) getActivity();
    }

    /**
     * Asks BtnClickUtil whether this tap follows the previous one too quickly; the overload below
     * passes a caller-chosen time value instead.
     */
    public static boolean clickFast(){
        return BtnClickUtil.isFastDoubleClick();
    }

    public static boolean clickFast(long time){
        return BtnClickUtil.isFastDoubleClick(time);
    }

    public void showWait(String msg) {
        getBaseActivity().showWait(msg);
    }

    public void showWait(String tittle, String msg) {
        getBaseActivity().showWait(tittle, msg);
    }

    /**
     * Safe to call after detaching, for example from a late network callback, because of the null
     * check.
     */
    public void hideWait() {
        if (getBaseActivity() != null) {
            getBaseActivity().hideWait();
        }
    }

    public void showToast(String msg) {
        getBaseActivity().showToast(msg);
    }

    public void showNoTittleDialog(String msg) {
        showDialog(null, msg);
    }

    public void showDialog(String tittle, String msg) {
        getBaseActivity().showDialog(tittle, msg);
    }

    /**
     * Marked final so every subclass posts work to the host activity's UI thread in the same way.
     */
    public final void runOnUiThread(Runnable action) {
        getBaseActivity().runOnUiThread(action);
    }

    public <T> void request(Request<T> req) {
        getBaseActivity().addToRequestQueue(req);
    }

    public <T> void request(Request<T> req, String tag) {
        getBaseActivity().addToRequestQueue(req, tag);
    }

    protected void openIME(View view) {
        getBaseActivity().openIME(view);
    }

    protected void closeIME(View view) {
        getBaseActivity().closeIME(view);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity launched from a fragment enters with the push_left_in animation; 0 means
        // no exit animation for the current screen.
        getBaseActivity().overridePendingTransition(R.anim.push_left_in, 0);
    }
}
