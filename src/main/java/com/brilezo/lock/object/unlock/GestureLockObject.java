/*
 * Runs a pattern unlock drawn across a set of sprite elements. onLoad builds resources and
 * elements from an UnlockGestureBean. onTouch links elements into a chain and records their counts
 * as a comma-separated string, then on release compares that string with the pattern read from
 * SceneCodeSettings: a match calls restoreElements and onUnlockStart, and a mismatch calls
 * onWrongPattern. When no pattern is stored, the gesture is entered twice to set one, stepping
 * through tip states that setState maps to tip actions and that onInit advances as each tip action
 * finishes. The code keeps each element in exactly one of four lists (active, connected, failed,
 * wrong), and resetPattern, restoreElements and onWrongPattern fold them back into activeElements
 * sorted by count.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.PointF;
import android.text.TextUtils;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.FrameLinkCallback;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.UnlockGestureBean;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * gestureBean, resources and elements are filled only by onLoad. setActive and onReset dereference
 * gestureBean directly, so they need a successful load, while onTouch and onDraw tolerate a null
 * elements array.
 */
public final class GestureLockObject extends BaseEffect {
    /**
     * Tip state values used by onTouch; the values 0, 1 and 6 appear as literals, and setState
     * maps each value from 0 to 6 to one tip action.
     */
    private static final byte STATE_CONNECT = 2;
    private static final byte STATE_FAIL = 5;
    private static final byte STATE_RESET = 4;
    private static final byte STATE_SHOWINIT = 3;
    /**
     * Index of the success action-link set chosen in onReset; setActive reads it to tell callback2
     * which set to remove.
     */
    private int actionLinkIndex;
    /**
     * Elements not yet in the chain; onTouch takes "holds every element" to mean no gesture is in
     * progress.
     */
    private List<ObjectAnimation> activeElements = new ArrayList();
    /**
     * Connection point of the element at the chain's end; the rubber-band segment and the hitsBody
     * and hitsTouch checks run from here to the finger.
     */
    private float anchorX;
    private float anchorY;
    private FrameLinkCallback callback2;
    /**
     * The element at the current chain end; the code only ever leaves at most one element here,
     * replacing it at each new link.
     */
    private List<ObjectAnimation> connectedElements = new ArrayList();
    private UnlockGestureBean gestureBean;
    /**
     * Earlier links of the chain, set to element state 8 and aimed at their successor; it is
     * non-empty only once at least two elements are linked.
     */
    private List<ObjectAnimation> failedElements = new ArrayList();
    /**
     * Elements the segment from the anchor to the finger passes over (hitsBody) that are not
     * linked yet.
     */
    private List<ObjectAnimation> wrongElements = new ArrayList();
    private MusicPlayer failSoundPlayer;
    /**
     * Line style pairs from the bean: index 0 fills the normal fields and index 1 the fail fields,
     * and onDraw picks a pair by failed.
     */
    private float failLineAlpha;
    private int failLineColor;
    private float failLineWidth;
    private ObjectAnimation[] elements;
    /**
     * Set by onWrongPattern and cleared by restoreElements or a new touch-down; it selects the
     * fail line style and the fail linger time.
     */
    private boolean failed;
    /**
     * True while no pattern is stored, so a release runs the two-step setup instead of unlocking;
     * onInit clears it after the state-6 tip finishes.
     */
    private boolean noPattern;
    /**
     * Indexed by the element ids from getIntElementId.
     */
    private LockResource[] resources;
    private float normalLineAlpha;
    private int normalLineColor;
    private float normalLineWidth;

    /**
     * Counts of the linked elements in link order; linking 0, then 4, then 8 builds "0,4,8".
     */
    private StringBuilder patternBuilder = new StringBuilder();
    /**
     * Set on release; the line stays on screen until onInit sees the linger time pass after
     * releaseTime, and onDraw skips the rubber-band segment meanwhile.
     */
    private boolean releasePending;
    private long releaseTime;
    private boolean touched;

    /**
     * The stored pattern, or during setup the first entry that is waiting for confirmation.
     */
    private String savedPattern;
    /**
     * Read from isShowSceneLine; in onDraw it gates only the line drawing.
     */
    private boolean soundEnabled;
    /**
     * Tip state from 0 to 6; it is changed through setState so that the tip action stays in step.
     */
    private byte state;
    private Sprite tipView;
    private float touchX;

    private float touchY;

    /**
     * Connection points of linked elements in link order; each consecutive pair is drawn as one
     * segment.
     */
    private List<PointF> linePoints = new ArrayList();

    public GestureLockObject(String str) {
        super(str);
        needsRedraw2 = true;
    }

    /**
     * Stores the state and, when a tip sprite exists, starts the matching tip action; a value
     * outside 0 to 6 changes only the field.
     */
    private void setState(byte newState) {
        this.state = newState;
        if (this.tipView != null) {
            switch (this.state) {
                case 0:
                    this.tipView.setAction(this.gestureBean.getTipShowAction());
                    return;
                case 1:
                    this.tipView.setAction(this.gestureBean.getTipShowToFirstAction());
                    return;
                case 2:
                    this.tipView.setAction(this.gestureBean.getTipFirstAction());
                    return;
                case 3:
                    this.tipView.setAction(this.gestureBean.getTipFirstToRealAction());
                    return;
                case 4:
                    this.tipView.setAction(this.gestureBean.getTipRealToFirst());
                    return;
                case 5:
                    this.tipView.setAction(this.gestureBean.getTipRealAction());
                    return;
                case 6:
                    this.tipView.setAction(this.gestureBean.getTipHideAction());
                    return;
                default:
                    return;
            }
        }
    }

    // Orders the elements by their index, swapping in place.
    private static void sortByIndex(List<ObjectAnimation> list) {
        try {
            if (!(list == null || list.size() == 0)) {
                int size = list.size();
                int i = size - 1;
                // Each outer pass moves the smallest remaining count to position i2, e.g. counts
                // [2,0,1] become [0,2,1] and then [0,1,2].
                for (int i2 = 0; i2 < i; i2++) {
                    for (int i3 = i2 + 1; i3 < size; i3++) {
                        ObjectAnimation objectAnimation = list.get(i3);
                        // count is the element's position in elements, set in onLoad.
                        if (objectAnimation.count < list.get(i2).count) {
                            list.set(i3, list.get(i2));
                            list.set(i2, objectAnimation);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing without a state holder or a set; otherwise resolveActionLinks receives the
     * whole set.
     */
    private void playActionLinks(ActionLinkBean[] actionLinkBeanArr) {
        if (getStateHolder() != null && actionLinkBeanArr != null) {
            getStateHolder().resolveActionLinks(actionLinkBeanArr);
        }
    }

    /**
     * Shows the fail result: elements off the chain get element state 7, linked ones (failed and
     * connected) get 5, and crossed but unlinked ones get 7. All of them end up in activeElements,
     * so the next touch starts from a full list, and failed stays true for the fail line style and
     * linger time.
     */
    private void onWrongPattern() {
        this.failed = true;
        playSound();
        for (ObjectAnimation element : this.activeElements) {
            element.setState((byte) 7);
        }
        for (ObjectAnimation element : this.failedElements) {
            element.setState(STATE_FAIL);
            this.activeElements.add(element);
        }
        this.failedElements.clear();
        for (ObjectAnimation element : this.connectedElements) {
            element.setState(STATE_FAIL);
            this.activeElements.add(element);
        }
        this.connectedElements.clear();
        for (ObjectAnimation element : this.wrongElements) {
            element.setState((byte) 7);
            this.activeElements.add(element);
        }
        this.wrongElements.clear();
        // Picks one fail action-link set at random; actionLinkIndex is left for the success list.
        if (!(this.gestureBean.getListFailActionLink() == null || this.gestureBean.getListFailActionLink().size() == 0)) {
            int failIndex = PackageUtils.randomInt(this.gestureBean.getListFailActionLink().size());
            playActionLinks(this.gestureBean.getListFailActionLink().get(failIndex));
        }
        sortAndClearPattern();
    }

    /**
     * Runs after every merge back into activeElements, so that onTouch again checks elements in
     * count order and the next gesture starts with an empty pattern.
     */
    private void sortAndClearPattern() {
        sortByIndex(this.activeElements);
        this.patternBuilder.delete(0, this.patternBuilder.length());
    }

    /**
     * Neutral reset: every element returns to state 0 in activeElements and the line and pattern
     * are cleared; unlike onWrongPattern and restoreElements, it leaves failed and the tip state
     * unchanged.
     */
    private void resetPattern() {
        for (ObjectAnimation element : this.failedElements) {
            element.setState((byte) 0);
            this.activeElements.add(element);
        }
        this.failedElements.clear();
        for (ObjectAnimation element : this.connectedElements) {
            element.setState((byte) 0);
            this.activeElements.add(element);
        }
        this.connectedElements.clear();
        for (ObjectAnimation element : this.wrongElements) {
            element.setState((byte) 0);
            this.activeElements.add(element);
        }
        this.wrongElements.clear();
        // Clearing the points removes the line at once, without the linger that releasePending
        // gives.
        this.linePoints.clear();
        sortByIndex(this.activeElements);
        sortAndClearPattern();
    }

    /**
     * Success counterpart of onWrongPattern: it clears failed, gives unlinked and crossed elements
     * state 6 and linked ones state 4, then folds every list into activeElements.
     */
    private void restoreElements() {
        this.failed = false;
        for (ObjectAnimation element : this.activeElements) {
            element.setState((byte) 6);
        }

        for (ObjectAnimation element : this.failedElements) {
            element.setState((byte) 4);
            this.activeElements.add(element);
        }

        this.failedElements.clear();
        for (ObjectAnimation element : this.connectedElements) {
            element.setState((byte) 4);
            this.activeElements.add(element);
        }
        this.connectedElements.clear();
        for (ObjectAnimation element : this.wrongElements) {
            element.setState((byte) 6);
            this.activeElements.add(element);
        }
        this.wrongElements.clear();
        sortAndClearPattern();
    }

    @Override
    public final void onInit() {
        boolean elapsed = true;
        // Tip transitions: 0 to 1 to 2 shows the tip and waits for a first entry, 3 to 5 moves on
        // to confirmation, 4 to 2 goes back to a first entry after a mismatch, and 6 ends setup;
        // states 2 and 5 wait on onTouch.
        if (this.noPattern && this.tipView != null) {
            switch (this.state) {
                case 0:
                    if (this.tipView.isFinished()) {
                        setState((byte) 1);
                        break;
                    }
                    break;
                case 1:
                    if (this.tipView.isFinished()) {
                        setState((byte) 2);
                        break;
                    }
                    break;
                case 3:
                    if (this.tipView.isFinished()) {
                        setState(STATE_FAIL);
                        break;
                    }
                    break;
                case 4:
                    if (this.tipView.isFinished()) {
                        setState((byte) 2);
                        break;
                    }
                    break;
                case 6:
                    if (this.tipView.isFinished()) {
                        this.noPattern = false;
                        break;
                    }
                    break;
            }
            // The tip is updated in every setup state, including those without a transition.
            this.tipView.update();
        }
        int i = 0;
        if (this.releasePending) {
            long longLineFailTime;
            // The linger time comes from the bean: the fail time after a wrong pattern, the
            // success time otherwise.
            if (this.failed) {
                longLineFailTime = this.gestureBean.getLongLineFailTime();
            } else {
                longLineFailTime = this.gestureBean.getLongLineSuccessTime();
            }
            // A time of zero or less clears the line at the first onInit after release; a time of
            // 800 keeps it until 800 ms after releaseTime.
            if (longLineFailTime <= 0) {
                i = 1;
            }
            if (longLineFailTime > 0) {
                if (System.currentTimeMillis() - this.releaseTime < longLineFailTime) {
                    elapsed = false;
                }
                i = elapsed ? 1 : 0;
            }
            // Keep the drawn line visible until the configured time has passed.
            if (i != 0) {
                this.releasePending = false;
                this.linePoints.clear();
            }
        }
        // Elements are updated on every call, whether or not a gesture is running.
        if (this.elements != null) {
            ObjectAnimation[] objectAnimationArr = this.elements;
            int length = objectAnimationArr.length;
            for (int j = 0; j < length; j++) {
                objectAnimationArr[j].update();
            }
        }
    }

    @Override
    public final void onLoad(GL10 gl10) {
        this.gestureBean = loadBin(UnlockGestureBean.class);
        try {
            if (this.gestureBean != null) {
                // Vertical offset added to the tip's Y unless isTipTopDown: usable height plus
                // navigation bar height minus longSide times density, e.g. (1800 + 120) − 640 ×
                // 2.75 = 160.
                float f = (GlobalParam.usableHeight + GlobalParam.navBarHeight) - (GlobalParam.longSide * getDensity());
                SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(FLockerApp.appContext);
                // The stored pattern is looked up under the key GlobalParam.pageCount; an empty or
                // null result switches to setup mode.
                this.savedPattern = sceneCodeSettings.getIntByKey(GlobalParam.pageCount);
                this.noPattern = TextUtils.isEmpty(this.savedPattern);
                sceneCodeSettings.close();

                this.soundEnabled = FlockerPreferences.isShowSceneLine(FLockerApp.appContext);

                this.index = this.gestureBean.getIntOpendelay();
                this.tipView = loadSound(this.gestureBean.getTipFileName());
                if (this.tipView != null) {
                    this.tipView.setPosition(this.gestureBean.getTipX() * getDensity(), (this.gestureBean.getTipY() * getDensity()) + (this.gestureBean.isTipTopDown() ? 0.0f : f));
                    if (this.noPattern) {
                        this.tipView.setAction(this.gestureBean.getTipShowAction());
                        setState((byte) 0);
                    }
                }

                // Each resource's rectangles come from bean arrays parallel to resourcesFileName;
                // a shorter array throws, and the outer handler then ends loading.
                String[] resourcesFileName = this.gestureBean.getResourcesFileName();
                if (resourcesFileName != null) {
                    int length = resourcesFileName.length;
                    this.resources = new LockResource[length];
                    for (int i = 0; i < length; i++) {
                        this.resources[i] = new LockResource(this);
                        this.resources[i].sprite = loadSound(resourcesFileName[i]);

                        this.resources[i].clickX = this.gestureBean.getIntResClickRectX()[i] * getDensity();

                        this.resources[i].clickY = this.gestureBean.getIntResClickRectY()[i] * getDensity();
                        this.resources[i].clickWidth = this.gestureBean.getIntResClickWidth()[i] * getDensity();
                        this.resources[i].clickHeight = this.gestureBean.getIntResClickHeight()[i] * getDensity();

                        this.resources[i].connX = this.gestureBean.getIntResConnRectX()[i] * getDensity();
                        this.resources[i].connY = this.gestureBean.getIntResConnRectY()[i] * getDensity();

                        this.resources[i].connWidth = this.gestureBean.getIntResConnWidth()[i] * getDensity();
                        this.resources[i].connHeight = this.gestureBean.getIntResConnHeight()[i] * getDensity();

                        this.resources[i].connOffsetX = this.gestureBean.getIntResConnX()[i] * getDensity();
                        this.resources[i].connOffsetY = this.gestureBean.getIntResConnY()[i] * getDensity();
                    }
                }
                // A style pair is used only if it has exactly two entries; otherwise normal and
                // fail share the default, e.g. width 5 × density 3 = 15.
                if (this.gestureBean.getIntLineWidth() == null || this.gestureBean.getIntLineWidth().length != 2) {
                    this.normalLineWidth = getDensity() * 5.0f;
                    this.failLineWidth = getDensity() * 5.0f;
                } else {
                    this.normalLineWidth = this.gestureBean.getIntLineWidth()[0] * getDensity();
                    this.failLineWidth = this.gestureBean.getIntLineWidth()[1] * getDensity();
                }
                // Alpha follows the same two-entry rule, with 1.0 for both as the default.
                if (this.gestureBean.getIntLineAlpha() == null || this.gestureBean.getIntLineAlpha().length != 2) {
                    this.normalLineAlpha = 1.0f;
                    this.failLineAlpha = 1.0f;
                } else {
                    this.normalLineAlpha = this.gestureBean.getIntLineAlpha()[0];
                    this.failLineAlpha = this.gestureBean.getIntLineAlpha()[1];
                }

                if (this.gestureBean.getIntLineColor() == null || this.gestureBean.getIntLineColor().length != 2) {
                    this.normalLineColor = -16777216;
                    this.failLineColor = -65536;
                } else {
                    this.normalLineColor = this.gestureBean.getIntLineColor()[0];
                    this.failLineColor = this.gestureBean.getIntLineColor()[1];
                }

                String successSoundPath = this.gestureBean.getSuccessSoundPath();
                // Sound loading has its own try, so a bad sound path does not stop the elements
                // from loading below.
                try {
                    loadSoundPlayer(successSoundPath);
                    String failSoundPath = this.gestureBean.getFailSoundPath();
                    // The fail player exists only for a non-empty path, which is why setActive and
                    // releaseAll check it for null.
                    if (!TextUtils.isEmpty(failSoundPath)) {
                        this.failSoundPlayer = new MusicPlayer();
                        String resolvedPath = resolveAssetPath(getGroup(), failSoundPath);
                        this.failSoundPlayer.load(resolvedPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Element i uses resource getIntElementId()[i], and every per-element bean array
                // is read at the same index i; count = i is the value later written into the
                // pattern.
                if (this.gestureBean.getIntElementId() != null) {
                    int length = this.gestureBean.getIntElementId().length;
                    this.elements = new ObjectAnimation[length];
                    for (int i = 0; i < length; i++) {

                        this.elements[i] = new ObjectAnimation(this);
                        LockResource lockResource = this.resources[this.gestureBean.getIntElementId()[i]];
                        this.elements[i].load(lockResource);

                        this.elements[i].posX = this.gestureBean.getIntElementX()[i] * getDensity();
                        this.elements[i].posY = this.gestureBean.getIntElementY()[i] * getDensity();
                        this.elements[i].phase = this.gestureBean.getIntElementPlayMode()[i];
                        this.elements[i].tracking = this.gestureBean.isRotation()[i];
                        this.elements[i].baseAngle = this.gestureBean.getFloatDefRotation()[i];

                        this.elements[i].idleFrames = this.gestureBean.getIntDefAction()[i];
                        this.elements[i].moveFrames = this.gestureBean.getIntClickAction()[i];
                        this.elements[i].aimFrames = this.gestureBean.getIntRunActon()[i];
                        this.elements[i].jumpFrames = this.gestureBean.getIntConnAction()[i];
                        this.elements[i].spinFrames = this.gestureBean.getIntConnFailAction()[i];
                        this.elements[i].dieFrames = this.gestureBean.getIntNotConnFailAction()[i];
                        this.elements[i].fallFrames = this.gestureBean.getIntSuccessConnAction()[i];
                        this.elements[i].hitFrames = this.gestureBean.getIntSuccessNotConnAction()[i];

                        this.elements[i].anchored = this.gestureBean.isElementTopDown()[i];
                        this.elements[i].count = i;
                        this.elements[i].layout();
                        // Every element starts in activeElements, which onTouch reads as no
                        // gesture in progress.
                        this.activeElements.add(this.elements[i]);
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public final void onDraw(GL10 gl10, GlCanvas glCanvas) {
        if (this.soundEnabled && this.linePoints != null && this.linePoints.size() != 0) {
            int size = this.linePoints.size();
            // Segments join consecutive connection points; a single point draws no segment.
            for (int i = 0; i < size - 1; i++) {
                glCanvas.drawLine(gl10, this.linePoints.get(i).x, this.linePoints.get(i).y, this.linePoints.get(i + 1).x, this.linePoints.get(i + 1).y, this.failed ? this.failLineWidth : this.normalLineWidth, this.failed ? this.failLineColor : this.normalLineColor);
            }
            // While the finger is down, a last segment runs from the chain end to the touch point;
            // after release, only the fixed segments linger.
            if (!this.releasePending) {
                glCanvas.drawLine(gl10, this.linePoints.get(size - 1).x, this.linePoints.get(size - 1).y, this.touchX, this.touchY, this.failed ? this.failLineWidth : this.normalLineWidth, this.failed ? this.failLineColor : this.normalLineColor);
            }
        }

        if (this.elements != null) {
            for (ObjectAnimation element : this.elements) {
                element.draw(gl10, glCanvas);
            }
        }

        if (this.noPattern && this.tipView != null) {
            this.tipView.draw(gl10, glCanvas);
        }
    }

    @Override
    public final boolean onTouch(TouchTracker touchTracker) {
        this.touched = false;
        if (this.elements == null) {
            return this.touched;
        }
        if (this.activeElements.size() == this.elements.length) {
            Iterator<ObjectAnimation> it = this.activeElements.iterator();
            while (it.hasNext()) {
                ObjectAnimation objectAnimation = it.next();
                if (objectAnimation.hitTest(touchTracker)) {
                    this.touchX = touchTracker.getStartPos().x;
                    this.touchY = touchTracker.getStartPos().y;
                    this.anchorX = objectAnimation.props.connOffsetX;
                    this.anchorY = objectAnimation.props.connOffsetY;
                    // A touch-down on an element (move locked, not yet dragging) clears the
                    // lingering line and the failed flag left by the previous gesture.
                    if (touchTracker.isMoveLocked() && !touchTracker.isDragging()) {
                        this.releasePending = false;
                        this.failed = false;
                        this.linePoints.clear();
                        objectAnimation.setState((byte) 1);
                    }
                    // If the tracker is disabled before any drag, the element and all lists reset
                    // and no pattern is judged.
                    if (touchTracker.isDisabled()) {
                        objectAnimation.setState((byte) 0);
                        resetPattern();
                    } else if (touchTracker.isDragging()) {
                        this.activeElements.remove(objectAnimation);
                        this.connectedElements.add(objectAnimation);
                        this.touchX = touchTracker.getCurPos().x;
                        this.touchY = touchTracker.getCurPos().y;
                        objectAnimation.targetX = this.touchX;
                        objectAnimation.targetY = this.touchY;
                        objectAnimation.setState((byte) 2);
                        this.linePoints.add(new PointF(this.anchorX, this.anchorY));
                        this.patternBuilder.append(objectAnimation.count);
                    }
                    this.touched = true;
                    return this.touched;
                }
            }
        } else {
            // While a chain is in progress, every event counts as consumed.
            this.touched = true;
            this.touchX = touchTracker.getCurPos().x;
            this.touchY = touchTracker.getCurPos().y;
            int size = this.activeElements.size();
            // Any unlinked element that hitsBody for the segment from anchor to finger moves to
            // wrongElements; i and size step back because removal shifts the later items down.
            for (int i = 0; i < size; i++) {
                ObjectAnimation candidate = this.activeElements.get(i);
                if (candidate.hitsBody(this.anchorX, this.anchorY, this.touchX, this.touchY)) {
                    this.activeElements.remove(candidate);
                    i--;
                    size--;
                    this.wrongElements.add(candidate);
                    candidate.setState((byte) 1);
                }
            }
            int size1 = this.wrongElements.size();
            // Each crossed element is checked again: if the segment no longer hitsBody it goes
            // back to activeElements in count order, and if hitsTouch holds it becomes the new
            // chain end.
            for (int i2 = 0; i2 < size1; i2++) {
                ObjectAnimation element = this.wrongElements.get(i2);
                if (!element.hitsBody(this.anchorX, this.anchorY, this.touchX, this.touchY)) {
                    this.wrongElements.remove(element);
                    i2--;
                    size1--;
                    this.activeElements.add(element);
                    element.setState((byte) 0);
                    sortByIndex(this.activeElements);
                } else if (element.hitsTouch(this.anchorX, this.anchorY, this.touchX, this.touchY)) {
                    this.wrongElements.remove(element);
                    i2--;
                    size1--;
                    // Earlier links of the chain point to the next linked element.
                    int size2 = this.connectedElements.size();
                    for (int i3 = 0; i3 < size2; i3++) {
                        ObjectAnimation connected = this.connectedElements.get(i3);
                        this.failedElements.add(connected);
                        connected.setState((byte) 8);
                        // The last old link aims at the newly linked element; with element 0 at
                        // the chain end and element 4 linked next, element 0 moves to
                        // failedElements with its target at element 4's connection point.
                        if (i3 == size2 - 1) {
                            connected.targetX = element.props.connOffsetX;
                            connected.targetY = element.props.connOffsetY;
                        } else {
                            connected.targetX = this.connectedElements.get(i3 + 1).props.connOffsetX;
                            connected.targetY = this.connectedElements.get(i3 + 1).props.connOffsetY;
                        }
                    }
                    // The new element alone forms the chain end; its connection point becomes the
                    // anchor and the next line point, and ",count" extends the pattern.
                    this.connectedElements.clear();
                    this.connectedElements.add(element);
                    element.setState((byte) 2);
                    this.anchorX = element.props.connOffsetX;
                    this.anchorY = element.props.connOffsetY;
                    this.linePoints.add(new PointF(this.anchorX, this.anchorY));
                    this.patternBuilder.append(",").append(element.count);
                }
            }
            // The chain end keeps following the finger.
            for (ObjectAnimation connected : this.connectedElements) {
                connected.targetX = this.touchX;
                connected.targetY = this.touchY;
            }
            // isDisabled ends the gesture: the line is held for the linger time and the pattern is
            // judged, e.g. "0,4,8" against a stored "0,4,8" unlocks.
            if (touchTracker.isDisabled()) {
                this.releasePending = true;
                this.releaseTime = System.currentTimeMillis();
                if (!this.noPattern) {
                    // Here savedPattern is non-empty, so an empty pattern from a gesture that
                    // linked nothing also goes to onWrongPattern.
                    if (this.savedPattern.equals(this.patternBuilder.toString())) {
                        restoreElements();
                        onUnlockStart();
                    } else {
                        onWrongPattern();
                    }
                } else if (this.state == STATE_FAIL) {
                    // Confirmation of a newly entered pattern.
                    if (this.savedPattern.equals(this.patternBuilder.toString())) {
                        // Confirmed: the pattern is written through the static setSceneCodeGuide
                        // for this group, and state 6 lets onInit leave setup once the tip
                        // finishes.
                        SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(FLockerApp.appContext);
                        SceneCodeSettings.setSceneCodeGuide(this.savedPattern, getGroup());
                        sceneCodeSettings.close();
                        restoreElements();
                        setState((byte) 6);
                    } else {
                        // On a mismatch, once the state-4 tip action finishes, onInit returns to
                        // state 2 for a fresh first entry.
                        onWrongPattern();
                        DialogHelper.showToastResource(FLockerApp.appContext, R.string.code_not_match);
                        setState(STATE_RESET);
                    }
                } else if (this.state == STATE_CONNECT) {
                    // First entry of a new pattern.
                    if (this.failedElements.size() != 0) {
                        setState(STATE_SHOWINIT);
                        this.savedPattern = this.patternBuilder.toString();
                    }
                    resetPattern();
                } else {
                    // Releases in any other tip state, such as while a tip action is still
                    // running, are discarded.
                    resetPattern();
                }
            }
        }
        return this.touched;
    }

    @Override
    protected final void updateState() {
    }

    @Override
    public final void setActive(boolean resetSounds) {
        resetPattern();
        if (!(this.gestureBean.getListSuccessActionLink() == null || this.gestureBean.getListSuccessActionLink().size() == 0)) {
            ActionLinkBean[] actionLinkBeanArr = this.gestureBean.getListSuccessActionLink().get(this.actionLinkIndex);
            if (!(this.callback2 == null || actionLinkBeanArr == null)) {
                this.callback2.onActionLinksRemoved(actionLinkBeanArr);
            }
        }
        if (this.soundPlayer != null && resetSounds) {
            this.soundPlayer.stop();
            this.soundPlayer.reload();
        }
        if (this.failSoundPlayer != null && resetSounds) {
            this.failSoundPlayer.stop();
            this.failSoundPlayer.reload();
        }
    }

    @Override
    protected final void onReset() {
        if (!(this.gestureBean.getListSuccessActionLink() == null || this.gestureBean.getListSuccessActionLink().size() == 0)) {
            this.actionLinkIndex = PackageUtils.randomInt(this.gestureBean.getListSuccessActionLink().size());
            playActionLinks(this.gestureBean.getListSuccessActionLink().get(this.actionLinkIndex));
        }
    }

    @Override
    public final void onShow() {
        super.onShow();
        resetPattern();
        for (ObjectAnimation element : this.activeElements) {
            // After resetPattern every element is in activeElements, so this loop resets all of
            // them.
            element.reset();
        }
        SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(FLockerApp.appContext);
        this.savedPattern = sceneCodeSettings.getIntByKey(GlobalParam.pageCount);
        this.noPattern = TextUtils.isEmpty(this.savedPattern);
        if (this.noPattern) {
            setState((byte) 0);
        }
        sceneCodeSettings.close();

        this.soundEnabled = FlockerPreferences.isShowSceneLine(FLockerApp.appContext);
    }

    @Override
    public final void releaseAll() {
        super.releaseAll();
        this.callback2 = null;
        if (this.tipView != null) {
            this.tipView.release();
            this.tipView = null;
        }
        if (this.resources != null) {
            for (LockResource lockResource : this.resources) {
                if (lockResource.sprite != null) {
                    lockResource.sprite.release();
                    lockResource.sprite = null;
                }
            }
        }
        if (this.gestureBean != null) {
            this.gestureBean.onDestroy();
            this.gestureBean = null;
        }
        if (this.failSoundPlayer != null) {
            this.failSoundPlayer.destroy();
            this.failSoundPlayer = null;
        }
        if (this.elements != null) {
            for (ObjectAnimation element : this.elements) {
                element.release();
            }
            this.elements = null;
        }
        if (this.activeElements != null) {
            this.activeElements.clear();
            this.activeElements = null;
        }
        if (this.connectedElements != null) {
            this.connectedElements.clear();
            this.connectedElements = null;
        }
        if (this.failedElements != null) {
            this.failedElements.clear();
            this.failedElements = null;
        }
    }
}
