package com.telmerex.lib.graphics.gl10.memory;

/**
 * Receives the texture ids that MemoryPool.clear takes from the loaded renderables, so they can be
 * deleted later on the GL thread.
 */
public interface ReleaseCallback {

    void deferDeleteTextures(int[] textureIds);
}
