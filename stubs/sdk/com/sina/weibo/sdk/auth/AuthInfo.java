// Stand-in for the Weibo SDK's AuthInfo, for running this app off a phone: the app's sign-in
// settings. The caller builds one, but this stand-in has no sign-in, so nothing is kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
