// Stand-in for the WeChat SDK's IMediaObject, for running this app off a phone: a marker for the
// content a WXMediaMessage carries (a web page or an emoji picture).
package com.tencent.mm.sdk.modelmsg;

public interface IMediaObject {
}
