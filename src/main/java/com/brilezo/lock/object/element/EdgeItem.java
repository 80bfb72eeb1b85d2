/*
 * Drives one button of a side edge panel drawn with GL10. The button slides in from the left or
 * right screen edge and draws its icon. On a press it shows a description bubble that fades in,
 * and when the finger moves off, the bubble fades and drifts out. Its phase is the byte state,
 * using the codes listed on that field: show() or showAtRest() place it and set the phase,
 * handleTouch() moves the phase on from touch input, and draw() advances the slide and the fades
 * one step per call. Sizes, textures, descriptions and the open flag come from the owning
 * FunctionEdgeContainer, where missing textures are loaded on first use.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.os.Bundle;

import com.taltenia.text.TextLabel;
import com.taltenia.loader.TextureLoader;
import com.telmerex.flocker.R;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.FlashController;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
final class EdgeItem {
    /**
     * 绘制Item所在Y坐标
     */
    float drawY;
    /**
     * 绘制Item所在X坐标
     */
    float drawX;
    /**
     * 动画到的位置
     */
    private float targetOffset;
    /**
     * 当前图标所在X坐标
     */
    float offset;
    /**
     * 图标底部Y坐标
     */
    float topY;
    /**
     * 状态可取以下值：</br>
     * 1:入场中</br>
     * 2:显示说明</br>
     * 3:说明关闭</br>
     * 4:已点击</br>
     * 5:出场中</br>
     * 6:隐藏</br>
     * 7:待命中</br>
     */
    byte state;
    /**
     * 按钮ID
     */
    protected byte type;
    /**
     * 是否位于右侧
     */
    boolean fromRight;
    /**
     * 按钮在背景图上的帧
     */
    protected int frame;
    /**
     * 入场移动的剩余步数
     */
    private byte steps;
    /**
     * 说明淡出计数
     */
    private byte pressCount;
    /**
     * 入场结束时再移动一段距离
     */
    private boolean pendingShow;
    /**
     * 出现时的时间戳
     */
    private long showTime;

    /**
     * 入场等待时长
     */
    private int delay;

    /**
     * 说明显示时透明度(0为完全透明)
     */
    private float alpha;

    /**
     * <code>true</code>表示文字说明正在淡出
     */
    private boolean pressed;

    /**
     * 所属侧边栏
     */
    final FunctionEdgeContainer owner;

    /**
     * 点击热区
     */
    private RectF bounds;

    /**
     * 说明文字
     */
    private TextLabel label;

    /**
     * 构造方法
     */
    private EdgeItem(FunctionEdgeContainer owner) {
        this.owner = owner;
        bounds = new RectF();
        pressed = false;
        label = new TextLabel();
    }

    EdgeItem(FunctionEdgeContainer owner, byte marker) {
        this(owner);
    }

    /**
     * 设置当前按钮位置
     */
    private void setOffset(float offset) {
        // Stores the icon centre X and recomputes drawX and drawY through layout(), so topY must
        // already hold the item's bottom edge.
        this.offset = offset;
        layout();
    }

    /**
     * 直接显示在停靠位置
     */
    final void showAtRest(boolean fromRight) {
        this.fromRight = fromRight;
        // Rest position on each side: the left one is panelOffset - itemX from x 0 and the right
        // one mirrors it from minScreenSize. For example, 720 wide, panelOffset 100 and itemX 40
        // give 60 or 660.
        if (!this.fromRight) {
            offset = owner.panelOffset - owner.itemX;
        } else {
            offset = GlobalParam.minScreenSize
                    - owner.panelOffset + owner.itemX;
        }
        setOffset(offset);
        state = 7;
    }

    /**
     * 绘制按钮图标
     */
    private void drawIcon(GL10 gl, GlCanvas canvas, float x, float y) {
        // Type 3 swaps in a separate full-slot texture while FlashController.on is true; it is
        // loaded on first need and cached on the owner, so items of one owner share one copy.
        // Other types cut their icon from the shared background sheet, passing bgFrameWidth *
        // frame as the horizontal source position, so frame 2 with 64 px frames starts at 128.
        if (type == 3 && FlashController.on) {
            if (owner.overlaySprite == null) {
                owner.overlaySprite = TextureLoader.loadTexture(owner.themeDir
                        + "cbl480_diandeng_on.png");
            }
            canvas.drawTexture(gl, owner.overlaySprite, x, y,
                    owner.slotHeight, owner.slotHeight);
        } else {
            canvas.drawTextureRegion(gl, owner.backgroundSprite,
                    owner.bgFrameWidth * frame,
                    owner.bgFrameHeight, owner.bgFrameWidth, x, y,
                    owner.slotHeight, owner.slotHeight);
        }
    }

    /**
     * 计算按钮绘制坐标
     */
    private void layout() {
        // offset is the icon centre and topY its bottom, so slotHeight 80, offset 60 and topY 500
        // put the icon corner at (20, 420).
        drawX = offset - owner.slotHeight / 2f;
        drawY = topY - owner.slotHeight;
    }

    /**
     * Each step covers the remaining distance divided by the remaining steps and clamps at the
     * rest position for the item's side; returns false only when no steps are left. For a left
     * item with slotHeight 80, panelOffset 100, itemX 40 and itemGap 20, show() gives offset -80
     * and target 80, and five steps go -48, -16, 16, 48, then 80 clamped to 60.
     */
    private boolean moveStep() {
        if (steps > 0) {
            float d;
            if (fromRight) {
                d = (targetOffset - offset) / steps;
                offset += d;
                float limit = GlobalParam.minScreenSize
                        - owner.panelOffset + owner.itemX;
                if (offset < limit) {
                    offset = limit;
                }
            } else {
                d = (targetOffset - offset) / steps;
                offset += d;
                float limit = owner.panelOffset - owner.itemX;
                if (offset > limit) {
                    offset = limit;
                }
            }
            layout();
            // A zero step means the target is reached, so the count drops to 0 at once; while
            // clamped the step stays non-zero and the count still runs down.
            if (d == 0) {
                steps = 0;
            } else {
                steps--;
            }
            return true;
        }
        return false;
    }

    /**
     * Looks up the description for this item's type, then enters state 2 with alpha 0, so draw()
     * fades the bubble in by 0.2 per frame, reaching full opacity after about five frames.
     */
    private void press() {
        if (owner.itemDescriptions != null) {
            String text = owner.itemDescriptions.get((int) type);
            label.setText(text, owner.labelPaint);
        }
        alpha = 0;
        pressed = false;
        state = 2;
        pendingShow = true;
    }

    final void clearLabel() {
        label.setText(null, null);
    }

    /**
     * Skipped while hidden or until delay ms have passed since showTime. The icon is drawn only
     * while the owner is open, except in states 4 and 5, so a leaving item still gets its last
     * frame.
     */
    public final void draw(GL10 gl, GlCanvas canvas) {
        try { //捕获绘制异常
            if (state != 6) {
                if ((System.currentTimeMillis() - showTime) > delay) {
                    if (owner.open || state == 4
                            || state == 5) {
                        drawIcon(gl, canvas, drawX, drawY);
                        switch (state) {
                            case 1:
                                // When the slide ends with pendingShow set, the target moves back
                                // by itemGap, which puts it on the rest position that show()
                                // overshot, and three more steps run; otherwise the item settles
                                // in state 7.
                                if (!moveStep()) {
                                    if (pendingShow) {
                                        pendingShow = false;
                                        if (fromRight) {
                                            targetOffset += owner.itemGap;
                                        } else {
                                            targetOffset -= owner.itemGap;
                                        }
                                        steps = 3;
                                        moveStep();
                                    } else {
                                        state = 7;
                                    }
                                }
                                break;
                            case 3:
                                // A finished fade-out returns to standby, and a leaving item
                                // becomes hidden on the next drawn frame.
                                state = 7;
                                break;
                            case 5:
                                state = 6;
                                break;
                        }

                        if (pressed || state == 2) {
                            final float w, h, x;
                            w = owner.descriptionWidth;
                            h = owner.descriptionHeight;

                            if (w > 1) {
                                if (pressed) {
                                    // Fade-out: alpha is 1/pressCount, so 1, 0.5, 0.33, 0.25, 0.2
                                    // over five frames, and on the sixth the text is cleared and
                                    // no bubble is drawn. The bubble also drifts 3 density units
                                    // per frame away from its edge, so frame 3 at density 2 is 18
                                    // px.
                                    pressCount++;
                                    alpha = 1f / pressCount;

                                    if (pressCount > 5) {
                                        label.setText(null, null);
                                        pressed = false;
                                        return;
                                    }

                                    x = (fromRight ? -3 : 3) * owner.getDensity()
                                            * pressCount;
                                } else {
                                    x = 0f;
                                    if (alpha < 1) {
                                        alpha += 0.2f;
                                    }
                                }

                                float y;
                                y = topY - owner.slotHeight - owner.labelPaddingX;
                                if (fromRight) {
                                    if (owner.dockImageA == null) {
                                        owner.dockImageA = TextureLoader.loadNinePatch(
                                                "ui_edge_zhushi.9.png",
                                                R.drawable.edge_label_bg);
                                    }

                                    // Right side: the bubble ends edgePadding left of
                                    // viewRect.left and holds a copy of the icon
                                    // descriptionPaddingLeft inside it. The text follows after
                                    // descriptionPaddingRight and is centred vertically, so h 60
                                    // with text height 20 moves it down 20.
                                    float rx = owner.viewRect.left - w
                                            - owner.edgePadding + x;
                                    canvas.drawTexture(gl, owner.dockImageA, rx, y, w, h, alpha);

                                    float dy = y - owner.labelPaddingY, dx;

                                    dx = rx + owner.descriptionPaddingLeft;
                                    drawIcon(gl, canvas, dx, dy);

                                    dx = dx + (owner.slotHeight
                                            + owner.descriptionPaddingRight);
                                    dy = dy + (h - label.getHeight()) / 2f;
                                    label.draw(gl, canvas, dx, dy, 0, alpha);
                                } else {
                                    if (owner.dockImageB == null) {
                                        owner.dockImageB = TextureLoader.loadNinePatch(
                                                "ui_edge_zhushi_l.9.png",
                                                R.drawable.edge_label_bg_l);
                                    }
                                    // Left side: the bubble starts edgePadding right of
                                    // panelOffset with the icon copy at its far end, and the text
                                    // is right-aligned just before the icon by subtracting the
                                    // label width.
                                    float rx = owner.panelOffset
                                            + owner.edgePadding + x;
                                    canvas.drawTexture(gl, owner.dockImageB, rx, y, w, h, alpha);

                                    float dy = y - owner.labelPaddingY, dx;

                                    dx = w - owner.descriptionPaddingLeft + rx - owner.slotHeight;
                                    drawIcon(gl, canvas, dx, dy);

                                    dx = dx - owner.descriptionPaddingRight;
                                    dy = dy + (h - label.getHeight()) / 2f;

                                    label.draw(gl, canvas, dx - label.getWidth(), dy, 0, alpha);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception in a frame is logged with a fixed message and the stack trace, and the
            // fields keep whatever values they had reached.
            FileLogger.logError("\u4fa7\u8fb9\u680f\u5b50\u5143\u4ef6onDraw()\u5f02\u5e38");
            FileLogger.error(e);
        }
    }

    //入场
    final void show(boolean fromRight, int delay) {
        final EdgeItem item = this;
        item.fromRight = fromRight;

        if (!item.fromRight) {
            // Entry starts at the edge: a left item's centre is one slot left of x 0 and a right
            // item's is at minScreenSize. The target is itemGap past the rest position, which
            // moveStep() clamps, so the slide stops at rest.
            item.offset = -owner.slotHeight;
            item.targetOffset = owner.panelOffset
                    - owner.itemX + owner.itemGap;
        } else {
            item.offset = GlobalParam.minScreenSize;
            item.targetOffset = item.offset
                    - owner.panelOffset + owner.itemX - owner.itemGap;
        }

        item.setOffset(item.offset);
        item.steps = 5;
        item.state = 1;
        item.delay = delay;
        // delay and showTime hold back both drawing and touch handling until delay ms have passed.
        item.showTime = System.currentTimeMillis();

        item.state = 1;
    }

    final void hide() {
        state = 6;
    }

    /**
     * Ignored while hidden or entering, while the owner animates or slides, and before the entry
     * delay ends. The hit area is a strip panelOffset wide on the item's side, one slot tall and
     * ending at topY.
     */
    public final boolean handleTouch(TouchTracker tracker) {// 触控事件
        if (state != 6 && state != 1
                && !owner.animating && !owner.slideInProgress) {
            if ((System.currentTimeMillis() - showTime) > delay) {
                if (fromRight) {
                    bounds.left = GlobalParam.minScreenSize
                            - owner.panelOffset;
                } else {
                    bounds.left = 0f;
                }
                bounds.right = bounds.left + owner.panelOffset;
                bounds.top = topY - owner.slotHeight;
                bounds.bottom = bounds.top + owner.slotHeight;
                // When the owner does not close on slide and the move is locked, only the touch
                // start is tested, and a hit opens the description.
                if (!owner.closeOnSlide && tracker.isMoveLocked()) {
                    if (bounds.contains(tracker.getStartPos().x, tracker
                            .getStartPos().y)) {
                        if (state != 2) {
                            press();
                        }
                        return true;
                    }
                } else {
                    if (tracker.isPressed()) {
                        if (bounds.contains(tracker.getCurPos().x, tracker
                                .getCurPos().y)) {
                            if (state != 2) {
                                press();
                            }
                            return true;
                        } else {
                            // Dragging off while the description shows starts the fade-out at full
                            // alpha with count 0.
                            if (state == 2) {
                                pressed = true;
                                alpha = 1f;
                                pressCount = 0;
                                state = 3;
                            }
                        }
                    } else if (tracker.isDisabled()) {
                        showTime = 0L;
                        if (bounds.contains(tracker.getLastTouchPos().x, tracker
                                .getLastTouchPos().y)) {
                            // Releasing over the item closes the owner and marks it shut, then
                            // hides the item. It also hands the owner this item's type and then a
                            // Bundle flagging an edge action and its side.
                            owner.close(true);
                            owner.open = false;
                            state = 4;
                            state = 6;
                            final Bundle bundle = new Bundle();
                            bundle.putBoolean("edge", true);
                            bundle.putBoolean("right", fromRight);
                            owner.setTouchType(type);
                            owner.onBundle(bundle);
                            return true;
                        } else if (owner.closeOnSlide) {
                            // A release elsewhere with closeOnSlide set starts the leave phase
                            // that draw() turns into hidden.
                            state = 5;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Drops label and bounds, which draw() and handleTouch() both use, so this belongs last in the
     * item's life.
     */
    final void release() {
        if (label != null) {
            label.release();
        }
        label = null;
        bounds = null;
    }
}
