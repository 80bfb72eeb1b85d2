package com.brilezo.lock.object.diy;

import com.telmerex.lib.locker.object.json.SenceRootBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pull-down DIY panel of an editable scene in DIY mode 0 (LockSceneMode.loadSceneRoot), built
 * from the scene's root bin and placed in its DIY container: DiyDownBase's panel (background,
 * slide open and closed, loading and storage texts). The scene hands it the bin files it loaded as
 * locked, which the panel keeps.
 */
public final class DiyRootDown extends DiyDownBase {
    private static final int SLIDE_RANGE = 297;

    private final List<String> lockedNames = new ArrayList<String>();

    public DiyRootDown(SenceRootBean rootBean) {
        super(SLIDE_RANGE);
    }

    /**
     * The scene empties its list once the load is over, so a copy is kept.
     */
    public void setLockedEleNames(List<String> names) {
        lockedNames.clear();
        if (names != null) {
            lockedNames.addAll(names);
        }
    }
}
