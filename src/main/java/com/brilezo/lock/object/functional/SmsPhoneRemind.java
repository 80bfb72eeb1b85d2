/*
 * Shows a badge for pending SMS messages, calls and notifications, with a digit image for the
 * total. SmsPhoneReceiver fills the three lists and calls refreshCounts, which counts them, picks
 * the main texture and the digit texture, and shows or hides the digit. onDraw draws both, and
 * onTouch hands the combined list to the callback. The bean holds arrays of per-variant offsets
 * and file names, and applyBean copies entry n of each, with n taken from the sort priority.
 * setKeepVisible lets an empty badge stay drawn with the "all" image.
 */
package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.FloatMath;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.NewRemindBean;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.SafeArrayAccess;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.recent.CallRecord;
import com.brilezo.lock.recent.PendingNotice;
import com.brilezo.lock.recent.SmsRecord;
import com.taltenia.Sprite;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class SmsPhoneRemind
extends LockElement {
    /**
     * Sum of the three list sizes, recomputed only by refreshCounts; 0 hides the badge and
     * disables touch.
     */
    private int totalCount;
    ArrayList<SmsRecord> smsList;
    ArrayList<CallRecord> phoneList;
    ArrayList<PendingNotice> notificationList;
    /**
     * Set in onLoad and reused by setSortPriority to switch variants.
     */
    NewRemindBean remindBean;
    private int phoneCount;
    private int smsCount;
    private int notificationCount;
    private Sprite mainSprite;
    private Sprite detailSprite;
    /**
     * Index into numberFile of the digit image currently loaded.
     */
    private int frameIndex;
    private String phoneFileName;
    private String smsFileName;
    private String allFileName;
    /**
     * Digit image names for the selected variant, indexed by frameIndex.
     */
    private String[] numberFile;
    private String moveSmsFileName;
    private String movePhoneFileName;
    private String moveAllFileName;
    /**
     * Position of the digit image relative to the badge's left and top, already scaled by density.
     */
    private float detailOffsetX;
    private float detailOffsetY;
    BroadcastReceiver receiver;
    // 1 while a reload waits for the next draw, -1 otherwise
    int refreshCountdown;
    private boolean reserved;
    /**
     * True when the main texture is drawn alone, without a digit.
     */
    private boolean detailHidden;
    /**
     * When set, an empty badge keeps its main texture and is still drawn.
     */
    private boolean keepVisible;

    public SmsPhoneRemind(String string) {
        super(string);
        this.smsList = null;
        this.phoneList = null;
        this.notificationList = null;
        this.totalCount = 0;
        this.phoneCount = 0;
        this.smsCount = 0;
        this.notificationCount = 0;
        this.reserved = false;
        this.detailHidden = true;
        // The receiver holds this object and writes its lists directly.
        this.receiver = new SmsPhoneReceiver(this);
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.brilezo.lock.chick.phone");
            intentFilter.addAction("com.brilezo.lock.chick.sms");
            intentFilter.addAction("com.brilezo.lock.chick.notification");
            FLockerApp.appContext.registerReceiver(this.receiver, intentFilter);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Does nothing until remindBean has been set. It reads entry n from each array through
     * SafeArrayAccess, scales positions by density, then reloads textures through refreshCounts.
     */
    private void applyBean(NewRemindBean bean, int n) {
        try {
            if (this.remindBean == null) {
                return;
            }
            this.setOffsetX(SafeArrayAccess.getFloatAt(bean.getmX(), n) * this.getDensity());
            // Unless the layout is top-down, y is measured from a base of usableHeight +
            // navBarHeight − longSide × density. With 2000, 640 and density 3 that base is 80 px,
            // and the bean's scaled y is added to it.
            this.setOffsetY((!this.isTopDown() ? GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * this.getDensity() : 0.0f) + SafeArrayAccess.getFloatAt(bean.getmY(), n) * this.getDensity());
            this.detailOffsetX = SafeArrayAccess.getFloatAt(bean.getmNumX(), n) * this.getDensity();
            this.detailOffsetY = SafeArrayAccess.getFloatAt(bean.getmNumY(), n) * this.getDensity();
            this.smsFileName = SafeArrayAccess.getStringAt(bean.getSmsFileName(), n);
            this.phoneFileName = SafeArrayAccess.getStringAt(bean.getPhoneFileName(), n);
            this.allFileName = SafeArrayAccess.getStringAt(bean.getAllFileName(), n);
            String[][] arrstring = bean.getNumberFileName();
            // Row n of the digit table, or null when n is out of range.
            this.numberFile = arrstring != null && arrstring.length != 0 && n < arrstring.length && n >= 0 ? arrstring[n] : null;
            this.moveSmsFileName = SafeArrayAccess.getStringAt(bean.getMoveSmsFileName(), n);
            this.movePhoneFileName = SafeArrayAccess.getStringAt(bean.getMovePhoneFileName(), n);
            this.moveAllFileName = SafeArrayAccess.getStringAt(bean.getMoveAllFileName(), n);
            this.refreshCounts();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // Runs even if an exception stopped the copy, so the bounds follow whatever was applied.
        this.onTransformChanged();
    }

    /**
     * True when no sprite is loaded or its path ends with a different name. This lets callers skip
     * reloading the texture already in use.
     */
    private static boolean isDifferentFile(Sprite sprite, String string) {
        boolean bl = true;
        if (sprite != null && sprite.getPath().endsWith(string)) {
            if (AppFeatures.debugLog) {
                FileLogger.info("LEN", "isCreateRemind false");
            }
            bl = false;
        }
        return bl;
    }

    /**
     * Recomputes the counts and swaps textures as needed. The digit index is the total for 0 to 9
     * and entry 0 for ten or more, so 7 gives 7 and 12 gives 0. A changed index recycles the old
     * digit image.
     */
    final void refreshCounts() {
        try {
            String string = null;
            boolean bl = false;
            this.phoneCount = 0;
            this.smsCount = 0;
            this.notificationCount = 0;
            if (this.phoneList != null) {
                this.phoneCount = this.phoneList.size();
            }
            if (this.smsList != null) {
                this.smsCount = this.smsList.size();
            }
            if (this.notificationList != null) {
                this.notificationCount = this.notificationList.size();
            }
            this.totalCount = this.smsCount + this.phoneCount + this.notificationCount;
            int n2 = this.totalCount % 10;
            if (this.totalCount >= 10) {
                n2 = 0;
            }
            if (n2 != this.frameIndex) {
                if (this.detailSprite != null) {
                    this.detailSprite.recycle();
                }
                this.detailSprite = null;
            }
            this.frameIndex = n2;
            if (this.totalCount == 0) {
                // With nothing pending the main texture is freed, unless keepVisible asks to keep
                // it.
                if (this.mainSprite != null && !this.keepVisible) {
                    this.mainSprite.recycle();
                    this.mainSprite = null;
                }
            } else {
                if (this.detailSprite == null) {
                    this.detailSprite = this.loadImageTexture(SafeArrayAccess.getStringAt(this.numberFile, n2));
                }
                // The outer test is true when calls exist, or when there are no SMS and no
                // notifications. Inside it, calls without SMS use the phone images even if
                // notifications exist, and calls with SMS use the moveAll image. Otherwise no
                // calls are pending and smsCount alone picks the image: 0 SMS with 2 notifications
                // is not 1, so the moveSms image is used with the digit shown.
                if (this.smsCount <= 0 && this.notificationCount <= 0 || this.phoneCount != 0) {
                    if (this.phoneCount > 0 && this.smsCount == 0) {
                        // A single call shows the phone image with no digit; 1 call plus 3
                        // notifications still takes this path, though the total is 4.
                        if (this.phoneCount == 1) {
                            if (!TextUtils.isEmpty(this.phoneFileName) && !this.phoneFileName.contains(".bin")) {
                                string = this.phoneFileName;
                                bl = SmsPhoneRemind.isDifferentFile(this.mainSprite, string);
                            }
                            this.detailHidden = true;
                        } else {
                            if (!TextUtils.isEmpty(this.movePhoneFileName) && !this.movePhoneFileName.contains(".bin")) {
                                string = this.movePhoneFileName;
                                bl = SmsPhoneRemind.isDifferentFile(this.mainSprite, string);
                            }
                            this.detailHidden = false;
                        }
                    } else {
                        if (!TextUtils.isEmpty(this.moveAllFileName) && !this.moveAllFileName.contains(".bin")) {
                            string = this.moveAllFileName;
                            bl = SmsPhoneRemind.isDifferentFile(this.mainSprite, string);
                        }
                        this.detailHidden = false;
                    }
                } else if (this.smsCount == 1) {
                    if (!TextUtils.isEmpty(this.smsFileName) && !this.smsFileName.contains(".bin")) {
                        string = this.smsFileName;
                        bl = SmsPhoneRemind.isDifferentFile(this.mainSprite, string);
                    }
                    this.detailHidden = true;
                } else {
                    if (!TextUtils.isEmpty(this.moveSmsFileName) && !this.moveSmsFileName.contains(".bin")) {
                        string = this.moveSmsFileName;
                        bl = SmsPhoneRemind.isDifferentFile(this.mainSprite, string);
                    }
                    this.detailHidden = false;
                }
                // Empty names and names containing ".bin" leave bl false, so the current main
                // texture is kept.
                if (bl) {
                    this.mainSprite = this.replaceTexture(this.mainSprite, this.loadSimpleTexture(string));
                }
            }
            // Bounds are recomputed even when the texture did not change.
            this.onTransformChanged();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void move(float f, float f2) {
        super.move(f, f2);
        this.onTransformChanged();
    }

    /**
     * remindBean must be assigned before applyBean(bean, 0), because applyBean returns early while
     * it is null.
     */
    @Override
    public final void onLoad(GL10 gL10) {
        try {
            NewRemindBean bean = this.loadBin(NewRemindBean.class);
            if (bean != null) {
                this.applyBean(bean);
                this.remindBean = bean;
                this.applyBean(bean, 0);
            }
        }
        catch (Exception exception) {
            FileLogger.logError("loadRootBin failed,type:" + this.getObjType());
            FileLogger.logError("loadRootBin failed,name:" + this.getName());
            FileLogger.logError("loadRootBin failed, bin:" + this.getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleNewSmsPhone");
            FileLogger.error(exception);
        }
    }

    @Override
    public final void onDraw(GL10 gL10, GlCanvas glCanvas) {
        // Skips drawing when nothing is pending, unless keepVisible is set.
        if (this.totalCount == 0 && !this.keepVisible) {
            return;
        }
        if (this.mainSprite != null) {
            glCanvas.drawTextureScaled(gL10, this.mainSprite, this.getLeft(), this.getTop(), this.getDensity(), this.getDensity());
        }
        // Handles a reload the receiver deferred while storage was unavailable; the reset to -1
        // makes it run once.
        if (this.refreshCountdown > 0 && FlockerUtils.isStorageAvailable()) {
            this.refreshCounts();
            this.refreshCountdown = -1;
        }
        if (!this.detailHidden) {
            // A missing or recycled digit image is reloaded instead of drawn, so the digit appears
            // from the next frame.
            if (this.detailSprite == null || this.detailSprite.isRecycled()) {
                if (FlockerUtils.isStorageAvailable()) {
                    this.detailSprite = this.loadImageTexture(SafeArrayAccess.getStringAt(this.numberFile, this.frameIndex));
                }
            } else {
                glCanvas.drawTextureScaled(gL10, this.detailSprite, this.getLeft() + this.detailOffsetX, this.getTop() + this.detailOffsetY, this.getDensity(), this.getDensity());
            }
        }
    }

    @Override
    public final boolean onTouch(TouchTracker touchTracker) {
        boolean bl = false;
        // An empty badge takes no touches, even while keepVisible shows it.
        if (this.totalCount == 0) {
            return bl;
        }
        bl = super.onTouch(touchTracker);
        if (!bl) {
            try {
                // Falls back to the bounds widened by 5 density units on each side. At density 2,
                // a badge 100 px wide accepts touches that start anywhere across 120 px.
                Rect rect = new Rect((int) (this.getLeft() - 5.0f * this.getDensity()), (int) (this.getTop() - 5.0f * this.getDensity()), (int) (this.getRight() + 5.0f * this.getDensity()), (int) (this.getBottom() + 5.0f * this.getDensity()));
                if (rect.contains((int) touchTracker.getStartPos().x, (int) touchTracker.getStartPos().y)) {
                    bl = true;
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (!bl) return bl;
        // Only a disabled, non-dragging tracker goes on to send the event.
        if (!touchTracker.isDisabled()) return bl;
        if (touchTracker.isDragging()) return bl;
        if (FLockerApp.appContext == null) return bl;
        // The lists are combined in the order SMS, calls, notifications and sent to the callback
        // as event 9600 before the shared action runs.
        ArrayList<Object> arrayList = new ArrayList<Object>();
        if (this.smsList != null) {
            arrayList.addAll(this.smsList);
        }
        if (this.phoneList != null) {
            arrayList.addAll(this.phoneList);
        }
        if (this.notificationList != null) {
            arrayList.addAll(this.notificationList);
        }
        if (this.getCallback() != null) {
            this.getCallback().onEvent(9600, arrayList);
        }
        super.performAction();
        return bl;
    }

    /**
     * Only a changed priority reapplies the bean, using the priority as the variant index.
     */
    @Override
    public final void setSortPriority(int n) {
        try {
            if (this.getPriority() != n) {
                super.setSortPriority(n);
                if (this.remindBean != null) {
                    this.applyBean(this.remindBean, n);
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Acts only while nothing is pending. True loads the "all" image if its name is usable and
     * differs from the current one, and false frees the main texture. While items are pending, the
     * flag only affects later refreshes.
     */
    public final void setKeepVisible(boolean bl) {
        this.keepVisible = bl;
        if (this.totalCount == 0) {
            if (this.keepVisible) {
                if (!TextUtils.isEmpty(this.allFileName) && !this.allFileName.contains(".bin") && SmsPhoneRemind.isDifferentFile(this.mainSprite, this.allFileName)) {
                    this.mainSprite = this.replaceTexture(this.mainSprite, this.loadSimpleTexture(this.allFileName));
                    this.onTransformChanged();
                }
            } else if (this.mainSprite != null) {
                this.mainSprite.recycle();
                this.mainSprite = null;
            }
        }
    }

    /**
     * Size is the texture size times density, rounded up, so a 45-px texture at density 1.5
     * becomes 68 px. The anchored point then sets left and top. Without a main texture the bounds
     * stay as they were.
     */
    @Override
    public final void onTransformChanged() {
        super.onTransformChanged();
        if (this.mainSprite != null) {
            float f = FloatMath.ceil(this.mainSprite.getWidth() * this.getDensity());
            float f2 = FloatMath.ceil(this.mainSprite.getHeight() * this.getDensity());
            PointF pointF = this.computeAnchoredPoint(this.getOffsetX(), this.getOffsetY(), this.getAnchor(), f, f2);
            this.setWidth(f);
            this.setHeight(f2);
            this.setLeft(pointF.x);
            this.setTop(pointF.y);
        }
    }

    /**
     * Frees the textures, empties and drops the three lists, and destroys the bean. It then
     * unregisters the receiver, swallowing the exception Android raises if it was never
     * registered.
     */
    @Override
    public final void releaseAll() {
        super.releaseAll();
        try {
            if (this.mainSprite != null) {
                this.mainSprite.recycle();
                this.mainSprite = null;
            }
            if (this.detailSprite != null) {
                this.detailSprite.recycle();
            }
            this.detailSprite = null;
            if (this.phoneList != null) {
                this.phoneList.clear();
            }
            this.phoneList = null;
            if (this.smsList != null) {
                this.smsList.clear();
            }
            this.smsList = null;
            if (this.notificationList != null) {
                this.notificationList.clear();
            }
            this.notificationList = null;
            if (this.remindBean != null) {
                this.remindBean.onDestroy();
                this.remindBean = null;
            }
            this.numberFile = null;
            if (this.receiver != null) {
                try {
                    FLockerApp.appContext.unregisterReceiver(this.receiver);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            this.receiver = null;
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
