package com.telmerex.lib.net;

import android.content.Context;

/**
 * Downloads files from the network into local paths.
 */
public class FileDownloader {

    protected FileDownloader() {
    }

    /**
     * Downloads url to the file at path; a timeout of 0 waits without limit.
     * @return whether the file was saved
     */
    public static boolean download(Context context, String url, String path, int connectTimeout,
            int readTimeout) {
        return HttpUtils.download(context, url, path, connectTimeout, readTimeout);
    }

    /** Downloads url to the file at path, waiting without limit. */
    public static boolean download(Context context, String url, String path) {
        return download(context, url, path, 0, 0);
    }

}
