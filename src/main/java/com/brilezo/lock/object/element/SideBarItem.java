/*
 * Draws and animates one app shortcut on the lock screen's edge bar with OpenGL. The icon slides
 * in from off-screen to a resting x on the left or right edge. Touching its row fades in a label
 * panel with icon and title, and moving the touch off the row slides that panel away while it
 * fades. A byte state machine ties this together: slideIn and placeOnEdge set position and state,
 * onTouchEvent changes state from touch input and may launch the app, and draw advances the
 * animations once per frame. Most layout values come from the shared EdgeContainer, which also
 * caches the panel backgrounds.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.AdAsset;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.scene.LockViewController;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.taltenia.loader.TextureLoader;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
final class SideBarItem {
    /**
     * Bottom y of the item's row, set from outside; the icon's top is baseY - slotHeight and the
     * touch row spans baseY - rowHeight to baseY.
     */
    float baseY;
    /**
     * Time of the last slideIn; draw and onTouchEvent do nothing until delay ms have passed since
     * it.
     */
    private long lastTime;
    final EdgeContainer manager;
    boolean onRight;
    private int delay;
    float offsetX;
    private float targetX;
    /**
     * Values used: 1 sliding in, 2 label shown, 3 label leaving (draw turns it into 7), 5 hiding
     * (draw turns it into 6), 6 hidden and skipped by draw and touch, 7 resting.
     */
    byte state;
    private float alpha;
    /**
     * True while the label panel slides away and fades after the touch left the row.
     */
    private boolean bouncing;
    float itemSize;
    private float slotHeight;
    private float iconWidth;
    private float iconHeight;
    /**
     * Frames left in the slide-in; each frame moves by the remaining distance divided by this
     * count.
     */
    private byte animSteps;
    private RectF bounds;
    private float rowHeight;
    AdAsset appInfo;
    Sprite iconTexture;
    private boolean highlighted;
    /**
     * Frames elapsed in the leaving animation; drives both its alpha and its shift.
     */
    private byte bounceCount;
    private float drawY;
    private float drawX;
    private TextLabel label;

    private SideBarItem(EdgeContainer edgeContainer) {
        this.manager = edgeContainer;
        this.bounds = new RectF();
        this.bouncing = false;
        this.label = new TextLabel();
    }

    /**
     * The marker byte is not used; this only delegates to the private constructor.
     */
    SideBarItem(EdgeContainer edgeContainer, byte marker) {
        this(edgeContainer);
    }

    /**
     * Keeps drawX and drawY in step with the new offset.
     */
    private void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        this.updateDrawPosition();
    }

    // Places the item at its resting position on the given edge.
    static void placeOnEdge(SideBarItem item, boolean onRight) {
        // Resting x centers the item in the edge strip widened by 6 dp, pulled toward the screen
        // edge by touchSlop.
        item.onRight = onRight;
        if (!item.onRight) {
            // E.g. edgeWidth 60, density 2, itemSize 42, touchSlop 8: (60 + 12 - 42) / 2 - 8 = 7.
            item.offsetX = (item.manager.edgeWidth + item.manager.getDensity() * 6.0F - item.itemSize) / 2.0F - item.manager.touchSlop;
        } else {
            // Mirror of the left case: with minScreenSize 720 and the same numbers, 720 - 15 - 42
            // + 8 = 671.
            item.offsetX = GlobalParam.minScreenSize - (item.manager.edgeWidth + item.manager.getDensity() * 6.0F - item.itemSize) / 2.0F - item.itemSize + item.manager.touchSlop;
        }
        item.setOffsetX(item.offsetX);
        // State 7 means no slide-in runs for this item.
        item.state = 7;
    }

    private void updateDrawPosition() {
        this.drawX = this.offsetX;
        this.drawY = this.baseY - this.slotHeight;
    }

    private void startTextAnimation() {
        if (this.appInfo != null) {
            String title = this.appInfo.getTitle();
            // The label wraps at seven widths of this glyph plus 2 px, measured with the manager's
            // labelPaint.
            float f = this.manager.labelPaint.measureText("\u56fd") * 7.0F + 2.0F;
            // Wrapped title is drawn later by draw at the panel's alpha.
            this.label.setWrappedText(title, this.manager.labelPaint, f);
        }
        // Alpha starts at 0 so draw fades the panel in by 0.2 a frame; clearing bouncing lets a
        // new touch replace a leaving panel.
        this.alpha = 0.0F;
        this.bouncing = false;
        this.state = 2;
        this.highlighted = true;
    }

    final void clearLabel() {
        this.label.setText(null, null);
    }

    final void setAppInfo(AdAsset adAsset) {
        this.appInfo = adAsset;
        String url = this.appInfo.getUrl();
        String path = this.appInfo.getPath();
        // The title is refreshed from the installed package each time, using the url and path as
        // package identifiers.
        this.appInfo.setTitle(PackageUtils.getAppLabel(FLockerApp.appContext, url, path));
        // Sizes scale with maxScale; at maxScale 2 the icon is 76 px, item and slot 83.6 px and
        // the touch row 90 px.
        this.iconWidth = 38.0F * GlobalParam.maxScale;
        this.iconHeight = 38.0F * GlobalParam.maxScale;
        this.itemSize = GlobalParam.maxScale * 41.8F;
        this.slotHeight = GlobalParam.maxScale * 41.8F;
        this.rowHeight = 45.0f * GlobalParam.maxScale;
    }

    /**
     * Called each frame; draws the icon, steps the state machine and, when shown, the label panel.
     * Any exception is logged and the frame is skipped.
     */
    public final void draw(GL10 gL10, GlCanvas canvas) {
        try {
            // Skips hidden items and items whose delay is not over; outside the expanded bar only
            // states 4 and 5 still draw.
            if (this.state != 6 && System.currentTimeMillis() - this.lastTime > (long) this.delay && (this.manager.expanded || this.state == 4 || this.state == 5)) {
                // The icon texture is built lazily, and built again if the previous one was
                // recycled.
                if ((this.iconTexture == null || this.iconTexture.isRecycled()) && this.appInfo != null) {
                    String url = this.appInfo.getUrl();
                    String path = this.appInfo.getPath();
                    String appLabel = PackageUtils.getAppLabel(FLockerApp.appContext, url, path);
                    Bitmap bitmap = null;
                    this.appInfo.setTitle(appLabel);
                    Drawable icon = PackageUtils.getAppIcon(FLockerApp.appContext, url, path);
                    // Without an installed icon, title and bitmap may come from bundled resources
                    // instead.
                    if (icon == null) {
                        if (AppFeatures.restrictedA) {
                            // Resource names come from the package with dots turned into
                            // underscores and lower-cased, e.g. "com.example.app" gives
                            // app_name_com_example_app and app_icon_com_example_app.
                            for (String str : FastAppDao.blockedPackages) {
                                if (str.equals(url)) {
                                    this.appInfo.setTitle(FLockerApp.appContext.getString(FlockerUtils.getStringResourceId(FLockerApp.appContext, "app_name_" + str.replaceAll("\\.", "_").toLowerCase())));
                                    bitmap = BitmapFactory.decodeResource(FLockerApp.appContext.getResources(), FlockerUtils.getDrawableId(FLockerApp.appContext, "app_icon_" + str.replaceAll("\\.", "_").toLowerCase()));
                                    break;
                                }
                            }
                        }
                        // One fixed package always gets a fixed title and the default drawable,
                        // overriding the loop above.
                        if ("com.apusapps.launcher".equals(this.appInfo.getUrl())) {
                            this.appInfo.setTitle("雨燕桌面");
                            bitmap = BitmapFactory.decodeResource(FLockerApp.appContext.getResources(), R.drawable.ic_fllocker_default);
                        }
                        // With no bitmap found iconTexture stays null, so nothing is drawn and the
                        // lookup runs again next frame.
                        if (bitmap != null) {
                            this.iconTexture = new Sprite(appLabel + url + "_appicon");
                            this.iconTexture.setBitmap(bitmap);
                            MemoryPool.put(appLabel + url + "_appicon", this.iconTexture);
                            this.iconTexture.release();
                            this.iconTexture.setKeepBitmap(false);
                        }
                    } else {
                        // Texture name joins label, url and "_appicon", the same key the fallback
                        // path stores in MemoryPool.
                        this.iconTexture = TextureLoader.loadTexture(appLabel + url + "_appicon", icon, true);
                        this.iconTexture.setKeepBitmap(true);
                    }
                }
                // Upload happens here on the GL thread, before the first draw of the texture.
                if (!(this.iconTexture == null || this.iconTexture.isLoaded())) {
                    this.iconTexture.uploadTexture(gL10, -1, false);
                }
                if (this.iconTexture != null) {
                    canvas.drawNinePatch(gL10, this.iconTexture, this.drawX, this.drawY, this.itemSize, this.slotHeight);
                }
                switch (this.state) {
                    case 1: {
                        boolean moving;
                        // The step is recomputed from the remaining distance, so motion is linear:
                        // from -90 to 7 in 5 steps is 19.4 px a frame, and 77.6 / 4 is again 19.4.
                        if (this.animSteps > 0) {
                            float step;
                            if (this.onRight) {
                                step = (this.targetX - this.offsetX) / this.animSteps;
                                this.offsetX += step;
                                float limit = GlobalParam.minScreenSize - (this.manager.edgeWidth + 6.0F * this.manager.getDensity() - this.itemSize) / 2.0F
                                        - this.itemSize + this.manager.touchSlop;
                                // Clamps at the resting x so float error never overshoots past it.
                                if (this.offsetX < limit) {
                                    this.offsetX = limit;
                                }
                            } else {
                                step = (this.targetX - this.offsetX) / this.animSteps;
                                this.offsetX += step;
                                float limit = (this.manager.edgeWidth + 6.0F * this.manager.getDensity() - this.itemSize) / 2.0F - this.manager.touchSlop;
                                if (this.offsetX > limit) {
                                    this.offsetX = limit;
                                }
                            }
                            this.updateDrawPosition();
                            // A zero step means the item is already in place, so the animation
                            // ends now.
                            if (step == 0.0F) {
                                this.animSteps = 0;
                            } else {
                                this.animSteps--;
                            }
                            moving = true;
                        } else {
                            moving = false;
                        }
                        // The frame after animSteps reaches 0 moves the item to rest.
                        if (!moving) {
                            this.state = 7;
                        }
                        break;
                    }
                    case 3:
                        this.state = 7;
                        break;
                    case 5:
                        this.state = 6;
                        break;
                    default:
                        break;
                }
                // The panel is drawn while shown (state 2) or while leaving.
                if (this.bouncing || this.state == 2) {
                    float panelWidth = this.manager.labelWidth;
                    float panelHeight = this.manager.edgeMarginY;
                    // A width of at most 1 means no panel size is known yet, so nothing is drawn.
                    if (panelWidth > 1.0F) {
                        float shift = 0.0F;
                        if (this.bouncing) {
                            // Alpha runs 1, 1/2, 1/3, 1/4, 1/5; on the sixth frame the label is
                            // cleared and the animation ends.
                            this.bounceCount++;
                            this.alpha = 1.0F / this.bounceCount;
                            if (this.bounceCount > 5) {
                                this.label.setText(null, null);
                                this.bouncing = false;
                                return;
                            }
                            // Shift grows 3 dp a frame away from the item's edge, e.g. -30 px on
                            // the fifth frame at density 2 for a right-edge item.
                            shift = (this.onRight ? -3 : 3) * this.manager.getDensity() * this.bounceCount;
                        } else if (this.alpha < 1.0F) {
                            this.alpha += 0.2F;
                        }
                        // Panel top sits rowHeight plus shadowWidth above baseY.
                        float top = this.baseY - this.rowHeight - this.manager.shadowWidth;
                        if (this.onRight) {
                            // For a right-edge item the panel sits left of leftEdgeRect, with the
                            // icon at its left end and the label after it.
                            float left = this.manager.leftEdgeRect.left - panelWidth - this.manager.edgeInsetX + shift;
                            if (this.manager.leftShadowTexture == null) {
                                // Backgrounds are loaded once and cached on the manager, so every
                                // item shares them.
                                this.manager.leftShadowTexture = TextureLoader.loadNinePatch("ui_edge_zhushi.9.png", R.drawable.edge_label_bg);
                            }
                            if (this.manager.leftShadowTexture != null) {
                                canvas.drawTexture(gL10, this.manager.leftShadowTexture, left, top, panelWidth, panelHeight, this.alpha);
                            }
                            float contentTop = top - this.manager.shadowHeight;
                            float contentLeft = this.manager.paddingLeft + left;
                            float iconW = this.iconWidth;
                            float iconH = this.iconHeight;
                            float iconCenterX = contentLeft + iconW / 2.0F;
                            if (this.iconTexture != null) {
                                // The y works out to contentTop + (panelHeight - iconH) / 2,
                                // centering the icon vertically.
                                canvas.drawNinePatch(gL10, this.iconTexture, iconCenterX - iconW / 2.0F, contentTop + panelHeight - (panelHeight - iconH) / 2.0F - iconH, iconW, iconH);
                            }
                            float labelX = iconCenterX + (iconW / 2.0F + this.manager.paddingRight);
                            this.label.draw(gL10, canvas, labelX, contentTop + (panelHeight - this.label.getHeight()) / 2.0F, 0, this.alpha);
                        } else {
                            // For a left-edge item the panel starts just right of the edge strip,
                            // with the icon at its right end.
                            float left = this.manager.edgeWidth + this.manager.edgeInsetX + shift;
                            if (this.manager.rightShadowTexture == null) {
                                this.manager.rightShadowTexture = TextureLoader.loadNinePatch("ui_edge_zhushi_l.9.png", R.drawable.edge_label_bg_l);
                            }
                            if (this.manager.rightShadowTexture != null) {
                                canvas.drawTexture(gL10, this.manager.rightShadowTexture, left, top, panelWidth, panelHeight, this.alpha);
                            }
                            float contentTop = top - this.manager.shadowHeight;
                            float contentRight = panelWidth - this.manager.paddingLeft + left;
                            float iconW = this.iconWidth;
                            float iconH = this.iconHeight;
                            float iconCenterX = contentRight - iconW / 2.0F;
                            if (this.iconTexture != null) {
                                canvas.drawNinePatch(gL10, this.iconTexture, iconCenterX - iconW / 2.0F, contentTop + panelHeight - (panelHeight - iconH) / 2.0F - iconH, iconW, iconH);
                            }
                            float labelRight = iconCenterX - (iconW / 2.0F + this.manager.paddingRight);
                            // The label is right-aligned against the icon, then centered
                            // vertically like on the other side.
                            this.label.draw(gL10, canvas, labelRight - this.label.getWidth(), contentTop + (panelHeight - this.label.getHeight()) / 2.0F, 0, this.alpha);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logError("侧边栏子元件onDraw()异常");
            FileLogger.error(e);
        }
    }

    /**
     * Starts the slide-in from just off-screen toward the resting x that placeOnEdge uses; nothing
     * moves until delay ms have passed.
     */
    final void slideIn(boolean onRight, int delay) {
        this.onRight = onRight;
        if (!this.onRight) {
            // Left items start rowHeight left of the screen, right items at minScreenSize, past
            // the right side.
            this.offsetX = -this.rowHeight;
            this.targetX = (this.manager.edgeWidth + (this.manager.getDensity() * 6.0F) - this.itemSize) / 2.0F - this.manager.touchSlop;
        } else {
            this.offsetX = GlobalParam.minScreenSize;
            this.targetX = (this.offsetX - ((this.manager.edgeWidth + (this.manager.getDensity() * 6.0F)) - this.itemSize) / 2.0F) - this.itemSize + this.manager.touchSlop;
        }
        setOffsetX(this.offsetX);
        // Five frames of motion; see the stepping in draw.
        this.animSteps = (byte) (int) 5.0F;
        this.state = 1;
        this.delay = delay;
        this.lastTime = System.currentTimeMillis();
        this.state = 1;
    }

    /**
     * Returns true when the touch hit this row and was handled.
     */
    public final boolean onTouchEvent(TouchTracker touchTracker) {
        boolean handled = false;
        // Hidden or still-sliding items and a moving bar take no touches.
        if (this.state == 6 || this.state == 1 || this.manager.animating || this.manager.sliding) {
            return false;
        }
        if (System.currentTimeMillis() - this.lastTime <= ((long) this.delay)) {
            return handled;
        }
        // Hit area is the edge strip's width on the item's side, one rowHeight tall, ending at
        // baseY.
        this.bounds.left = this.onRight ? GlobalParam.minScreenSize - this.manager.edgeWidth : 0.0F;
        this.bounds.right = this.bounds.left + this.manager.edgeWidth;
        this.bounds.top = this.baseY - this.rowHeight;
        this.bounds.bottom = this.bounds.top + this.rowHeight;
        float x;
        float y;
        // A locked move tests where the touch began, so the item under the first touch shows its
        // label.
        if (!this.manager.flingFast && touchTracker.isMoveLocked()) {
            x = touchTracker.getStartPos().x;
            y = touchTracker.getStartPos().y;
            if (this.bounds.contains(x, y)) {
                if (this.state != 2) {
                    startTextAnimation();
                }
                handled = true;
            }
            return handled;
        } else if (touchTracker.isPressed()) {
            x = touchTracker.getCurPos().x;
            y = touchTracker.getCurPos().y;
            if (this.bounds.contains(x, y)) {
                if (this.state != 2) {
                    startTextAnimation();
                }
                return true;
            } else if (this.state != 2) {
                return handled;
            } else {
                this.bouncing = true;
                this.alpha = 1.0F;
                this.bounceCount = (byte) 0;
                this.state = 3;
                return handled;
            }
        } else if (!touchTracker.isDisabled()) {
            return handled;
        } else {
            x = touchTracker.getLastTouchPos().x;
            y = touchTracker.getLastTouchPos().y;
            // Clearing lastTime makes the delay gate pass from now on.
            this.lastTime = 0;
            if (this.bounds.contains(x, y)) {
                // A release inside the row closes the panel, launches the app through
                // LockViewController and hides the item.
                this.manager.expanded = false;
                this.manager.flingFast = false;
                this.state = 4;
                this.state = 6;
                LockViewController.getInstance().startFastApp(this.appInfo.getUrl(), this.appInfo.getPath());
                return true;
            } else if (!this.manager.flingFast) {
                return handled;
            } else {
                // A fast fling released off the row hides the item; draw still runs once for state
                // 5 before it turns into 6.
                this.state = 5;
                return handled;
            }
        }
    }

    /**
     * Frees the icon texture and label; bounds and label become null, so this ends the item's use.
     */
    final void recycle() {
        if (this.iconTexture != null) {
            this.iconTexture.release();
            this.iconTexture = null;
        }
        if (this.appInfo != null) {
            this.appInfo = null;
        }
        if (this.label != null) {
            this.label.release();
        }
        this.label = null;
        this.bounds = null;
    }

    final float getRowHeight() {
        return this.rowHeight;
    }

    /**
     * Hidden items are skipped by both draw and onTouchEvent.
     */
    final void dismiss() {
        this.state = 6;
    }
}
