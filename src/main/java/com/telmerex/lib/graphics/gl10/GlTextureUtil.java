package com.telmerex.lib.graphics.gl10;

import java.util.HashSet;

/**
 * Keeps the texture names handed out on the GL thread and counts large texture uploads.
 */
public final class GlTextureUtil {
    /** A texture of at least this many pixels counts as large (a 1024 x 1024 one and more). */
    private static final int BIG_TEXTURE_PIXELS = 1024 * 1024;
    /** More large uploads than this since resetAllocTime make existMoreBigTextureAllocTime true. */
    private static final int BIG_TEXTURE_LIMIT = 2;

    private static final HashSet<Integer> allocedTextureIds = new HashSet<Integer>();
    private static int bigTextureAllocCount;

    private GlTextureUtil() {
    }

    /**
     * @return the smallest power of two not below value, for example 300 gives 512 and 256 gives
     *         256; 1 for values below 2
     */
    public static int nextPowerOfTwo(int value) {
        int result = 1;
        while (result < value) {
            result <<= 1;
        }
        return result;
    }

    public static synchronized void clearAllocedTextureIds() {
        allocedTextureIds.clear();
    }

    public static synchronized void insertUsedTextureIds(int[] ids) {
        for (int id : ids) {
            allocedTextureIds.add(id);
        }
    }

    public static synchronized void removeAllocTextureIds(int[] ids) {
        for (int id : ids) {
            allocedTextureIds.remove(id);
        }
    }

    /**
     * Records one uploaded texture of the given size.
     */
    public static synchronized void noteTextureAlloc(int textureId, int width, int height) {
        allocedTextureIds.add(textureId);
        if (width * height >= BIG_TEXTURE_PIXELS) {
            bigTextureAllocCount++;
        }
    }

    /**
     * @return true when more than two large textures were uploaded since resetAllocTime
     */
    public static synchronized boolean existMoreBigTextureAllocTime() {
        return bigTextureAllocCount > BIG_TEXTURE_LIMIT;
    }

    public static synchronized void resetAllocTime() {
        bigTextureAllocCount = 0;
    }
}
