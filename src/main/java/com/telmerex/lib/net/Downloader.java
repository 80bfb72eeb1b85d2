package com.telmerex.lib.net;

/**
 * The file downloader under the name some callers use; see {@link FileDownloader}.
 */
public final class Downloader extends FileDownloader {

    private Downloader() {
    }
}
