/*
 * Byte range of one piece: start and end, inclusive, relative to baseOffset.
 */
package com.brilezo.lock.download;

public final class PieceInfo {
    public int size = 0;
    public int start = 0;
    public int end = 0;
    public long baseOffset = 0;
    public int pieceIndex = 0;
}
