/*
 * Shows a bottom panel for DIY wallpapers: a bar with an icon and labels for the image change
 * mode, above a horizontally scrolled strip of thumbnails. The thumbnails are built from the
 * scenery table, and an add tile leads the strip while fewer than 12 exist. Touches on the strip
 * open the picture screen, or select, deselect or delete entries. Each change is written to
 * SceneryTable, and selectedCount, mode and currentKey are kept in step with it. DiyAddReceiver
 * edits the package-private fields to insert new entries. The constructor sizes and loads
 * everything through onEmpty and registers that receiver, and onPause releases all of it.
 */
package com.brilezo.lock.diy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.google.gson.Gson;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.MomentumScroller;
import com.brilezo.lock.device.OverlayCallback;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.object.json.TabSceneryBean;
import com.brilezo.lock.prefs.LockerSettings;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.scene.LockScene;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.SceneryTable;
import com.telmerex.flocker.settings.PictureScreenActivity;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.bean.SaveScapeElementBean;
import com.telmerex.lib.locker.bean.ThumbnailScapeBean;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class DiyWallpaperPage extends BaseScene implements OverlayCallback {
    /**
     * Holds one label per mode value and is resolved from the application context when the class
     * loads. tabTexts is built from it in the same order and indexed by mode, so it needs an entry
     * for each of 0, 1 and 2.
     */
    private static final String[] titles = {FLockerApp.appContext.getString(R.string.label_title_rotate),
            FLockerApp.appContext.getString(R.string.label_title_item_loop),
            FLockerApp.appContext.getString(R.string.label_title_item_select)};
    /**
     * The base sizes below are in unscaled units; onEmpty multiplies each of them by the inherited
     * textSize once.
     */
    float thumbWidth = 106f;
    /**
     * This is the image change mode as stored in LockerSettings, read in onEmpty and written
     * through setMode. Mode 0 dims the bar, and a tap on the bar does not toggle it.
     */
    int mode;
    private float touchOffsetX;
    private float touchY;
    private float barHeight = 0f;
    private float padding = 5f;
    private float selectSize = 28f;
    private float iconMargin = 10f;
    private float addSize = 32f;
    private float labelSize = 27f;
    private float thumbHeight = 168f;
    private Sprite changeIcon;
    private RectF changeRect;
    private TextLabel titleText;
    private TextLabel[] tabTexts;
    /**
     * These scenery rows are kept until onPause destroys them.
     */
    private List<TabSceneryBean> sceneries;
    /**
     * Holds the thumbnails in slot order, with entries added by the receiver placed first.
     * thumbnailCount is reset to its size after every load or delete.
     */
    List<ThumbnailScapeBean> thumbnails = new ArrayList<ThumbnailScapeBean>();
    private Sprite selectIcon;
    private Sprite closeIcon;
    /**
     * Mirrors thumbnails.size() and is used by drawing and hit tests; 12 is the cap at which the
     * add tile is no longer shown.
     */
    int thumbnailCount;
    String currentKey;
    /**
     * Created in onEmpty only when the scenery list is non-empty, so every use checks it for null.
     */
    MomentumScroller thumbnailScroller;
    private Sprite addIcon;
    private boolean addPressed;
    private boolean bottomPressed;
    private BroadcastReceiver addReceiver = null;
    /**
     * The number of selected rows, read from SceneryTable and adjusted locally on each select,
     * deselect or add. A deselect that would drop it below one is refused.
     */
    int selectedCount;
    private float closeSize;
    private float deleteSize;
    private float rightMargin;
    /**
     * The slot under the start of a press in the strip, or -1 when none is pending. It is cleared
     * after each release and in onStop.
     */
    private int dragIndex = -1;

    /**
     * onEmpty runs first because it scales the sizes and loads the data the receiver later edits.
     * Registration is wrapped, so a failure is only logged and the page gets no live adds.
     */
    public DiyWallpaperPage(LockScene engine, byte m) {
        super(engine, m, (byte) 2);
        onEmpty();
        if (addReceiver == null) {
            addReceiver = new DiyAddReceiver(this);
        }
        try {
            IntentFilter addFilter = new IntentFilter();
            addFilter.addAction("com.brilezo.lock.scence.diy.add");
            // From API 33 a receiver must say whether other apps may reach it (targetSdk 34
            // refuses one that does not); the add action comes only from inside this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                FLockerApp.appContext.registerReceiver(addReceiver, addFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                FLockerApp.appContext.registerReceiver(addReceiver, addFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set while this page exists and cleared again in onPause.
        GlobalParam.isTablet = true;
    }

    /**
     * Parses the row's JSON into a SaveScapeElementBean and builds a thumbnail keyed by its file
     * name. Only DIY entries whose icon image loads get a texture. The icon is scale-cropped to
     * thumbWidth by thumbHeight, the source bitmap is recycled, and the row's select flag and icon
     * path are copied. Returns null when cropping fails or no texture was made, after destroying
     * the half-built bean.
     */
    ThumbnailScapeBean createThumbnail(TabSceneryBean i) {
        ThumbnailScapeBean out = null;
        SaveScapeElementBean scapeBean = new Gson().fromJson(i.getJson(), com.telmerex.lib.locker.bean.SaveScapeElementBean.class);
        ThumbnailScapeBean thumbnailScapeBean = new com.telmerex.lib.locker.bean.ThumbnailScapeBean();
        thumbnailScapeBean.setKey(scapeBean.getFileName());
        // 首先为该场景制作缩略图
        Bitmap iconBitmap = null;
        String iconFileName = scapeBean.getIconFileName();
        // An empty icon name leaves iconBitmap null, which means no texture is built below.
        if (!TextUtils.isEmpty(iconFileName)) {
            iconBitmap = SceneResources.loadSceneImage(FLockerApp.appContext, iconFileName);
        }
        if (scapeBean.isDiy() && iconBitmap != null) {
            Bitmap bitmap = BitmapUtils.scaleCrop(iconBitmap, (int) thumbWidth, (int) thumbHeight);
            if (iconBitmap != null) {
                iconBitmap.recycle();
            }
            if (bitmap == null) {
                thumbnailScapeBean.onDestory();
                return null;
            }
            Sprite texture = new Sprite();
            texture.setBitmap(bitmap);
            thumbnailScapeBean.setImg(texture);
            thumbnailScapeBean.setSelect(i.isSelect());
            thumbnailScapeBean.setIconPath(scapeBean.getIconFileName());
        }
        // The parsed element is destroyed once its fields have been copied.
        scapeBean.onDestroy();
        if (thumbnailScapeBean.getImg() != null) {
            out = thumbnailScapeBean;
        } else {
            thumbnailScapeBean.onDestory();
        }
        return out;
    }

    /**
     * Persists the mode to LockerSettings and flushes before updating the field, so the stored
     * value and mode agree after the call.
     */
    void setMode(int index) {
        LockerSettings lockerSettings = new LockerSettings(FLockerApp.appContext, Context.MODE_WORLD_READABLE);
        lockerSettings.setImageChangeMode(index);
        lockerSettings.flush();
        mode = index;
    }

    /**
     * An empty key is ignored. Otherwise the key is saved as the current DIY scene, cached in
     * currentKey and announced with the replace broadcast.
     */
    private void setCurrentScape(String string) {
        if (!TextUtils.isEmpty(string)) {
            ScapeDiyController.saveDiyScape(FLockerApp.appContext, Context.MODE_WORLD_READABLE, string);
            currentKey = string;
            FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.diy.replace"));
        }
    }

    /**
     * Scales the sizes in place, so it must run only once per instance; a second call would
     * multiply them by textSize again. It then builds the labels, reads the mode and places the
     * bar icon. It loads the textures and turns each scenery row that has both a key and JSON into
     * a thumbnail, provided storage is available.
     */
    private void onEmpty() {
        addSize *= textSize;
        labelSize *= textSize;
        selectSize *= textSize;
        // The close and delete hit sizes share the already scaled select size.
        closeSize = selectSize;
        deleteSize = selectSize;
        iconMargin *= textSize;
        thumbWidth *= textSize;
        thumbHeight *= textSize;
        barHeight = 50f * textSize;
        rightMargin = 15f * textSize;
        padding *= textSize;
        float gap = 11f * textSize;
        float width = 28f * textSize;
        float height = 28f * textSize;
        float x = 0f;
        Paint p = createPaint(0xFFFFFFFF, 12f);
        titleText = new TextLabel();
        titleText.setText(FLockerApp.appContext.getString(R.string.title_new_scence_diy_rotate), p);
        int tabCount = titles.length;
        tabTexts = new TextLabel[tabCount];
        for (int i = 0; i < tabCount; i++) {
            tabTexts[i] = new TextLabel();
            tabTexts[i].setText(titles[i], p);
        }
        LockerSettings lockerSettings = new LockerSettings(FLockerApp.appContext, Context.MODE_WORLD_READABLE);
        mode = lockerSettings.getImageChangeMode();
        lockerSettings.flush();
        // Right-aligns the icon, the title and the mode label against keyInset minus rightMargin,
        // with padding between the parts. For example, keyInset 720, rightMargin 15, label 80,
        // padding 5, title 100 and icon width 28 give x = 720 - 15 - 80 - 5 - 100 - 5 - 28 = 487.
        // The label width comes from the mode read here, so the icon does not move when the mode
        // changes later.
        x = keyInset - rightMargin - tabTexts[mode].getWidth() - padding - titleText.getWidth() - padding - width;
        // The icon box starts gap below margin - barHeight, which is the bar's edge toward the
        // strip.
        changeRect = new RectF(x, margin - barHeight + gap, x + width, margin - barHeight + gap + height);
        changeIcon = TextureLoader.loadTexture("IMAGES/ui_newdiy_wallpaper_change.png");
        addIcon = TextureLoader.loadTexture("IMAGES/ui_diy_wall_paper_add.png");
        selectIcon = TextureLoader.loadTexture("IMAGES/ui_diy_wall_paper_select1.png");
        closeIcon = TextureLoader.loadTexture("IMAGES/ui_diy_close.png");
        sceneries = SceneryTable.listAll(FLockerApp.appContext);
        if (AppFeatures.debugLog)
            FileLogger.debug("load", "===>> saveAndWriteDiyPlan  wallpaper list: " + (sceneries == null ? 0 : sceneries.size()));
        selectedCount = SceneryTable.countSelected(FLockerApp.appContext);
        if (sceneries != null && sceneries.size() != 0) {
            int len = sceneries.size();
            thumbnailCount = 0;
            TabSceneryBean i;
            // Without storage no thumbnails are built and a toast is shown, but the scroller below
            // is still created.
            if (FlockerUtils.isStorageAvailable()) {
                for (int j = 0; j < len; j++) {
                    i = sceneries.get(j);
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("load", "===>> initThumbnailScape  tab  key: " + i.getSdurlkey());
                        FileLogger.debug("load", "===>> initThumbnailScape  tab json: " + i.getJson());
                    }
                    // Rows that lack either a key or JSON are skipped without a thumbnail.
                    if (TextUtils.isEmpty(i.getSdurlkey()) || TextUtils.isEmpty(i.getJson())) {
                        continue;
                    }
                    ThumbnailScapeBean thumbnailScapeBean = createThumbnail(i);
                    if (thumbnailScapeBean == null) {
                        continue;
                    }
                    if (thumbnailScapeBean.getImg() != null) {
                        thumbnails.add(thumbnailScapeBean);
                        thumbnailCount++;
                    } else {
                        thumbnailScapeBean.onDestory();
                    }
                }
            } else {
                DialogHelper.showToast(FLockerApp.appContext, FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.sd_card_not_found));
            }
            // The scroller covers the strip band from 0 to keyInset, directly next to the bar.
            RectF rect = new RectF(0, margin - barHeight - thumbHeight, keyInset, margin - barHeight);
            thumbnailScroller = new MomentumScroller();
            thumbnailScroller.setBounds(rect);
            thumbnailScroller.setListener(this);
            thumbnailCount = thumbnails.size();
            // Scrolling is enabled only from four thumbnails. The bound is the strip length minus
            // keyInset, with one extra slot for the add tile unless the cap of 12 removes it. For
            // example, 5 thumbnails with thumbWidth 106 and keyInset 400 give 6 * 106 - 400 = 236.
            if (thumbnailCount >= 4) {
                thumbnailScroller.setTopBound((thumbnailCount + (thumbnailCount != 12 ? 1 : 0)) * thumbWidth - keyInset, true);
            } else {
                thumbnailScroller.setTopBound(0, false);
            }
        }
        // currentKey comes from the saved current scene, not from the table rows.
        SaveScapeElementBean selectedPath = ScapeDiyController.getCurPath(FLockerApp.appContext, Context.MODE_WORLD_READABLE);
        if (selectedPath != null) {
            currentKey = selectedPath.getFileName();
            selectedPath.onDestroy();
        }
    }

    @Override
    public final void update2() {
        super.update2();
        // Advances the scroller's momentum once per frame whenever a scroller exists.
        if (thumbnailCount + 1 > 0 && thumbnailScroller != null)
            thumbnailScroller.animateStep();
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        super.draw(gl, canvas);
        float xOffset = 0;
        if (thumbnailScroller != null)
            xOffset = thumbnailScroller.getOffset();
        // Draws the opaque bar from margin - barHeight to margin, spanning 0 to keyInset.
        canvas.fillRect(gl, 0, keyInset, margin - barHeight, margin, 0xFF000000);
        // In mode 0 the icon and both labels are drawn at half alpha.
        float changeAlpha = mode == 0 ? 0.5f : 1f;
        canvas.drawTexture(gl, changeIcon, changeRect, changeAlpha);
        float textX = changeRect.right + padding;
        // 6 = alignment flags for the text labels
        titleText.draw(gl, canvas, textX, changeRect.centerY(), 6, changeAlpha);
        textX = titleText.getWidth() + textX + padding;
        tabTexts[mode].draw(gl, canvas, textX, changeRect.centerY(), 6, changeAlpha);
        // The translucent strip band is drawn before translating, so it does not scroll.
        canvas.fillRect(gl, 0, keyInset, margin - barHeight - thumbHeight, margin - barHeight, 0x99000000);
        // Everything up to the matching translate at the end is shifted by the scroller offset.
        // handleEvent subtracts the same offset to map touches back.
        canvas.translate(xOffset, 0);
        float x = 0;
        if (thumbnails != null) {
            float y = margin - barHeight - thumbHeight;
            // Below the cap, slot 0 holds the add tile, so the thumbnails start one slot to the
            // right.
            if (thumbnailCount < 12) {
                canvas.drawFilledRect(gl, x, x + thumbWidth, y, y + thumbHeight, 0.1f, 0x00FFFFFF);
                if (addIcon != null) {
                    float iconScale = addSize / addIcon.getWidth();
                    canvas.drawTextureRotated(gl, addIcon, x + thumbWidth / 2, y + thumbHeight / 2, 3, iconScale, 0f, 1f);
                }
            }
            // At the cap there is no add tile. Starting at -thumbWidth makes the first thumbnail
            // land at 0 after the increment below.
            if (thumbnailCount == 12)
                x = x - thumbWidth;
            for (int i = 0; i < thumbnailCount; i++) {
                com.telmerex.lib.locker.bean.ThumbnailScapeBean thumbnailScapeBean = thumbnails.get(i);
                if (thumbnailScapeBean.getImg() == null)
                    continue;
                // x advances before drawing, so thumbnail i sits at slot i + 1 below the cap and
                // at slot i at the cap. handleEvent uses the same mapping.
                x += thumbWidth;
                float curAlpha = thumbnailScapeBean.getmCurAlpha();
                // Scales the image to thumbWidth while keeping its aspect, and the overlay height
                // follows the scaled image height.
                float scale = (float) thumbWidth / (float) thumbnailScapeBean.getImg().getWidth();
                canvas.drawTextureScaled(gl, thumbnailScapeBean.getImg(), x, y, scale, scale, 1f);
                float rectOffset = thumbnailScapeBean.getImg().getHeight();
                float curRectOffset = rectOffset * scale;
                // Draws a dark overlay using the bean's animated alpha, which is kept on a 0 to
                // 255 scale.
                canvas.drawFilledRect(gl, x, x + thumbWidth, y, y + curRectOffset, curAlpha / 255, 0x00000000);
                // Selected entries fade the overlay in by 15 per frame up to 76 and show the
                // select mark; from 0 this gives 15, 30, 45, 60, 75 and then 76. Unselected
                // entries fade out to 0 and show the close mark. Each frame draws with the value
                // from before its update.
                if (thumbnailScapeBean.isSelect()) {
                    curAlpha += 15f;
                    if (curAlpha >= 76) {
                        curAlpha = 76;
                    }
                    thumbnailScapeBean.setmCurAlpha((int) curAlpha);
                    if (selectIcon != null) {
                        float iconScale = selectSize / selectIcon.getWidth();
                        canvas.drawTextureRotated(gl, selectIcon, x + thumbWidth / 2, y + thumbHeight / 2, 3, iconScale, 0f, 1f);
                    }
                } else {
                    curAlpha -= 15f;
                    if (curAlpha <= 0) {
                        curAlpha = 0;
                    }
                    thumbnailScapeBean.setmCurAlpha((int) curAlpha);
                    if (closeIcon != null) {
                        float iconScale = closeSize / closeIcon.getWidth();
                        // The close mark is centred at the slot's corner (x + thumbWidth, y +
                        // thumbHeight), inset by iconMargin on both axes.
                        canvas.drawTextureRotated(gl, closeIcon, x + thumbWidth - iconMargin, y + thumbHeight - iconMargin, 40, iconScale, 0f, 1f);
                    }
                }
            }
        }
        // Undoes the translate so that later drawing is not shifted.
        canvas.translate(-xOffset, 0);
    }

    @Override
    public final boolean onKeyDown2(int keyCode, KeyEvent keyEvent) {
        // Back switches the engine to widget 1 through isBlocking, and the key still goes on to
        // the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isBlocking();
                break;
        }
        return super.onKeyDown2(keyCode, keyEvent);
    }

    /**
     * First handles the bar. A press that starts and ends inside the bar between changeRect.left
     * and keyInset flips mode between 1 and 2, and any press starting in the bar is consumed. It
     * then feeds the scroller and turns a press in the strip into a slot index. On release in the
     * strip, that slot opens the picture screen or deselects, selects or deletes an entry. Returns
     * true when either part handled the event.
     */
    @Override
    public final boolean handleEvent(TouchTracker event) {
        boolean stopTracking = false, mResult = false;
        float downX, downY;
        // When isMoveLocked is set, the start position decides what was pressed; when isDisabled
        // is set, the last position completes it.
        if (event.isMoveLocked()) {
            downX = event.getStartPos().x;
            downY = event.getStartPos().y;
            if (downY > margin - barHeight && downY < margin
                    && downX > changeRect.left && downX < keyInset) {
                addPressed = true;
                mResult = true;
            }
            if (downY > margin - barHeight && downY < margin) {
                bottomPressed = true;
                mResult = true;
            }
        } else if (event.isDisabled()) {
            float x = event.getLastTouchPos().x;
            float y = event.getLastTouchPos().y;
            if (addPressed && y > margin - barHeight && y < margin
                    && x > changeRect.left && x < keyInset) {
                // Mode 0 is left unchanged; only modes 1 and 2 swap.
                setMode(mode == 2 ? 1 : (mode == 1 ? 2 : mode));
            }
            if (bottomPressed) {
                bottomPressed = false;
                mResult = true;
            }
            addPressed = false;
        }
        float xOffset;
        if (thumbnailCount + 1 > 0) {
            xOffset = 0;
            if (thumbnailScroller != null) {
                stopTracking = thumbnailScroller.onTouchEvent(event);
                xOffset = thumbnailScroller.getOffset();
            }
            if (event.isMoveLocked()) {
                // Converts the press to strip coordinates by removing the scroll offset, so the
                // slot is x / thumbWidth. For example, with thumbWidth 106, a press at 300 while
                // scrolled by -120 gives 420 and slot 3.
                touchOffsetX = event.getStartPos().x - xOffset;
                touchY = event.getStartPos().y;
                if (touchY >= margin - barHeight - thumbHeight && touchY <= margin - barHeight) {
                    dragIndex = (int) (touchOffsetX / thumbWidth);
                    bottomPressed = true;
                    stopTracking = true;
                }
            } else if (event.isDisabled()) {
                downY = event.getLastTouchPos().y;
                // The release must also fall inside the strip for the tap to act.
                if (dragIndex != -1 && downY >= margin - barHeight - thumbHeight && downY <= margin - barHeight) {
                    // Slot 0 is the add tile only while the count is below the cap.
                    if (dragIndex == 0 && thumbnailCount != 12) {
                        if (FlockerUtils.isStorageAvailable()) {
                            if (thumbnailCount <= 12) {
                                Intent intent = new Intent();
                                intent.setClass(FLockerApp.appContext, PictureScreenActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                FLockerApp.appContext.startActivity(intent);
                            } else {
                                String message = String.format(FLockerApp.appContext.getString(R.string.overstep_maximum_from_default), 12);
                                DialogHelper.showToast(FLockerApp.appContext, message);
                            }
                        } else {
                            DialogHelper.showToastResource(FLockerApp.appContext, R.string.sd_card_not_found);
                        }
                    } else if (dragIndex - (thumbnailCount != 12 ? 1 : 0) < thumbnailCount) {
                        com.telmerex.lib.locker.bean.ThumbnailScapeBean thumbnailScapeBean = thumbnails.get(dragIndex - (thumbnailCount != 12 ? 1 : 0));
                        if (thumbnailScapeBean.isSelect()) {
                            // At least one entry must stay selected, so tapping the last selected
                            // one does nothing. The local count changes only when the table update
                            // succeeds, and falling to one selection forces mode 0.
                            if (selectedCount > 1) {
                                thumbnailScapeBean.setSelect(false);
                                if (SceneryTable.updateScenery(FLockerApp.appContext,
                                        thumbnailScapeBean.getKey(), null, thumbnailScapeBean.isSelect())) {
                                    selectedCount--;
                                    if (selectedCount == 1)
                                        setMode(0);
                                    // If the deselected entry was current, the first selected row
                                    // from the table becomes current.
                                    if (currentKey != null && currentKey.equals(thumbnailScapeBean.getKey())) {
                                        ArrayList<TabSceneryBean> sceneries = SceneryTable.listSelected(FLockerApp.appContext);
                                        if (sceneries != null && sceneries.size() != 0 && sceneries.get(0) != null) {
                                            setCurrentScape(sceneries.get(0).getSdurlkey());
                                        }
                                    }
                                }
                            }
                        } else {
                            // The delete hit box is closeSize + iconMargin wide and deleteSize +
                            // iconMargin tall. Its right edge sits cs in from the tapped slot's
                            // right edge, and it is tested against the press position, not the
                            // release.
                            float cs = 10f * textSize;
                            int rX = (int) (thumbWidth - closeSize - iconMargin + dragIndex * thumbWidth - cs);
                            int rY = (int) (margin - barHeight - (deleteSize - iconMargin) - cs);
                            int rW = (int) (rX + closeSize + iconMargin);
                            int rH = (int) (rY + deleteSize + iconMargin);
                            Rect checkRect = new Rect(rX, rY, rW, rH);
                            if (checkRect.contains((int) touchOffsetX, (int) touchY)) {
                                // 删除
                                if (FlockerUtils.isStorageAvailable()) {
                                    GlobalParam.isThemeLoaded = true;
                                    // Removes the row, then drops and destroys the bean. It resets
                                    // thumbnailCount and the scroll bound with the same formula as
                                    // onEmpty.
                                    SceneryTable.deleteSceneries(FLockerApp.appContext, thumbnailScapeBean.getKey());
                                    thumbnails.remove(thumbnailScapeBean);
                                    if (currentKey != null && currentKey.equals(thumbnailScapeBean.getKey())) {
                                        // 取最新的一张为当前壁纸
                                        setCurrentScape(thumbnails.get(0).getKey());
                                    }
                                    if (thumbnailScapeBean != null) {
                                        thumbnailScapeBean.onDestory();
                                    }
                                    thumbnailCount = thumbnails.size();
                                    if (thumbnailCount >= 4) {
                                        if (thumbnailScroller != null) {
                                            thumbnailScroller.setTopBound((thumbnailCount + (thumbnailCount == 12 ? 0 : 1)) * thumbWidth - keyInset, true);
                                        }
                                    } else {
                                        if (thumbnailScroller != null) {
                                            thumbnailScroller.setTopBound(0, false);
                                        }
                                    }
                                } else {
                                    DialogHelper.showToast(FLockerApp.appContext,
                                            FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.scene_delete_failed_sdcard));
                                }
                            } else {
                                // 选择
                                thumbnailScapeBean.setSelect(true);
                                // Outside the delete box, a tap selects the entry. When the table
                                // update succeeds, the count grows and a page in mode 0 moves to
                                // mode 2.
                                if (SceneryTable.updateScenery(FLockerApp.appContext,
                                        thumbnailScapeBean.getKey(), null, thumbnailScapeBean.isSelect())) {
                                    selectedCount++;
                                    if (mode == 0) {
                                        setMode(2);
                                    }
                                }
                            }
                        }
                    }
                }
                // A press that began in the strip is reported as handled on release.
                if (bottomPressed) {
                    bottomPressed = false;
                    stopTracking = true;
                }
                // Clears the pending slot, so the next release needs a new press.
                dragIndex = -1;
            }
        }
        return stopTracking || mResult;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases every texture and label and destroys the thumbnails and scenery rows, nulling their
     * fields. It also clears isTablet and unregisters the add receiver, so no insert arrives
     * afterwards.
     */
    @Override
    public final void onPause() {
        super.onPause();
        GlobalParam.isTablet = false;
        if (selectIcon != null) {
            selectIcon.release();
            selectIcon = null;
        }
        if (closeIcon != null) {
            closeIcon.release();
            closeIcon = null;
        }
        if (addIcon != null) {
            addIcon.release();
            addIcon = null;
        }
        if (changeIcon != null) {
            changeIcon.release();
            changeIcon = null;
        }
        if (titleText != null) {
            titleText.release();
            titleText = null;
        }
        if (tabTexts != null && tabTexts.length > 0) {
            for (TextLabel label : tabTexts) {
                label.release();
            }
            tabTexts = null;
        }
        if (thumbnails != null && thumbnails.size() > 0) {
            for (ThumbnailScapeBean thumbnailScape : thumbnails) {
                thumbnailScape.onDestory();
            }
            thumbnails = null;
        }
        if (sceneries != null && sceneries.size() > 0) {
            for (TabSceneryBean scenery : sceneries) {
                scenery.onDestroy();
            }
            sceneries = null;
        }
        if (addReceiver != null) {
            try {
                // Unregister failures are logged, and the field is cleared either way.
                FLockerApp.appContext.unregisterReceiver(addReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addReceiver = null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final boolean isBlocking() {
        // Switches the engine to widget 1 and reports the call as handled.
        engine.switchWidget((byte) 1);
        return true;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
        // Drops any pending strip press so that a later release does not act on it.
        dragIndex = -1;
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final float getContentHeight() {
        // The panel height is the bar plus the thumbnail strip.
        return barHeight + thumbHeight;
    }
}
