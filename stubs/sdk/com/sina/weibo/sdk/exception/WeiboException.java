// Stand-in for the Weibo SDK's WeiboException, for running this app off a phone: the error a
// WeiboAuthListener is given.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
