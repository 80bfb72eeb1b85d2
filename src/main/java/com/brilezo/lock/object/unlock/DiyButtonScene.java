/*
 * Drives a customizable unlock-button panel drawn through GL. loadScene reads an UnlockGiditalBean
 * from the scene's script binary, rebuilds the password-tip sprite row and one DigitalWordLayout
 * per resource element, then registers itself with LockscreenActivity for input callbacks. Each
 * frame, draw renders the tip row, uploads any pending replacement textures, and then draws every
 * button's frame sprite, tinted background, stencil-clipped text and an optional '+' hint. Touches
 * arrive through hitTest, which plays press and release animations and returns the released index,
 * or through onDiyTouch, which opens the button editor dialog. Edits return through onClick,
 * onEditorAction and the DiyEditorListener callbacks, and text re-render requests are queued and
 * handed to a DaemonPool.
 */
package com.brilezo.lock.object.unlock;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diyscence1.DiyEditorListener;
import com.brilezo.lock.object.json.UnlockGiditalBean;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.daemon.DaemonPool;
import com.brilezo.lock.daemon.TaskArgs;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.DiyUnlockButtonDialogActivity;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.taltenia.TextTexture;
import com.taltenia.sprite.anim.Sprite;

import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class DiyButtonScene
implements View.OnClickListener, TextView.OnEditorActionListener, DiyEditorListener {
    /**
     * Built by loadScene, one entry per resource element, so it shares indexes with the bean's
     * per-element arrays; selectedIndex points into it.
     */
    DigitalWordLayout[] buttons;
    /**
     * Alpha scale for every button background. The '+' input hint is drawn only when this is
     * exactly 0.
     */
    float buttonAlpha;
    /**
     * Despite the name, draw uses this value as the alpha scale of the tip row when singleRow is
     * false.
     */
    float buttonSize;
    int defButtonColor;
    int defWordColor;
    float defWordSize;
    String fontName;
    Paint paint;
    String styleName;
    /**
     * Created lazily by startNextLoad on first use and shut down and nulled by release.
     */
    private DaemonPool loader;
    private UnlockGiditalBean unlockBean;
    /**
     * While true, neither queueLoad nor draw starts a queued load; the requests stay in loadQueue.
     */
    boolean reloading;
    /**
     * True only for the duration of loadScene. draw, hitTest and resetTipActions return
     * immediately while it is set, so they never see half-built buttons.
     */
    private boolean initializing;
    /**
     * Raised by rebuildTips while sprites and positions are being replaced, so draw skips the tip
     * row in that window.
     */
    private boolean rebuilding = false;
    /**
     * Set through setHideTips. In this mode the visible tip count follows input: updateTipInput
     * and updateTipNormal resize positions instead of switching one fixed sprite.
     */
    private boolean singleRow = false;
    /**
     * Set by onReset and cleared once input is committed or reset; while true onDiyTouch ignores
     * touches.
     */
    private boolean clickLocked = false;
    /**
     * Index into buttons of the button currently pressed or being edited; -1 means none.
     */
    private int selectedIndex = -1;

    /**
     * Created lazily by enqueueLoad. Adds and clears lock the list itself, and access also goes
     * through this object's monitor.
     */
    List<ElementConfig> loadQueue;

    /**
     * While true, draw shows only the loading sprite and onDiyTouch ignores touches. onBack sets
     * it; onRemove, onMove and a completed texture upload clear it.
     */
    boolean texturePending = false;
    private Sprite loadingSprite;
    protected float baseY = 0.0f;
    private float loadingOffsetY;

    private String diyCode;
    private float offsetX, offsetY;
    private float buttonWidth, buttonHeight;

    /**
     * Parallel to positions: sprites[j] is drawn at x = offsetX + positions[j], y = offsetY +
     * tipY.
     */
    private Sprite[] sprites;
    private float[] positions;
    private String tipFileName;
    private float tipX, tipY, tipSpacing;
    /**
     * Animation action ids for the tip sprites, read from the bean in loadScene.
     */
    private int normalAction, inputAction, successAction, failAction;
    private int tipCount;

    /**
     * loadScene appends "DEFAULT_" + diyCode + "/" to this path whenever it runs with init equal
     * to 0.
     */
    private String resourcePath = "/DockLock_Full/Scene1/";

    /**
     * Scales the fixed layout constants by GlobalParam.widthScale. The loading sprite is created
     * once here and released only in release().
     */
    public DiyButtonScene() {
        baseY = 80 * GlobalParam.widthScale;
        loadingOffsetY =  235 * GlobalParam.widthScale;
        loadingSprite = new Sprite(FLockerApp.appContext,
                "LOC_SPRITE/","cjdiy_loading.bin",-1);
    }
    /**
     * Builds one ElementConfig that stores the color in slot, the font size in delay and the font
     * name in fileName, plus every button's pressSprite texture in clips, so a single request
     * re-renders all buttons. It runs at once only when nothing is queued and reloading is false.
     * Otherwise it waits in the queue for draw to start it. Any exception, such as buttons still
     * being null before loadScene, is printed and the request is dropped.
     */
    private void queueLoad(int color,float fontSize,String fontName) {
        try{
            ElementConfig msg = new ElementConfig(this, (byte) 0);
            msg.slot = color;
            msg.delay = fontSize;
            msg.fileName = fontName;
            int bcount = buttons.length;
            TextTexture[] textures = new TextTexture[bcount];
            for (int i = 0; i < bcount; i++) {
                textures[i] = buttons[i].pressSprite;
            }
            msg.clips = textures;
            // Starting immediately only on an empty queue keeps requests running in the order they
            // were added, with earlier ones going first.
            if(isQueueEmpty()&&!reloading){
                enqueueLoad(msg);
                startNextLoad();
            }else{
                enqueueLoad(msg);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds only when count differs from tipCount or initial is true. Tips are centred on tipX.
     * For an odd count of 3 with spacing 20, i - 1 gives offsets -20, 0 and 20. For an even count
     * of 4, i - 2 + 0.5 gives -30, -10, 10 and 30.
     */
    private void rebuildTips(int count, String resim, int resids, boolean initial) {
        try{
            if(count!=tipCount||initial){
                rebuilding = true;
                // Old sprites are released before the arrays are replaced, so their resources are
                // not kept alive by the dropped array.
                if(sprites!=null){
                    for(Sprite s:sprites){
                        if(s!=null){
                            s.release();
                        }
                    }
                    sprites = null;
                }
                tipCount = count;
                boolean isodd = tipCount % 2==1;
                positions = new float[tipCount];
                sprites = new Sprite[tipCount];
                for(int i=0;i<tipCount;i++){
                    if(isodd) positions[i] = tipX + (i - tipCount/2) * tipSpacing;
                    else positions[i] = tipX + (i - tipCount/2 + 0.5f) * tipSpacing;
                    // Each tip gets its own sprite instance, so the tips can run different actions
                    // independently.
                    sprites[i] = SceneResources.loadElementSprite(GlobalParam.pageCount,resim,tipFileName,resids);
                    sprites[i].setAction(normalAction);
                }
                rebuilding = false;
            }
        }catch(Exception e){
            e.printStackTrace();;
        }
    }

    /**
     * Offsets are in scaled screen units, and every button and tip position is added to them.
     */
    public final void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
    public final float getOffsetY() {
        return offsetY;
    }
    public final void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }
    public final float getOffsetX() {
        return offsetX;
    }
    public final void setButtonAlpha(float alpha){
        this.buttonAlpha = alpha;
    }
    public final void setButtonSize(float size){
        this.buttonSize = size;
    }
    public final float getButtonAlpha() {
        return buttonAlpha;
    }
    public final float getButtonSize() {
        return buttonSize;
    }

    public final float getButtonHeight() {
        return buttonHeight;
    }
    /**
     * Changing the font re-renders every button's text through the load queue using the current
     * color and size.
     */
    public final void setFontName(String fontName){
        this.fontName = fontName;
        queueLoad(defWordColor,defWordSize,this.fontName);
    }
    public final String getFontName() {
        return fontName;
    }
    /**
     * Clearing positions hides the tip row until updateTipInput fills it again.
     */
    public final void setHideTips(boolean hide) {
        singleRow = hide;
        if(singleRow){
            positions = null;
        }
    }
    public final boolean isHideTips() {
        return singleRow;
    }

    /**
     * Like setFontName, this queues a re-render of all button texts with the new color.
     */
    public final void setDefWordColor(int color) {
        defWordColor = color;
        queueLoad(defWordColor,defWordSize,this.fontName);
    }
    public final int getDefWordColor() {
        return defWordColor;
    }
    public final float getDefWordSize() {
        return defWordSize;
    }
    public final int getButtonColor() {
        return defButtonColor;
    }

    /**
     * Passes initial as false, so nothing is rebuilt unless count differs from tipCount;
     * clearTipCount can force a rebuild.
     */
    public final void buildTipsSimple(int count,String path,int resids){
        rebuildTips(count, path, resids,false);
    }
    /**
     * Takes the head of the queue and submits it with ElementLoadCallback. The task label includes
     * how many requests are still waiting.
     */
    private void startNextLoad() {
        if(!isQueueEmpty()){
            if(loader==null) loader = new DaemonPool(1, 4);
            TaskArgs j = new TaskArgs();
            j.payload = loadQueue.remove(0);
            loader.submit(j, "startLoad " + loadQueue.size(), new ElementLoadCallback(this));
        }
    }
    /**
     * Synchronized on this so that isQueueEmpty and onLayoutReleased see a consistent list.
     */
    private synchronized void enqueueLoad(ElementConfig msg) {
        if(loadQueue==null) loadQueue = new ArrayList<ElementConfig>();
        synchronized(loadQueue) {
            loadQueue.add(msg);
        }
        if(AppFeatures.DEBUG_LOG) FileLogger.debug("msg", "addLoadMsg msg size:" + loadQueue.size());
    }

    /**
     * A queue that was never created counts as empty.
     */
    private synchronized boolean isQueueEmpty() {
        return loadQueue == null||loadQueue.size()==0;
    }
    /**
     * A button layout is being released. Queued text loads hold its textures, so they are
     * dropped.
     */
    final synchronized void onLayoutReleased() {
        // Locks the list in the same way enqueueLoad does before clearing it.
        if(loadQueue!=null) {
            synchronized(loadQueue) {
                loadQueue.clear();
            }
        }
    }
    /**
     * buttonId is used directly as an index into buttons. Clearing the text here also makes the
     * '+' hint eligible again in draw, and an out-of-range id is caught and printed.
     */
    @Override
    public final void onSelect(int buttonId) {
        try{
            buttons[buttonId].path = "";
            buttons[buttonId].pressSprite.setText("",paint);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Ids below zero are logged and ignored. For a button whose base path is not already
     * "Scene1/210000/", it looks up the texture there and marks it dirty, so draw later uploads
     * from that base; a reload is flagged only if the texture was found. In every non-negative
     * case the loading state ends.
     */
    @Override
    public final void onRemove(int buttonId) {
        if(buttonId<0){
            if(AppFeatures.DEBUG_LOG) FileLogger.info("load", "reloadPicture err buttonId:" + buttonId);
            return;
        }
        DigitalWordLayout button = buttons[buttonId];
        // A button already using the "Scene1/210000/" base is left unchanged.
        if(!button.basePath.equals("Scene1/210000/")) {
            button.texture = DrawUtil.findTexture("Scene1/210000/", button.spriteImage);
            button.dirty = true;
            button.reloadPending = button.texture != null;
        }
        texturePending = false;
    }

    /**
     * Swaps a button to the user's own image when that image exists. loadScene calls this with
     * button.elementId, so element ids are treated as indexes into buttons. If no file named
     * spriteImage exists in the user data directory for diyCode, only the loading state is
     * cleared.
     */
    @Override
    public final void onMove(int buttonId) {
        if(buttonId<0){
            if(AppFeatures.DEBUG_LOG) FileLogger.info("load", "reloadPicture err buttonId:" + buttonId);
            return;
        }
        DigitalWordLayout button = buttons[buttonId];
        //判断是否已经换图片
        String fileName = button.spriteImage;
        File f = SceneResources.getWidgetUserDataFile(diyCode);
        if (!new File(f,fileName).exists()) {
            texturePending = false;
            return;
        }

        button.texture = DrawUtil.findTexture("Scene1/210000/", button.spriteImage);
        // dirty false makes draw upload from "widget_user_data/DEFAULT_" + diyCode + "/" instead
        // of "Scene1/210000/".
        button.dirty = false;
        button.reloadPending = button.texture != null;
        texturePending = false;
    }

    /**
     * Tears down and rebuilds the whole panel from the bean stored under style. init equal to 0
     * also takes offsets from the bean; any other value keeps the current offsets. If the bean
     * cannot be read, nothing changes apart from the initializing flag.
     */
    public final void loadScene(String style, String resim, int resids, String diyCode, boolean drawing, byte init) {
        initializing = true;

        this.styleName = style;
        this.diyCode = diyCode;
        DataInputStream s = SceneResources.openScriptBin(FLockerApp.appContext, GlobalParam.pageCount, resim, styleName);
        unlockBean = DrawUtil.readObject(s, UnlockGiditalBean.class);
        if (unlockBean!=null){
            if(init==0) {
                offsetX = unlockBean.getViewX() * GlobalParam.widthScale;
                offsetY = unlockBean.getViewY() * GlobalParam.widthScale;
                resourcePath = resourcePath+"DEFAULT_"+diyCode+"/";
            }
            buttonWidth = unlockBean.getViewWidth() * GlobalParam.widthScale;
            buttonHeight = unlockBean.getViewHeight() * GlobalParam.widthScale;
            int c=0;
            {
                LockSettings s0 = new LockSettings();
                boolean sync = false;
                if(s0.getExtraText().equals(style)){
                    sync = true;
                }
                if(sync){
                    SceneCodeSettings s1 = new SceneCodeSettings(FLockerApp.appContext);
                    String defString = s1.getSceneCodeGuide(GlobalParam.pageCount,diyCode);
                    if (TextUtils.isEmpty(defString)) {
                        c = unlockBean.getIntPassWordLenth();
                        if(init==1) tipCount = 0;
                    }else{
                        c = defString.split(",").length;
                    }
                    s1.close();
                }else{
                    c = unlockBean.getIntPassWordLenth();
                    if(init==1) tipCount = 0;
                }
                // Existing tips and buttons are released before their fields are replaced, so
                // repeated loads do not keep old sprites alive.
                if(sprites!=null){
                    for(Sprite s2:sprites){
                        if(s2!=null){
                            s2.release();
                        }
                    }
                    sprites = null;
                }
                if(buttons!=null&&buttons.length>0){
                    for (DigitalWordLayout button : buttons) {
                        if (button != null) {
                            button.release();
                        }
                    }
                    buttons = null;
                }
                tipX = unlockBean.getPasswordTipX() * GlobalParam.widthScale;
                tipY = unlockBean.getPasswordTipY()* GlobalParam.widthScale;
                tipSpacing = unlockBean.getPasswordTipSpacing()* GlobalParam.widthScale;
                tipFileName = unlockBean.getPasswordTipFileName();
                normalAction = unlockBean.getPasswordTipNormalAction();
                inputAction = unlockBean.getPasswordTipInputAction();
                successAction = unlockBean.getPasswordTipSuccessAction();
                failAction = unlockBean.getPasswordTipFailAction();
                // initial is true here, so tips are always rebuilt even when c equals tipCount.
                rebuildTips(c, resim, resids,true);

                List childs = unlockBean.getListWordData();
                String[] elements = unlockBean.getResourcesFileName();
                String[] dips = unlockBean.getSpriteBin();
                String[] pics = unlockBean.getSpriteImage();
                String[] masks = unlockBean.getMaskImage();
                String[] clips = unlockBean.getClipImage();
                int[] zooms = unlockBean.getImageZoom();
                float[] showZooms = unlockBean.getShowZoom();

                // The element count sets the number of buttons. Every per-element array read by
                // index below must hold at least that many entries.
                int bcount = elements.length;
                buttons = new DigitalWordLayout[bcount];

                // Saved per-diyCode settings override the bean defaults. The alpha default arrives
                // as a percentage divided by 100, so 60 becomes 0.6.
                buttonAlpha = s0.getScaleFloat(unlockBean.getDefButtonAlpha() / 100.0F, diyCode);
                buttonSize = s0.getScaleFloatValue(diyCode);
                defButtonColor = s0.getScaleIndex(unlockBean.getDefButtonColor(), diyCode);
                defWordSize = s0.getScaleFloat2(unlockBean.getDefWordSize() * GlobalParam.widthScale, diyCode);
                defWordColor = s0.getIndexScale(unlockBean.getDefWordColor(), diyCode);
                fontName = s0.getSecondaryText();
                // Converts the word alpha percentage to the 0-255 range of Paint. 50 gives 50 *
                // 255 / 100 = 127.5, which truncates to 127.
                int alpha = (int) (unlockBean.getDefWordAlpha() * 255.0F / 100.0F);
                paint = DrawUtil.createScaledPaint(defWordColor, defWordSize,false,false,1);
                paint.setAlpha(alpha);
                // A custom typeface is loaded only when a font name is saved. An empty name keeps
                // the default from createScaledPaint.
                if(!TextUtils.isEmpty(fontName)){
                    Typeface typeface = SceneResources.loadDiyTypeface(fontName);
                    paint.setTypeface(typeface);
                }

                for (int i = 0; i < bcount; i++) {
                    buttons[i] = new DigitalWordLayout(this);
                    DigitalWordLayout button = buttons[i];
                    // active comes from the drawing argument and is one of the conditions for
                    // drawing the '+' hint.
                    button.active = drawing;

                    button.buttonMode = unlockBean.getButtonMode()[i];
                    button.normalAction = unlockBean.getNormalAction()[i];
                    button.pressAction = unlockBean.getPressAction()[i];
                    button.downAction = unlockBean.getDownAction()[i];
                    button.upAction = unlockBean.getUpAction()[i];
                    button.successAction = unlockBean.getSuccessAction()[i];
                    button.failAction = unlockBean.getFailAction()[i];
                    button.offsetX = unlockBean.getIntElementX()[i] * GlobalParam.widthScale;
                    button.offsetY = unlockBean.getIntElementY()[i] * GlobalParam.widthScale;
                    button.mainSprite = SceneResources.loadElementSprite(GlobalParam.pageCount,resim,elements[i],resids);
                    button.elementId = unlockBean.getIntElementId()[i];
                    button.mainSprite.setAction(button.normalAction);
                    // Only elements with a sprite-bin name get a frame sprite and image data. So a
                    // non-empty spriteImage always implies a frameSprite, which onDiyTouch relies
                    // on. onMove then flags a texture reload if the user has supplied the image.
                    if (!TextUtils.isEmpty(dips[i])) {
                        button.frameSprite = SceneResources.loadElementSprite(GlobalParam.pageCount,resim,dips[i],resids);
                        button.spriteImage = pics[i];
                        onMove(button.elementId);
                        button.maskImage = masks[i];
                        button.clipImage = clips[i];
                        button.imageZoom = zooms[i];
                        button.showZoom = showZooms[i];
                    }
                    // Click rectangle, converted from width and height to right and bottom edges.
                    // It is relative to the scene offset, which is why the hit tests add offsetX
                    // and offsetY.
                    float l = unlockBean.getIntResClickRectX()[i] * GlobalParam.widthScale;
                    float t = unlockBean.getIntResClickRectY()[i] * GlobalParam.widthScale;
                    float r = l + unlockBean.getIntResClickWidth()[i] * GlobalParam.widthScale;
                    float b = t + unlockBean.getIntResClickHeight()[i] * GlobalParam.widthScale;
                    button.clipRect = new RectF(l, t, r, b);

                    button.path = unlockBean.getDefWord()[i];
                    button.pressSprite = new TextTexture();
                    button.hoverSprite = new TextTexture();
                    // The bean's default word is the fallback; a value saved by applyStyle for
                    // this element, style and code takes its place.
                    button.path = s0.getItemValue(button.elementId,this.styleName,button.path,diyCode);
                    button.pressSprite.setText(button.path,paint);
                    button.hoverSprite.setText("+",paint);
                    // text show area
                    l = unlockBean.getIntResShowRectX()[i] * GlobalParam.widthScale;
                    t = unlockBean.getIntResShowRectY()[i] * GlobalParam.widthScale;
                    r = l + unlockBean.getIntResShowWidth()[i] * GlobalParam.widthScale;
                    b = t + unlockBean.getIntResShowHeight()[i] * GlobalParam.widthScale;
                    button.baseRect = new RectF(l, t, r, b);

                    // wordBeans is assigned before buildRects runs.
                    button.wordBeans = (List) childs.get(i);
                    button.buildRects();
                }
                // Clears any selection left over from before the rebuild and registers for IME and
                // click callbacks; release unregisters them.
                clickLocked = false;
                selectedIndex = -1;
                LockscreenActivity.getInstance().setEditorActionListener(this);
                LockscreenActivity.getInstance().setActionClickListener(this);
                s0.close();
            }
        }
        initializing = false;
    }

    /**
     * Any exception in the body is printed and the rest of the frame is skipped. initializing
     * makes the whole method a no-op while loadScene runs.
     */
    public final void draw(GL10 gl, GlCanvas canvas) {
        if (initializing) {
            return;
        }
        try {
            // Requests queued while another load was in progress or while reloading was set are
            // started from here.
            if (!isQueueEmpty()&&!reloading) {
                startNextLoad();
            }
            {
                // In singleRow mode only positions.length tips are drawn, with no alpha scale.
                // This relies on updateTipInput never making positions longer than sprites.
                if (singleRow) {
                    if (!rebuilding && positions!=null && positions.length>0) {
                        for(int j=0,l=positions.length;j<l;j++){
                            int tintColor = defButtonColor;
                            canvas.setTint(tintColor);
                            sprites[j].drawAt(gl, canvas, offsetX + positions[j],offsetY + tipY);
                            sprites[j].update();
                            canvas.clearTint();
                        }
                    }
                } else {
                    // The lengths must match, so a tip row that is half rebuilt is not drawn.
                    if (!rebuilding && sprites!=null && sprites.length>0 && positions!=null && positions.length == sprites.length) {
                        for(int j=0,l=positions.length;j<l;j++){
                            float drawalpha = buttonSize;
                            canvas.setAlphaScale(drawalpha);
                            int tintColor = defButtonColor;
                            canvas.setTint(tintColor);
                            sprites[j].drawAt(gl, canvas, offsetX + positions[j],offsetY + tipY);
                            sprites[j].update();
                            canvas.resetAlpha();
                            canvas.clearTint();
                        }
                    }
                }
            }
            if(buttons!=null && buttons.length>0){
                for(DigitalWordLayout b:buttons){
                    if(b!=null ){
                        //处理重载
                        if (b.reloadPending) {
                            if ((b.texture != null)) {
                                if(b.texture.isLoaded()){
                                    com.taltenia.Sprite tx = b.texture;
                                    boolean dirty = b.dirty;
                                    if (tx != null) {
                                        if(dirty){
                                            b.basePath = "Scene1/210000/";
                                        }else{
                                            b.basePath = "widget_user_data/DEFAULT_" + b.owner.diyCode + "/";
                                        }
                                        String fileName = FileUtils.getFileName(tx.getPath());
                                        tx.upload(gl, b.basePath + fileName);
                                    }
                                    b.texture = null;
                                    b.reloadPending = false;
                                    b.owner.texturePending = false;
                                }
                            }
                            // This logs on every frame while a reload is pending, including frames
                            // where the texture is not loaded yet.
                            if(AppFeatures.DEBUG_LOG) FileLogger.info("LEN", "loadWaitTexture mIsWaitReload false ");
                        }
                    }
                }
            }
            // While waiting, only the loading sprite is drawn, centred horizontally at half of
            // minScreenSize. Buttons are neither drawn nor advanced.
            if(texturePending){
                loadingSprite.drawAt(gl, canvas, GlobalParam.minScreenSize/2.0f, baseY+loadingOffsetY);
                loadingSprite.update();
            }else{
                if(buttons!=null && buttons.length>0){
                    for(DigitalWordLayout b:buttons){
                        if (b != null) {
                            //先画模板图
                            if (b.frameSprite != null) {
                                float x = b.owner.offsetX + b.offsetX;
                                float y = b.owner.offsetY + b.offsetY;
                                b.frameSprite.drawAt(gl, canvas, x, y);
                            }
                            //然后画按钮背景
                            if (b.mainSprite != null) {
                                // The background is tinted with defButtonColor and faded by
                                // buttonAlpha; both are reset afterwards so later draws are
                                // unaffected.
                                float drawalpha = b.owner.buttonAlpha;
                                canvas.setAlphaScale(drawalpha);
                                int tintColor = b.owner.defButtonColor;
                                canvas.setTint(tintColor);
                                float x = b.owner.offsetX + b.offsetX;
                                float y = b.owner.offsetY + b.offsetY;
                                b.mainSprite.drawAt(gl, canvas, x, y);
                                canvas.resetAlpha();
                                canvas.clearTint();
                            }
                            //再绘制按钮文字
                            if (b.pressSprite != null) {
                                // The text is clipped in two steps. First the rectangle for the
                                // background's current action and frame is written into the
                                // stencil, then stencil testing is turned on. rects, alphas and
                                // wordBeans must each have an entry for every action and frame the
                                // main sprite can reach.
                                GlCanvas.beginStencilWrite(gl);
                                float ol = b.owner.offsetX;
                                float ot = b.owner.offsetY;
                                canvas.fillRect(gl, ol + b.rects.get(b.mainSprite.getAction())[b.mainSprite.getFrame()].left,
                                        ol + b.rects.get(b.mainSprite.getAction())[b.mainSprite.getFrame()].right,
                                        ot + b.rects.get(b.mainSprite.getAction())[b.mainSprite.getFrame()].top,
                                        ot + b.rects.get(b.mainSprite.getAction())[b.mainSprite.getFrame()].bottom,
                                        0x90000000);
                                GlCanvas.beginStencilTest(gl);
                                // The text alpha and position also follow the background's current
                                // action and frame, so the text moves with the animation.
                                float drawalpha = b.alphas.get(b.mainSprite.getAction())[b.mainSprite.getFrame()];
                                canvas.setAlphaScale(drawalpha);
                                float x = b.offsetX + ol + b.wordBeans.get(b.mainSprite.getAction())[b.mainSprite.getFrame()].getX() * GlobalParam.widthScale;
                                float y = b.offsetY + ot + b.wordBeans.get(b.mainSprite.getAction())[b.mainSprite.getFrame()].getY() * GlobalParam.widthScale;
                                b.pressSprite.draw(gl, canvas, x, y, 3);
                                GlCanvas.endStencil(gl);
                                canvas.resetAlpha();
                            }
                            //最后绘制可输入的框
                            if (b.active && !b.tipHidden
                                    && b.owner.buttonAlpha == 0.0f
                                    && TextUtils.isEmpty(b.path)) {
                                float x = b.offsetX + b.owner.offsetX + b.wordBeans.get(b.mainSprite.getAction())[b.mainSprite.getFrame()].getX() * GlobalParam.widthScale;
                                float y = b.offsetY + b.owner.offsetY + b.wordBeans.get(b.mainSprite.getAction())[b.mainSprite.getFrame()].getY() * GlobalParam.widthScale;
                                b.hoverSprite.draw(gl, canvas, x, y, 3);
                            }
                            // Sprites advance after they are drawn, so each frame shows the state
                            // reached by the previous update.
                            if (b.mainSprite != null) {
                                b.mainSprite.update();
                            }
                            if (b.frameSprite != null) {
                                b.frameSprite.update();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides the buttons behind the loading sprite and blocks touches until onRemove, onMove or a
     * texture upload clears the flag.
     */
    @Override
    public final void onBack() {
        texturePending = true;
    }
    /**
     * Commits the activity's password text to the selected button and closes the input. With no
     * selection, the index -1 throws, which is caught; the input then stays visible and
     * clickLocked is not cleared.
     */
    @Override
    public final void onClick(View v) {
        try{
            String pwd = LockscreenActivity.getInstance().getPasswordText();
            buttons[selectedIndex].path = pwd;
            buttons[selectedIndex].pressSprite.setText(pwd,paint);
            {
                LockscreenActivity.getInstance().postInputVisibility(false,null);
                clickLocked = false;
                selectedIndex = -1;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public final void onReset() {
        // Locks further taps until the input is committed or resetInput runs.
        clickLocked = true;
    }
    /**
     * Send and Done commit the field text to the selected button and return true to consume the
     * action. If the commit throws, control falls through to return false. IME_NULL is only
     * printed, and any other action id returns false.
     */
    @Override
    public final boolean onEditorAction(TextView view, int actionId,
            KeyEvent event) {
        switch (actionId) {
        case EditorInfo.IME_ACTION_SEND:
        case EditorInfo.IME_ACTION_DONE:
            try{
                LockscreenActivity.getInstance().postInputVisibility(false,null);
                String text = view.getText()+"";
                buttons[selectedIndex].path = text;
                buttons[selectedIndex].pressSprite.setText(text,paint);
                Log.d("msg", "action send for email_content: " + text);
                clickLocked = false;
                selectedIndex = -1;
                return true;
            }catch(Exception e){
                e.printStackTrace();
            }
            break;
        case EditorInfo.IME_NULL:
            try{
                System.out.println("null for default_content: " + view.getText());
            }catch(Exception e){
                e.printStackTrace();
            }
            break;
        }
        return false;
    }
    /**
     * Handles touches in two phases. During a move-locked press it records which button's click
     * rect holds the start point. During a disabled release it opens the editor dialog only if the
     * last point is still inside that same button. For example, pressing and releasing on button 2
     * opens the dialog, while releasing outside returns false.
     */
    public final boolean onDiyTouch(TouchTracker touchTracker) {
        if(clickLocked||texturePending){
            return false;
        }
        // The press phase always returns false, so the touch is never consumed here.
        if(touchTracker.isMoveLocked()){
            selectedIndex = -1;
            float x = touchTracker.getStartPos().x;
            float y = touchTracker.getStartPos().y;
            for (int i = 0, bcount = buttons.length; i < bcount; i++) {
                if (x > offsetX + buttons[i].clipRect.left && x < offsetX + buttons[i].clipRect.right
                  && y > offsetY + buttons[i].clipRect.top && y < offsetY + buttons[i].clipRect.bottom) {
                    selectedIndex = i;
                    break;
                }
            }
            return false;
        }else if(touchTracker.isDisabled()){
            float x = touchTracker.getLastTouchPos().x;
            float y = touchTracker.getLastTouchPos().y;
            if(selectedIndex!=-1){
                if (x > offsetX + buttons[selectedIndex].clipRect.left && x < offsetX + buttons[selectedIndex].clipRect.right
                  && y > offsetY + buttons[selectedIndex].clipRect.top && y < offsetY + buttons[selectedIndex].clipRect.bottom) {
                    int id = buttons[selectedIndex].elementId;
                    String diystyle = styleName;
                    String word = buttons[selectedIndex].path;
                    boolean havepic = buttons[selectedIndex].frameSprite!=null;
                    String spfile = buttons[selectedIndex].spriteImage;
                    String maskfile = buttons[selectedIndex].maskImage;
                    String clipfile = buttons[selectedIndex].clipImage;
                    int zoom = buttons[selectedIndex].imageZoom;
                    float showzoom = buttons[selectedIndex].showZoom;
                    final Sprite mainSprite = buttons[selectedIndex].frameSprite;
                    Intent outIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("sppath","widget_user_data/DEFAULT_" + diyCode + "/" +spfile);
                    bundle.putString("imagepath", "Scene1/210000/");
                    bundle.putString("spfile", spfile);
                    bundle.putString("maskfile", maskfile);
                    bundle.putString("clipfile", clipfile);
                    bundle.putInt("zoom", zoom);
                    bundle.putFloat("showzoom", showzoom);
                    bundle.putInt("buttonId", id);
                    bundle.putString("stylefile", diystyle);
                    bundle.putString("word", word);
                    bundle.putString("diycode", diyCode);
                    // An empty spfile sends havepic as false and omits the decode flags. Otherwise
                    // frameSprite is present, because loadScene sets spriteImage only together
                    // with it.
                    if(TextUtils.isEmpty(spfile)){
                        bundle.putBoolean("havepic", false);
                    }else{
                        boolean decodephoto = mainSprite.getDecodePhoto();
                        boolean decodedipphoto = mainSprite.getDecodeDipPhoto();
                        bundle.putBoolean("decodephoto", decodephoto);
                        bundle.putBoolean("decodedipphoto",decodedipphoto );
                        bundle.putBoolean("havepic", havepic);
                    }
                    bundle.putLong("sceneId", GlobalParam.pageCount);
                    // The keys "diycode" and "diyCode" differ only in case: the first carries this
                    // scene's code and the second carries GlobalParam.appDir.
                    bundle.putString("diyCode",GlobalParam.appDir);
                    outIntent.putExtras(bundle);
                    LockViewController.getInstance();
                    outIntent.setClass(FLockerApp.appContext, DiyUnlockButtonDialogActivity.class);
                    outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GlobalParam.isTablet = true;
                    // This scene is stored in GlobalParam.diyScene, and release clears it again.
                    GlobalParam.diyScene = this;
                    FLockerApp.appContext.startActivity(outIntent);
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    /**
     * Unlike onClick, this leaves selectedIndex and the button text unchanged.
     */
    public final void resetInput() {
        try{
            LockscreenActivity.getInstance().postInputVisibility(false,null);
            clickLocked = false;
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * In singleRow mode, the visible tips shrink to iindex, recentred the same way as in
     * rebuildTips. With iindex 2 and spacing 20 they sit at tipX - 10 and tipX + 10, and 0 hides
     * the row. Otherwise only tip iindex returns to the normal action.
     */
    public final void updateTipNormal(int iindex) {
        if(singleRow){
            if(iindex==0){
                positions = null;
            }else{
                positions = new float[iindex];
                boolean isodd = iindex % 2==1;
                for(int j=0;j<iindex;j++){
                    if(isodd) positions[j] = tipX + (j - iindex/2) * tipSpacing;
                    else positions[j] = tipX + (j  - iindex/2 + 0.5f) * tipSpacing;
                    sprites[j].setAction(inputAction);
                }
            }
        }else{
            sprites[iindex].setAction(normalAction);
        }
    }
    /**
     * In singleRow mode, the row grows to index + 1 tips, all in the input action; index 0 puts
     * one tip at tipX. index must stay below sprites.length. Otherwise only tip index switches to
     * input.
     */
    public final void updateTipInput(int index){
        if(singleRow){
            int len = index + 1;
            positions = new float[len];
            boolean isodd = len % 2==1;
            for(int j=0;j<len;j++){
                if(isodd) positions[j] = tipX + (j - len/2) * tipSpacing;
                else positions[j] = tipX + (j  - len/2 + 0.5f) * tipSpacing;
                sprites[j].setAction(inputAction);
            }
        }else{
            sprites[index].setAction(inputAction);
        }
    }
    /**
     * A null sprites array throws, which is caught, so the call does nothing before tips exist.
     */
    public final void setNormalTipAction(){
        try{
            for(Sprite s : sprites){
                s.setAction(normalAction);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Starts the fail animation on every button and every tip. resetTipActions returns them to
     * normal once the last frame is reached.
     */
    public final void playFail(){
        for(DigitalWordLayout s : buttons){
            s.mainSprite.setAction(s.failAction);
            s.setFrame(s.failAction);
        }
        for(Sprite s : sprites){
            s.setAction(failAction);
        }
    }
    /**
     * Mirrors playFail with the success actions, and is reset back to normal in the same way.
     */
    public final void playSuccess(){
        for(DigitalWordLayout s : buttons){
            s.mainSprite.setAction(s.successAction);
            s.setFrame(s.successAction);
        }
        for(Sprite s : sprites){
            s.setAction(successAction);
        }
    }
    /**
     * Press phase: the first button under the start point that is not playing its fail or success
     * animation becomes selected and starts its press animation; the result is always -1. Release
     * phase: the result is the selected index if the last point is inside that button's rect,
     * otherwise -1. The up animation plays either way and the selection is cleared.
     */
    public final int hitTest(TouchTracker touchTracker) {
        if(initializing) return -1;
        if(touchTracker.isMoveLocked()){
            float x = touchTracker.getStartPos().x;
            float y = touchTracker.getStartPos().y;
            for (int i = 0, bcount = buttons.length; i < bcount; i++) {
                //快速判断按钮有效性
                if (x > offsetX + buttons[i].clipRect.left && x < offsetX + buttons[i].clipRect.right
                  && y > offsetY + buttons[i].clipRect.top && y < offsetY + buttons[i].clipRect.bottom
                  && buttons[i].mainSprite.getAction() != buttons[i].failAction
                  && buttons[i].mainSprite.getAction() != buttons[i].successAction) {
                    selectedIndex = i;
                    //按下动画开始
                    buttons[selectedIndex].mainSprite.setAction(buttons[selectedIndex].pressAction);
                    buttons[selectedIndex].setFrame(buttons[selectedIndex].pressAction);
                    return -1;
                }
            }
            return -1;
        }else if(touchTracker.isDisabled()){
            int ret = -1;
            float x = touchTracker.getLastTouchPos().x;
            float y = touchTracker.getLastTouchPos().y;
            if(selectedIndex!=-1){
                if (x > offsetX + buttons[selectedIndex].clipRect.left && x < offsetX + buttons[selectedIndex].clipRect.right
                  && y > offsetY + buttons[selectedIndex].clipRect.top && y < offsetY + buttons[selectedIndex].clipRect.bottom) {
                    ret = selectedIndex;
                }
                //抬起按钮
                buttons[selectedIndex].mainSprite.setAction(buttons[selectedIndex].upAction);
                buttons[selectedIndex].setFrame(buttons[selectedIndex].upAction);
            }
            selectedIndex = -1;
            return ret;
        }
        return -1;
    }
    /**
     * Zeroing the count makes the next buildTipsSimple rebuild even when its count matches the
     * previous one.
     */
    public final void clearTipCount(){
        tipCount = 0;
    }
    /**
     * Saves each button's current text under its element id, style and code, which loadScene reads
     * back through getItemValue.
     */
    public final void applyStyle(LockSettings settings,String style,String code){
        if(buttons!=null&&buttons.length!=0){
            for (DigitalWordLayout b : buttons) {
                settings.setItemValue(b.elementId,style,b.path,code);
            }
        }
    }
    public final DigitalWordLayout[] getButtons(){
        return buttons;
    }
    /**
     * Moves each button on once its animation reaches its last frame: press continues to down, and
     * up, fail or success return to normal. Tips in fail or success also return to normal; tips in
     * the input action are left unchanged.
     */
    public final void resetTipActions(){
        if(initializing) return;
        //按钮动画帧的重绘
        if(buttons!=null){
            for (DigitalWordLayout b : buttons) {
                if (b != null) {
                    if(b.mainSprite.getFrame() == b.mainSprite.getFrameCount() -1){
                        if (b.mainSprite.getAction() == b.pressAction) {
                            b.mainSprite.setAction(b.downAction);
                            b.setFrame(b.downAction);
                        }else if(b.mainSprite.getAction() == b.upAction){
                            b.mainSprite.setAction(b.normalAction);
                            b.setFrame(b.normalAction);
                        }else if(b.mainSprite.getAction() == b.failAction){
                            b.mainSprite.setAction(b.normalAction);
                            b.setFrame(b.normalAction);
                        }else if(b.mainSprite.getAction() == b.successAction){
                            b.mainSprite.setAction(b.normalAction);
                            b.setFrame(b.normalAction);
                        }
                    }
                }
            }
        }
        if(sprites!=null){
            for(Sprite s : sprites){
                if(s!=null&&s.getFrame() == s.getFrameCount() -1){
                    if(s.getAction()==failAction){
                        s.setAction(normalAction);
                    }else if(s.getAction()==successAction){
                        s.setAction(normalAction);
                    }
                }
            }
        }
    }
    /**
     * Hides the input only while a button is selected, unregisters both listeners, and releases
     * tips, buttons, the loader and the loading sprite. It then clears GlobalParam.diyScene and
     * the selection state. loadScene must run again before the panel can be used.
     */
    public final void release() {
        if(sprites!=null&&sprites.length>0){
            for(Sprite s : sprites){
                if(s!=null){
                    s.release();
                }
            }
            sprites = null;
        }
        if(selectedIndex>=0){
            LockscreenActivity.getInstance().postInputVisibility(false,null);
        }
        LockscreenActivity.getInstance().setEditorActionListener(null);
        LockscreenActivity.getInstance().setActionClickListener(null);
        if(buttons!=null&&buttons.length>0){
            for (DigitalWordLayout b : buttons) {
                if (b != null) {
                    b.release();
                }
            }
            buttons = null;
        }
        try{
        if(loader!=null){
            loader.shutdown();
            loader = null;
        }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(loadingSprite!=null){
            loadingSprite.release();
            loadingSprite =  null;
        }
        GlobalParam.diyScene = null;
        clickLocked = false;
        selectedIndex = -1;
    }
    
}
