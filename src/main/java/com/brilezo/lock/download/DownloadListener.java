/*
 * Receives a download task's events: flushed piece bytes, a finished or failed piece, and the end
 * of each body read.
 */
package com.brilezo.lock.download;

/**
 * download listener
 */
public interface DownloadListener {
    void onPieceProgress(int size, int pieceIndex);
    void onPieceDone(int pieceIndex, DownloadTask task, boolean done, boolean fileNotFound);
    void onPieceFailed(DownloadTask task, int pieceIndex, boolean ipError);
    void onStopped();
}
