/*
 * Draws a lock-screen battery element from a loaded bean: a battery sprite with a level number,
 * and a charging sprite with its own number. Each number is built from per-digit textures plus an
 * optional percent image. onLoad reads positions and sizes, loads the sprites and the digit-0
 * texture, lays out the numbers and registers a BatteryIndicatorReceiver. The receiver later
 * writes batteryLevel, charging and the frame fields, and calls loadDigits, releaseDigits and
 * layoutDigits. Digit textures are reference counted: each digit of the current level is retained
 * once per occurrence and released the same way when the level changes or in releaseAll.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.PointF;

import com.taltenia.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.BatteryV3Bean;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.config.GlobalParam;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class BatteryIndicator extends LockElement {
    private boolean batteryVisible;
    private boolean chargingVisible;
    private boolean batteryChargingVisible;
    private float chargingX;
    private float chargingY;
    private float batteryValueX;
    private float batteryValueY;
    private float chargingValueX;
    private float chargingValueY;
    private String[] batteryValueFileNames;
    private String[] chargingValueFileNames;
    private float batteryValueWidth;
    private float batteryValueHeight;
    private float chargingValueWidth;
    private float chargingValueHeight;
    private int batteryFrameCount;
    private int chargingFrameCount;
    private boolean conPlay;
    private int batteryValueAnchor;
    private int chargingValueAnchor;
    private float batteryValueOffset;
    private float chargingValueOffset;
    private boolean batteryPercent;
    private boolean chargingPercent;
    private float batteryPercentWidth;
    private float batteryPercentHeight;
    private float chargingPercentWidth;
    private float chargingPercentHeight;
    private Sprite batteryPercentImage;
    private Sprite chargingPercentImage;
    private BroadcastReceiver batteryReceiver = null;
    private float batteryValueScale;
    private float chargingValueScale;
    Sprite[] batteryValueImages;
    Sprite[] chargingValueImages;
    com.taltenia.sprite.anim.Sprite batterySprite;
    com.taltenia.sprite.anim.Sprite chargingSprite;
    /**
     * Frames per percent of battery, frameCount / 100; a 20-frame strip gives 0.2, so level 50
     * maps to frame 10 before the receiver subtracts one.
     */
    float batteryStep;
    float chargingStep;
    /**
     * Frame indices for the current level, written in onLoad and by the receiver; non-animated
     * sprites are set to them directly.
     */
    int batteryFrame;
    int chargingFrame;
    /**
     * Last reported percentage, 0 until the first broadcast; both drawNumber calls draw this
     * value.
     */
    int batteryLevel;
    /**
     * Number of decimal digits drawn, set by layoutDigits from the level; it starts at 1 so a
     * level of 0 still draws one digit.
     */
    private int digitCount = 1;
    boolean charging;
    /**
     * False until the first broadcast, so the receiver knows no earlier level's digits are held
     * and none need releasing.
     */
    boolean levelReceived;
    private float batteryNumberX;
    private float batteryNumberY;
    private float chargingNumberX;
    private float chargingNumberY;
    private float batteryPercentScale;
    private float chargingPercentScale;
    boolean batteryAnimated = false;
    /**
     * Percent covered by one frame of an animated sprite, 100 / frameCount and never below 1.
     */
    int batteryStepPercent = 1;
    boolean chargingAnimated = false;
    int chargingStepPercent = 1;

    public BatteryIndicator(String id) {
        super(id);
        // The receiver is created here but only registered in onLoad, and it is unregistered in
        // releaseAll.
        batteryReceiver = new BatteryIndicatorReceiver(this);
    }

    /** Retains the texture of one digit, loading it again if it was released. */
    private void loadDigit(int i) {
        if (this.batteryValueImages != null) {
            if (this.batteryValueImages[i] != null && !this.batteryValueImages[i].isRecycled()) {
                this.batteryValueImages[i].retain();
            } else {
                this.batteryValueImages[i] = loadSimpleTexture(this.batteryValueFileNames[i]);
            }
        }
        if (this.chargingValueImages != null) {
            if (this.chargingValueImages[i] != null && !this.chargingValueImages[i].isRecycled()) {
                this.chargingValueImages[i].retain();
            } else {
                this.chargingValueImages[i] = loadSimpleTexture(this.chargingValueFileNames[i]);
            }
        }
    }

    /** Retains the digit textures for every decimal digit of the given level. */
    void loadDigits(int level) {
        // Skipped entirely when neither digit array exists, which happens when no value file names
        // were configured.
        if (this.chargingValueImages != null || this.batteryValueImages != null) {
            // Single-digit levels, including 0, retain just that digit; the loop below would do
            // nothing for 0.
            if (level < 10) {
                loadDigit(level);
            } else {
                // Digits are taken from the lowest up, so a repeated digit is retained once per
                // occurrence: 100 retains 0, 0, then 1, and releaseDigits(100) releases them the
                // same way, keeping counts balanced.
                while (level > 0) {
                    int digit = level % 10;
                    level = (level - digit) / 10;
                    loadDigit(digit);
                }
            }
        }
    }

    private void releaseDigit(int i) {
        // A negative index is ignored.
        if (i >= 0) {
            if (this.chargingValueImages != null && this.chargingValueImages[i] != null) {
                this.chargingValueImages[i].release();
                // Once the count reaches zero the slot is cleared, so a later loadDigit loads the
                // texture again instead of retaining a freed one.
                if (this.chargingValueImages[i].getRefCount() <= 0) {
                    this.chargingValueImages[i] = null;
                }
            }
            if (this.batteryValueImages != null && this.batteryValueImages[i] != null) {
                this.batteryValueImages[i].release();
                if (this.batteryValueImages[i].getRefCount() <= 0) {
                    this.batteryValueImages[i] = null;
                }
            }
        }
    }

    /**
     * Counterpart of loadDigits with the same digit walk; it is called with the previous level
     * after the new one is retained, and with the current level from releaseAll.
     */
    void releaseDigits(int i) {
        if (this.chargingValueImages != null || this.batteryValueImages != null) {
            if (i < 10) {
                releaseDigit(i);
            } else {
                int i2 = i;
                while (i2 > 0) {
                    i = i2 % 10;
                    int i3 = (i2 - i) / 10;
                    releaseDigit(i);
                    i2 = i3;
                }
            }
        }
    }

    /**
     * Draws batteryLevel's digits left to right from (x, y), advancing by digit width plus offset
     * each time, then the percent image after the last digit; the battery and charging numbers
     * both use it.
     */
    private void drawNumber(GL10 gl, GlCanvas glCanvas, Sprite[] sprites, float x, float y, float digitValueWidth,
            float digitValueHeight, float digitValueScale, Sprite percentImage, float percentHeight,
            float percentScale, float digitValueOffset) {
        if (sprites != null && sprites.length != 0) {
            // Always the shared battery level for both numbers; digitCount from layoutDigits must
            // match the length of this string.
            char[] chrArr = String.valueOf(batteryLevel).toCharArray();
            for (int i = 0; i < digitCount; i++) {
                char left = chrArr[i];
                // Subtracting 48, the character code of '0', turns a digit character into its
                // array index, e.g. '7' becomes 7.
                int i2 = left - 48;
                // A null slot, a digit never loaded or already freed, is skipped but still takes
                // up its space.
                if (sprites[i2] != null) {
                    glCanvas.drawTextureScaled(gl, sprites[i2], x, y, digitValueScale, digitValueScale, 1.0f);
                }
                x += digitValueWidth + digitValueOffset;
            }
            // Centred on the digits vertically: with digit height 40 and percent height 20 the
            // image is drawn at y + 10.
            if (percentImage != null) {
                glCanvas.drawTextureScaled(gl, percentImage, x,
                        (digitValueHeight / 2.0f) + y - (percentHeight / 2.0f), percentScale, percentScale,
                        1.0f);
            }
        }
    }

    /**
     * Block width is n digit widths plus n - 1 gaps, plus one more gap and the percent width when
     * shown: 2 digits, width 20, offset 4 and percent width 16 give 2 * 24 - 4 = 44, then 44 + 4 +
     * 16 = 64. That width, the digit height and the anchor go to computeAnchoredPoint, and the
     * point it returns is the start drawNumber uses.
     */
    void layoutDigits(int digitInt) {
        this.digitCount = String.valueOf(digitInt).length();
        float f = (this.digitCount * (this.batteryValueWidth + this.batteryValueOffset)) - this.batteryValueOffset;
        if (this.batteryPercent) {
            f += this.batteryValueOffset + this.batteryPercentWidth;
        }
        PointF computeAnchoredPoint = computeAnchoredPoint(getOffsetX() + this.batteryValueX,
                getOffsetY() + this.batteryValueY, this.batteryValueAnchor, f, this.batteryValueHeight);
        this.batteryNumberX = computeAnchoredPoint.x;
        this.batteryNumberY = computeAnchoredPoint.y;
        // Same computation for the charging number with its own sizes, offset and anchor.
        f = (this.digitCount * (this.chargingValueWidth + this.chargingValueOffset)) - this.chargingValueOffset;
        if (this.chargingPercent) {
            f += this.chargingValueOffset + this.chargingPercentWidth;
        }
        computeAnchoredPoint = computeAnchoredPoint(getOffsetX() + this.chargingValueX,
                getOffsetY() + this.chargingValueY, this.chargingValueAnchor, f, this.chargingValueHeight);
        this.chargingNumberX = computeAnchoredPoint.x;
        this.chargingNumberY = computeAnchoredPoint.y;
    }

    /**
     * Both sprites and both number origins are derived from the element offset, so all are
     * recomputed after the base class moves it.
     */
    @Override
    public final void move(float x, float y) {
        super.move(x, y);
        if (this.batterySprite != null) {
            this.batterySprite.setPosition(getOffsetX(), getOffsetY());
        }
        if (this.chargingSprite != null) {
            this.chargingSprite.setPosition(getOffsetX() + this.chargingX, getOffsetY() + this.chargingY);
        }
        int level = this.batteryLevel;
        layoutDigits(level);
    }

    @Override
    public final void onLoad(GL10 gl) {
        try {
            BatteryV3Bean batteryV3Bean = loadBin(BatteryV3Bean.class);
            if (batteryV3Bean != null) {
                applyBean(batteryV3Bean);
                this.batteryVisible = batteryV3Bean.isBatteryVisible();
                this.batteryChargingVisible = batteryV3Bean.isBatteryChargingVisible();
                this.chargingVisible = batteryV3Bean.isChargingVisible();
                // Bean positions and sizes are multiplied by the display density; frame counts and
                // anchors are used as they are.
                this.chargingX = batteryV3Bean.getChargingX() * getDensity();
                this.chargingY = batteryV3Bean.getChargingY() * getDensity();
                this.batteryValueX = batteryV3Bean.getBatteryValueX() * getDensity();
                this.batteryValueY = batteryV3Bean.getBatteryValueY() * getDensity();
                this.chargingValueX = batteryV3Bean.getChargingValueX() * getDensity();
                this.chargingValueY = batteryV3Bean.getChargingValueY() * getDensity();
                this.batteryValueWidth = batteryV3Bean.getBatteryValueWidth() * getDensity();
                this.batteryValueHeight = batteryV3Bean.getBatteryValueHeight() * getDensity();
                this.chargingValueWidth = batteryV3Bean.getChargingValueWidth() * getDensity();
                this.chargingValueHeight = batteryV3Bean.getChargingValueHeight() * getDensity();
                this.batteryFrameCount = batteryV3Bean.getBatteryFrameCount();
                this.chargingFrameCount = batteryV3Bean.getChargingFrameCount();
                this.conPlay = batteryV3Bean.isConPlay();
                this.batteryStep = ((float) this.batteryFrameCount) / 100.0f;
                this.chargingStep = ((float) this.chargingFrameCount) / 100.0f;
                // Uses whatever level is known; before the first broadcast that is 0, giving frame
                // 0.
                this.batteryFrame = (int) (this.batteryStep * ((float) this.batteryLevel));
                this.chargingFrame = (int) (this.chargingStep * ((float) this.batteryLevel));
                this.batteryValueAnchor = batteryV3Bean.getBatteryValueAnchor();
                this.chargingValueAnchor = batteryV3Bean.getChargingValueAnchor();
                // An anchor of 0 from the bean is replaced by 3.
                int i = this.batteryValueAnchor == 0 ? 3 : this.batteryValueAnchor;
                this.batteryValueAnchor = i;
                i = this.chargingValueAnchor == 0 ? 3 : this.chargingValueAnchor;
                this.chargingValueAnchor = i;
                this.batteryValueOffset = batteryV3Bean.getBatteryValueOffSet() * getDensity();
                this.chargingValueOffset = batteryV3Bean.getChargingValueOffSet() * getDensity();
                // larger screens use the hdpi images
                int i2 = GlobalParam.minScreenSize > 480 ? 1 : 0;
                this.batteryPercent = batteryV3Bean.isBatteryPercent();
                this.chargingPercent = batteryV3Bean.isChargingPercent();
                if (this.batteryPercent) {
                    Sprite percentImage;
                    if (i2 != 0) {
                        percentImage = loadSimpleTexture(batteryV3Bean.getBatteryPercentHdpiFileName());
                    } else {
                        percentImage = loadSimpleTexture(batteryV3Bean.getBatteryPercentFileName());
                    }
                    this.batteryPercentImage = percentImage;
                    this.batteryPercentWidth = batteryV3Bean.getBatteryPercentWidth() * getDensity();
                    this.batteryPercentHeight = batteryV3Bean.getBatteryPercentHeight() * getDensity();
                    // Scale that draws the percent image at the configured width, e.g. width 16
                    // over a 32-pixel texture gives 0.5.
                    this.batteryPercentScale = this.batteryPercentWidth / ((float) this.batteryPercentImage.getWidth());
                }
                if (this.chargingPercent) {
                    Sprite percentImage;
                    if (i2 != 0) {
                        percentImage = loadSimpleTexture(batteryV3Bean.getChargingPercentHdpiFileName());
                    } else {
                        percentImage = loadSimpleTexture(batteryV3Bean.getChargingPercentFileName());
                    }
                    this.chargingPercentImage = percentImage;
                    this.chargingPercentWidth = batteryV3Bean.getChargingPercentWidth() * getDensity();
                    this.chargingPercentHeight = batteryV3Bean.getChargingPercentHeight() * getDensity();
                    this.chargingPercentScale = this.chargingPercentWidth
                            / ((float) this.chargingPercentImage.getWidth());
                }
                // The battery sprite loads if it is shown in either state; its digit textures
                // belong to this branch too, so batteryValueImages stays null when neither flag is
                // set.
                if (this.batteryVisible || this.batteryChargingVisible) {
                    this.batterySprite = loadSound(batteryV3Bean.getBatteryFileName());
                    this.batterySprite.setPosition(getOffsetX(), getOffsetY());
                    int frameCount = this.batterySprite.getFrameCount();
                    // An animated strip is later steered to a target frame by the receiver: 10
                    // frames give 10 percent per frame, while more than 100 frames would give 0,
                    // raised to 1 because the receiver divides by it.
                    if (frameCount > 1) {
                        this.batteryAnimated = true;
                        this.batteryStepPercent = 100 / frameCount;
                        if (this.batteryStepPercent <= 0) {
                            this.batteryStepPercent = 1;
                        }
                    } else {
                        this.batteryAnimated = false;
                        // A static strip simply shows the frame for the current level.
                        this.batterySprite.setFrame(this.batteryFrame);
                    }
                    if (i2 != 0) {
                        this.batteryValueFileNames = batteryV3Bean.getBatteryValueHdpiFileName();
                    } else {
                        this.batteryValueFileNames = batteryV3Bean.getBatteryValueFileName();
                    }
                    if (!(this.batteryValueFileNames == null || this.batteryValueFileNames.length == 0)) {
                        // One slot per decimal digit; only digit 0 is loaded here, as the size
                        // reference for the scale, and the others arrive through loadDigits.
                        this.batteryValueImages = new Sprite[10];
                        this.batteryValueImages[0] = loadSimpleTexture(this.batteryValueFileNames[0]);
                        if (!(this.batteryValueImages == null || this.batteryValueImages.length == 0
                                || this.batteryValueImages[0] == null)) {
                            // Scale is configured digit width over texture width, e.g. 20 over 40
                            // gives 0.5; every digit is drawn with it.
                            this.batteryValueScale = this.batteryValueWidth
                                    / ((float) this.batteryValueImages[0].getWidth());
                        }
                    }
                }
                // The charging sprite and its digits are loaded the same way, but only when
                // chargingVisible is set.
                if (this.chargingVisible) {
                    this.chargingSprite = loadSound(batteryV3Bean.getChargingFileName());
                    this.chargingSprite.setPosition(getOffsetX() + this.chargingX, getOffsetY() + this.chargingY);
                    int frameCount = this.chargingSprite.getFrameCount();
                    if (frameCount > 1) {
                        this.chargingAnimated = true;
                        this.chargingStepPercent = 100 / frameCount;
                        if (this.chargingStepPercent <= 0) {
                            this.chargingStepPercent = 1;
                        }
                    } else {
                        // A non-animated charging sprite is pinned to chargingFrame in onDraw once
                        // it has finished and conPlay is set.
                        this.chargingAnimated = false;
                    }
                    if (i2 != 0) {
                        this.chargingValueFileNames = batteryV3Bean.getChargingValueHdpiFileName();
                    } else {
                        this.chargingValueFileNames = batteryV3Bean.getChargingValueFileName();
                    }
                    if (!(this.chargingValueFileNames == null || this.chargingValueFileNames.length == 0)) {
                        this.chargingValueImages = new Sprite[10];
                        this.chargingValueImages[0] = loadSimpleTexture(this.chargingValueFileNames[0]);
                        if (!(this.chargingValueImages == null
                                || this.chargingValueImages.length == 0 || this.chargingValueImages[0] == null)) {
                            this.chargingValueScale = this.chargingValueWidth
                                    / ((float) this.chargingValueImages[0].getWidth());
                        }
                    }
                }
                // Lays out with the level known so far, normally 0 at this point.
                layoutDigits(this.batteryLevel);
                // BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
                // battery state to the receiver.
                try {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
                    FLockerApp.appContext.registerReceiver(this.batteryReceiver, intentFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                batteryV3Bean.onDestroy();
            }
        } catch (Exception e2) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleBatteryV3");
            FileLogger.error(e2);
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        boolean z = true;
        super.onDraw(gl, canvas);
        // The battery part uses batteryChargingVisible while charging and batteryVisible
        // otherwise.
        if (!(this.charging ? this.batteryChargingVisible : this.batteryVisible)) {
            z = false;
        }
        if (z) {
            if (this.batterySprite != null) {
                this.batterySprite.draw(gl, canvas);
                // Only animated strips advance every frame; static ones keep the frame set by the
                // receiver.
                if (this.batteryAnimated) {
                    this.batterySprite.update();
                }
            }
            if (this.batteryValueImages != null) {
                drawNumber(gl, canvas, this.batteryValueImages, this.batteryNumberX, this.batteryNumberY,
                        this.batteryValueWidth, this.batteryValueHeight, this.batteryValueScale,
                        this.batteryPercentImage, this.batteryPercentHeight, this.batteryPercentScale,
                        this.batteryValueOffset);
            }
        }
        // The charging part is drawn only while charging.
        if (this.charging && this.chargingVisible) {
            if (this.chargingSprite != null) {
                this.chargingSprite.draw(gl, canvas);
                // The charging sprite keeps updating unless it has finished, conPlay is set and it
                // is not level-animated; in that case it stays on chargingFrame.
                if (!this.chargingSprite.isFinished() || !this.conPlay || this.chargingAnimated) {
                    this.chargingSprite.update();
                } else {
                    this.chargingSprite.setFrame(this.chargingFrame);
                }
            }
            if (this.chargingValueImages != null) {
                drawNumber(gl, canvas, this.chargingValueImages, this.chargingNumberX, this.chargingNumberY,
                        this.chargingValueWidth, this.chargingValueHeight, this.chargingValueScale,
                        this.chargingPercentImage, this.chargingPercentHeight, this.chargingPercentScale,
                        this.chargingValueOffset);
            }
        }
    }

    @Override
    public final void releaseAll() {
        try {
            super.releaseAll();
            if (this.batterySprite != null) {
                this.batterySprite.release();
                this.batterySprite = null;
            }
            if (this.chargingSprite != null) {
                this.chargingSprite.release();
                this.chargingSprite = null;
            }
            // Releases the digits retained for the current level, matching the receiver's
            // loadDigits calls, before both arrays are dropped.
            releaseDigits(this.batteryLevel);
            this.chargingValueImages = null;
            this.batteryValueImages = null;
            if (this.batteryPercentImage != null) {
                this.batteryPercentImage.release();
                this.batteryPercentImage = null;
            }
            if (this.chargingPercentImage != null) {
                this.chargingPercentImage.release();
                this.chargingPercentImage = null;
            }
            // The field is nulled after unregistering, so a second releaseAll skips this step.
            if (this.batteryReceiver != null) {
                try {
                    FLockerApp.appContext.unregisterReceiver(this.batteryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.batteryReceiver = null;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
