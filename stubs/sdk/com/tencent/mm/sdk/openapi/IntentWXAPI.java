// Stand-in implementation of the WeChat SDK's IWXAPI, for running this app off a phone: WeChat is
// "installed" when the package manager knows com.tencent.mm, and opening or sending hands the
// system an Intent for that package. A call that starts nothing returns false.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

class IntentWXAPI implements IWXAPI {

    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Context context;
    private String appId;

    IntentWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Records the app id sent along with later requests; true when the id is not empty.
     */
    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.length() == 0) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean openWXApp() {
        if (!isWXAppInstalled()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return start(intent);
    }

    /**
     * Sends a SendMessageToWX.Req as an ACTION_SEND Intent for WeChat, with extras "appId",
     * "transaction", "scene", "title", "description", "thumbData" and "webpageUrl" or "emojiPath".
     * Returns false, starting nothing, when WeChat is not installed or req is not such a request.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof SendMessageToWX.Req) || !isWXAppInstalled()) {
            return false;
        }
        SendMessageToWX.Req sendReq = (SendMessageToWX.Req) req;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("appId", appId);
        intent.putExtra("transaction", sendReq.transaction);
        intent.putExtra("scene", sendReq.scene);
        WXMediaMessage message = sendReq.message;
        if (message != null) {
            intent.putExtra("title", message.title);
            intent.putExtra("description", message.description);
            intent.putExtra("thumbData", message.thumbData);
            if (message.mediaObject instanceof WXWebpageObject) {
                intent.putExtra("webpageUrl", ((WXWebpageObject) message.mediaObject).webpageUrl);
            } else if (message.mediaObject instanceof WXEmojiObject) {
                intent.putExtra("emojiPath", ((WXEmojiObject) message.mediaObject).emojiPath);
            }
        }
        return start(intent);
    }

    private boolean start(Intent intent) {
        intent.setPackage(WECHAT_PACKAGE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
