/*
 * onProgress is passed the bytes written so far; onFinished gets success.
 */
package com.brilezo.lock.diyscence1;

public interface DiyFontDownloadListener {
    void onProgress(long contentLength);

    void onFinished(boolean result);
}
