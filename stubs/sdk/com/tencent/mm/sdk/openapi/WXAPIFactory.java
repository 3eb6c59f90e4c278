// Stand-in for the WeChat SDK's WXAPIFactory, for running this app off a phone: makes the IWXAPI
// that talks to the WeChat app through Intents.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * checkSignature is accepted for the caller's sake; this stand-in checks no signatures.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IntentWXAPI(context, appId);
    }
}
