// Stand-in for the Weibo SDK's WeiboMultiMessage, for running this app off a phone: a post made of
// a text and a picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
