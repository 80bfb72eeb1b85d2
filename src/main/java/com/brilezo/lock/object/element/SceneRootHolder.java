package com.brilezo.lock.object.element;

import com.telmerex.lib.locker.object.json.SenceRootBean;

/**
 * Pairs a scene root bean with an index. sceneRoot is a public field, and the index uses
 * accessors.
 */
public final class SceneRootHolder {
    private int index;
    public SenceRootBean sceneRoot;

    /**
     * @return the index
     */
    public final int getIndex() {
        return index;
    }

    /**
     * @param index the index to set
     */
    public final void setIndex(final int index) {
        this.index = index;
    }

}
