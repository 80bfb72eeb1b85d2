package com.brilezo.lock.object.element;

/**
 * Element of type 9022 in a scene's root bin (LockSceneMode.createElement): it loads and draws its
 * bin as LockElement does.
 */
public final class SceneElement9022 extends LockElement {

    public SceneElement9022(String binName) {
        super(binName);
    }
}
