/*
 * Shows a column of slide items, each wrapping another lock element loaded from a bin path, that
 * are laid out and started when a vertical swipe begins inside one of two touch areas: the
 * configured one, which starts them from the right, or one of equal size at the left edge. Which
 * items are shown, and in what order, comes from the function-select preference, and a
 * BubbleReceiver rebuilds that list on the function-change broadcast. onTouch keeps touchActive,
 * touchInRightArea and expanded across one gesture; once expanded, events go to the visible items
 * until the gesture ends.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.taltenia.loader.TextureLoader;
import com.taltenia.NinePatchTexture;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.BubbleContainerBean;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.stats.StatisticsReporter;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class BubbleContainer extends LockElement {
    int itemDefWidth;
    int itemHeight;
    int itemTouchWidth;
    int itemTouchUpWidth;
    int picLeftPadding;
    int picTopPadding;
    int itemRightPadding;
    int itemOffset;
    /**
     * Set by layoutItems and cleared when a gesture ends; while set, rebuildVisibleItems lays a
     * new list out at once.
     */
    boolean expanded;
    NinePatchTexture backgroundImage;
    private int itemSpacing;
    private int goInTimeDifference;
    private Rect touchRect;
    private Rect leftTouchRect;
    /**
     * items holds every loaded item in bin order; visibleItems is the filtered, preference-ordered
     * subset that is drawn and receives touches.
     */
    private ArrayList<SlideItem> items = new ArrayList<>();
    private ArrayList<SlideItem> visibleItems = new ArrayList<>();
    /**
     * Registered in the constructor rather than onLoad, and unregistered in releaseAll.
     */
    BroadcastReceiver changeReceiver = new BubbleReceiver(this);
    private boolean touchActive;
    /**
     * True when the gesture started in touchRect rather than leftTouchRect; passed to layoutItems
     * as the start side.
     */
    private boolean touchInRightArea;

    public BubbleContainer(String id) {
        super(id);
        setDepth(9888025);
        setObjType(9012);
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.brilezo.lock.function.change");
            FLockerApp.appContext.registerReceiver(this.changeReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stacks the visible items from startY, each one item height plus itemSpacing below the
     * previous, and starts each with a delay of goInTimeDifference times its index, so they enter
     * one after another.
     */
    private void layoutItems(boolean startFromRight, float startY) {
        int spacing;
        this.expanded = true;
        // center the visible items when some are hidden
        if (this.visibleItems.size() > 0 && this.visibleItems.size() < this.items.size()) {
            // E.g. 5 items, 3 visible, height 60, spacing 10: (70 * 2) / 2 = 70 is added, half the
            // space the hidden items would take, using integer division.
            startY += (float) (((this.itemHeight + this.itemSpacing)
                    * (this.items.size() - this.visibleItems.size())) / 2);
        }
        for (int i = 0; i < this.visibleItems.size(); i++) {
            SlideItem slideItem = this.visibleItems.get(i);
            slideItem.height = this.itemHeight;
            slideItem.posY = startY;
            spacing = this.goInTimeDifference * i;
            slideItem.start(startFromRight, spacing);
            startY += (float) (this.itemHeight + this.itemSpacing);
        }
    }

    /**
     * Order follows the preference list, not bin order: an entry matching several items' touch
     * types adds all of them, a repeated entry adds them again, and items matching no entry are
     * hidden. With no stored preference every item is shown.
     */
    final void rebuildVisibleItems() {
        this.visibleItems.clear();
        String functionSelect = FlockerPreferences.getFunctionSelect(FLockerApp.appContext);
        if (functionSelect == null) {
            this.visibleItems.addAll(this.items);
            return;
        }
        String[] split = functionSelect.split(",");
        if (split != null) {
            for (String str : split) {
                int i = PackageUtils.parseInt(str, -1);
                for (SlideItem slideItem : this.items) {
                    if (slideItem.sprite.getTouchType() == i) {
                        this.visibleItems.add(slideItem);
                    }
                }
            }
            // When already expanded, the new list is laid out from 145 dp at once, so the change
            // shows without another swipe.
            if (this.expanded) {
                layoutItems(this.touchInRightArea, (int) (145.0f * getDensity()));
            }
        }
    }

    @Override
    public final void onInit() {
    }

    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);
        try {
            BubbleContainerBean bubbleContainerBean = loadBin(BubbleContainerBean.class);
            if (bubbleContainerBean != null) {
                applyBean(bubbleContainerBean);
                String[] binPaths = bubbleContainerBean.getmItemBinPath();
                int[] itemBinType = bubbleContainerBean.getmItemBinType();
                // itemBinType is read at the same index, so it needs at least as many entries as
                // binPaths.
                for (int i = 0; i < binPaths.length; i++) {
                    SlideItem slideItem = new SlideItem(this, (byte) 0);
                    slideItem.sprite = LockSceneMode.createElement(binPaths[i], itemBinType[i]);
                    // Each child is loaded and detached, then made non-ready and immovable and
                    // given the container's listeners, state holder, sub-state and callback.
                    slideItem.sprite.onLoad(gl);
                    slideItem.sprite.onDetach();
                    LockElement lockElement = slideItem.sprite;
                    if (lockElement != null) {
                        try {
                            lockElement.setReady(false);
                            lockElement.setCanMove(false);
                            lockElement.setErrorListener(getErrorListener());
                            lockElement.setActionHandler(StatisticsReporter.getInstance());
                            lockElement.setStateHolder(getStateHolder());
                            lockElement.setSubState(getSubState());
                            lockElement.setCallback(getCallback());
                            // A bundle listener goes only to app components or elements with a
                            // positive touch type.
                            if (lockElement.isAppComponent()) {
                                lockElement.setBundleListener(getBundleListener());
                            } else if (lockElement.getTouchType() > 0) {
                                lockElement.setBundleListener(getBundleListener());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    this.items.add(slideItem);
                }
                this.itemRightPadding = (int) (bubbleContainerBean.getmItemRightPadding() * getDensity());
                this.itemDefWidth = (int) (bubbleContainerBean.getmItemDefWidth() * getDensity());
                this.itemHeight = (int) (bubbleContainerBean.getmItemHeight() * getDensity());
                this.itemTouchWidth = (int) (bubbleContainerBean.getmItemTouchWidth() * getDensity());
                this.itemTouchUpWidth = (int) (bubbleContainerBean.getmItemTouchUpWidth() * getDensity());
                this.picLeftPadding = (int) (bubbleContainerBean.getmPicLeftPadding() * getDensity());
                this.picTopPadding = (int) (bubbleContainerBean.getmPicTopPadding() * getDensity());
                this.itemOffset = (int) (12.0f * getDensity());
                int left = (int) (bubbleContainerBean.getmTouchRectLeft() * getDensity());
                int top = (int) (bubbleContainerBean.getmTouchRectTop() * getDensity());
                int width = (int) (bubbleContainerBean.getmTouchRectWidth() * getDensity());
                int height = (int) (bubbleContainerBean.getmTouchRectHeight() * getSizeUnit());
                this.touchRect = new Rect(left, top, left + width, top + height);
                // Same size and vertical span as touchRect, but starting at x = 0.
                this.leftTouchRect = new Rect(0, top, width, top + height);
                this.itemSpacing = (int) (bubbleContainerBean.getmItemSpacing() * getSizeUnit());
                this.goInTimeDifference = bubbleContainerBean.getmGoInTimeDifference();
                this.backgroundImage = TextureLoader.loadNinePatch("uibg_v3.9.png", R.drawable.bubble_container_bg);
                // Built after all sizes are known, since an expanded rebuild lays items out with
                // itemHeight and itemSpacing.
                rebuildVisibleItems();
            }
        } catch (Exception e2) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleBubbleContainer");
            FileLogger.error(e2);
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        try {
            // visibleItems is null after releaseAll, hence the check.
            if (this.visibleItems != null) {
                for (SlideItem slideItem : this.visibleItems) {
                    slideItem.draw(gl, canvas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent event) {
        return super.onKeyDown(i, event);
    }

    @Override
    public final boolean onTouch(TouchTracker tracker) {
        // While the element is ready, no touch is handled.
        if (isReady()) {
            return false;
        }
        // In the move-locked phase the start point picks the area; leftTouchRect is tested first,
        // so a point inside both counts as the left side.
        if (tracker.isMoveLocked()) {
            int sx = (int) tracker.getStartPos().x;
            int sy = (int) tracker.getStartPos().y;
            if (leftTouchRect.contains(sx, sy)) {
                touchActive = true;
                touchInRightArea = false;
            } else if (touchRect.contains(sx, sy)) {
                touchActive = true;
                touchInRightArea = true;
            }
            return touchActive;
        }
        // When the tracker reports disabled, an expanded container forwards this last event to
        // every visible item, then both flags are cleared; the result says whether this gesture
        // was being tracked.
        if (tracker.isDisabled()) {
            boolean handled = touchActive;
            if (expanded) {
                for (SlideItem slideItem : visibleItems) {
                    slideItem.handleTouch(tracker);
                }
            }
            expanded = false;
            touchActive = false;
            return handled;
        }
        if (tracker.isPressed()) {
            if (expanded) {
                for (SlideItem slideItem2 : visibleItems) {
                    slideItem2.handleTouch(tracker);
                }
            } else if (touchActive && tracker.getPointerCount() <= 1
                    && Math.abs(tracker.getDeltaY()) > getSizeUnit() * 20.0f
                    && Math.abs(tracker.getDeltaX()) < getDensity() * 20.0f) {
                // a vertical swipe inside the touch area brings the items in
                layoutItems(touchInRightArea, (int) (145.0f * getDensity()));
            }
        }
        return touchActive;
    }

    @Override
    public final boolean onKeyUp(int i, KeyEvent event) {
        return super.onKeyUp(i, event);
    }

    @Override
    public final void onTransformChanged() {
        super.onTransformChanged();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onShow() {
        // On each show, every visible item's hide is called, so the column starts collapsed.
        super.onShow();
        try {
            if (this.visibleItems != null) {
                for (SlideItem slideItem : this.visibleItems) {
                    slideItem.hide();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void releaseAll() {
        try {
            super.releaseAll();
            try {
                FLockerApp.appContext.unregisterReceiver(this.changeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Items are released and both lists cleared and nulled, which onDraw and onShow check
            // for; the nine-patch background and both rects are dropped last.
            for (SlideItem slideItem : this.items) {
                slideItem.release();
            }
            this.items.clear();
            this.visibleItems.clear();
            this.items = null;
            this.visibleItems = null;
            this.backgroundImage.release();
            this.backgroundImage = null;
            this.leftTouchRect = null;
            this.touchRect = null;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
