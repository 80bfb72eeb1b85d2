/*
 * Mutable editor record for one element: layer, bounds, scale and flags. Elements start visible
 * and unlocked.
 */
package com.brilezo.lock.diyscence1;

import android.graphics.RectF;

import com.brilezo.lock.object.element.LockElement;

public final class DiyElementState {
    public int layer;
    public RectF rect;
    public float scale;
    public boolean visible = true;
    public boolean locked = false;
    public LockElement element;
}
