/*
 * Fetches the font list from the given URL through HttpSender when run. The result reaches the
 * listener through the FontListCallback created in the constructor, which reads the listener only
 * when it fires, so setListener may be called after construction.
 */
package com.brilezo.lock.diyscence1;

import com.brilezo.lock.sync.HttpSender;
import com.brilezo.lock.sync.ResultCallback;
import com.telmerex.locker.api.dtd.diy.FontListResult;

public final class FontListLoader implements Runnable {
    private ResultCallback callback;
	private String url;
	FontDownloadListener listener;

	public final void setListener(FontDownloadListener l) {
		listener = l;
	}

	public FontListLoader(String url) {
		this.callback = new FontListCallback(this);
		this.url = url;
	}

    public final void run() {
        try {
            HttpSender.getFontList(callback, url, FontListResult.class);
        } catch (Exception e) {
            // An exception thrown by the request is only printed, and the listener is not told.
            e.printStackTrace();
        }
    }
}
