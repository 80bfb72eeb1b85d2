/*
 * Draws and drives a slide-down panel for picking a scape. The panel holds a horizontally
 * scrollable strip of thumbnails, a scroll indicator under it, a divider line, and a row of four
 * labels, of which the last three act as radio-style tabs. onLoaded builds the thumbnail list from
 * the attached RippleScapeElement and works out the scroll range. onDraw places everything
 * relative to the slide progress and also refreshes the tab and strip rectangles that onTouch
 * tests against, so taps only match after a frame has been drawn. onTouch turns drags into
 * scrollOffset changes, releases into a fling that onInit decays step by step, thumbnail taps into
 * a host callback and tab taps into a stored setting, translating between the on-screen tab order
 * and the order kept in LockerSettings.
 */
package com.brilezo.lock.object.diy;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.element.RippleScapeElement;
import com.brilezo.lock.prefs.LockerSettings;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.bean.ThumbnailScapeBean;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class DiyScapeView extends DiyDownBase {
    /**
     * Hit areas for the three tabs; entry i belongs to label i + 1 and is only filled in by
     * onDraw, so until the first draw every rectangle is empty and no tab tap matches.
     */
    private Rect[] tabRects;
    /**
     * Tab index 0 to 2 as drawn on screen, not the value stored in LockerSettings; loadSelectType
     * and onTouch translate between the two.
     */
    private int selectedType = 0;
    private TextLabel[] typeLabels;
    private List<ThumbnailScapeBean> thumbnails;
    /**
     * Half-open range [firstVisibleIndex, lastVisibleIndex) of thumbnails that onDraw walks, never
     * wider than 8 items.
     */
    private int firstVisibleIndex;
    private int lastVisibleIndex;
    private int selectedIndex = 0;
    private Sprite selectedScapeTexture;
    private Sprite selectTypeTexture;
    private Sprite noSelectTypeTexture;
    private Sprite lineTexture;
    /**
     * Horizontal scroll of the strip in pixels, kept between minScrollOffset and 0, so it only
     * ever shifts items to the left.
     */
    private float scrollOffset;
    /**
     * Pixel shift of the indicator's foreground bar within its background, recomputed from
     * scrollOffset in updateScrollLimits.
     */
    private float previewShift;
    private int itemCount;
    /**
     * Distance from one thumbnail's left edge to the next, itemHeight plus itemGap.
     */
    private float itemStep;
    /**
     * Width of the whole strip from the first item's left edge to the last item's right edge, with
     * no trailing gap.
     */
    private float totalLength;
    private float visibleWidth;
    private boolean scrollable;
    /**
     * Most negative scrollOffset allowed; 0 when the strip fits.
     */
    private float minScrollOffset;
    private float scaleTemp;
    private Paint labelPaint;
    /**
     * Fling state: flingVelocity is the per-step pixel change of scrollOffset, positive when
     * flingForward, and onInit eases it to zero.
     */
    private boolean flinging;
    private boolean flingForward;
    private int flingVelocity;
    /**
     * Bounds of the thumbnail strip for touch testing; created in onLoaded and repositioned by
     * every draw to follow the sliding panel.
     */
    private Rect clipRect2;
    private RippleScapeElement scapeElement = null;

    /**
     * Layout sizes in dp; the constructor multiplies each by the density once, so afterwards they
     * hold pixels and must not be scaled again.
     */
    private float smallMargin = 2.0f;
    private float topMargin = 32.0f;
    private float itemGap = 24.0f;
    private float leftMargin = 24.0f;
    private float rightMargin = 24.0f;
    private float selectedSize = 98.0f;
    private float expandedSize = 158.0f;
    private float itemHeight = 90.0f;
    private float previewHeight = 150.0f;
    private float previewGap = 15.0f;
    private float labelGap = 15.0f;
    private float labelHeight = 25.0f;
    private float tabMargin = 15.0f;
    private float tabPadding = 15.0f;
    private float tabSpacing = 125.0f;
    private float tabInset = 10.0f;
    private float tabIconSize = 17.0f;
    private float lineWidth = 450.0f;
    private float lineX = 15.0f;
    private float tabStartX;
    private float tabY;

    public DiyScapeView() {
        super(297);
        loadSelectType();
        smallMargin = smallMargin * getDensity();
        topMargin = topMargin * getDensity();
        itemGap = itemGap * getDensity();
        leftMargin = leftMargin * getDensity();
        rightMargin = rightMargin * getDensity();
        selectedSize = selectedSize * getDensity();
        expandedSize = expandedSize * getDensity();
        itemHeight = itemHeight * getDensity();
        previewHeight = previewHeight * getDensity();
        previewGap = previewGap * getDensity();
        labelGap = labelGap * getDensity();
        labelHeight = labelHeight * getDensity();
        tabMargin = tabMargin * getDensity();
        tabPadding = tabPadding * getDensity();
        tabSpacing = tabSpacing * getDensity();
        tabInset = tabInset * getDensity();
        tabIconSize = tabIconSize * getDensity();
        lineWidth = lineWidth * getDensity();
        lineX = lineX * getDensity();

        tabStartX = tabMargin;
        // Top of the tab row measured from the panel's top: the preview strip and its gap, the
        // indicator height (moveStep), the gap before the line, then another moveStep and a label
        // height.
        tabY = topMargin + previewHeight + previewGap + moveStep + labelGap + moveStep + labelHeight;
        tabRects = new Rect[3];
        for (int i = 0; i < tabRects.length; i++) {
            if (tabRects[i] == null) {
                tabRects[i] = new Rect();
            }
        }
    }

    public DiyScapeView(LockElement element) {
        this();
        // Any other element, or null, is ignored and scapeElement stays null, so onLoaded builds
        // an empty strip and a thumbnail tap selects nothing.
        if (element != null && element instanceof RippleScapeElement) {
            scapeElement = (RippleScapeElement) element;
        }
    }

    // Maps the stored type value to the tab index it is shown at.
    private void loadSelectType() {
        LockerSettings settings = new LockerSettings(FLockerApp.appContext, getGroup());
        selectedType = settings.getSelectType();
        settings.flush();
        // Example: a stored 0 selects tab 2 and a stored 1 selects tab 0; a value outside 0 to 2
        // is kept as it is, so no tab shows as selected.
        switch (selectedType) {
            case 0: {
                selectedType = 2;
                break;
            }
            case 1: {
                selectedType = 0;
                break;
            }
            case 2: {
                selectedType = 1;
                break;
            }
            default: {
                break;
            }
        }
    }

    // Moves the scroll indicator and recomputes the range of thumbnails to draw (at most 8).
    private void updateScrollLimits() {
        if (scrollable) {
            // -scrollOffset runs from 0 to totalLength - visibleWidth, so previewShift runs from 0
            // to handleSize - damping and the foreground bar of width damping stays inside the
            // background of width handleSize.
            previewShift = (handleSize - damping) / (totalLength - visibleWidth) * (-scrollOffset);
        }
        firstVisibleIndex = (int) (-scrollOffset / itemStep);
        // Example with 12 items and scrollOffset of -5.5 item steps: the first index is 5, but 5 +
        // 8 reaches 12, so it is pulled back to 4 and the window covers items 4 to 11; with fewer
        // than 8 items it stays at 0.
        firstVisibleIndex = firstVisibleIndex + 8 >= itemCount ? (itemCount - 8 < 0 ? 0 : itemCount - 8) : firstVisibleIndex;
        lastVisibleIndex = firstVisibleIndex + 8;
        lastVisibleIndex = lastVisibleIndex > itemCount ? itemCount : lastVisibleIndex;
    }

    @Override
    public final void onInit() {
        super.onInit();
        // Each call advances an active fling one step: the speed drops by 3 while above 10 and by
        // 1 below that, so a speed of 14 moves the strip by 11, 8, 7, 6 down to 1 pixels, 47 in
        // all, before stopping.
        if (flinging) {
            if (flingForward) {
                flingVelocity -= (flingVelocity > 10 ? 3 : 1);
                scrollOffset += flingVelocity;
                if (flingVelocity <= 0) {
                    flingVelocity = 0;
                    flinging = false;
                }
                // A forward fling stops at the left end of the range, where scrollOffset reaches
                // 0.
                if (scrollOffset >= 0.0f) {
                    scrollOffset = 0.0f;
                    flinging = false;
                }
            } else {
                // A backward fling mirrors the forward case with a negative speed and stops at
                // minScrollOffset.
                flingVelocity += (flingVelocity < -10 ? 3 : 1);
                scrollOffset += flingVelocity;
                if (flingVelocity >= 0) {
                    flingVelocity = 0;
                    flinging = false;
                }
                if (scrollOffset <= minScrollOffset) {
                    flinging = false;
                    scrollOffset = minScrollOffset;
                }
            }
            updateScrollLimits();
        }
    }

    @Override
    public final void move(float tx, float ty) {
        super.move(tx, ty);
    }

    @Override
    public final void onLoad(GL10 glObject) {
        try {
            super.onLoad(glObject);
            String dirPath = "ui_mdpi/";
            // Screens whose shorter side is over 480 pixels get the larger hdpi artwork.
            if (GlobalParam.minScreenSize > 480) {
                dirPath = "ui_hdpi/";
            }

            selectedScapeTexture = TextureLoader.loadTexture(dirPath + "ui_diy_scape_select.png");
            if (selectedScapeTexture != null) {
                // Each texture is handed to the GL context right after loading; a missing file
                // leaves the field null and the matching draw step is skipped.
                selectedScapeTexture.render(glObject);
            }

            selectTypeTexture = TextureLoader.loadTexture(dirPath + "ui_diy_select_type.png");
            if (selectTypeTexture != null) {
                selectTypeTexture.render(glObject);
            }

            noSelectTypeTexture = TextureLoader.loadTexture(dirPath + "ui_diy_noselect_type.png");
            if (noSelectTypeTexture != null) {
                noSelectTypeTexture.render(glObject);
            }

            lineTexture = TextureLoader.loadTexture(dirPath + "uiline_v3.png");
            if (lineTexture != null) {
                lineTexture.render(glObject);
            }

            labelPaint = new Paint();
            labelPaint.setTextSize(19.0f * getDensity());
            labelPaint.setColor(0xffffffff);
            labelPaint.setAntiAlias(true);

            // Label 0 is a heading with no icon or hit area; labels 1 to 3 are the selectable tabs
            // 0 to 2.
            typeLabels = new TextLabel[4];
            String[] typeNames = new String[4];
            typeNames[0] = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.changepicture);
            typeNames[1] = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.changebyday);
            typeNames[2] = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.scene_choose_changebylock);
            typeNames[3] = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.never);

            for (int i = 0; i < typeLabels.length; i++) {
                if (typeLabels[i] == null) {
                    typeLabels[i] = new TextLabel();
                }
                typeLabels[i].setText(typeNames[i], labelPaint);
            }
        } catch (Exception e) {
            // A failure here is logged and swallowed, which can leave later textures and the
            // labels unset; onDraw checks each of them for null.
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleDiyScapeView");
            FileLogger.error(e);
        }
    }

    @Override
    public final void onDraw(GL10 glObject, GlCanvas canvas) {
        super.onDraw(glObject, canvas);
        // While waiting is set nothing of the panel is drawn, only the loading indicator at the
        // end.
        if (!waiting) {
            // Content is placed at progress - slideRange, so it slides down with the panel and
            // starts at topMargin once progress equals slideRange.
            float posY = progress - slideRange + topMargin;
            if (loadRequested) {
                if (clipRect2 != null) {
                    // The strip's touch area follows the same vertical position as the drawn
                    // thumbnails.
                    clipRect2.set((int) leftMargin, (int) posY, (int) (GlobalParam.minScreenSize - leftMargin), (int) (posY + previewHeight));
                }
                if (thumbnails != null) {
                    float clipX = leftMargin - 2.0f * smallMargin;
                    // Thumbnails scrolled past the margins are clipped; the scissor is turned off
                    // after the loop so later drawing is not cut.
                    canvas.clipRect(glObject, clipX, 0.0f, GlobalParam.minScreenSize - 2 * clipX, slideRange);
                    try {
                        for (int i = firstVisibleIndex; i < lastVisibleIndex; i++) {
                            // Example at density 1 with scrollOffset -100: item 2 starts at 24 -
                            // 100 + 2 * 114 = 152 pixels.
                            float itemX = leftMargin + scrollOffset + i * (itemHeight + itemGap);
                            if (thumbnails.get(i) != null && thumbnails.get(i).getImg() != null) {
                                // The highlight is drawn first, behind the thumbnail, 98 dp wide
                                // and offset 4 dp up and left, leaving 4 dp on each side of the 90
                                // dp wide thumbnail.
                                if (i == selectedIndex && selectedScapeTexture != null) {
                                    scaleTemp = selectedSize / selectedScapeTexture.getWidth();
                                    canvas.drawTextureScaled(glObject, selectedScapeTexture, itemX - smallMargin * 2.0f, posY - smallMargin * 2.0f, scaleTemp, scaleTemp);
                                }
                                // Each thumbnail is scaled so its width equals itemHeight, and its
                                // alpha rises by 15 per draw up to 255, so one starting at 0 fades
                                // in fully over 17 draws.
                                scaleTemp = itemHeight / thumbnails.get(i).getImg().getWidth();
                                float alphaTemp = thumbnails.get(i).getmCurAlpha();
                                alphaTemp += 15;
                                if (alphaTemp >= 255.0f) {
                                    alphaTemp = 255.0f;
                                }
                                thumbnails.get(i).setmCurAlpha((int) alphaTemp);
                                canvas.drawTextureScaled(glObject, thumbnails.get(i).getImg(), itemX, posY, scaleTemp, scaleTemp, alphaTemp / 255.0f);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GlCanvas.disableScissor(glObject);
                }
                // Moves below the strip to the indicator row; when no load was requested this step
                // is skipped, so the line is drawn higher while the tabs keep their fixed tabY.
                posY += (previewHeight + previewGap);

                if (progressBgSprite != null && scrollable) {
                    // The indicator is centred horizontally: the background bar is handleSize wide
                    // and the foreground bar, damping wide, is moved right by previewShift.
                    float xOffset = (GlobalParam.minScreenSize >> 1) - handleSize / 2.0f;
                    canvas.drawNinePatch(glObject, progressBgSprite, xOffset, posY, handleSize, moveStep);
                    if (progressForeSprite != null) {
                        canvas.drawNinePatch(glObject, progressForeSprite, xOffset + previewShift, posY, damping, moveStep);
                    }
                }
            }

            if (lineTexture != null) {
                posY += (moveStep + labelGap);
                scaleTemp = lineWidth / lineTexture.getWidth();
                canvas.drawTextureScaled(glObject, lineTexture, lineX, posY, scaleTemp, scaleTemp);
            }
            if (typeLabels != null) {
                float labelX = tabStartX;
                // Labels are spaced tabSpacing apart from tabStartX, and their row uses the fixed
                // tabY rather than posY.
                float labelY = progress - slideRange + tabY;
                for (int i = 0; i < typeLabels.length; i++) {
                    if (typeLabels[i] != null) {
                        typeLabels[i].draw(glObject, canvas, labelX, labelY);
                    }
                    if (i != 0) {
                        // The rectangle covers the label drawn here, but stops where the next
                        // tab's rectangle starts, so a long label does not take its taps.
                        if (tabRects != null && tabRects[i - 1] != null) {
                            // Arithmetic: the right edge is labelX + (tabSpacing - tabInset -
                            // tabIconSize - 20) + 10 and the next tab's left edge is labelX +
                            // tabSpacing - tabInset - tabIconSize - 10, the same value; the fixed
                            // 10-pixel margins are not scaled by density.
                            tabRects[i - 1].set(
                                    (int) (labelX - tabInset - tabIconSize) - 10,
                                    (int) labelY - 10,
                                    (int) (labelX + Math.min(typeLabels[i].getWidth(), tabSpacing - tabInset - tabIconSize - 20)) + 10,
                                    (int) (labelY + tabIconSize + 10.0f));
                        }

                        // The selected tab gets the filled icon and the others the empty one, each
                        // placed left of its label and centred on the label's height.
                        if (selectedType == (i - 1)) {
                            if (selectTypeTexture != null) {
                                scaleTemp = tabIconSize / selectTypeTexture.getWidth();
                                canvas.drawTextureScaled(glObject, selectTypeTexture, labelX - tabInset - tabIconSize,
                                        labelY + typeLabels[i].getHeight() / 2 - selectTypeTexture.getHeight() / 2, scaleTemp, scaleTemp);
                            }
                        } else {
                            if (noSelectTypeTexture != null) {
                                scaleTemp = tabIconSize / noSelectTypeTexture.getWidth();
                                canvas.drawTextureScaled(glObject, noSelectTypeTexture, labelX - tabInset - tabIconSize,
                                        labelY + typeLabels[i].getHeight() / 2 - noSelectTypeTexture.getHeight() / 2, scaleTemp, scaleTemp);
                            }
                        }
                    }
                    labelX += tabSpacing;
                }
            }
        }

        drawLoading(glObject, canvas);
    }

    @Override
    public final boolean onTouch(TouchTracker tracker) {
        boolean consumed = super.onTouch(tracker);
        // A touch the base panel has taken while pressed goes no further.
        if (consumed && tracker.isPressed()) {
            return true;
        }
        // While getState() returns 2 every touch is swallowed here, before any tab or thumbnail
        // handling.
        if (getState() == 2) {
            return true;
        }
        if (tabRects != null) {
            for (int i = 0; i < tabRects.length; i++) {
                if (tabRects[i] != null && tabRects[i].contains((int) tracker.getCurPos().x, (int) tracker.getCurPos().y)) {
                    // A tab changes only when the tracker reports isDisabled and not
                    // isLongPressed; the choice is written to LockerSettings at once.
                    if (tracker.isDisabled() && !tracker.isLongPressed()) {
                        selectedType = i;
                        LockerSettings settings = new LockerSettings(FLockerApp.appContext, getGroup());
                        int typeTemp = 0;
                        // Maps the tab index back to the stored type value.
                        switch (selectedType) {
                            case 0: {
                                typeTemp = 1;
                                break;
                            }
                            case 1: {
                                typeTemp = 2;
                                break;
                            }
                            case 2: {
                                typeTemp = 0;
                                break;
                            }
                            default: {
                                typeTemp = 0;
                                break;
                            }
                        }
                        // Example: tab 2 is stored as 0, and loadSelectType maps 0 back to tab 2.
                        settings.setSelectType(typeTemp);
                        settings.flush();
                        consumed = true;
                    }
                }
            }
        }
        // Touches inside the thumbnail strip are always consumed, whichever branch below handles
        // them.
        if (clipRect2 != null && clipRect2.contains((int) tracker.getCurPos().x, (int) tracker.getCurPos().y)) {
            if (tracker.isDisabled()) {
                if (!tracker.isPressed()) {
                    // Example at density 2: leftMargin 48, itemStep 228, scrollOffset -100 and x
                    // 400 give (400 + 100 - 48) / 228 = 1.98, truncated to item 1.
                    int index = (int) ((tracker.getCurPos().x - scrollOffset - leftMargin) / itemStep);
                    // A tap right of the last item is consumed without changing the selection.
                    if (index >= thumbnails.size()) {
                        return true;
                    }
                    if (index != selectedIndex) {
                        if (thumbnails != null && getHost() != null && !isEditing()) {
                            // Without available storage the selection is left unchanged and only a
                            // short message is shown.
                            if (!FlockerUtils.isStorageAvailable()) {
                                Toast.makeText(FLockerApp.appContext, FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.notfindsd), Toast.LENGTH_SHORT).show();
                            } else {
                                selectedIndex = index;
                                // The index is clamped into 0 to itemCount - 1, then editing is
                                // set and the host receives the element together with the chosen
                                // thumbnail's key.
                                if (selectedIndex >= itemCount) {
                                    selectedIndex = itemCount - 1;
                                } else if (selectedIndex < 0) {
                                    selectedIndex = 0;
                                }
                                editing = true;
                                getHost().onThumbnailResult(scapeElement, thumbnails.get(selectedIndex).getKey());
                            }
                        }
                    }
                } else {
                    // The tracker's getScale() value starts a fling if its size is at least 10,
                    // first reduced by 3 toward zero, so 20 gives a forward fling of 17 and -12 a
                    // backward one of -9.
                    float velocity = tracker.getScale();
                    if (Math.abs(velocity) >= 10.0f) {
                        flinging = true;
                        velocity = velocity > 0.0f ? (velocity - 3.0f) : (velocity + 3.0f);
                        flingForward = velocity > 0.0f ? true : false;
                        flingVelocity = (int) velocity;
                    } else {
                        flinging = false;
                        flingVelocity = 0;
                    }
                }
            } else if (tracker.isPressed()) {
                // While pressed, getScale() is added as the drag distance and the offset is
                // clamped to the scroll range, so dragging past either end stops there.
                scrollOffset += tracker.getScale();
                if (scrollOffset <= minScrollOffset) {
                    scrollOffset = minScrollOffset;
                } else if (scrollOffset > 0.0f) {
                    scrollOffset = 0.0f;
                }
                updateScrollLimits();
            } else if (tracker.isMoveLocked()) {
                if (!tracker.isPressed()) {
                    flinging = false;
                    flingVelocity = 0;
                }
            }
            consumed = true;
        }
        // A touch nobody consumed that lands below the panel's current edge (y greater than
        // progress) closes the panel with endEdit, as long as progress is not 0.
        if (!consumed && tracker.getCurPos().y > progress && progress != 0) {
            endEdit();
        } else {
            return consumed;
        }
        return true;
    }

    @Override
    public final void startSlideOpen() {
        // Before opening, the selection and tab are reloaded from the element and settings,
        // replacing choices left from an earlier opening.
        if (scapeElement != null) {
            selectedIndex = scapeElement.getSceneIndex();
        }
        loadSelectType();
        super.startSlideOpen();
    }

    @Override
    public final void onLoaded() {
        super.onLoaded();
        RippleScapeElement scapListpackDetail = scapeElement;
        // The list is created once and items are appended, so earlier entries stay unless
        // onLoadStart has cleared them.
        if (thumbnails == null) {
            thumbnails = new ArrayList<ThumbnailScapeBean>();
        }
        if (scapListpackDetail != null) {
            if (scapListpackDetail.onLoadStart() != null && scapListpackDetail.onLoadStart().getFileName() != null) {
                // Entries with an empty icon name are skipped, but the key is still read at the
                // same index i from getFileNames(), so that list must stay parallel to the file
                // name array.
                for (int i = 0; i < scapListpackDetail.onLoadStart().getFileName().length; i++) {
                    String iconNameTemp = scapListpackDetail.onLoadStart().getIconFileName()[i];
                    if (TextUtils.isEmpty(iconNameTemp)) continue;

                    ThumbnailScapeBean info = new ThumbnailScapeBean();
                    info.setKey(scapListpackDetail.getFileNames().get(i));
                    info.setImg(loadImageTexture(FileUtils.getFileName(iconNameTemp)));
                    thumbnails.add(info);
                }
            }

            // The thumbnail whose key equals the current scape image becomes selected; with no
            // match selectedIndex keeps its earlier value.
            if (!TextUtils.isEmpty(scapListpackDetail.getCurScapeImg())) {
                for (int i = 0; i < thumbnails.size(); i++) {
                    if (thumbnails.get(i).getKey().equals(scapListpackDetail.getCurScapeImg())) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }

        scrollOffset = 0.0f;
        previewShift = 0.0f;
        firstVisibleIndex = 0;
        itemCount = thumbnails.size();
        lastVisibleIndex = itemCount > 8 ? 8 : itemCount;
        itemStep = itemHeight + itemGap;
        // Example at density 1 on a 480-pixel screen: 6 items give totalLength 90 + 5 * 114 = 660
        // against visibleWidth 432, so the strip scrolls by up to 228 pixels; 3 items give 318 and
        // 0 items give -24, and neither scrolls.
        totalLength = itemHeight + (itemCount - 1) * itemStep;
        visibleWidth = GlobalParam.minScreenSize - leftMargin * 2.0f;
        float diff = totalLength - visibleWidth;
        if (diff > 0.0f) {
            scrollable = true;
            minScrollOffset = -diff;
        } else {
            scrollable = false;
            minScrollOffset = 0.0f;
        }
        if (scrollable) {
            // The foreground bar width is handleSize divided by the whole item steps of overflow,
            // but never by fewer than 2, so it is at most half the bar; 228 pixels of overflow at
            // 114 per step gives 2.
            int bars = (int) (diff / itemStep);
            if (bars < 2) bars = 2;
            damping = handleSize / bars;
        }
        // A new Rect is empty until the next draw sizes it, so thumbnail taps match nothing before
        // then.
        clipRect2 = new Rect();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onLoadStart() {
        super.onLoadStart();
        // Frees every thumbnail's resources before clearing the list, so onLoaded can rebuild it
        // from scratch.
        if (thumbnails != null && thumbnails.size() != 0) {
            for (ThumbnailScapeBean mfileinfo : thumbnails) {
                mfileinfo.onDestory();
            }
            thumbnails.clear();
        }
    }

    @Override
    public final void releaseAll() {
        try {
            // onLoadStart is reused to free the thumbnails; the element is released and dropped
            // too, so afterwards the view has nothing to load thumbnails from.
            onLoadStart();
            if (scapeElement != null) {
                scapeElement.releaseAll();
                scapeElement = null;
            }

            thumbnails = null;
            clipRect2 = null;
            super.releaseAll();

            if (selectedScapeTexture != null) {
                selectedScapeTexture.release();
            }
            selectedScapeTexture = null;
            if (selectTypeTexture != null) {
                selectTypeTexture.release();
            }
            selectTypeTexture = null;
            if (noSelectTypeTexture != null) {
                noSelectTypeTexture.release();
            }
            noSelectTypeTexture = null;
            if (typeLabels != null) {
                for (int i = 0; i < typeLabels.length; i++) {
                    if (typeLabels[i] != null) {
                        typeLabels[i].release();
                    }
                    typeLabels[i] = null;
                }
            }
            typeLabels = null;
            if (tabRects != null) {
                for (int i = 0; i < tabRects.length; i++) {
                    tabRects[i] = null;
                }
            }
            if (lineTexture != null) {
                lineTexture.release();
            }
            lineTexture = null;
            tabRects = null;
            clipRect2 = null;
            labelPaint = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
