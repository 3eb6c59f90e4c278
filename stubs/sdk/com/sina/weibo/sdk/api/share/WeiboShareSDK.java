// Stand-in for the Weibo SDK's WeiboShareSDK, for running this app off a phone: makes the
// IWeiboShareAPI that talks to the Weibo app through Intents.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public final class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IntentWeiboShareAPI(context, appKey);
    }
}
