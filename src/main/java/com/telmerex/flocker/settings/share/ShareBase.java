/*
 * Holds the content and result listener that each share target reads when its share() runs.
 * Callers fill it through setContent and setListener, then call isAvailable or share. The Sina
 * target appends to summary; the other targets shown only read these fields.
 */
package com.telmerex.flocker.settings.share;

import android.app.Activity;

public abstract class ShareBase {
    protected ShareListener listener;

    protected Activity activity;

    protected int shareScene;
    protected String title;
    protected String summary;
    /**目标URL*/
    protected String targetUrl;
    protected long timestamp;
    protected int shareType;
    protected String imageUrl;


    public ShareBase(Activity activity) {
        this.activity = activity;
    }

    public abstract boolean isAvailable();

	public abstract void share();

	
	public final void setListener(ShareListener listener) {
		this.listener = listener;
	}


    /**
     * Overwrites all seven content fields on every call and checks none of them, so null strings
     * reach each target as they are.
     */
    public final void setContent(String title, String summary, String targetUrl, String imageUrl, long timestamp, int shareType, int shareScene) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.timestamp = timestamp;
        this.shareType = shareType;
        this.shareScene = shareScene;
    }
}
