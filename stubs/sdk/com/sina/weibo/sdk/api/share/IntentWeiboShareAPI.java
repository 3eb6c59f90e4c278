// Stand-in implementation of the Weibo SDK's IWeiboShareAPI, for running this app off a phone:
// Weibo is "installed" when the package manager knows com.sina.weibo, and a share hands the system
// an Intent for that package. There is no sign-in here: no web login page is ever shown, and the
// token and AuthInfo are not used.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class IntentWeiboShareAPI implements IWeiboShareAPI {

    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Context context;
    private final String appKey;

    IntentWeiboShareAPI(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    /**
     * Nothing to register with off a phone; true when an app key was given.
     */
    @Override
    public boolean registerApp() {
        return appKey != null && appKey.length() > 0;
    }

    /**
     * Starts an ACTION_SEND Intent for Weibo with extras "appKey", "transaction", "text" and
     * "imageData" (PNG bytes). Returns false, starting nothing, when Weibo is not installed, and
     * false when no activity takes the Intent; in both cases a non-null listener gets
     * onWeiboException. The listener's onComplete is never called, as no token is obtained.
     */
    @Override
    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
            AuthInfo authInfo, String token, WeiboAuthListener listener) {
        if (!isWeiboInstalled()) {
            fail(listener, "Weibo is not installed");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra("appKey", appKey);
        if (request != null) {
            intent.putExtra("transaction", request.transaction);
            WeiboMultiMessage message = request.multiMessage;
            if (message != null && message.textObject != null) {
                intent.putExtra("text", message.textObject.text);
            }
            if (message != null && message.imageObject != null) {
                intent.putExtra("imageData", message.imageObject.imageData);
            }
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            fail(listener, "No activity takes the Weibo share");
            return false;
        }
    }

    private boolean isWeiboInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void fail(WeiboAuthListener listener, String message) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException(message));
        }
    }
}
