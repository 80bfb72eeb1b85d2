/*
 * Draws a count of pending SMS, call and notification records over one of three animated elements
 * on the GL lock screen, and hands those records on when its click area is tapped. onLoad reads a
 * bin bean to size and place the digit, symbol and cap textures. It also loads the elements the
 * mode allows, builds the click area and, if the bean asks, registers MessageCountReceiver for
 * update broadcasts. The receiver fills the three package-private lists and calls refresh, which
 * picks the current element and its two action states, caps the count, splits it into digits and
 * recomputes the digit layout. onDraw and onTouch work from that state, and releaseAll frees
 * textures, lists and the receiver.
 */
package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.prefs.FunctionSwitches;
import com.brilezo.lock.recent.CallRecord;
import com.brilezo.lock.recent.PendingNotice;
import com.brilezo.lock.recent.SmsRecord;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.SceneDao;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.JsonElement;
import com.telmerex.lib.locker.object.json.SmsPhoneMangerV8Bean;
import com.telmerex.lib.log.FileLogger;
import com.taltenia.Sprite;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public final class MessageCountObject extends LockElement {
    /**
     * The three record lists are package-private because MessageCountReceiver replaces or refills
     * them before calling refresh; any of them may be null until a broadcast arrives.
     */
    ArrayList<SmsRecord> smsList;
    ArrayList<CallRecord> phoneList;
    ArrayList<PendingNotice> notificationList;
    /**
     * Read from FunctionSwitches in onLoad and again on each function-change broadcast; refresh
     * counts SMS and notifications only when smsEnabled holds and calls only when phoneEnabled
     * holds.
     */
    boolean smsEnabled, phoneEnabled;
    /**
     * Built with the object but registered only in onLoad when the bean is a receiver; releaseAll
     * unregisters it and catches the exception thrown if it was never registered.
     */
    BroadcastReceiver actionReceiver = new MessageCountReceiver(this);
    /**
     * displayedCount is the possibly capped total that is drawn; primaryStateIndex is the action
     * set while the area is pressed, alternateStateIndex the resting action; -1 in either means
     * leave the action alone.
     */
    private int displayedCount, primaryStateIndex, alternateStateIndex, digitCount;
    private int defaultShowType;
    private byte mode;
    private int firstDefaultAction;
    private int secondDefaultAction;
    private int thirdDefaultAction;
    private int firstReceiverAction;
    private int thirdReceiverAction;
    private int secondReceiverAction;
    private int firstDefaultClickAction;
    private int secondDefaultClickAction;
    private int thirdDefaultClickAction;
    private int firstReceiverClickAction;
    private int secondReceiverClickAction;
    private int thirdReceiverClickAction;
    /**
     * One entry per displayed digit, most significant first, used to index digitImages; null while
     * the count is zero.
     */
    private int[] digitValues;
    private com.taltenia.sprite.anim.Sprite firstElement, secondElement, thirdElement, currentElement;
    /**
     * totalOffsetX and totalOffsetY add up every move so symbol and caps, placed once in onLoad,
     * follow the element; layoutX and layoutY are the anchored top-left of the digit row.
     */
    private float totalOffsetX, totalOffsetY, layoutX, layoutY, scale7, symbolX, symbolY, digitX, digitY, capsX, capsY;
    /**
     * Ten slots indexed by digit value; refresh loads only the digits in use and releases the
     * rest.
     */
    private Sprite[] digitImages;
    private Sprite symbolImage, capsImage;
    private boolean capsEnabled, showOnly, inverted, capsLeft;
    private String[] numberFileNames;
    private float digitWidth, digitHeight, digitOffset, symbolWidth, symbolHeight, capsWidth, capsHeight, capsOffset;
    private int digitAnchor;
    private RectF clickArea;
    private int totalCount;

    private int phoneCount;
    /**
     * Horizontal shift of the digit row that makes room for the caps image; set only when caps are
     * enabled.
     */
    private float digitsXOffset;
    private float digitsTotalWidth;
    /**
     * Upper limit on the shown count when caps are enabled.
     */
    private int capsNumber;

    public MessageCountObject(String name) {
        super(name);
    }

    /**
     * Applies the resting action at once so the new element shows its idle state; the pressed
     * action is only stored for onTouch.
     */
    private void setCurrentElement(com.taltenia.sprite.anim.Sprite element, int aIndex, int pIndex) {
        currentElement = element;
        alternateStateIndex = aIndex;
        primaryStateIndex = pIndex;
        if (currentElement != null && alternateStateIndex != -1) {
            currentElement.setAction(alternateStateIndex);
        }
    }

    /**
     * Opens FunctionSwitches on the app context, reads its isFirst flag as the SMS switch and
     * closes it before returning.
     */
    static boolean isSmsEnabled() {
        FunctionSwitches functionSwitches = new FunctionSwitches(FLockerApp.appContext);
        boolean isSecond = functionSwitches.isFirst();
        functionSwitches.close();
        return isSecond;
    }

    /**
     * Same as isSmsEnabled but returns the isSecond flag, which gates the call count.
     */
    static boolean isPhoneEnabled() {
        FunctionSwitches functionSwitches = new FunctionSwitches(FLockerApp.appContext);
        boolean isSecond = functionSwitches.isSecond();
        functionSwitches.close();
        return isSecond;
    }

    /**
     * Recomputes everything that depends on the record lists; called by the receiver after each
     * broadcast and by setInverted. Exceptions are only printed, so a failure leaves the previous
     * state partly updated.
     */
    final void refresh() {
        try {
            totalCount = 0;
            phoneCount = 0;
            // phoneCount holds calls while totalCount holds SMS plus notifications; both start at
            // zero so an empty or disabled list adds nothing.
            if (phoneList != null && phoneEnabled) {
                phoneCount = phoneList.size();
            }
            if (smsList != null && smsEnabled) {
                totalCount += smsList.size();
            }
            if (notificationList != null && smsEnabled) {
                totalCount += notificationList.size();
            }
            int rawCount;
            // Both kinds pending selects the third element, only messages the first, only calls
            // the second, with the receiver actions in each case.
            if (totalCount != 0 && phoneCount != 0) {
                setCurrentElement(thirdElement, thirdReceiverAction, thirdReceiverClickAction);
            } else if (totalCount != 0) {
                setCurrentElement(firstElement, firstReceiverAction, firstReceiverClickAction);
            } else if (phoneCount != 0) {
                setCurrentElement(secondElement, secondReceiverAction, secondReceiverClickAction);
            } else {
                // With nothing pending the bean's default show type picks the element; inverted
                // swaps its default actions for the receiver ones. Any other value leaves the
                // current element unchanged.
                switch (defaultShowType) {
                    case 0:
                        setCurrentElement(firstElement, inverted ? firstReceiverAction : firstDefaultAction, inverted ? firstReceiverClickAction : firstDefaultClickAction);
                        break;
                    case 1:
                        setCurrentElement(secondElement, inverted ? secondReceiverAction : secondDefaultAction, inverted ? secondReceiverClickAction : secondDefaultClickAction);
                        break;
                    case 2:
                        setCurrentElement(thirdElement, inverted ? thirdReceiverAction : thirdDefaultAction, inverted ? thirdReceiverClickAction : thirdDefaultClickAction);
                        break;
                }
            }
            rawCount = phoneCount + totalCount;
            // For example, caps enabled with capsNumber 99 and 150 records gives 99; with 40
            // records, or with caps off, it gives the raw count.
            displayedCount = (!capsEnabled || capsNumber > rawCount) ? rawCount : capsNumber;
            // A count of 0 still yields one digit, so the width below is never negative.
            digitCount = String.valueOf(displayedCount).length();
            // Width of the digit row: for 12 with digitWidth 20 and digitOffset 4, 2 * (20 + 4) -
            // 4 = 44, since no gap follows the last digit.
            digitsTotalWidth = digitCount * (digitWidth + digitOffset) - digitOffset;
            if (capsEnabled) {
                if (capsLeft)
                    digitsXOffset = capsOffset;
                else
                    digitsXOffset = -capsOffset;
            }
            if (digitValues != null)
                digitValues = null;
            // At zero, digitValues stays null so onDraw skips the digits, and the loaded digit
            // textures are left as they are.
            if (rawCount != 0) {
                digitValues = new int[digitCount];
                HashMap<Integer, Integer> numersMap = new HashMap<Integer, Integer>();
                // Splits the decimal text of displayedCount into values and records which distinct
                // digits appear; for 12 that is [1, 2] and the set {1, 2}.
                for (int i = 0; i < digitCount; i++) {
                    int singleCount = String.valueOf(displayedCount).charAt(i);
                    if (singleCount >= '0' && singleCount <= '9') {
                        singleCount -= '0';
                        digitValues[i] = singleCount;
                        if (!numersMap.containsKey(singleCount))
                            numersMap.put(singleCount, singleCount);
                    }
                }
                // Keep textures only for the digits currently shown
                if (digitImages != null) {
                    // Releases the texture of every digit not in the set and loads any that is
                    // needed but missing, so for 12 only the textures for 1 and 2 stay loaded.
                    for (int i = 0; i < 10; i++) {
                        if (!numersMap.containsKey(i)) {
                            if (digitImages[i] != null) {
                                digitImages[i].release();
                                digitImages[i] = null;
                            }
                        } else if (digitImages[i] == null)
                            digitImages[i] = loadSimpleTexture(numberFileNames[i]);
                    }
                }
                numersMap.clear();
            }
            // Anchors the digit row from the element offset plus digitX and the caps shift, then
            // notifies that the transform changed.
            PointF o = computeAnchoredPoint(getOffsetX() + digitX + digitsXOffset, getOffsetY() + digitY, digitAnchor, digitsTotalWidth, digitHeight);
            layoutX = o.x;
            layoutY = o.y;
            onTransformChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the base element, then shifts the click area, repositions the three elements and
     * recomputes the digit layout so drawing and hit testing stay in step.
     */
    @Override
    public final void move(float dx, float dy) {
        super.move(dx, dy);
        // Accumulated for onDraw, because symbol and caps positions from onLoad are never
        // recomputed.
        totalOffsetX += dx;
        totalOffsetY += dy;
        if (clickArea != null) {
            clickArea.set(clickArea.left + dx, clickArea.top + dy, clickArea.right + dx, clickArea.bottom + dy);
        }
        if (firstElement != null)
            firstElement.setPosition(getOffsetX(), getOffsetY());
        if (secondElement != null)
            secondElement.setPosition(getOffsetX(), getOffsetY());
        if (thirdElement != null)
            thirdElement.setPosition(getOffsetX(), getOffsetY());
        PointF point = computeAnchoredPoint(getOffsetX() + digitX + digitsXOffset, getOffsetY() + digitY, digitAnchor, digitsTotalWidth, digitHeight);
        layoutX = point.x;
        layoutY = point.y;
    }

    /**
     * Reads the bin bean once; a null bean leaves the object empty, and any exception is logged
     * with the type, name and bin file. The bean is destroyed once all values are copied out.
     */
    @Override
    public final void onLoad(GL10 gl) {
        try {
            SmsPhoneMangerV8Bean bean = loadBin(SmsPhoneMangerV8Bean.class);
            if (bean != null) {
                smsEnabled = isSmsEnabled();
                phoneEnabled = isPhoneEnabled();
                applyBean(bean);
                // A saved scene entry for this group, type and layer replaces the position and
                // depth.
                JsonElement jsonElement = SceneDao.getSceneElementById(FLockerApp.appContext, getGroup(), getObjType(), getLayer());
                if (jsonElement != null) {
                    setOffsetX(jsonElement.getX());
                    setOffsetY(jsonElement.getY());
                    setDepth(jsonElement.getLayer());
                }
                capsEnabled = bean.isCaps();
                capsNumber = bean.getCapsNumber();
                showOnly = bean.isShowOnly();
                mode = bean.getMode();
                // Mode 0 enables only the first element, mode 1 only the second, mode 2 all three;
                // any other value enables the first two.
                boolean firstEnabled = mode != 1, secondEnabled = mode != 0, thirdEnabled = mode == 2;
                final boolean isReceiver = bean.isReceiver();
                // Only a receiver bean listens for broadcasts and loads the digit, caps and symbol
                // textures; without it nothing but the elements is drawn.
                if (isReceiver) {
                    try {
                        IntentFilter filter = new IntentFilter();
                        if (firstEnabled) {
                            filter.addAction("com.brilezo.lock.chick.sms");
                            filter.addAction("com.brilezo.lock.chick.notification");
                        }
                        if (secondEnabled)
                            filter.addAction("com.brilezo.lock.chick.phone");
                        filter.addAction("com.brilezo.lock.function.change");
                        // From Android 13 a runtime receiver must say whether it is exported; this
                        // one is registered as not exported.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            FLockerApp.appContext.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            FLockerApp.appContext.registerReceiver(actionReceiver, filter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Picks the first size variant whose zoom value is at least the screen's short
                    // side: with zooms 480, 720 and 1080 and a short side of 600 the index is 1.
                    // If none qualifies, variant 0 is used.
                    int totalTypes = bean.getNumberZoom().length, index;
                    for (index = 0; index < totalTypes; index++) {
                        if (GlobalParam.minScreenSize <= bean.getNumberZoom()[index])
                            break;
                    }
                    index = index >= totalTypes ? 0 : index;
                    // digitImages is created only with a non-empty file set for that variant; the
                    // textures themselves are loaded lazily by refresh.
                    if (bean.getNumberFileName() != null && index < bean.getNumberFileName().length) {
                        numberFileNames = bean.getNumberFileName()[index];
                        if (numberFileNames != null && numberFileNames.length != 0) {
                            digitImages = new Sprite[10];
                            digitWidth = bean.getNumberWidth() * getDensity();
                            digitHeight = bean.getNumberHeight() * getDensity();
                            digitX = bean.getNumberX() * getDensity();
                            digitY = bean.getNumberY() * getDensity();
                            digitAnchor = bean.getNumberAnchor();
                            digitOffset = bean.getNumberOffSet() * getDensity();
                        }
                    }
                    // The caps image is positioned once here by its anchor; capsLeft is read even
                    // when no caps file exists for the variant.
                    if (capsEnabled) {
                        String[] files = bean.getCapsFilaName();
                        if (files != null && index < files.length) {
                            String file = files[index];
                            if (!TextUtils.isEmpty(file)) {
                                capsImage = loadSimpleTexture(file);
                                capsWidth = bean.getCapsWidth() * getDensity();
                                capsHeight = bean.getCapsHeight() * getDensity();
                                PointF point = computeAnchoredPoint(bean.getCapsX() * getDensity(), bean.getCapsY() * getDensity(), bean.getCapsAnchor(), capsWidth, capsHeight);
                                capsX = point.x;
                                capsY = point.y;
                                capsOffset = bean.getCapsOffSet() * getDensity();
                            }
                        }
                        capsLeft = bean.isCapsLeft();
                    }
                    // The symbol is also anchored once here; onDraw adds the accumulated move
                    // offset.
                    String[] files = bean.getSymbolFileName();
                    if (files != null) {
                        if (index < files.length) {
                            String file = files[index];
                            if (!TextUtils.isEmpty(file)) {
                                symbolImage = loadSimpleTexture(file);
                                symbolWidth = bean.getSymbolWidth() * getDensity();
                                symbolHeight = bean.getSymbolHeight() * getDensity();
                                symbolX = bean.getSymbolX() * getDensity();
                                symbolY = bean.getSymbolY() * getDensity();
                                PointF point = computeAnchoredPoint(symbolX, symbolY, bean.getSymbolAnchor(), symbolWidth, symbolHeight);
                                symbolX = point.x;
                                symbolY = point.y;
                            }
                        }
                    }
                }
                // Each entry names an element slot by type; slots the mode disables are skipped,
                // and their actions keep their previous values.
                int totalTypes = bean.getEleType().length;
                for (int index = 0; index < totalTypes; index++) {
                    switch (bean.getEleType()[index]) {
                        case 0:
                            if (firstEnabled) {
                                firstElement = loadSound(bean.getEleBinPath()[index]);
                                firstDefaultAction = bean.getEleDefAction()[index];
                                firstReceiverAction = bean.getEleReceiverAction()[index];
                                firstDefaultClickAction = bean.getEleDefClickAction()[index];
                                firstReceiverClickAction = bean.getEleReceiverClickAction()[index];
                                firstElement.setPosition(getOffsetX(), getOffsetY());
                            }
                            break;
                        case 1:
                            if (secondEnabled) {
                                secondElement = loadSound(bean.getEleBinPath()[index]);
                                secondDefaultAction = bean.getEleDefAction()[index];
                                secondReceiverAction = bean.getEleReceiverAction()[index];
                                secondDefaultClickAction = bean.getEleDefClickAction()[index];
                                secondReceiverClickAction = bean.getEleReceiverClickAction()[index];
                                secondElement.setPosition(getOffsetX(), getOffsetY());
                            }
                            break;
                        case 2:
                            if (thirdEnabled) {
                                thirdElement = loadSound(bean.getEleBinPath()[index]);
                                thirdDefaultAction = bean.getEleDefAction()[index];
                                thirdReceiverAction = bean.getEleReceiverAction()[index];
                                thirdDefaultClickAction = bean.getEleDefClickAction()[index];
                                thirdReceiverClickAction = bean.getEleReceiverClickAction()[index];
                                thirdElement.setPosition(getOffsetX(), getOffsetY());
                            }
                            break;
                    }
                }

                // Top of the root area in screen pixels, derived from the usable height,
                // navigation bar and the scaled long side.
                float rootTop = GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * getDensity();
                float clickAreaL = bean.getClickX() * getDensity();
                float clickAreaT = bean.getClickY() * getDensity();
                // Layouts that run top down start the click area at zero; otherwise it is measured
                // from rootTop.
                clickAreaT = (isTopDown() ? 0 : rootTop) + clickAreaT;

                float clickAreaR = clickAreaL + bean.getClickWidth() * getDensity();
                float clickAreaB = clickAreaT + bean.getClickHeight() * getDensity();

                clickArea = new RectF(clickAreaL, clickAreaT, clickAreaR, clickAreaB);
                defaultShowType = bean.getDefShowType();
                bean.onDestroy();
            }
        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleSmsPhoneMangerV8");
            FileLogger.error(e);
        }
    }

    /**
     * Draws the current element and advances its animation, then the count overlays.
     */
    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        super.onDraw(gl, canvas);
        if (currentElement != null) {
            currentElement.draw(gl, canvas);
            currentElement.update();
        }
        // Symbol, caps and digits appear only for a count above one, or for exactly one when
        // showOnly is set.
        if (displayedCount > 1 || (showOnly && displayedCount == 1)) {
            if (symbolImage != null) {
                scale7 = symbolWidth / symbolImage.getWidth();
                canvas.drawTextureScaled(gl, symbolImage, symbolX + totalOffsetX, symbolY + totalOffsetY, scale7, scale7, 1f);
            }
            if (capsEnabled && capsImage != null) {
                scale7 = capsWidth / capsImage.getWidth();
                canvas.drawTextureScaled(gl, capsImage, capsX + totalOffsetX, capsY + totalOffsetY, scale7, scale7, 1f);
            }
            // The scale comes from the first digit's texture and is reused for every digit; a
            // digit whose texture is missing is skipped without advancing x.
            if (digitValues != null && digitImages != null && digitImages[digitValues[0]] != null) {
                float x = layoutX, y = layoutY;
                scale7 = digitWidth / digitImages[digitValues[0]].getWidth();
                for (int digitValue : digitValues) {
                    if (digitImages[digitValue] != null) {
                        canvas.drawTextureScaled(gl, digitImages[digitValue], x, y, scale7, scale7, 1f);
                        x += digitWidth + digitOffset;
                    }
                }
            }
        }
    }

    /**
     * Hit-tests the touch's start position and returns whether it fell inside the click area.
     * Nothing responds while displayedCount is zero or no element is current.
     */
    @Override
    public final boolean onTouch(TouchTracker touch) {
        boolean actionable = false;
        if (displayedCount != 0 && currentElement != null) {
            final float x = touch.getStartPos().x;
            final float y = touch.getStartPos().y;
            actionable = clickArea.contains(x, y);
            if (actionable) {
                // A locked, non-dragging touch shows the pressed action; dragging restores the
                // resting action; a disabled touch sends the records on.
                if (touch.isMoveLocked() && !touch.isDragging()) {
                    if (primaryStateIndex != -1 && currentElement.getAction() != primaryStateIndex) {
                        currentElement.setAction(primaryStateIndex);
                    }
                } else {
                    if (touch.isDragging()) {
                        if (alternateStateIndex != -1 && currentElement.getAction() != alternateStateIndex) {
                            currentElement.setAction(alternateStateIndex);
                        }
                    } else if (touch.isDisabled() && FLockerApp.appContext != null) {
                        // Gathers SMS, calls and notifications into one list for the callback's
                        // event 9600, then runs the element's own action.
                        ArrayList pendingInfos = new ArrayList();
                        if (smsList != null)
                            pendingInfos.addAll(smsList);
                        if (phoneList != null)
                            pendingInfos.addAll(phoneList);
                        if (notificationList != null)
                            pendingInfos.addAll(notificationList);
                        if (getCallback() != null) {
                            getCallback().onEvent(9600, pendingInfos);
                        }
                        super.performAction();
                    }
                }
            }
        }
        return actionable;
    }

    /**
     * Switches between default and receiver actions for the empty state and refreshes at once.
     */
    public final void setInverted(boolean in) {
        inverted = in;
        refresh();
    }

    /**
     * Frees the three elements and every texture, clears and drops the lists, and unregisters the
     * receiver. actionReceiver is nulled after unregistering, so a later call does not unregister
     * it again.
     */
    @Override
    public final void releaseAll() {
        super.releaseAll();
        currentElement = null;
        if (firstElement != null) {
            firstElement.release();
            firstElement = null;
        }
        if (secondElement != null) {
            secondElement.release();
            secondElement = null;
        }
        if (thirdElement != null) {
            thirdElement.release();
            thirdElement = null;
        }
        if (digitImages != null) {
            for (Sprite digitImage : digitImages)
                if (digitImage != null)
                    digitImage.release();
            digitImages = null;
        }
        if (symbolImage != null) {
            symbolImage.release();
            symbolImage = null;
        }
        if (capsImage != null) {
            capsImage.release();
            capsImage = null;
        }
        if (smsList != null) {
            smsList.clear();
            smsList = null;
        }
        if (phoneList != null) {
            phoneList.clear();
            phoneList = null;
        }
        if (notificationList != null) {
            notificationList.clear();
            notificationList = null;
        }
        if (digitValues != null) {
            digitValues = null;
        }
        clickArea = null;
        if (actionReceiver != null) {
            try {
                FLockerApp.appContext.unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            actionReceiver = null;
        }
    }
}
