// Stand-in for the QQ SDK's Tencent class, for running this app off a phone: a share to QQ or
// Qzone hands the system an ACTION_SEND Intent for the QQ app (com.tencent.mobileqq) carrying the
// caller's Bundle as extras, plus "appId" and "kind" ("qq" or "qzone").
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qq", listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qzone", listener);
    }

    /**
     * Starts the Intent; the listener, if any, gets onComplete with that Intent once it is
     * started, or onError with a message when no app takes it.
     */
    private void share(Activity activity, Bundle params, String kind, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.putExtra("appId", appId);
        intent.putExtra("kind", kind);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError("QQ is not installed");
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(intent);
        }
    }
}
