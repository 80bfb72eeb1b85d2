/*
 * Holds one Android bitmap as a reference-counted pool entry: setting a live bitmap restarts its
 * count at one, and freeing it recycles the bitmap and drops the pool entry stored under its name.
 */
package com.telmerex.lib.graphics.gl10.memory;

import android.graphics.Bitmap;
import android.graphics.NinePatch;

/**
 * 这里声明bitmap内存对象
 * 
 */
public final class BitmapMemObject extends MemObject {
    private Bitmap bitmap = null;
    private NinePatch ninePatch = null;

    public BitmapMemObject(String bmpName) {
        super(bmpName);
    }

    /**
     * 获取bitmap
     * 
     * @return bitmap
     */
    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(Bitmap btm) {
        bitmap = btm;
        // An already recycled bitmap is kept as null, so it takes no reference and getWidth
        // reports 0.
        if (btm != null && btm.isRecycled()) {
            bitmap = null;
        }
        if (bitmap != null) {
            // reset clears the released flag and the count before retain, so a reused object comes
            // back with a count of exactly 1.
            this.reset();
            retain();
        }
    }

    public final int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /**
     * 释放bitmap
     */
    @Override
    public final void freeResources() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        ninePatch = null;
        MemoryPool.removeByName(getName());
    }

    @Override
    public final boolean isReleased() {
        // Also counts as released once the held bitmap has been recycled, even if the released
        // flag was never set.
        return super.isReleased() || (bitmap != null && bitmap.isRecycled());
    }
}
