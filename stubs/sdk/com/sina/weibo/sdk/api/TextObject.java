// Stand-in for the Weibo SDK's TextObject, for running this app off a phone: the text of a post.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
