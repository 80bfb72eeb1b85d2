/*
 * Implements a scrolling list of DiyListItem rows inside a DIY element view, with up to eight rows
 * visible inside a clip rectangle below the view's height. handleEvent turns drags into scroll
 * offset changes, a release after a drag into a fling, and a tap into an item click or delete
 * passed to the abstract onItemClick and onItemDelete. update2 slows an active fling each frame,
 * then recomputes which rows are drawn; draw renders those rows under a scissor clip. addItems
 * must run before touches are handled inside the list, since it creates clipBounds and the scroll
 * range.
 */
package com.brilezo.lock.diyscence1;

import android.graphics.Rect;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public abstract class DiyListScene extends DiyElementView {
    /**
     * Kept equal to items.size() by addItem, removeItem and onPause; the visible range and index
     * checks use it instead of the list size.
     */
    public int itemCount;
    float itemHeight = 80f;
    protected List<DiyListItem> items = new ArrayList<DiyListItem>();
    /**
     * Zero shows the first row at the top; scrolling down the list makes it negative, and it is
     * kept between -maxScroll and 0.
     */
    protected float scrollOffset;
    /** 最大能滑的距离 */
    private float maxScroll;
    /** 列表是否能滑动 */
    private boolean scrollable;
    private int lastVisible;
    private int firstVisible;
    private boolean flinging;
    private boolean flingUp;
    private int flingVelocity;
    /**
     * Row under the last move-locked touch, reused by the following drag or release to clear or
     * act on that row.
     */
    private int selectedIndex;

    private float touchX;
    private float touchY;

    private Rect clipBounds;

    public DiyListScene(byte flag) {
        super(flag);
        this.itemHeight *= getUnitScale();
    }

    /**
     * With itemHeight 80 and offset -400 the first row is 400 / 80 - 3 = 2 and the last is 18,
     * capped at itemCount; a list that cannot scroll always draws rows 0 to itemCount.
     */
    private void updateVisibleRange(float offset) {
        firstVisible = (int) (-offset / itemHeight) - 3;
        if (!scrollable) {
            firstVisible = 0;
        } else {
            if (firstVisible <= 0) {
                firstVisible = 0;
            }
        }
        lastVisible = firstVisible + 16;
        if (!scrollable || lastVisible > itemCount) {
            lastVisible = itemCount;
        }
    }

    @Override
    public final void update2() {
        super.update2();
        int minSpeed;
        // A downward fling holds a positive velocity and an upward one a negative velocity; each
        // frame the velocity moves toward zero by 3 while its size is above 10, then by 1, so 14
        // becomes 11, 8, 7 and so on, and the offset moves by the new velocity.
        if (flinging) {
            if (!flingUp) {
                minSpeed = flingVelocity > 10 ? 3 : 1;
                flingVelocity -= minSpeed;
                this.scrollOffset = this.scrollOffset + flingVelocity;
                if (flingVelocity <= 0) {
                    flingVelocity = 0;
                    flinging = false;
                }
                // The fling stops at the top edge (offset 0) or the bottom edge (-maxScroll),
                // whichever it reaches first.
                if (this.scrollOffset >= 0.0f) {
                    this.scrollOffset = 0f;
                    flinging = false;
                }
            } else {
                minSpeed = flingVelocity < -10 ? 3 : 1;
                flingVelocity += minSpeed;
                this.scrollOffset = (this.scrollOffset + flingVelocity);
                if (flingVelocity >= 0) {
                    flingVelocity = 0;
                    flinging = false;
                }
                if (this.scrollOffset <= -this.maxScroll) {
                    flinging = false;
                    this.scrollOffset = -this.maxScroll;
                }

            }

        }
        updateVisibleRange(scrollOffset);
    }

    protected abstract void onItemClick(int index);

    public final void addItem(DiyListItem item) {
        this.items.add(item);
        this.itemCount++;
    }

    @Override
    public void draw(GL10 gl, GlCanvas canvas) {
        super.draw(gl, canvas);
        if (this.items != null) {
            Rect bounds = this.clipBounds;
            // Rows are drawn in list order from firstVisible to lastVisible, and the scissor is
            // switched off afterwards so later drawing is not clipped.
            canvas.clipRect(gl, bounds.left, bounds.top, bounds.width(), bounds.height());
            // The scissor clip cuts off rows outside clipBounds. The range only limits how many rows
            // are drawn.
            for (int i = this.firstVisible; i < lastVisible; i++) {
                this.items.get(i).draw(gl, canvas, i, this.scrollOffset);
            }
            GlCanvas.disableScissor(gl);
        }
    }

    public final void addItems(DiyListItem[] tempItems) {
        if (tempItems != null) {
            for (DiyListItem item : tempItems) {
                addItem(item);
            }
            // The clip rectangle spans the full screen width and eight row heights starting at the
            // view's height, matching the eight rows used by updateScrollRange.
            clipBounds = new Rect(0, (int) this.height, GlobalParam.minScreenSize, (int) (this.height + 8 * itemHeight));
            updateScrollRange();
        }
    }

    @Override
    public boolean handleEvent(TouchTracker touch) {
        boolean consumed = true;
        this.touchX = touch.getStartPos().x;
        this.touchY = touch.getStartPos().y;
        // Only the touch's start position decides whether the list handles it; touches starting
        // elsewhere go to the parent view.
        boolean in = clipBounds != null && clipBounds.contains((int) this.touchX, (int) this.touchY);
        if (in) {
            if (touch.isDragging()) {
                if (selectedIndex < itemCount) {
                    DiyListItem selectedItem = items.get(selectedIndex);
                    selectedItem.setHighlighted(false);
                    selectedItem.pressed = false;
                }
                // A drag with a movement of at least 10 starts a fling at 3 less than that
                // movement, so dy -25 gives velocity -22 moving up; smaller movements stop any
                // fling.
                if (touch.isDisabled()) {
                    // 控制惯性滑动
                    float dy = touch.getDy();
                    if (Math.abs(dy) >= 10f) {
                        this.flinging = true;
                        dy = dy > 0 ? dy - 3 : dy + 3;
                        this.flingUp = dy < 0;
                        this.flingVelocity = (int) dy;
                    } else {
                        this.flinging = false;
                        this.flingVelocity = 0;
                    }

                } else {
                    // During a drag the offset follows the finger and is clamped to the same range
                    // the fling uses.
                    this.scrollOffset = this.scrollOffset + touch.getDy();
                    if (this.scrollOffset >= 0.0f) {
                        this.scrollOffset = 0.0f;
                    } else if (this.scrollOffset <= -this.maxScroll) {
                        this.scrollOffset = -this.maxScroll;
                    }
                }
            } else {
                if (touch.isDisabled()) {
                    if (selectedIndex < itemCount) {
                        float offset = -this.scrollOffset;
                        float yOffset = this.touchY + offset;
                        DiyListItem item = this.items.get(this.selectedIndex);
                        item.setHighlighted(false);
                        // On release after a press, a hit on the close strip of a closable row
                        // calls onItemDelete; any other release calls onItemClick for the selected
                        // row.
                        if (item.closable && item.hitTest(touchX, yOffset, selectedIndex)) {
                            onItemDelete(selectedIndex);
                        } else {
                            onItemClick(selectedIndex);
                        }
                        item.pressed = false;
                    }
                } else if (touch.isMoveLocked()) {
                    // The touch is converted to a row index in list coordinates: with height 100,
                    // itemHeight 80, offset -160 and touchY 300, (160 + 200) / 80 = 4.5 gives row
                    // 4.
                    this.selectedIndex = (int) ((-scrollOffset + (this.touchY - this.height)) / itemHeight);
                    if (selectedIndex < this.itemCount) {
                        this.items.get(this.selectedIndex).setHighlighted(true);
                        this.items.get(this.selectedIndex).hitTest(this.touchX, this.touchY, this.selectedIndex);
                    }
                }
            }
        } else {
            consumed = super.handleEvent(touch);
        }
        return consumed;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** Called when the close icon of an item is tapped. */
    protected abstract void onItemDelete(int index);

    @Override
    public void onPause() {
        super.onPause();
        if (this.items != null) {
            for (DiyListItem item : this.items) {
                if (item != null) {
                    item.release();
                }
            }
            // After clearing, itemCount is 0 so the recomputed range draws nothing.
            this.items.clear();
            this.itemCount = 0;
            updateVisibleRange(this.scrollOffset);
        }
    }

    protected final void removeItem(int index){
        // Indices at or beyond the list size are ignored; the removed item's sprites are released
        // before it leaves the list.
        if(this.items != null && index < items.size()){
            DiyListItem item = items.get(index);
            item.release();
            items.remove(index);
            this.itemCount = items.size();
        }
    }

    protected final DiyListItem getItem(int index){
        if(this.items != null && itemCount > index){
            return items.get(index);
        }else{
            return null;
        }
    }

    @Override
    public boolean onTap() {
        return super.onTap();
    }

    public final int getItemCount(){
        return itemCount;
    }

    /**
     * Eight rows fit in clipBounds. With 12 rows of height 80, maxScroll = (12 - 8) * 80 = 320. Eight
     * or fewer rows cannot scroll.
     */
    public final void updateScrollRange() {
        int maxVisibleItems = 8;
        this.scrollable = this.itemCount - maxVisibleItems > 0;
        this.maxScroll = this.scrollable ? (this.itemCount - maxVisibleItems) * this.itemHeight : 0.0f;
        // When removing rows leaves the offset past the new bottom, a downward fling of itemHeight
        // / 4 (20 for a height of 80) starts so update2 moves the list back toward the top.
        if (this.scrollOffset < -this.maxScroll) {
            this.flinging = true;
            this.flingUp = false;
            this.flingVelocity = ((int) (itemHeight)) / 4;
        }
        updateVisibleRange(this.scrollOffset);
    }
}
