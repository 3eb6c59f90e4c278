/*
 * Gives every screen shared helpers: toasts, a reused progress dialog, a process-wide Volley
 * queue, keyboard control, and a picture pop-up that can collect or share a picture. It also turns
 * a rightward swipe into finishing the activity. The gesture lives in dispatchTouchEvent and keeps
 * its state in per-activity fields, from one DOWN to the next UP or CANCEL. All screens share one
 * static queue, and each request gets the default tag unless a tag is passed. Sharing runs from a
 * pop-up button to the cache check, then the WeChat or QQ SDK, then sent(), which records history
 * and an analytics event.
 */
package cn.garlania.kichikumoji.ui.template;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.garlania.kichikumoji.MyApp;
import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.api.item.PictureItem;
import cn.garlania.kichikumoji.data.SendHistory;
import cn.garlania.kichikumoji.data.UserCollectPicture;
import cn.garlania.kichikumoji.ui.custom.CustomToast;
import cn.garlania.kichikumoji.ui.util.DensityUtil;
import cn.garlania.kichikumoji.ui.util.DrawableUtil;
import cn.garlania.kichikumoji.ui.util.SharePicUtil;
import cn.garlania.kichikumoji.util.BtnClickUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * Static, so it outlives each activity. It is built from the application context, so it holds
     * no particular screen.
     */
    private static RequestQueue requestQueue;

    /**
     * Created by the first showWait and reused afterwards, so repeated calls change its text
     * instead of stacking dialogs.
     */
    private ProgressDialog waitDialog;

    private boolean swipeEnabled = true;
    private boolean swipeAnyWhere = false;
    /**
     * swipeTracking is set on DOWN when this gesture may still become a close swipe. swiping is
     * set once it has, and from then on the views below get no more events.
     */
    private boolean swipeTracking = false;
    private boolean swiping = false;
    /**
     * Raw screen coordinates, so the distances do not depend on which view was touched or whether
     * it moves.
     */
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
        // With swiping off, every event passes straight through and the gesture fields are left as
        // they were.
        if (!swipeEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                swiping = false;
                // Example: at density 2, SWIPE_EDGE_DIP gives 48 px. A DOWN at raw x 30 is tracked
                // and one at x 100 is not, unless swipeAnyWhere is set.
                swipeTracking = swipeAnyWhere || downX < DensityUtil.dip2px(SWIPE_EDGE_DIP);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Both tests must hold: dx beyond the touch slop and dx more than twice the
                // vertical distance. Example, with a slop under 40 px: dx 40 and dy 15 pass (40 >
                // 30), while dx 40 and dy 25 fail, so a diagonal drag stays with the views.
                if (swipeTracking && !swiping
                        && dx > ViewConfiguration.get(this).getScaledTouchSlop() && dx > 2 * Math.abs(dy)) {
                    swiping = true;
                    // The views below already got the DOWN and maybe some moves. A copy of this
                    // event marked CANCEL ends their gesture so they drop any pressed state, and
                    // the copy is recycled once dispatched.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // Once swiping, each later MOVE is consumed here and never dispatched.
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Only an UP past a quarter of the width closes the screen: on a 1080 px
                    // screen the finger must end more than 270 px right of where it went down. A
                    // shorter release or a CANCEL just ends the swipe, and is consumed too because
                    // the views were already cancelled.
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

    /**
     * The title and message are set on every call, so text from an earlier call does not linger in
     * the reused dialog.
     */
    public void showWait(String tittle, String msg) {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this);
            waitDialog.setIndeterminateDrawable(DrawableUtil.getIndeterminateDrawable());
        }
        waitDialog.setTitle(tittle);
        waitDialog.setMessage(msg);
        waitDialog.show();
    }

    /**
     * Does nothing if showWait never ran or the dialog is already closed, so it can follow any
     * request outcome.
     */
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

    /**
     * The tag marks the request on the shared queue, so Volley's cancelAll(tag) can reach all
     * requests sharing it; untagged ones all carry DEFAULT_REQUEST_TAG.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public <T> void request(Request<T> req) {
        addToRequestQueue(req);
    }

    /**
     * Focus comes first because the input method attaches to the focused view. SHOW_IMPLICIT makes
     * this a request the system may decline.
     */
    public void openIME(View view) {
        view.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The view only supplies a window token, so any view attached to this window will do.
     */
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
     * 图片弹窗: pictures.get(position) large, with buttons to collect it and to send it to WeChat
     * or QQ. from names where the pictures came from, for the analytics events. Back or a tap
     * outside closes it.
     */
    public void showPopWindow(List<PictureItem> pictures, int position, final String from) {
        // position must be a valid index into pictures, and only that one item is used.
        final PictureItem pictureItem = pictures.get(position);
        View view = getLayoutInflater().inflate(R.layout.layout_pic_pop, null);

        SimpleDraweeView pic = (SimpleDraweeView) view.findViewById(R.id.pop_pic);
        pic.getHierarchy().setPlaceholderImage(DrawableUtil.getLoading());
        // The picture is drawn square, whatever its own proportions.
        pic.setAspectRatio(1f);
        // Animated pictures start playing as soon as they have loaded.
        pic.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                .setUri(Uri.parse(pictureItem.getLink())).build());

        ImageButton collectBtn = (ImageButton) view.findViewById(R.id.pop_collect);
        // The icon starts from the current collection state. Each tap then sets it from collect():
        // true is handled as now collected, false as removed.
        collectBtn.setImageResource(UserCollectPicture.getInstance().contains(pictureItem)
                ? R.mipmap.tittle_collect_icon_true : R.mipmap.tittle_collect_icon_false);
        collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> umengParams = new HashMap<String, String>();
                umengParams.put("where", from);
                if (UserCollectPicture.getInstance().collect(pictureItem)) {
                    ((ImageButton) v).setImageResource(R.mipmap.tittle_collect_icon_true);
                    showToast("已成功收藏表情");
                    umengParams.put("kind", "add");
                } else {
                    ((ImageButton) v).setImageResource(R.mipmap.tittle_collect_icon_false);
                    showToast("已取消收藏表情");
                    umengParams.put("kind", "del");
                }
                // One event per tap, carrying where the pop-up came from and whether the picture
                // was added or removed, with the picture's eid as the value.
                MobclickAgent.onEventValue(getApplicationContext(), "favoritePicture", umengParams, pictureItem.getEid());
            }
        });
        view.findViewById(R.id.pop_send_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastDoubleClick is checked first, so a quick second tap neither sends nor
                // shows the loading toast.
                if (!BtnClickUtil.isFastDoubleClick() && isReadyToSend(pictureItem)) {
                    sendToWeChat(pictureItem, from);
                }
            }
        });
        view.findViewById(R.id.pop_send_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BtnClickUtil.isFastDoubleClick() && isReadyToSend(pictureItem)) {
                    sendToQQ(pictureItem, from);
                }
            }
        });

        Dialog popWindow = new Dialog(this);
        popWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popWindow.setContentView(view);
        // A tap outside closes the pop-up. No reference is kept, so every call builds a new
        // dialog.
        popWindow.setCanceledOnTouchOutside(true);
        popWindow.show();
    }

    /**
     * A picture can be sent once Fresco holds its file on disk.
     */
    private boolean isReadyToSend(PictureItem pictureItem) {
        // Both send paths read the picture through SharePicUtil's cache path, so an uncached
        // picture is refused here with a toast.
        if (SharePicUtil.isCached(pictureItem.getLink())) {
            return true;
        }
        showToast("表情还在加载中，请稍后再发送~");
        return false;
    }

    private void sendToWeChat(PictureItem pictureItem, String from) {
        IWXAPI weChat = MyApp.getInstance().getWeChat();
        // Checked before any message is built, so without WeChat nothing is sent and no history is
        // written.
        if (!weChat.isWXAppInstalled()) {
            showToast("本机未安装微信~");
            return;
        }
        // The picture goes as an emoji object pointing at the cached file, with the cached bytes
        // as its thumbnail.
        WXMediaMessage msg = new WXMediaMessage(new WXEmojiObject(SharePicUtil.getSharePath(pictureItem.getLink())));
        msg.thumbData = SharePicUtil.getCachedImgByteArray(pictureItem.getLink());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction only has to differ between requests, and the current time in
        // milliseconds serves for that.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession targets a chat rather than a public timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // History and analytics are written as soon as sendReq returns true; a false return
        // records nothing.
        if (weChat.sendReq(req)) {
            sent(pictureItem, from, "wechat");
        }
    }

    private void sendToQQ(final PictureItem pictureItem, final String from) {
        Bundle params = new Bundle();
        // 5: an image share of a local file
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", SharePicUtil.getSharePath(pictureItem.getLink()));
        params.putString("appName", getString(R.string.app_name));
        // Unlike the WeChat path, the send is recorded only in onComplete. An error gives a toast,
        // and a cancel does nothing.
        MyApp.getInstance().getQQ().shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                sent(pictureItem, from, "qq");
            }

            @Override
            public void onError(Object error) {
                showToast("发送到QQ失败~");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Common end of both share paths: the picture joins the send history, and a "send" event
     * records the source, the target and the eid.
     */
    private void sent(PictureItem pictureItem, String from, String to) {
        SendHistory.getInstance().add(pictureItem);
        Map<String, String> umengParams = new HashMap<String, String>();
        umengParams.put("from", from);
        umengParams.put("to", to);
        MobclickAgent.onEventValue(getApplicationContext(), "send", umengParams, pictureItem.getEid());
    }
}
