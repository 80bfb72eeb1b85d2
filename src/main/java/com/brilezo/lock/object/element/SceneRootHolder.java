package com.brilezo.lock.object.element;

import com.telmerex.lib.locker.object.json.SenceRootBean;

/**
 * Pairs a scene root bean with its scene id. sceneRoot is a public field, and the id uses
 * accessors.
 */
public final class SceneRootHolder {
    private int sceneId;
    public SenceRootBean sceneRoot;

    /**
     * @return the scene id
     */
    public final int getSceneId() {
        return sceneId;
    }

    /**
     * @param sceneId the scene id to set
     */
    public final void setSceneId(final int sceneId) {
        this.sceneId = sceneId;
    }

}
