package com.brilezo.lock.object.callback;

import com.brilezo.lock.object.element.LockElement;

/**
 * Gets selection of an element and generic events identified by an int.
 */
public interface ObjectCallback {
    void onSelected(LockElement lockObject);
    void onEvent(int what, Object lockObject);
    /** Takes the element out of the scene (a panel that closes itself). */
    void removeElement(LockElement lockObject);
}
