/*
 * Draws a lock-screen battery gauge with OpenGL: a bottom frame texture, a fill texture clipped by
 * a stencil rectangle whose width follows the charge fraction, an optional lightning icon while
 * charging, and the level as text. onLoad reads a NewBatteryBean and calls applyLevel, which picks
 * one layout entry by index, places it and loads its textures; setSortPriority reapplies it for
 * another index. The battery fields come from readBatteryStatus (in the constructor and after each
 * frame) and from BatteryReceiver, which also swaps the bottom and low-level textures. releaseAll
 * frees the textures and unregisters the receiver.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.SafeArrayAccess;
import com.brilezo.lock.object.music.DrawUtil;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.ChargingNumberBean;
import com.telmerex.lib.locker.object.json.NewBatteryBean;
import com.telmerex.lib.log.FileLogger;

import javax.microedition.khronos.opengles.GL10;

/**
 * 电量组件
 */
@SuppressLint("WrongCall")
public final class BatteryObject extends LockElement {
    NewBatteryBean batteryBean;
    String bottomGreenFile;
    Sprite bottomImage;
    private float bottomX;
    private float bottomY;
    private String colorGreenFile;
    String colorRedFile;
    String colorYellowFile;
    private float bottomColorX;
    private float bottomColorY;
    private Sprite colorImage;
    Sprite levelImage;
    private float drawScale;
    /**
     * 0 scales every texture by screen density; 1 scales to the widths read from the bean
     * (bgWidth, paddingWidth, powerWidth).
     */
    private byte mode;
    private BroadcastReceiver batteryReceiver = null;
    private Paint textPaint;
    private Paint strokePaint;
    private float powerWidth;
    private float bgWidth;
    private float paddingHeight;
    private float paddingWidth;
    private float lightningX;
    private float lightningY;
    Sprite lightningImage;
    String bottomRedFile;
    String lightningFile;
    private boolean showPercent;
    float maxLevel;
    float level;
    /**
     * Movement summed by move() and added to every draw position, in place of the element offset
     * that applyLevel sets to zero.
     */
    private float offsetX2;
    private float offsetY2;
    boolean charging;
    /**
     * Fill fraction shown while charging, stepped by onDraw between the real level and 1.
     */
    float levelRatio;
    /**
     * Counts frames between levelRatio steps; a step happens once the count passes 10, on every
     * 11th frame.
     */
    private int frameCount = 0;
    private ChargingNumberBean chargingNumber;
    private TextLabel numberText = null;

    /**
     * Registers a receiver for ACTION_BATTERY_CHANGED so later changes reach the fields, then
     * reads the current state at once so the first frame already has values; a failed registration
     * is printed and construction goes on.
     */
    public BatteryObject(String config) {
        super(config);
        numberText = new TextLabel();
        batteryReceiver = new BatteryReceiver(this);
        try {
            IntentFilter batteryFilter = new IntentFilter();
            batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            FLockerApp.appContext.registerReceiver(batteryReceiver, batteryFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 初始化电池状态
        readBatteryStatus();
    }

    /**
     * Configures layout entry index from batteryBean: density-scaled positions, texture file names
     * and, in mode 1, widths and paddings. Position and texture setup runs only when that entry
     * has a lightning file name, while the charging-number setup runs in any case. Exceptions are
     * printed, leaving whatever fields were already set.
     */
    private void applyLevel(int index) {
        try {
            if (batteryBean != null) {
                float offsetY = 0;
                // When not top-down, every Y is shifted by the real height (usable plus navigation
                // bar) minus the design height longSide times density, keeping positions tied to
                // the bottom edge; e.g. 1800 + 120 - 640 * 2.5 = 320 moves all items 320 pixels
                // down.
                if (!isTopDown()) {
                    offsetY += GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * getDensity();
                }

                mode = batteryBean.getMode();
                if (!TextUtils.isEmpty(batteryBean.getFileName_BatteryLightning()[index])) {
                    lightningX = batteryBean.getBatteryLightningX()[index] * getDensity();
                    lightningY = batteryBean.getBatteryLightningY()[index] * getDensity() + offsetY;

                    bottomX = batteryBean.getBatteryBottomX()[index] * getDensity();
                    bottomY = batteryBean.getBatteryBottomY()[index] * getDensity() + offsetY;

                    bottomColorX = batteryBean.getBatteryBottomColorX()[index] * getDensity();
                    bottomColorY = batteryBean.getBatteryBottomColorY()[index] * getDensity() + offsetY;
                    // 从bean文件读取数据
                    colorGreenFile = SafeArrayAccess.getStringAt(batteryBean.getFileName_Color_Green(), index);
                    colorYellowFile = SafeArrayAccess.getStringAt(batteryBean.getFileName_Color_Yellow(), index);
                    colorRedFile = SafeArrayAccess.getStringAt(batteryBean.getFileName_Color_Red(), index);
                    bottomGreenFile = SafeArrayAccess.getStringAt(batteryBean.getFileName_Bottom_Green(), index);
                    bottomRedFile = SafeArrayAccess.getStringAt(batteryBean.getFileName_Bottom_Red(), index);

                    lightningFile = SafeArrayAccess.getStringAt(batteryBean.getFileName_BatteryLightning(), index);

                    if (mode == 1) {
                        powerWidth = SafeArrayAccess.getFloatAt(batteryBean.getBatteryPowerWidth(), index)
                                * getDensity();
                        bgWidth = SafeArrayAccess.getFloatAt(batteryBean.getmBatteryBgWidth(), index)
                                * getDensity();
                        paddingWidth = SafeArrayAccess.getFloatAt(batteryBean.getBatteryPaddingWidth(), index)
                                * getDensity();
                        paddingHeight = SafeArrayAccess.getFloatAt(batteryBean.getBatteryPaddingHeight(), index)
                                * getDensity();

                        //  按比例运行 hdpi和xhdpi的图片
                        final boolean usedpiFile = GlobalParam.minScreenSize > 480;
                        // Screens whose minScreenSize is above 480 switch to the Hdpi file names
                        // for the same index.
                        if (usedpiFile) {
                            colorGreenFile = SafeArrayAccess.getStringAt(batteryBean.getHdpiPaddingGreenFileName(),
                                    index);
                            colorYellowFile = SafeArrayAccess.getStringAt(batteryBean.getHdpiPaddingYellowFileName(),
                                    index);
                            colorRedFile = SafeArrayAccess.getStringAt(batteryBean.getHdpiPaddingRedFileName(), index);
                            bottomGreenFile = SafeArrayAccess.getStringAt(batteryBean.getHdpiBGGreenFileName(), index);
                            bottomRedFile = SafeArrayAccess.getStringAt(batteryBean.getHdpiBGRedFileName(), index);
                            lightningFile = SafeArrayAccess.getStringAt(batteryBean.getHdpiPowerFileName(), index);
                        }
                    }
                    // The fill starts as the green texture; BatteryReceiver later puts the yellow
                    // or red one into levelImage for low levels.
                    colorImage = replaceTexture(colorImage, loadSimpleTexture(colorGreenFile));

                    boolean bottomNotNull = bottomImage == null;

                    // The bottom texture is reloaded only when none is loaded or its name differs
                    // from the green file, so reapplying the same entry costs no reload.
                    boolean containThis = bottomNotNull
                            || !bottomImage.getName().equals(bottomGreenFile);
                    if (containThis) {
                        bottomImage = replaceTexture(bottomImage, loadSimpleTexture(bottomGreenFile));
                    }


                }
                if (chargingNumber != null) {
                    chargingNumber = null;
                }

                // Values are copied into a new bean so the density scaling below changes only the
                // copy; scaling the array entry itself would compound on each call. A missing
                // array or out-of-range index leaves the default-constructed bean.
                ChargingNumberBean[] chargingArray = batteryBean.getChargingnumber();
                ChargingNumberBean chargingBean = new ChargingNumberBean();
                if (chargingArray != null && chargingArray.length != 0 && index >= 0
                        && index < chargingArray.length) {
                    chargingBean.setX(chargingArray[index].getX());
                    chargingBean.setBold(chargingArray[index].isBold());
                    chargingBean.setColorBg(chargingArray[index].getColorBg());
                    chargingBean.setColorFore(chargingArray[index].getColorFore());
                    chargingBean.setItalic(chargingArray[index].isItalic());
                    chargingBean.setStroke(chargingArray[index].isStroke());
                    chargingBean.setTextSize(chargingArray[index].getTextSize());
                    chargingBean.setY(chargingArray[index].getY());
                }
                chargingNumber = chargingBean;
                // 按密度调整数字的位置
                chargingNumber.setX(chargingNumber.getX() * getDensity());
                chargingNumber.setY(chargingNumber.getY() * getDensity() + offsetY);
                textPaint = DrawUtil.createDefaultPaint(chargingNumber.getColorFore(),
                        chargingNumber.getTextSize(), chargingNumber.isBold(), chargingNumber.isItalic());
                // strokePaint is created only for stroked text; otherwise its earlier value stays.
                if (chargingNumber.isStroke()) {
                    strokePaint = DrawUtil.createDefaultPaint(chargingNumber.getColorBg(),
                            chargingNumber.getTextSize(), chargingNumber.isBold(), chargingNumber.isItalic());
                }
                // 不使用组件的位移
                setOffsetX(0);
                // Drawing adds offsetX2 and offsetY2 from move() instead.
                setOffsetY(0);

                showPercent = batteryBean.isPerent() ? true : false;
                // If already charging, the lightning icon is loaded here; later state changes load
                // or free it in BatteryReceiver.
                if (charging) {
                    if (lightningImage == null && !TextUtils.isEmpty(lightningFile)) {
                        lightningImage = replaceTexture(lightningImage, loadSimpleTexture(lightningFile));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放电量数字
     */
    private void onLoadStart() {
        if (numberText != null) {
            numberText.release();
        }
        // Leaving numberText null makes onDraw skip the text until onPreDraw creates a new label.
        numberText = null;
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast: registerReceiver with a null receiver
     * returns the last battery intent without registering anything.
     */
    private void readBatteryStatus() {
        Intent intent = null;
        if (FLockerApp.appContext != null) {
            // 读取当前电池状态
            try {
                intent = FLockerApp.appContext.getApplicationContext()
                        .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (Exception e) {
                e.printStackTrace();
            }
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            maxLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            charging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING;
            //	在充电状态，且最大电量有效
            if (charging && maxLevel > 0) {
                levelRatio = level / maxLevel;
            }
        }
    }

    @Override
    public final void move(float offsetX, float offsetY) {
        offsetX2 += offsetX;
        offsetY2 += offsetY;
    }

    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);
        try {
            batteryBean = loadBin(NewBatteryBean.class);
            if (batteryBean != null) {
                applyBean(batteryBean);
                applyLevel(0);
            }
        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleNewBatery");
            FileLogger.error(e);
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas c) {
        boolean updateTextNow = true;
        try {
            // Fraction of full charge, e.g. level 57 with scale 100 gives 0.57.
            final float current = level / maxLevel; // 电池电量百分比
            if (bottomImage != null) {
                if (mode == 0) {
                    drawScale = getDensity();
                } else if (mode == 1) {
                    // Mode 1 scales the bottom so its drawn width equals bgWidth, e.g. bgWidth 120
                    // over a 60-pixel texture gives scale 2.
                    drawScale = bgWidth / bottomImage.getWidth();
                }
                c.drawTextureScaled(gl, bottomImage, bottomX + getOffsetX() + offsetX2,
                        bottomY + getOffsetY() + offsetY2, drawScale, drawScale);
            }

            if (charging) {                     //充电模式..

                if (colorImage != null) {
                    // The stencil rectangle has the full fill height and a width scaled by
                    // levelRatio, so the fill texture drawn afterwards shows only over that
                    // fraction.
                    float w = (mode == 0 ? colorImage.getWidth() * getDensity() * levelRatio : paddingWidth
                            * levelRatio);

                    float h = (mode == 0 ? colorImage.getHeight() * getDensity() : paddingHeight);
                    GlCanvas.beginStencilWrite(gl);
                    c.fillRect(gl, bottomColorX + getOffsetX() + offsetX2,
                            bottomColorX + getOffsetX() + offsetX2 + w, bottomColorY + getOffsetY() + offsetY2,
                            bottomColorY + getOffsetY() + offsetY2 + h, 0);
                    GlCanvas.beginStencilTest(gl);
                }

                // Every 11th frame levelRatio grows by 0.2 until it passes 1, is clamped to 1,
                // then drops back to the real fraction; from 0.5 that gives 0.7, 0.9, about 1.1,
                // 1, then 0.5, a repeating fill animation.
                frameCount++;
                if (frameCount > 10) {
                    if (levelRatio == 1) {
                        levelRatio = current;
                    } else if (levelRatio > 1) {
                        levelRatio = 1;
                    } else {
                        levelRatio += 0.2;
                    }
                    frameCount = 0;
                }

                // 显示闪电图标时不显示数字
                if (colorImage != null && lightningImage != null) {
                    drawScale = mode == 0 ? getDensity() : paddingWidth / colorImage.getWidth();
                    c.drawTextureScaled(gl, colorImage, bottomColorX + getOffsetX() + offsetX2,
                            bottomColorY + getOffsetY() + offsetY2, drawScale, drawScale);
                    drawScale = mode == 0 ? getDensity() : powerWidth / lightningImage.getWidth();
                    c.drawTextureScaled(gl, lightningImage, lightningX + getOffsetX() + offsetX2, lightningY
                            + getOffsetY() + offsetY2, drawScale, drawScale);
                    updateTextNow = false;
                }
            } else {
                // Not charging, the stencil width follows the real fraction rather than the
                // animated one.
                if (colorImage != null) {  // stencil draw..
                    float w = (mode == 0 ? colorImage.getWidth() * getDensity() * current : paddingWidth
                            * current);

                    float h = (mode == 0 ? colorImage.getHeight() * getDensity() : paddingHeight);
                    GlCanvas.beginStencilWrite(gl);
                    c.fillRect(gl, bottomColorX + getOffsetX() + offsetX2,
                            bottomColorX + getOffsetX() + offsetX2 + w, bottomColorY + getOffsetY() + offsetY2,
                            bottomColorY + getOffsetY() + offsetY2 + h, 0);
                    GlCanvas.beginStencilTest(gl);
                }

                // Above 25% the normal fill is drawn; at or below it, levelImage (yellow or red,
                // set by BatteryReceiver) takes its place, and nothing is drawn if that is
                // missing.
                if (current > 0.25) {
                    if (colorImage != null) {
                        drawScale = mode == 0 ? getDensity() : paddingWidth / colorImage.getWidth();
                        c.drawTextureScaled(gl, colorImage, bottomColorX + getOffsetX() + offsetX2,
                                bottomColorY + getOffsetY() + offsetY2, drawScale, drawScale);
                    }
                } else {
                    if (levelImage != null) {
                        drawScale = mode == 0 ? getDensity() : paddingWidth / levelImage.getWidth();
                        c.drawTextureScaled(gl, levelImage, bottomColorX + getOffsetX() + offsetX2,
                                bottomColorY + getOffsetY() + offsetY2, drawScale, drawScale);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GlCanvas.endStencil(gl);
        }
        // 更新电量数字...
        try {
            // The number needs a paint with a nonzero text size; in mode 1 it is drawn even beside
            // the lightning icon.
            if (textPaint != null && textPaint.getTextSize() != 0
                    && (updateTextNow || mode == 1)) {
                int val = (int) level;
                if (numberText != null) {
                    // Text is the integer level plus "%" when showPercent is set, e.g. "57%".
                    numberText.setOutlinedText(val
                            + (showPercent ? "%" : ""), textPaint, strokePaint, chargingNumber
                            .isStroke());

                    // Centered on the charging-number position by subtracting half the label's
                    // width and height.
                    numberText.draw(gl, c,
                            chargingNumber.getX() - numberText.getWidth() / 2 + getOffsetX() + offsetX2, chargingNumber.getY()
                                    - numberText.getHeight() / 2 + getOffsetY() + offsetY2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setSortPriority(int pos) {
        if (getPriority() != pos) {
            super.setSortPriority(pos);
            if (batteryBean != null && batteryBean.getBatteryBottomColorX() != null
                    && batteryBean.getBatteryBottomColorX().length != 0 && pos >= 0
                    && pos < batteryBean.getBatteryBottomColorX().length) {
                applyLevel(pos);
            }
        }
    }

    @Override
    public final void onPostDraw() {
        // 更新电池状态，使得内存数据具有活性
        readBatteryStatus();
    }

    @Override
    public final void onPreDraw() {
        super.onPreDraw();
        onLoadStart();
        numberText = new TextLabel();
    }

    @Override
    public final void releaseAll() {
        super.releaseAll();
        onLoadStart();
        if (colorImage != null) {
            colorImage.release();
            colorImage = null;
        }
        if (bottomImage != null) {
            bottomImage.release();
            bottomImage = null;
        }
        if (levelImage != null) {
            levelImage.release();
            levelImage = null;
        }
        if (lightningImage != null) {
            lightningImage.release();
            lightningImage = null;
        }
        chargingNumber = null;
        textPaint = null;
        strokePaint = null;
        batteryBean = null;

        if (batteryReceiver != null) {
            try {
                FLockerApp.appContext.unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        batteryReceiver = null;

    }
}
