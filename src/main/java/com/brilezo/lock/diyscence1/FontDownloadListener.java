/*
 * Receives the fetched font list, null on any failure, and each downloaded file name with its key.
 */
package com.brilezo.lock.diyscence1;

import com.telmerex.locker.api.dtd.diy.FontData;

import java.util.List;

public interface FontDownloadListener {
	void onFontListLoaded(List<FontData> result);
	void onFileDownloaded(String result, String resId);
}
