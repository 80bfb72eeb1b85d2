package com.brilezo.lock.object.functional;

import com.brilezo.lock.object.element.DecorationElement;

/**
 * Element of type 9510 in a scene's root bin (LockSceneMode.createElement): it loads and draws its
 * bin as DecorationElement does.
 */
public final class FunctionalElement9510 extends DecorationElement {

    public FunctionalElement9510(String binName) {
        super(binName);
    }
}
