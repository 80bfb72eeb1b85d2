/*
 * A tile in a scrollable font list. It shows a font preview, tracks whether the font library still
 * has to be downloaded, and applies the chosen font to the lock settings when tapped. The
 * constructor registers the item with DiyFontDownloader whenever a library URL is given. After
 * that, onProgress sends status text through the owner's addLoadMsg, and onFinished marks the font
 * ready and unregisters the item. Both draw and onTouch shift by the owner's scroll offset, so
 * bounds stays in unscrolled content coordinates. release frees the item's textures and drops its
 * downloader registration.
 */
package com.brilezo.lock.diy;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.taltenia.TextTexture;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diyscence1.DiyFontDownloadListener;
import com.brilezo.lock.diyscence1.DiyFontDownloader;
import com.brilezo.lock.object.element.DiyGroup;
import com.brilezo.lock.object.element.TimeDateWeekGroup;
import com.brilezo.lock.object.unlock.DiyUnlockObject;
import com.brilezo.lock.object.unlock.UnlockTip;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import java.text.DecimalFormat;

import javax.microedition.khronos.opengles.GL10;

public final class FontItem implements DiyFontDownloadListener {
    /**
     * Kept in content coordinates, without any scroll offset; the scroll is added in draw and
     * removed from touch points in onTouch.
     */
    RectF bounds;
    TextLabel downloadHint;
    private String libUrl;
    final FontListView owner;
    private Sprite image;
    // 1: font library must be downloaded, 2: ready, 3: ready and selected
    byte state;
    TextLabel progressText;
    private boolean pressed;
    private TextTexture label;
    private Paint paint;
    Paint textPaint;
    private long libSize;
    private String ttfName;
    private String imageUrl;
    /**
     * A timestamp key that is paired with libUrl when registering with DiyFontDownloader; the same
     * pair is needed to remove the listener, so it must not change after construction.
     */
    private String cacheKey;

    public FontItem(FontListView owner, float x, float y, Paint paint, Paint textPaint, long libSize, String libUrl, String ttfName, String imageUrl) {
        super();
        this.owner = owner;
        this.state = 0;
        this.paint = paint;
        this.textPaint = textPaint;
        // The typeface is set on the caller's Paint object itself, so the default label text built
        // just below is rendered in this font.
        if (!TextUtils.isEmpty(ttfName)) {
            Typeface face = SceneResources.loadDiyTypeface(ttfName);
            paint.setTypeface(face);
        }
        this.label = new TextTexture();
        this.label.setMultilineText(FLockerApp.appContext.getResources().getString(R.string.diy_scene1_def_font), paint, -1, 0, ((float) 60) * owner.textSize);
        // A positive size means the library must be downloaded (state 1); until a download starts,
        // the progress label shows the formatted total size.
        if (libSize > 0) {
            this.state = 1;
            this.libSize = libSize;
            this.downloadHint = new TextLabel();
            this.downloadHint.setText(FLockerApp.appContext.getString(R.string.loading), this.textPaint);
            this.progressText = new TextLabel();
            this.progressText.setText(FileUtils.formatSize(this.libSize), this.textPaint);
        } else {
            this.state = 2;
        }

        // An empty URL is stored as "" and no listener is registered; release and onTouch test for
        // this before touching the downloader.
        if (TextUtils.isEmpty(libUrl)) {
            this.libUrl = "";
        } else {
            this.libUrl = libUrl;
            this.cacheKey = String.valueOf(System.currentTimeMillis());
            DiyFontDownloader.addListener(this.libUrl, this.cacheKey, this);
        }

        this.bounds = new RectF(x, y, owner.itemWidth + x, owner.itemHeight + y);
        if (TextUtils.isEmpty(ttfName)) {
            this.ttfName = "";
        } else {
            this.ttfName = ttfName;
        }

        if (TextUtils.isEmpty(imageUrl)) {
            this.imageUrl = "";
        } else {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Clears both hint texts only for an item in state 2; items that are selected (3) or still
     * need a download (1) keep their text.
     */
    static void resetHints(FontItem item) {
        if (item.state == 2) {
            if (item.downloadHint != null) {
                item.downloadHint.setText("", item.textPaint);
            }
            if (item.progressText != null) {
                item.progressText.setText("", item.textPaint);
            }
        }
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Builds a new rect at the given origin with the owner's current item width and height.
     */
    public final void updateBounds(float x, float y) {
        this.bounds = new RectF(x, y, this.owner.itemWidth + x, this.owner.itemHeight + y);
    }

    @Override
    public final void onProgress(long downloaded) {
        // Both updates go through owner.addLoadMsg with the label they target, rather than being
        // set on the labels here.
        this.owner.addLoadMsg(FLockerApp.appContext.getString(R.string.downloading), this.textPaint, this.downloadHint);
        // Percentage of libSize as a float, formatted with at most one decimal: 512000 of 1024000
        // gives "50%", and 1 of 3 bytes gives "33.3%".
        this.owner.addLoadMsg(new DecimalFormat("###.#").format(downloaded * 100.0F / this.libSize) + "%", this.textPaint, this.progressText);
    }

    public final void loadImage(String fileName) {
        try {
            // Loads at most once, since an existing image is kept, and only if the file exists; on
            // any exception the stack trace is printed and the item keeps drawing its text label.
            if (this.image == null && FlockerUtils.getDiyFile(GlobalParam.storagePath + "/DockLock_Full/FontImage/" + fileName).exists()) {
                this.image = TextureLoader.loadTexture(GlobalParam.storagePath + "/DockLock_Full/FontImage/" + fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void draw(GL10 gl, GlCanvas canvas) {
        float scrollX;
        if (this.owner.scrollBar != null) {
            scrollX = this.owner.scrollBar.getScrollOffset();
        } else {
            scrollX = 0.0f;
        }

        // The shift is undone at the end of the method, so the canvas offset is back where it was
        // before the next item draws.
        canvas.translate(scrollX, 0.0f);
        canvas.fillRect(gl, this.bounds.left, this.bounds.right, this.bounds.top, this.bounds.bottom, -869980891);
        // A downloaded preview image takes precedence over the default text texture.
        if (this.image != null) {
            canvas.drawTexture(gl, this.image, this.bounds);
        } else if (this.label != null) {
            this.label.draw(gl, canvas, this.bounds.centerX(), this.bounds.top + this.owner.textPadding, 3);
        }

        if (this.downloadHint != null) {
            // The loading hint sits one text height plus the gap above the progress text; both are
            // measured up from the bottom edge minus the border width.
            this.downloadHint.draw(gl, canvas, this.bounds.centerX(), this.bounds.bottom - this.owner.borderWidth - this.textPaint.getTextSize() - this.owner.gap, 33);
        }

        if (this.progressText != null) {
            this.progressText.draw(gl, canvas, this.bounds.centerX(), this.bounds.bottom - this.owner.borderWidth, 33);
        }

        // The selection mark is drawn only in state 3, at the tile's bottom-right corner, as a
        // fontSize by fontSize square.
        if (this.state == 3 && this.owner.selectSprite != null) {
            canvas.drawTextureAligned(gl, (GlRenderable) this.owner.selectSprite, this.bounds.right, this.bounds.bottom, (float) this.owner.fontSize, (float) this.owner.fontSize, 40, 1.0f);
        }

        canvas.translate(-scrollX, 0.0f);
    }

    public final void setSelected(boolean selected) {
        // Ignored in state 1, so a font that has not been downloaded can never become selected;
        // deselecting returns the item to state 2.
        if (this.state != 1) {
            if (selected) {
                this.state = 3;
            } else {
                this.state = 2;
            }

            if (selected) {
                if (this.downloadHint != null) {
                    this.downloadHint.setText("", this.textPaint);
                }

                if (this.progressText != null) {
                    this.progressText.setText("", this.textPaint);
                }
            }
        }
    }

    /**
     * A tap is detected in two phases. When the tracker reports move-locked, its start position
     * marks the item as pressed. When it later reports disabled, the last position must still be
     * inside the bounds for the tap to act. Returns true when the item handled the event.
     */
    public final boolean onTouch(TouchTracker tracker) {
        float offset = 0.0f;
        boolean handled = false;
        if (this.owner.scrollBar != null) {
            offset = this.owner.scrollBar.getScrollOffset();
        }

        if (tracker.isMoveLocked()) {
            float x = tracker.getStartPos().x;
            float y = tracker.getStartPos().y;
            // Subtracting the offset maps the screen x back to content coordinates: with
            // bounds.left 100 and offset -40 the tile appears at 60, so a touch at 70 tests 110,
            // which is inside.
            if (this.bounds.contains(x - offset, y)) {
                this.pressed = true;
                handled = true;
            }
        } else {
            if (tracker.isDisabled()) {
                float x = tracker.getLastTouchPos().x;
                float y = tracker.getLastTouchPos().y;
                // Nothing happens while the owner is stopped, and a release counts only if an
                // earlier touch inside this item set pressed.
                if (!this.owner.stopped && this.pressed && this.bounds.contains(x - offset, y)) {
                    this.pressed = false;
                    // A state 1 item with an empty URL does not download; it falls through to the
                    // apply branch below.
                    if (this.state == 1 && (!TextUtils.isEmpty(this.libUrl))) {
                        if (AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
                            this.downloadHint.setText(FLockerApp.appContext.getString(R.string.downloading), this.textPaint);
                            // Registers again before enqueuing because onFinished removes the
                            // listener after every attempt, including a failed one; without this,
                            // a retry would get no progress updates.
                            DiyFontDownloader.addListener(this.libUrl, this.cacheKey, this);
                            DiyFontDownloader.enqueueFont(this.libUrl);
                            return true;
                        } else {
                            DialogHelper.showToastResource(FLockerApp.appContext, R.string.diy_settings_network_fialed);
                            return true;
                        }
                    } else {
                        // Set before the branches, because each branch below reads
                        // owner.selectedFont.
                        this.owner.selectedFont = this.ttfName;
                        // Every apply path reaches settings.close() below, whichever index branch
                        // runs.
                        LockSettings settings = new LockSettings();
                        // 9033 and 9034 set the font of a time/date group
                        if (this.owner.index != 9033 && this.owner.index != 9034) {
                            // -100 sets the font of the unlock tip
                            if (this.owner.index == -100) {
                                // Writes the setting and updates the tip only when the stored
                                // value differs from the chosen font.
                                if (!settings.getSecondaryText().equals(this.owner.selectedFont)) {
                                    settings.setSecondaryText(this.owner.selectedFont);
                                    LockScene scene = this.owner.engine;
                                    String fontName = this.owner.selectedFont;
                                    // The on-screen tip is updated immediately only when the
                                    // current object is a DiyUnlockObject whose main element is an
                                    // UnlockTip with a panel.
                                    if ((scene.currentObject instanceof DiyUnlockObject)) {
                                        DiyUnlockObject unlockObject = (DiyUnlockObject) scene.currentObject;
                                        if ((unlockObject.getMainElement() instanceof UnlockTip)) {
                                            UnlockTip tip = (UnlockTip) unlockObject.getMainElement();
                                            if (tip.getPanel() != null) {
                                                tip.getPanel().setFontName(fontName);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With index -1 nothing is written to the settings.
                                if (this.owner.index != -1) {
                                    // The item text is saved, and the scene's diyTexture is told
                                    // to select the item, only when the stored string differs.
                                    if (!settings.getItemString(this.owner.index).equals(this.owner.selectedFont)) {
                                        settings.setItemText(this.owner.selectedFont, this.owner.index);
                                        this.owner.engine.diyTexture.selectItem(this.owner.index);
                                    }
                                }
                            }
                        } else if ((this.owner.engine.currentObject instanceof DiyGroup)) {
                            DiyGroup group = (DiyGroup) this.owner.engine.currentObject;
                            // Applies only when the group holds exactly one child and that child's
                            // drawable is a TimeDateWeekGroup; the font is saved under the owner's
                            // index.
                            if (group.onLoadStart().size() == 1 && (group.onLoadStart().get(0).getDrawable() instanceof TimeDateWeekGroup)) {
                                settings.setTimeFontName(this.owner.index, this.owner.selectedFont);
                                TimeDateWeekGroup timeGroup = (TimeDateWeekGroup) group.onLoadStart().get(0).getDrawable();
                                // The centre is read before the group is reloaded and its anchors
                                // are reset to it, so the text stays centred where it was after
                                // the new font changes its size.
                                float centerX = group.getBounds().centerX();
                                float centerY = group.getBounds().centerY();
                                timeGroup.onLoadStart();
                                timeGroup.setAlignMode();
                                timeGroup.setAnchorX(centerX);
                                timeGroup.setAnchorY(centerY);
                                timeGroup.requestRefresh();
                            }
                        }

                        settings.close();
                        // Reported on every apply, even when the setting was already equal and
                        // nothing was written.
                        StatisticsReporter.reportFontApplied(this.ttfName);
                        return true;
                    }
                }
                // A release outside the tile, or while the owner is stopped, only clears the press
                // but still counts as handled.
                if (this.pressed) {
                    this.pressed = false;
                    handled = true;
                }
            }
        }
        return handled;
    }

    public final String getTtfName() {
        return this.ttfName;
    }

    @Override
    public final void onFinished(boolean success) {
        // On success the item becomes ready (state 2) and its hints are cleared. On failure it
        // stays in state 1 with the size shown again, so a later tap retries. In both cases the
        // listener is removed and a download is reported.
        if (success) {
            this.state = 2;
            this.downloadHint.setText("", this.textPaint);
            this.progressText.setText("", this.textPaint);
        } else {
            this.progressText.setText(FileUtils.formatSize(this.libSize), this.textPaint);
        }

        DiyFontDownloader.removeListener(this.libUrl, this.cacheKey);
        StatisticsReporter.reportFontDownloaded(this.ttfName);
    }

    /**
     * Clears the paints, invalidates the label, releases the image and both text labels, and
     * removes the downloader registration if a URL was set.
     */
    public final void release() {
        this.paint = null;
        this.textPaint = null;
        if (this.label != null) {
            this.label.invalidate();
            this.label = null;
        }
        if (this.image != null) {
            this.image.release();
            this.image = null;
        }
        if (this.progressText != null) {
            this.progressText.release();
            this.progressText = null;
        }
        if (this.downloadHint != null) {
            this.downloadHint.release();
            this.downloadHint = null;
        }
        if (!TextUtils.isEmpty(this.libUrl)) {
            DiyFontDownloader.removeListener(this.libUrl, this.cacheKey);
        }
    }
}
