// Stand-in for the WeChat SDK's WXEmojiObject, for running this app off a phone: a picture file,
// given by its path, to be sent as an emoji.
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements IMediaObject {

    public String emojiPath;

    public WXEmojiObject(String emojiPath) {
        this.emojiPath = emojiPath;
    }
}
