/*
 * Groups child elements under one full-screen element and shows them only while expanded.
 * setChildren sorts the list by layer and keeps it; init, pre-draw, key-down and release pass on
 * to every non-null child, while draw and touch reach the children only when expanded. Expansion
 * is switched on only through setExpanded; the back key, a touch no child takes, onShow and a
 * ready state collapse it.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.view.KeyEvent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.NewContainerBean;
import com.telmerex.lib.log.FileLogger;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class ContainerElement extends LockElement {

    /** 是否处于展开状态. */
    boolean expanded = false;

	/**
	 * Sorted by layer in setChildren and set to null by releaseAll, after which every forwarding
	 * loop skips. Single entries may be null and are skipped one by one.
	 */
	private List<LockElement> children;

    public ContainerElement(String name) {
        super(name);
    }

    @Override
    public final void onInit() {
        if (children != null) {
            for (int index = children.size() - 1; index >= 0; index--) {
                if (children.get(index) != null) {
					children.get(index).onInit();
				}
            }
        }
    }

    /**
     * Keeps the caller's list object itself, not a copy, after LockSceneMode.sortEleListByLayer
     * has been applied to it.
     */
    public final void setChildren(List<LockElement> list) {
		LockSceneMode.sortEleListByLayer(list);
        this.children = list;
    }

    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);
		try {
			NewContainerBean newContainerBean = loadBin(NewContainerBean.class);
			if (newContainerBean != null) {
				applyBean(newContainerBean);
				// Its bounds (the whole screen), where a tap shows and hides the children.
				onTransformChanged();
			}
		} catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
			FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
			FileLogger.logError("loadRootBin failed to runLoad MEleScapeContainer");
            FileLogger.error(e);
		}
    }

    /**
     * Children draw in list order, so later entries of the layer-sorted list paint over earlier
     * ones. While isReady() is true nothing is drawn and the container collapses on each frame.
     */
    @Override
    public final void onDraw(GL10 gl, GlCanvas glCanvas) {
        if (isReady()) {
            expanded = false;
        } else if (expanded && children != null) {
            for (LockElement element : children) {
                if (element != null) {
					element.onDraw(gl, glCanvas);
				}
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (expanded) {
                if (children != null) {
                    // Every child sees the back key in reverse list order, but their results are
                    // ignored: the container itself consumes the key and collapses.
                    for (int index = children.size() - 1; index >= 0; index--) {
                        if (children.get(index) != null) { children.get(index).onKeyDown(keyCode, keyEvent); }
                    }
                }
                expanded = false;
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public final boolean onTouch(TouchTracker touchTracker) {
        boolean handled = super.onTouch(touchTracker);
        if (handled) {
            if (expanded) {
                if (children != null) {
                    handled = false;
                    for (LockElement element : children) {
                        // The child call sits left of ||, so every non-null child gets the touch
                        // even after one has handled it; handled ends true if any child took it.
                        handled = element != null && element.onTouch(touchTracker) || handled;
                    }
                } else {
                    handled = false;
                }
                // A touch no child took collapses the container once it has ended or turned into a
                // drag.
                if (!handled && (touchTracker.isDisabled() || touchTracker.isDragging())) {
                    expanded = false;
                }
            } else {
                // While collapsed, only a finished touch that was not a drag counts as handled.
                handled = touchTracker.isDisabled() && !touchTracker.isDragging();
            }
        }
        return handled;
    }


    public final void setExpanded(boolean state) {
        this.expanded = state;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        // If onKeyDown already collapsed the container on the press, this finds expanded false and
        // returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && expanded) {
            expanded = false;
            handled = true;
        }
        return handled;
    }

    /**
     * Ignores any loaded position and size: bounds start at (0, 0) and span minScreenSize by
     * usableHeight.
     */
    @Override
    public final void onTransformChanged() {
        setWidth(GlobalParam.minScreenSize);
        setHeight(GlobalParam.usableHeight);
        setLeft(0.0f);
        setTop(0.0f);
    }


    @Override
    public final void onShow() {
        expanded = false;
    }

	@Override
	public final void onPreDraw() {
		super.onPreDraw();
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) != null) {
					children.get(i).onPreDraw();
				}
			}
		}
	}
	
	public final boolean isExpanded() {
		return expanded;
	}

    @Override
    public final void releaseAll() {
        super.releaseAll();
        if (children != null && children.size() != 0) {
            for (LockElement element : children) {
                if (element != null) { element.releaseAll(); }
            }
        }
        children = null;
    }
}
