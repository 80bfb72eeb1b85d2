/*
 * A BaseScene carrying a settable integer index, which stays -1 until setIndex assigns one.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.scene.LockScene;

public class IndexedScene extends BaseScene {
    public int index = -1;

    public IndexedScene(LockScene engine, byte m) {
        super(engine, (byte) 0, m);
    }

    public void setIndex(int val) {
        index = val;
    }
}
