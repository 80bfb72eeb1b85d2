/*
 * Base for pooled objects that carry a name and a reference count. retain adds one while the
 * object is not released. release subtracts one and, on reaching zero, marks the object released
 * and calls the subclass's freeResources. Once released, retain no longer counts, so only reset
 * brings an object back into use.
 */
package com.telmerex.lib.graphics.gl10.memory;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.FileLogger;

/**
 * 带引用计数的内存对象基类
 */
public abstract class MemObject {
    private String name;
    /** 当前对象引用计数 */
    private int refCount = 0;
    /** 对象是否已经被释放 */
    private boolean released = false;

    public MemObject(String objName) {
        name = objName;
    }

    public final void setName(String objName) {
        name = objName;
    }

    /**
     * 删除该对象，同时释放内存及其他占用的资源
     */
    public abstract void freeResources();

    /**
     * @return 对象是否已被释放
     */
    public boolean isReleased() {
        return released;
    }

    /**
     * 对象名称
     * 
     * @return name
     */
    public final String getName() {
        return name;
    }

    protected final void markReleased() {
        released = true;
    }

    protected void reset() {
        released = false;
        refCount = 0;
    }

    /**
     * 获取对象引用计数
     * 
     * @return int
     */
    public final int getRefCount() {
        return refCount;
    }

    protected final void clearRefCount() {
        refCount = 0;
    }

    /**
     * 引用计数减一
     * 
     * @return 当前对象
     */
    public MemObject release() {
        // A count already at zero is left unchanged, so surplus release calls do nothing and
        // freeResources runs only on the step from 1 to 0.
        if (refCount > 0) {
            refCount--;
            // 如果计数已减到零，释放对象
            if (refCount == 0) {
                // The flag is set before freeResources runs, so any retain made during cleanup is
                // ignored.
                released = true;
                freeResources();
                if (LibConfig.tracing) {
                    FileLogger.debug(MemoryPool.TAG, "MemObject:" + name + " was released!");
                }
            }
        }
        return this;
    }

    /**
     * 引用计数加一
     * 
     * @return MemObject
     */
    public final MemObject retain() {
        // Example: a fresh object retained twice and released twice is freed on the second
        // release; a third retain then leaves the count at 0.
        if (!released) {
            refCount++;
        }
        return this;
    }
}
