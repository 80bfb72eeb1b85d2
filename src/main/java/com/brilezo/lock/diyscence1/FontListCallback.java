/*
 * Adapts a ResultCallback to the owner's FontDownloadListener. A FontListResult response passes
 * its font list to onFontListLoaded, while an exception, a failure or any other response type
 * passes null. The owner's listener is read at each callback, and with none set the result is
 * dropped.
 */
package com.brilezo.lock.diyscence1;

import com.brilezo.lock.sync.ResultCallback;
import com.telmerex.locker.api.dtd.diy.FontData;
import com.telmerex.locker.api.dtd.diy.FontListResult;

import java.util.List;

final class FontListCallback implements ResultCallback {
	final FontListLoader owner;

	FontListCallback(FontListLoader owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onException(Exception e) {
		if (this.owner.listener != null) {
			this.owner.listener.onFontListLoaded(null);
		}		
	}

	@Override
	public final void onSuccess(Object response) {
		if (response instanceof FontListResult) {			
			FontListResult result = (FontListResult) response;
			List<FontData> fontDataList = result.getFonts();
			if (this.owner.listener != null) {
				this.owner.listener.onFontListLoaded(fontDataList);
			}
		} else {
			if (this.owner.listener != null) {
				this.owner.listener.onFontListLoaded(null);
			}
		}
	}

	@Override
	public final void onFailure(Object response) {
		if (this.owner.listener != null) {
			this.owner.listener.onFontListLoaded(null);
		}		
	}
}
