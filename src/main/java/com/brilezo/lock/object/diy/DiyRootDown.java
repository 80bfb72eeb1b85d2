package com.brilezo.lock.object.diy;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brilezo.lock.bean.ThumbnailBean;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.SceneDao;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ElementBean;
import com.telmerex.lib.locker.object.json.ElementBeanList;
import com.telmerex.lib.locker.object.json.SenceRootBean;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The pull-down DIY panel of an editable scene in DIY mode 0 (LockSceneMode.loadSceneRoot), built
 * from the scene's root bin and placed in its DIY container: DiyDownBase's panel (background,
 * slide open and closed, loading and storage texts) with a strip of thumbnails, one for each
 * element of the root's element list that is not locked, each with the count it has left. A tap
 * on one with a count left hands it to the host (edit space), which adds the element; the counts
 * and saved ids of the root's elements follow each addition and removal, and the root is stored
 * where the next lock screen reads it (LockSceneMode.readSceneRoot).
 */
@SuppressLint("WrongCall")
public final class DiyRootDown extends DiyDownBase {
    private static final int SLIDE_RANGE = 297;

    private final List<String> lockedNames = new ArrayList<String>();
    private final SenceRootBean rootBean;
    private List<ThumbnailBean> thumbnails;
    private Rect stripRect;
    private Paint numberPaint;
    private float scrollOffset;
    private float minScrollOffset;

    private float topMargin = 24.0f;
    private float leftMargin = 16.0f;
    private float itemSize = 64.0f;
    private float itemGap = 16.0f;
    private float labelGap = 4.0f;
    private float labelHeight = 18.0f;
    private float itemStep;

    public DiyRootDown(SenceRootBean rootBean) {
        super(SLIDE_RANGE);
        this.rootBean = rootBean;
        topMargin *= getDensity();
        leftMargin *= getDensity();
        itemSize *= getDensity();
        itemGap *= getDensity();
        labelGap *= getDensity();
        labelHeight *= getDensity();
        itemStep = itemSize + itemGap;
        // The element list comes from the package each time (LockSceneMode.initScene), with
        // nothing in use: the copies in the scene are those of the default list, which the stored
        // root keeps. Each element takes over its entry there, so that both count the same.
        List<ElementBean> defs = defElements();
        for (ElementBean bean : rootBean.getAllElementList()) {
            for (int i = 0; i < defs.size(); i++) {
                ElementBean def = defs.get(i);
                if (def.getType() == bean.getType() && TextUtils.equals(def.getFileName(), bean.getFileName())) {
                    bean.setCurUseCount(def.getCurUseCount());
                    bean.setSaveId(def.getSaveId());
                    defs.set(i, bean);
                }
            }
        }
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

    private List<ElementBean> defElements() {
        if (rootBean.getDefElementList() == null) {
            rootBean.setDefElementList(new ElementBeanList());
        }
        if (rootBean.getDefElementList().getList() == null) {
            rootBean.getDefElementList().setList(new ArrayList<ElementBean>());
        }
        return rootBean.getDefElementList().getList();
    }

    /** The root's element that this element was made from, or null. */
    private ElementBean findBean(LockElement element) {
        if (element != null && rootBean.getAllElementList() != null) {
            for (ElementBean bean : rootBean.getAllElementList()) {
                if (bean.getType() == element.getObjType() && TextUtils.equals(bean.getFileName(), element.getBinFile())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /** Stores the root in the scene's row that LockSceneMode.readSceneRoot reads. */
    private void saveRoot() {
        try {
            SceneDao.saveSceneContent(FLockerApp.appContext, getGroup(), new Gson().toJson(rootBean));
        } catch (Exception e) {
            FileLogger.error(e);
        }
    }

    /**
     * An element was added (ThumbnailLoadCallback): one more in use, its id saved, and the root's
     * default list builds it on the next lock screen.
     */
    @Override
    public final void onChildSetting(LockElement lockElement, String value) {
        ElementBean bean = findBean(lockElement);
        if (bean != null) {
            bean.setCurUseCount(bean.getCurUseCount() + 1);
            List<Integer> ids = bean.getSaveId() == null ? new ArrayList<Integer>() : bean.getSaveId();
            ids.add(lockElement.getLayer());
            bean.setSaveId(ids);
            if (!defElements().contains(bean)) {
                defElements().add(bean);
            }
            saveRoot();
        }
        super.onChildSetting(lockElement, value);
    }

    /**
     * An element was removed (DiySceneMode.removeObject): its count goes back up and its id is
     * dropped; with none left in use it leaves the default list.
     */
    @Override
    public final void onChildChanged(LockElement lockElement) {
        ElementBean bean = findBean(lockElement);
        if (bean != null && bean.getCurUseCount() > 0) {
            bean.setCurUseCount(bean.getCurUseCount() - 1);
            if (bean.getSaveId() != null) {
                bean.getSaveId().remove(Integer.valueOf(lockElement.getLayer()));
            }
            if (bean.getCurUseCount() == 0) {
                defElements().remove(bean);
            }
            saveRoot();
        }
    }

    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);
        numberPaint = new Paint();
        numberPaint.setTextSize(15.0f * getDensity());
        numberPaint.setColor(0xffffffff);
        numberPaint.setAntiAlias(true);
    }

    /**
     * Runs on the download pool once the panel has opened far enough: one thumbnail for each
     * element of the root that is not locked.
     */
    @Override
    public final void onLoaded() {
        super.onLoaded();
        List<ThumbnailBean> list = new ArrayList<ThumbnailBean>();
        if (rootBean.getAllElementList() != null) {
            for (ElementBean bean : rootBean.getAllElementList()) {
                if (lockedNames.contains(bean.getFileName())) {
                    continue;
                }
                ThumbnailBean thumbnail = new ThumbnailBean();
                thumbnail.setBean(bean);
                thumbnail.setPaint(numberPaint);
                if (!TextUtils.isEmpty(bean.getIconFileName())) {
                    thumbnail.setImg(loadImageTexture(bean.getIconFileName()));
                }
                list.add(thumbnail);
            }
        }
        scrollOffset = 0.0f;
        // The strip scrolls when its items are wider than the screen less both margins.
        float overflow = list.size() * itemStep - itemGap - (GlobalParam.minScreenSize - leftMargin * 2.0f);
        minScrollOffset = overflow > 0.0f ? -overflow : 0.0f;
        thumbnails = list;
        stripRect = new Rect();
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        super.onDraw(gl, canvas);
        List<ThumbnailBean> list = thumbnails;
        if (!waiting && loadRequested && list != null && stripRect != null) {
            // Content moves with the sliding panel. The strip's touch area follows it each frame.
            float posY = progress - slideRange + topMargin;
            stripRect.set((int) leftMargin, (int) posY, (int) (GlobalParam.minScreenSize - leftMargin),
                    (int) (posY + itemSize + labelGap + labelHeight));
            canvas.clipRect(gl, leftMargin, 0.0f, GlobalParam.minScreenSize - 2 * leftMargin, slideRange);
            for (int i = 0; i < list.size(); i++) {
                ThumbnailBean thumbnail = list.get(i);
                float itemX = leftMargin + scrollOffset + i * itemStep;
                if (thumbnail.getImg() != null) {
                    float scale = itemSize / thumbnail.getImg().getWidth();
                    // A thumbnail with no count left is drawn faded.
                    canvas.drawTextureScaled(gl, thumbnail.getImg(), itemX, posY, scale, scale,
                            thumbnail.getRemainCount() > 0 ? 1.0f : 0.4f);
                }
                thumbnail.getGLTNumber().draw(gl, canvas, itemX, posY + itemSize + labelGap);
            }
            GlCanvas.disableScissor(gl);
        }
        drawLoading(gl, canvas);
    }

    /**
     * Takes only touches that start on the strip: a drag scrolls it, a tap on a thumbnail with a
     * count left hands it to the host; one with none left is refused. An element dragged into the
     * panel is left to edit space, which removes it.
     */
    @Override
    public final boolean onTouch(TouchTracker tracker) {
        List<ThumbnailBean> list = thumbnails;
        if (list == null || stripRect == null
                || !stripRect.contains((int) tracker.getStartPos().x, (int) tracker.getStartPos().y)) {
            return super.onTouch(tracker);
        }
        if (tracker.isDisabled()) {
            if (!tracker.isDragging() && getHost() != null && !isEditing()) {
                int index = (int) ((tracker.getCurPos().x - scrollOffset - leftMargin) / itemStep);
                if (index >= 0 && index < list.size() && list.get(index).getRemainCount() > 0) {
                    ThumbnailBean thumbnail = list.get(index);
                    thumbnail.setUse(true);
                    thumbnail.setNewUse(true);
                    editing = true;
                    getHost().setThumbnail(thumbnail);
                }
            }
        } else if (tracker.isPressed()) {
            scrollOffset += tracker.getScale();
            if (scrollOffset < minScrollOffset) {
                scrollOffset = minScrollOffset;
            } else if (scrollOffset > 0.0f) {
                scrollOffset = 0.0f;
            }
        }
        return true;
    }

    @Override
    public final void onLoadStart() {
        super.onLoadStart();
        List<ThumbnailBean> list = thumbnails;
        thumbnails = null;
        if (list != null) {
            for (ThumbnailBean thumbnail : list) {
                thumbnail.onDestory();
            }
        }
    }

    @Override
    public final void releaseAll() {
        onLoadStart();
        stripRect = null;
        numberPaint = null;
        super.releaseAll();
    }
}
