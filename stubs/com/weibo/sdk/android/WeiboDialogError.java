/* Stand-in for the Sina Weibo SDK's WeiboDialogError (outside SDK): an error of the sign-in page. */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
    public WeiboDialogError(String message) {
        super(message);
    }
}
