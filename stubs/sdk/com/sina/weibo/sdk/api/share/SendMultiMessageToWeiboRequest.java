// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest, for running this app off a phone:
// a request to post a WeiboMultiMessage, with the caller's transaction id.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

    public String transaction;
    public WeiboMultiMessage multiMessage;
}
