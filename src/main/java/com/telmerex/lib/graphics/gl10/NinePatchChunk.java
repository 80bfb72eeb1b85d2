/*
 * Decodes a serialized nine-patch chunk, in the platform's native byte order, into padding, x and
 * y divisions and colors; a first byte of 0 gives null.
 */
package com.telmerex.lib.graphics.gl10;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class NinePatchChunk {
    public Rect padding = new Rect();
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;

    public static NinePatchChunk decode(byte[] content) {
        ByteBuffer buf = ByteBuffer.wrap(content).order(ByteOrder.nativeOrder());
        int wasDeserialized = buf.get();
        if (wasDeserialized == 0) {
            return null;
        }

        NinePatchChunk chunk = new NinePatchChunk();
        // Counts are signed bytes, so a count above 127 reads as negative and the allocation
        // throws.
        chunk.xDivs = new int[buf.get()];
        chunk.yDivs = new int[buf.get()];
        chunk.colors = new int[buf.get()];
        checkSize(chunk.xDivs.length);
        checkSize(chunk.yDivs.length);

        // Two ints are skipped before the padding and one after it, leaving the buffer at the
        // division data.
        buf.getInt();
        buf.getInt();
        chunk.padding.left = buf.getInt();
        chunk.padding.right = buf.getInt();
        chunk.padding.top = buf.getInt();
        chunk.padding.bottom = buf.getInt();
        buf.getInt();

        readInts(chunk.xDivs, buf);
        readInts(chunk.yDivs, buf);
        readInts(chunk.colors, buf);
        return chunk;
    }

    private static void checkSize(int size) {
        // Division counts must be even and nonzero; e.g. 4 passes while 0 or 3 throws.
        if (size == 0 || (size & 1) != 0) {
            throw new RuntimeException("invalid nine-patch: " + size);
        }
    }

    private static void readInts(int[] result, ByteBuffer buf) {
        final int length = result.length;
        for (int i = 0; i < length; i++) {
            result[i] = buf.getInt();
        }
    }
}
