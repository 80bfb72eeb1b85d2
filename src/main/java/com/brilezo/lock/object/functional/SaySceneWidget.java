/*
 * Lock-screen sprite that shows one say subject: an optional picture, a title wrapped into lines
 * under a divider, body text lines and a row of action buttons, or a status message with animated
 * dots when there is no subject. loadContent picks the subject from the database, or starts a
 * network refresh or sets a message, then builds text labels and calls layoutContent to size the
 * scrollable area. drawOverlay paints according to state2 and fills buttonRects, which onTap
 * hit-tests. A receiver registered in the constructor reloads content on sync broadcasts, and
 * SubjectImageLoader fills subjectImage in the background.
 */
package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;
import com.google.gson.Gson;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.data.SayDao;
import com.telmerex.flocker.common.data.SayItem;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.graphics.TextLayoutUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.locker.api.dtd.theme.DrivelBtnData;

import java.io.File;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class SaySceneWidget extends ScrollableSprite {

    /**
     * Height of one text row; 80 is only a default, since onLoad replaces it with the text paint's
     * line height plus the scaled textGap.
     */
    private float lineHeight = 80;
    /**
     * These spacings start in density-independent units and onLoad multiplies each by
     * getDensity(), so at density 2 innerPadding 18 becomes 36.
     */
    private float innerPadding = 18;
    private float topMargin = 20;
    private float bottomMargin = 20;
    private float buttonPadding = 10;
    private float buttonGap = 10;
    private float textGap = 10;
    private float dotSpacing = 10;
    /**
     * Frame counter advanced by updateScroll only in state 0; drawOverlay turns it into the
     * one-to-three dot loading animation.
     */
    private int animFrame = 0;
    private NinePatchTexture titleLine;
    float sidePadding = 20;
    private Sprite shareIcon = null;
    private Sprite addIcon = null;
    /**
     * Hit areas parallel to buttonData by index; loadContent clears them and drawOverlay fills
     * them, so taps reach buttons only after they have been drawn once.
     */
    private RectF[] buttonRects = null;
    /**
     * Wrapped body text and its labels, one entry per line from TextLayoutUtils.splitLines;
     * subContentLines and subContentViews hold the title the same way.
     */
    private String[] contentLines = null;
    private TextLabel[] contentLineViews = null;
    private TextLabel[] buttonViews = null;
    private String[] subContentLines = null;
    private TextLabel[] subContentViews = null;
    private TextLabel loadingDots = null;
    private TextLabel messageView = null;
    private String contentText = null;
    private String subContentText = null;
    private Paint textPaint;
    private Paint titlePaint;
    private Paint buttonPaint;
    private SayItem subject;
    /**
     * Picture width, scale factor and drawn height, set when the image is decoded here or by
     * SubjectImageLoader; scaledImageHeight feeds layoutContent.
     */
    float imageWidth;
    float imageScale;
    float scaledImageHeight;
    Sprite subjectImage = null;
    private List<DrivelBtnData> buttonData;
    /**
     * Display mode: 0 waits for network data with animated dots, 1 shows a loaded subject, 2 shows
     * only messageView; drawOverlay, updateScroll and layoutContent all branch on it.
     */
    private byte state2;
    /**
     * When true the subject is looked up by scene code alone; otherwise contentIds selects it
     * together with the page.
     */
    private boolean useSceneData = false;
    /**
     * Subject id string, which SayBroadcastReceiver may refresh from contentId; contentId -1 means
     * there is no position id.
     */
    String contentIds;
    private float shareIconWidth, shareIconHeight;
    long contentId = -1;

    /**
     * Registered in the constructor and unregistered in releaseAll.
     */
    BroadcastReceiver sayReceiver = new SayBroadcastReceiver(this);

    public SaySceneWidget(String name, String subjectID, long sceneID, boolean isScene) {
        super(name);
        backgroundImageId = R.drawable.ui_sprite_bg;
        backgroundImageName = "ui_sprite_bg.9.png";
        this.contentIds = subjectID;
        this.useSceneData = isScene;
        this.contentId = sceneID;
        // Listens for the replace and no-data actions on the application context; a registration
        // failure is only logged, and the widget then gets no broadcast reloads.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brilezo.lock.scence.say.replace");
            filter.addAction("com.brilezo.lock.scence.say.no.data");
            FLockerApp.appContext.registerReceiver(sayReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setDepth(9888025);
        setObjType(9515);
        setLayer(9515);
        setAnchor(20);
    }

    @Override
    protected final float getDefaultX() {
        // The default position scales with density; at density 1.5 the widget sits at x 555 and y
        // 780.
        return 370 * getDensity();
    }

    @Override
    protected final float getDefaultY() {
        return 520 * getDensity();
    }

    /**
     * Rebuilds the widget from the current subject. With open true any database subject is dropped
     * and, if the network is up, a fetch is started with state2 set to 0; with open false a
     * missing subject only shows the no-subject message. A found subject gets its image, buttons
     * and wrapped text prepared and state2 becomes 1. It ends in layoutContent, which animates
     * unless state2 is 2.
     */
    void loadContent(boolean open) {
        // Text wraps to the widget width minus both side paddings, for example 400 - 2 * 20 = 360
        // pixels.
        final float maxWidth = getWidth() - sidePadding * 2;
        // Time of the last scene request for the current page; 0 means none has been recorded.
        long lastTime = FLockerApp.appContext.getSharedPreferences("lockscreen_shared_prefs", Context.MODE_PRIVATE)
                .getLong("pref_request_speak_scene_time_" + GlobalParam.pageCount, 0);
        if (AppFeatures.debugLog) {
            FileLogger.debug("devlog", "吐槽与上次相差时间:" + Math.abs(System.currentTimeMillis() - lastTime));
        }
        boolean has = false;
        // A request less than an hour old in either direction counts as fresh, so the subject is
        // read from the database; has records that this lookup ran, even if it returned null.
        if (lastTime != 0 && Math.abs(System.currentTimeMillis() - lastTime) < DateUtils.HOUR_IN_MILLIS) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("devlog", "吐槽没有超过1小时，获取数据库:" + useSceneData);
            }
            // Outside scene mode with no ids, subject keeps whatever value it already had.
            if (!useSceneData) {
                if (!TextUtils.isEmpty(contentIds)) {
                    subject = SayDao.getSayBySubjectAndScene(FLockerApp.appContext, contentIds, GlobalParam.pageCount);
                }
            } else {
                subject = SayDao.getSayBySceneCode(FLockerApp.appContext, GlobalParam.pageCount);
            }
            if (AppFeatures.debugLog) {
                FileLogger.debug("devlog", "吐槽是否为空:" + (subject == null));
            }
            has = true;
        }
        // Opening forces the network path, so a subject found above is discarded here.
        if (open) {
            subject = null;
        }
        if (subject == null) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("devlog", "吐槽为空");
            }
            // Old status labels are released before new ones replace them so their textures are
            // freed.
            if (loadingDots != null) {
                loadingDots.release();
            }
            if (messageView != null) {
                messageView.release();
            }
            loadingDots = new TextLabel();
            loadingDots.setText(".", textPaint);
            messageView = new TextLabel();
            if (open) {
                if (AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("devlog", "联网获取最新数据");
                    }
                    // State 0 shows an empty message with animated dots until a later loadContent
                    // call changes the state.
                    state2 = 0;
                    messageView.setText("", textPaint);
                    if (useSceneData) {
                        if (AppFeatures.debugLog) {
                            FileLogger.debug("devlog", "联网获取场景吐槽");
                        }
                        SceneLoader.fetchSceneCategories(FLockerApp.appContext, GlobalParam.pageCount);
                    } else {
                        // A position-based image refresh is requested only when no fresh lookup
                        // ran this hour and a position id exists; otherwise existing ids are
                        // fetched by code, or the no-subject message is shown.
                        if (!has && contentId != -1) {
                            if (AppFeatures.debugLog) {
                                FileLogger.debug("devlog", "联网获取图片吐槽:");
                            }
                            SceneLoader.refreshSubjectSceneImages(FLockerApp.appContext, GlobalParam.pageCount, contentId,
                                    true);
                        } else {
                            if (AppFeatures.debugLog) {
                                FileLogger.debug("devlog", "已有ids或内置吐槽，联网获取图片吐槽:" + contentIds);
                            }
                            if (!TextUtils.isEmpty(contentIds)) {
                                SceneLoader.fetchSceneByCode(FLockerApp.appContext, GlobalParam.pageCount, contentIds);
                            } else {
                                messageView.setText(FLockerApp.appContext.getString(R.string.no_have_apply_subject), textPaint);
                                state2 = 2;
                            }
                        }
                    }
                } else {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("devlog", "网络未开启");
                    }
                    messageView.setText(FLockerApp.appContext.getString(R.string.no_network), textPaint);
                    state2 = 2;
                }
            } else {
                if (AppFeatures.debugLog) {
                    FileLogger.debug("devlog", "没有数据库数据");
                }
                messageView.setText(FLockerApp.appContext.getString(R.string.no_have_apply_subject), textPaint);
                state2 = 2;
            }
        } else {
            // Releases the previous text, button and status labels before new ones are built.
            onPreDraw();
            final String imageURL = subject.getThumb();
            if (!TextUtils.isEmpty(imageURL)) {
                // The cached file is named after the last URL segment, so a thumb ending in
                // /pics/a1.jpg maps to the storage path plus /DockLock_Full/Subject/a1.jpg;
                // SubjectImageLoader builds the same path, so its download is found on later
                // loads.
                final String file = GlobalParam.getStoragePath()
                        + "/DockLock_Full/Subject/"
                        + imageURL.substring(imageURL.lastIndexOf("/") + 1, imageURL.length());
                File imgFile = new File(file);
                if (imgFile.exists()) {
                    // 如果存在，则尝试从SD卡读取
                    try {
                        Bitmap bm = BitmapFactory.decodeFile(file);
                        if (subjectImage != null) {
                            subjectImage.release();
                        }
                        subjectImage = new Sprite();
                        subjectImage.setBitmap(bm);
                        // The image is scaled to fill the text width: a 720x480 bitmap in a
                        // 400-wide widget with padding 20 gives imageWidth 360, imageScale 0.5 and
                        // scaledImageHeight 240.
                        imageWidth = (getWidth() - sidePadding * 2);
                        imageScale = imageWidth / subjectImage.getWidth();
                        scaledImageHeight = imageScale * subjectImage.getHeight();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                } else {
                    // 不存在，线程后台下载
                    new SubjectImageLoader(this).execute(new String[]{imageURL});
                }
            }
            contentText = subject.getContent();
            subContentText = subject.getTitle();
            String jsonString = subject.getAction();
            // Old buttons are cleared so a subject without actions shows none; drawOverlay
            // rebuilds buttonRects.
            buttonData = null;
            buttonRects = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // The action field holds a JSON array of button descriptions; the type token
                // supplies the generic List<DrivelBtnData> type that Gson needs.
                buttonData = new Gson().fromJson(jsonString, new ButtonListTypeToken(this).getType());
                if (buttonData != null) {
                    int mNum = buttonData.size();
                    if (mNum > 0) {
                        // One label per button in list order, so index i links buttonViews,
                        // buttonRects and buttonData.
                        buttonViews = new TextLabel[mNum];
                        buttonRects = new RectF[mNum];
                        int i = 0;
                        for (DrivelBtnData data : buttonData) {
                            buttonViews[i] = new TextLabel();
                            buttonViews[i].setText(data.getBtnName(), buttonPaint);
                            i++;
                        }
                    }
                }
            }
            contentLines = null;
            if (!TextUtils.isEmpty(contentText)) {
                contentText = contentText.replace("\r", "");
                // The body is wrapped with textPaint and the title with titlePaint, both to
                // maxWidth, and each line gets its own label.
                contentLines = TextLayoutUtils.splitLines(contentText, (int) (maxWidth), textPaint);
                contentLineViews = new TextLabel[contentLines.length];
                int i = 0;
                for (String str : contentLines) {
                    contentLineViews[i] = new TextLabel();
                    contentLineViews[i].setText(str, textPaint);
                    i++;
                }
            }
            subContentLines = null;
            if (!TextUtils.isEmpty(subContentText)) {
                subContentText = subContentText.replace("\r", "");
                subContentLines = TextLayoutUtils.splitLines(subContentText, (int) (maxWidth), titlePaint);
                subContentViews = new TextLabel[subContentLines.length];
                int i = 0;
                for (String str : subContentLines) {
                    subContentViews[i] = new TextLabel();
                    subContentViews[i].setText(str, titlePaint);
                    i++;
                }
            }
            state2 = 1;
        }
        // A message-only state lays out without the open animation; states 0 and 1 animate.
        layoutContent(state2 == 2 ? false : true);
    }

    /**
     * Sets the scrollable content height to match what drawOverlay paints. In state 1 it adds
     * paddings, margins, image height, title rows with the divider block, body rows and a final
     * half row; otherwise it reserves one row plus four inner paddings. At density 1 with
     * lineHeight 30, no image or title and two body lines: 36 + 40 + 0 + 60 + 15 = 151; a status
     * message gives 30 + 72 = 102.
     */
    void layoutContent(boolean open) {
        float contentHeight;
        if (state2 == 1) {
            contentHeight = innerPadding * 2 + topMargin + bottomMargin + scaledImageHeight;
            if (subContentLines != null) {
                contentHeight = contentHeight + lineHeight * subContentLines.length
                        + (lineHeight / 4 + lineHeight / 2 + getDensity() * 2);
            }
            if (contentLines != null) {
                contentHeight = contentHeight + lineHeight * contentLines.length;
            }
            contentHeight = contentHeight + lineHeight / 2;
        } else {
            contentHeight = lineHeight + innerPadding * 4;
        }
        Log.d("devlog", "calculate open: " + open);
        Log.d("devlog", "contentHeight: " + contentHeight);
        if (open) {
            startAnimation();
        }
        setContentHeight(contentHeight);
    }

    @Override
    public final void onLoad(final GL10 gl) {
        super.onLoad(gl);

        try {
            // The paints must exist before loadContent(true), which wraps and measures text with
            // them.
            titlePaint = new Paint();
            titlePaint.setTextSize(20 * getDensity());
            titlePaint.setColor(Color.WHITE);
            titlePaint.setTextAlign(Paint.Align.CENTER);
            textPaint = new Paint();
            textPaint.setTextSize(18 * getDensity());
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.LEFT);
            buttonPaint = new Paint();
            buttonPaint.setTextSize(18 * getDensity());
            buttonPaint.setColor(0xFF78CF4D);
            buttonPaint.setTextAlign(Paint.Align.CENTER);
            // textGap is scaled before lineHeight is derived from it; the other spacings are then
            // scaled by density as well.
            textGap *= getDensity();
            lineHeight = TextLayoutUtils.getLineHeight(textPaint) + textGap;
            innerPadding *= getDensity();
            topMargin *= getDensity();
            bottomMargin *= getDensity();
            buttonPadding *= getDensity();
            sidePadding *= getDensity();
            buttonGap *= getDensity();
            dotSpacing *= getDensity();
            // The first load runs with open true, so it goes to the network or shows a status
            // message.
            loadContent(true);
            if (shareIcon == null) {
                shareIcon = TextureLoader.loadTexture("IMAGES/newshare.png");
            }
            if (addIcon == null) {
                addIcon = TextureLoader.loadTexture("IMAGES/newadd.png");
            }
            // The icons are drawn at 0.8 of the density scale, and these sizes drive button
            // placement and hit areas in drawOverlay.
            shareIconWidth = shareIcon.getWidth() * getDensity() * 0.8f;
            shareIconHeight = shareIcon.getHeight() * getDensity() * 0.8f;
        } catch (Exception e) {
            e.printStackTrace();
            onLoadStart();
        }
        // The divider nine-patch is loaded and rendered outside the try block, so this happens
        // even when setup threw.
        titleLine = TextureLoader.loadNinePatch("title_line.9.png", R.drawable.title_line);
        titleLine.render(gl);
    }

    /**
     * Handles the first button rectangle that contains the tap, with its index tying it to
     * buttonData. Action 200 shares the content text; any other id goes to
     * FlockerFunction.doAction after onLoadStart. Exceptions from the action are only logged.
     */
    @Override
    protected final void onTap(float x, float y) {
        if (buttonRects != null) {
            RectF[] rects = buttonRects;
            int i, l;
            // i advances for every rect, null or not, so it stays a valid index into buttonData.
            i = 0;
            for (RectF r : rects) {
                if (r != null) {
                    if (r.contains(x, y)) {
                        if (buttonData != null && i < buttonData.size()) {
                            String actionId = buttonData.get(i).getAction();
                            String params = buttonData.get(i).getActionParams();
                            try {
                                l = PackageUtils.toInt(actionId);
                                if (l == 200) {
                                    shareScene(contentText, null);
                                } else {
                                    onLoadStart();
                                    FlockerFunction.doAction(LockscreenActivity.getInstance(), l, params);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the first matching rect is handled, even where rects overlap.
                        break;
                    }
                }
                i++;
            }
        }
    }

    @Override
    public final void drawOverlay(final GL10 gl, final GlCanvas canvas) {
        // States 0 and 2 draw the message near the top centre; only state 0 adds the dots.
        if (state2 == 0 || state2 == 2) {
            float x = getLeft() + animWidth / 2;
            float y = getTop() + innerPadding * 2;
            if (messageView != null) {
                // act cycles 0, 1, 2 every six frames: frames 0-5 show one dot, 6-11 two, 12-17
                // three, and frame 18 starts over.
                int act = (animFrame / 6) % 3;
                float w = messageView.getWidth();
                messageView.draw(gl, canvas, x - dotSpacing, y + lineHeight / 2, 3);
                if (state2 == 0) {
                    for (int i = 0; i < act + 1; i++) {
                        // Dot i is drawn at x + w/2 + dotSpacing*(i-1); with w 100 and spacing 10
                        // the dots fall at x+40, x+50 and x+60.
                        loadingDots.draw(gl, canvas, w / 2 + x + dotSpacing * (i - 1), y + lineHeight / 2, 3);
                    }
                }
            }
        } else {
            // Content is clipped to the area inside the top and bottom margins, and the scissor is
            // switched off again at the end.
            canvas.clipRect(gl, getLeft(), getTop() + topMargin, getWidth(), getHeight() - bottomMargin * 2);
            float x = getLeft() + animWidth / 2;
            // scrollOffset shifts the whole column. Rows outside the margins are skipped but
            // still advance y, so later rows keep their positions.
            float y = getTop() + topMargin + innerPadding + scrollOffset;
            if (subjectImage != null) {
                // The image is drawn only while its top is below the top margin, shifted up by
                // topMargin.
                if (y > topMargin) {
                    canvas.drawTextureScaled(gl, subjectImage, x - imageWidth / 2, y - topMargin, imageScale,
                            imageScale);
                }
                y += scaledImageHeight;
            }
            if (subContentViews != null) {
                for (TextLabel view : subContentViews) {
                    if (y > topMargin && y < getBottom() - bottomMargin) {
                        if (view != null) {
                            view.draw(gl, canvas, getLeft() + sidePadding, y + lineHeight / 2, 6);
                        }
                    }
                    y += lineHeight;
                }
                if (titleLine != null) {
                    float pos = y + (lineHeight / 4);
                    if (pos > topMargin && pos < getBottom() - bottomMargin) {
                        canvas.drawTexture(gl, titleLine, getLeft() + sidePadding, pos, animWidth - sidePadding * 2,
                                getDensity() * 2);
                    }
                    y = pos + lineHeight / 2;
                }
            }
            if (contentLineViews != null) {
                for (TextLabel view : contentLineViews) {
                    if (y > topMargin && y < getBottom() - bottomMargin) {
                        if (view != null) {
                            view.draw(gl, canvas, getLeft() + sidePadding, y + lineHeight / 2, 6);
                        }
                    }
                    y += lineHeight;
                }
            }
            if (buttonViews != null) {
                // All buttons share one row, half a line plus a fifth of the bottom margin below
                // the last text, and are skipped once that row falls below the widget.
                float pos = y + (lineHeight / 2 + bottomMargin / 5);
                if (pos < getBottom()) {
                    int i = 0;
                    int l = 0;
                    float x1 = 0;
                    for (TextLabel view : buttonViews) {
                        // getBtnIndex picks the slot: below 4 counts from the left, 4 is a
                        // labelled button on the right, and above 4 are right-aligned icon slots.
                        l = buttonData.get(i).getBtnIndex();
                        // Rects are created on first draw and then reset every frame, so hit areas
                        // follow scrolling.
                        if (buttonRects == null || buttonRects[i] == null) {
                            if (buttonRects == null) {
                                buttonRects = new RectF[buttonViews.length];
                            }
                            if (buttonRects[i] == null) {
                                buttonRects[i] = new RectF();
                            }
                        }
                        if (l < 4) {
                            // Left slots step by a sixth of the width: with animWidth 360, index 1
                            // starts at sidePadding and index 3 at sidePadding + 120.
                            x1 = getLeft() + sidePadding + animWidth * (l - 1) / 6;
                            buttonRects[i].set(x1 - buttonPadding, pos - buttonPadding,
                                    buttonPadding + x1 + view.getWidth(), shareIconHeight + pos + bottomMargin);
                        } else if (l == 4) {
                            // Index 4 is right aligned, leaving room for two icon slots of
                            // shareIconWidth + 2 * buttonGap each.
                            x1 = getLeft() + animWidth - sidePadding - view.getWidth()
                                    - (6 - l) * (shareIconWidth + buttonGap * 2);
                            buttonRects[i].set(x1 - buttonPadding, pos - buttonPadding,
                                    buttonPadding + x1 + view.getWidth(), shareIconHeight + pos + bottomMargin);
                        } else {
                            // Index 5 sits one icon slot in from the right edge and index 6 at the
                            // edge; its hit rect also reaches left by the label width.
                            x1 = getLeft() + animWidth - sidePadding - (6 - l) * (shareIconWidth + buttonGap);
                            buttonRects[i].set(x1 - buttonGap / 2 - view.getWidth(), pos - bottomMargin / 2 - buttonPadding,
                                    shareIconWidth + x1 + buttonGap / 2, shareIconHeight + pos + bottomMargin);
                        }
                        String action = buttonData.get(i).getAction();
                        // Action 200 draws only the share icon; 10 and 100 draw the add icon with
                        // the label after it; any other action draws the label alone.
                        if ("200".equals(action)) {
                            canvas.drawTextureScaled(gl, shareIcon, x1, pos - shareIconHeight / 2 + bottomMargin / 12,
                                    getDensity() * 0.8f, getDensity() * 0.8f);
                        } else if ("10".equals(action) || "100".equals(action)) {
                            canvas.drawTextureScaled(gl, addIcon, x1, pos - shareIconHeight / 2 + bottomMargin / 12,
                                    getDensity() * 0.8f, getDensity() * 0.8f);
                            view.draw(gl, canvas, x1 + shareIconWidth, pos, 6);
                        } else {
                            if (view != null) {
                                view.draw(gl, canvas, x1, pos, 6);
                            }
                        }
                        i++;
                    }
                }
            }
            GlCanvas.disableScissor(gl);
        }
    }

    @Override
    public final void onPreDraw() {
        // Releases and clears every text label, including the status labels, so loadContent can
        // rebuild them; the image, icons and paints are kept.
        if (contentLineViews != null) {
            for (int j = 0; j < contentLineViews.length; j++) {
                if (contentLineViews[j] != null) {
                    contentLineViews[j].release();
                }
                contentLineViews[j] = null;
            }
            contentLineViews = null;
        }
        if (subContentViews != null) {
            for (int j = 0; j < subContentViews.length; j++) {
                if (subContentViews[j] != null) {
                    subContentViews[j].release();
                }
                subContentViews[j] = null;
            }
            subContentViews = null;
        }
        if (buttonViews != null) {
            for (int j = 0; j < buttonViews.length; j++) {
                if (buttonViews[j] != null) {
                    buttonViews[j].release();
                }
                buttonViews[j] = null;
            }
            buttonViews = null;
        }
        if (loadingDots != null) {
            loadingDots.release();
            loadingDots = null;
        }
        if (messageView != null) {
            messageView.release();
            messageView = null;
        }
    }

    @Override
    public final void updateScroll() {
        // advances the loading dots animation while waiting for data
        if (state2 == 0)
            animFrame++;
    }

    @Override
    public final void releaseAll() {
        super.releaseAll();
        // Frees the label, image, divider and icon textures and drops the paints.
        if (subContentViews != null) {
            for (TextLabel view : subContentViews) {
                if (view != null)
                    view.release();
            }
            subContentViews = null;
        }
        if (contentLineViews != null) {
            for (TextLabel view : contentLineViews) {
                if (view != null)
                    view.release();
            }
            contentLineViews = null;
        }
        if (buttonViews != null) {
            for (TextLabel view : buttonViews) {
                if (view != null)
                    view.release();
            }
            buttonViews = null;
        }
        if (subjectImage != null) {
            subjectImage.release();
        }
        if (loadingDots != null) {
            loadingDots.release();
            loadingDots = null;
        }
        if (messageView != null) {
            messageView.release();
            messageView = null;
        }
        if (titleLine != null) {
            titleLine.release();
            titleLine = null;
        }
        if (shareIcon != null)
            shareIcon.release();
        if (addIcon != null)
            addIcon.release();
        shareIcon = addIcon = null;
        contentLines = null;
        textPaint = buttonPaint = null;
        // The receiver is unregistered and nulled, so a repeated releaseAll skips the unregister.
        if (sayReceiver != null) {
            FLockerApp.appContext.unregisterReceiver(sayReceiver);
            sayReceiver = null;
        }
    }
}
