// Stand-in for the WeChat SDK's BaseReq, for running this app off a phone: the common base of
// requests handed to IWXAPI.sendReq, carrying only the caller's transaction id.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
