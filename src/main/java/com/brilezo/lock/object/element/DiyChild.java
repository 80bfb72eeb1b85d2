/*
 * Holds one element slot of a TimeDateScene: the drawable, an integer kind, and an active flag,
 * with release() freeing and dropping the drawable.
 */
package com.brilezo.lock.object.element;

public final class DiyChild {
    int kind;
    LockElement drawable;
    boolean active;
    final TimeDateScene owner;

    public DiyChild(TimeDateScene owner) {
        this.owner = owner;
    }

    public LockElement getDrawable() {
        return drawable;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The drawable must be non-null here; after release it is null, so getDrawable returns null.
     */
    public void release() {
        drawable.releaseAll();
        drawable = null;
    }

    public boolean isActive() {
        return active;
    }
}
