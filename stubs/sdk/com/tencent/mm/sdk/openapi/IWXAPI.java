// Stand-in for the WeChat SDK's IWXAPI, for running this app off a phone: the calls the app makes
// to find, open and send to the WeChat app (package com.tencent.mm).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean openWXApp();

    boolean sendReq(BaseReq req);
}
