package com.brilezo.lock.object.functional;

import com.brilezo.lock.object.element.DecorationElement;

/**
 * Element of type 9500 in a scene's root bin (LockSceneMode.createElement): it loads and draws its
 * bin as DecorationElement does.
 */
public final class FunctionalElement9500 extends DecorationElement {

    public FunctionalElement9500(String binName) {
        super(binName);
    }
}
