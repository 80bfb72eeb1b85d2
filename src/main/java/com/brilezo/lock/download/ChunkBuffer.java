/*
 * Growable byte buffer that gathers small appended blocks so they can be written out together; the
 * caller reads getData() up to count and sets count back to 0 after draining it.
 */
package com.brilezo.lock.download;

public final class ChunkBuffer {
    private byte[] data = null;
    private int capacity = 0;
    public int offset = 0;
    public int count = 0;

    private static final int CHUNK_SIZE = 2048;

    public ChunkBuffer() {
        data = new byte[CHUNK_SIZE];
        capacity = CHUNK_SIZE;
        offset = 0;
        count = 0;
    }

    public final int remaining() {
        return capacity - count;
    }

    /**
     * Copies size bytes from the start of source to position count. When the array is too small,
     * it is replaced by one of count+size+1024 bytes that keeps the existing bytes. Returns false
     * and copies nothing when the total would pass 20480 bytes.
     */
    public final boolean append(byte[] source, int size) {
        boolean appended = false;

        if (count == 0) {
            offset = 0;
        }

        if (count + size > 20 * 1024) { // pdu must small than 20K
            appended = false;
        } else {
            if (count + size <= data.length) {
                System.arraycopy(source, 0, data, count, size);
                count += size;
            } else {
                byte[] newData = new byte[count + size + 1024];
                if (count > 0) {
                    System.arraycopy(data, 0, newData, 0, count);
                }

                System.arraycopy(source, 0, newData, count, size);

                count += size;

                data = null;
                data = newData;
                capacity = data.length;
            }

            appended = true;
        }

        return appended;
    }

    public final byte[] getData() {
        return data;
    }
}
