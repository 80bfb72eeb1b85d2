package com.brilezo.lock.object.functional;

import com.brilezo.lock.object.element.LockElement;

/**
 * Element of type 9509 in a scene's root bin (LockSceneMode.createElement): it loads and draws its
 * bin as LockElement does.
 */
public final class FunctionalElement9509 extends LockElement {

    public FunctionalElement9509(String binName) {
        super(binName);
    }
}
