// Stand-in for the Weibo SDK (not served by any registry): an error of a sign-in or API call.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
