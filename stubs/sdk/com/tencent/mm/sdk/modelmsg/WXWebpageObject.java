// Stand-in for the WeChat SDK's WXWebpageObject, for running this app off a phone: a link to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements IMediaObject {

    public String webpageUrl;
}
