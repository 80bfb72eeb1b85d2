package com.brilezo.lock.object.diy;

import com.telmerex.lib.locker.object.json.ElementBean;
import com.telmerex.lib.locker.object.json.SenceRootBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The pull-down DIY panel of a scene in DIY mode 0 (LockSceneMode.loadSceneRoot): the scene's root
 * bin lists every element that may be added or replaced (SenceRootBean.getAllElementList), and the
 * bin files the scene loaded as not editable are "locked" and never offered.
 *
 * Plain form: the panel is DiyDownBase's (background, slide open/close, loading text); it keeps
 * the offerable entries for the editor (getOfferedElements) and draws nothing of its own.
 */
public final class DiyRootDown extends DiyDownBase {
    private static final int SLIDE_RANGE = 297;

    private final SenceRootBean rootBean;
    private List<String> lockedNames = Collections.emptyList();
    private final List<ElementBean> offered = new ArrayList<ElementBean>();

    public DiyRootDown(SenceRootBean rootBean) {
        super(SLIDE_RANGE);
        this.rootBean = rootBean;
        rebuild();
    }

    /**
     * The scene fills and then clears the list it hands over (LockSceneMode empties it once the
     * load is over), so a copy is kept, taken here and again when the panel loads.
     */
    public void setLockedEleNames(List<String> names) {
        this.lockedNames = names;
        rebuild();
    }

    @Override
    public void onLoad(GL10 gl) {
        super.onLoad(gl);
        rebuild();
    }

    private void rebuild() {
        if (rootBean == null || rootBean.getAllElementList() == null) {
            return;
        }
        List<String> locked = lockedNames == null ? Collections.<String>emptyList() : new ArrayList<String>(lockedNames);
        if (locked.isEmpty() && !offered.isEmpty()) {
            // Already built with the names before the scene cleared its list.
            return;
        }
        offered.clear();
        for (ElementBean bean : rootBean.getAllElementList()) {
            if (bean != null && !locked.contains(bean.getFileName())) {
                offered.add(bean);
            }
        }
    }

    /** The root bin's entries whose bin file is not locked, in root-bin order. */
    public List<ElementBean> getOfferedElements() {
        return Collections.unmodifiableList(offered);
    }

    public SenceRootBean getRootBean() {
        return rootBean;
    }
}
