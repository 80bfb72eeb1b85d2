/*
 * Draws an HH:MM clock on the lock screen, either as outlined text labels or as eleven digit and
 * separator textures, and rolls each changed digit in over ten frames. A TimeChangeReceiver
 * registered in the constructor, together with onPostDraw on every frame, feeds updateTime.
 * updateTime stores the new digits, keeps the old ones in the prev fields and arms per-digit frame
 * counters, which onDraw counts down. onLoad reads the layout bean, and applyTimeBean turns the
 * entry picked by an index (0 at load, the sort priority later) into density-scaled positions,
 * paints or textures and the optional AM/PM marker. releaseAll frees labels and textures and
 * unregisters the receiver.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.text.format.DateFormat;

import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.SafeArrayAccess;
import com.brilezo.lock.object.music.DrawUtil;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.NewTimeBean;
import com.telmerex.lib.locker.object.json.StyleBean;
import com.telmerex.lib.locker.object.json.TimeStyleBean;
import com.telmerex.lib.log.FileLogger;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class TimeWidget extends LockElement {

    /**
     * Labels used when the style is CSS: the *Image labels show the current digits and the colon,
     * and the *Flip labels show the previous digits during a roll.
     */
    private TextLabel colon, hourTensImage, hourOnesImage, minTensImage, minOnesImage;
    private TextLabel hourTensFlip, hourOnesFlip, minTensFlip, minOnesFlip;
    private TextLabel amText, pmText;
    /**
     * Textures used when the style is not CSS: indices 0 to 9 are digits, and index 10 is the
     * separator drawn between hours and minutes.
     */
    private Sprite[] digitBitmaps;
    private NewTimeBean timeBean;
    private TimeStyleBean timeStyle;
    private Sprite amBitmap, pmBitmap;
    private Paint strokePaint;
    private Paint fontPaint;
    /**
     * Package-private so TimeChangeReceiver can refresh it when the system 24-hour setting
     * changes.
     */
    boolean use12HourFormat;
    /**
     * Whether the AM/PM marker is drawn; it only has an effect in 12-hour mode.
     */
    private boolean showAmPm;
    private boolean isAm;
    /**
     * Stays null when the selected entry has no marker style, and onDraw then draws no marker.
     */
    private StyleBean amPmStyle;
    private boolean amPmCss;
    private float amPmX, amPmY;
    /**
     * Horizontal shift applied to the whole clock while the marker is shown.
     */
    private float amPmTranslate;

    // remaining frames of the roll-in animation for each digit
    private int hourTensAnim;
    private int hourOnesAnim;
    private int minTensAnim;
    private int minOnesAnim;
    /**
     * Accumulated move offsets, added to every drawn position in onDraw.
     */
    private float offsetX;
    private float offsetY;

    private int hourTensDigit;
    private int hourOnesDigit;
    private int minTensDigit;
    private int minOnesDigit;
    /**
     * Digits shown before the latest change. Each is copied from the current digit only while that
     * digit's counter is zero, so a roll in progress keeps its starting digit.
     */
    private int prevHourTens;
    private int prevHourOnes;
    private int prevMinTens;
    private int prevMinOnes;

    private BroadcastReceiver timeReceiver = new TimeChangeReceiver(this);

    public TimeWidget(String wrapperID) {
        super(wrapperID);
        try {
            colon = new TextLabel();
            hourTensImage = new TextLabel();
            hourOnesImage = new TextLabel();
            minTensImage = new TextLabel();
            minOnesImage = new TextLabel();
            hourTensFlip = new TextLabel();
            hourOnesFlip = new TextLabel();
            minTensFlip = new TextLabel();
            minOnesFlip = new TextLabel();
            amText = new TextLabel();
            pmText = new TextLabel();
            hourTensAnim = 0;
            hourOnesAnim = 0;
            minTensAnim = 0;
            minOnesAnim = 0;

            // The initial digits come from Calendar.HOUR, the 12-hour field, whatever the format.
            // At 15:07 this gives 0,3,0,7; the first updateTime in 24-hour mode then changes the
            // hours to 1,5 and starts their roll.
            Calendar now = Calendar.getInstance();
            hourTensDigit = now.get(Calendar.HOUR) / 10;
            hourOnesDigit = now.get(Calendar.HOUR) % 10;
            minTensDigit = now.get(Calendar.MINUTE) / 10;
            minOnesDigit = now.get(Calendar.MINUTE) % 10;
            use12HourFormat = !DateFormat.is24HourFormat(FLockerApp.appContext);
            now.clear();
            // ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered
            // in code, which is why the filter is registered here.
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            // Registered on the application context, so it stays active until releaseAll
            // unregisters it.
            FLockerApp.appContext.registerReceiver(timeReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null calendar is ignored. Otherwise the AM flag and the four digits are refreshed, and a
     * roll starts for each digit whose value changed while it was idle.
     */
    void updateTime(Calendar cl) {

        if (cl != null) {
            try {
                isAm = cl.get(Calendar.AM_PM) == Calendar.AM;

                // The shown digits are snapshotted before being overwritten, but only for digits
                // that are not already rolling.
                if (0 == minOnesAnim) {
                    prevMinOnes = minOnesDigit;
                }
                if (0 == minTensAnim) {
                    prevMinTens = minTensDigit;
                }
                if (0 == hourOnesAnim) {
                    prevHourOnes = hourOnesDigit;
                }
                if (0 == hourTensAnim) {
                    prevHourTens = hourTensDigit;
                }

                int newHour = use12HourFormat ? cl.get(Calendar.HOUR) : cl.get(Calendar.HOUR_OF_DAY);
                final int mins = cl.get(Calendar.MINUTE);

                // Calendar.HOUR reports midnight and noon as 0, while a 12-hour clock shows 12, so
                // 00:05 becomes the digits 1,2,0,5.
                if (use12HourFormat && newHour == 0) {
                    newHour = 12;
                }

                hourTensDigit = newHour / 10;
                hourOnesDigit = newHour % 10;
                minTensDigit = mins / 10;
                minOnesDigit = mins % 10;
                // A counter of 10 makes onDraw roll the digit over ten frames; going from 9:59 to
                // 10:00 starts all four. A change that arrives mid-roll does not restart the
                // counter; the new digit simply ends that roll.
                if (0 == minOnesAnim && prevMinOnes != minOnesDigit) {
                    minOnesAnim = 10;
                }
                if (0 == minTensAnim && prevMinTens != minTensDigit) {
                    minTensAnim = 10;
                }
                if (0 == hourOnesAnim && prevHourOnes != hourOnesDigit) {
                    hourOnesAnim = 10;
                }
                if (0 == hourTensAnim && prevHourTens != hourTensDigit) {
                    hourTensAnim = 10;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void move(float x, float y) {
        // Offsets accumulate and are never reset here.
        offsetX += x;
        offsetY += y;
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {

        boolean b = use12HourFormat && showAmPm;

        // The translation is undone after drawing so later elements are not shifted.
        if (b) {
            canvas.translate(amPmTranslate, 0.0f);
        }

        try {

            if (timeStyle != null) {
                float x = timeStyle.getX() + offsetX;
                float y = timeStyle.getY() + offsetY;

                // A CSS style renders the digits as outlined text labels; otherwise the textures
                // are used.
                if (timeStyle.isCss()) {

                    float xOffset = offsetX;
                    float yOffset = 0;
                    float wwww = GlobalParam.minScreenSize;
                    // A rectangle is written into the stencil and stencil testing is switched on;
                    // endStencil in the finally block closes this state.
                    GlCanvas.beginStencilWrite(gl);
                    canvas.fillRect(gl, x + xOffset, x + xOffset + wwww, (y - yOffset) + 2 * getDensity(), (y - yOffset) + 2 * getDensity() + 0f, 0);
                    GlCanvas.beginStencilTest(gl);

                    boolean mStroke = timeStyle.isStroke();
                    if (hourTensAnim != 0) {
                        if (null != hourTensFlip && null != hourTensImage) {
                            hourTensFlip.setOutlinedText(Integer.toString(prevHourTens), fontPaint, strokePaint, mStroke);
                            hourTensImage.setOutlinedText(Integer.toString(hourTensDigit), fontPaint, strokePaint, mStroke);
                            // The vertical offset factor is 0f, so during a roll the previous and
                            // new labels are drawn at the same place in each of the ten frames.
                            hourTensFlip.draw(gl, canvas, x, y + (10 - hourTensAnim) * 0f);
                            hourTensImage.draw(gl, canvas, x, y + (10 - hourTensAnim) * 0f - 0f);
                        }
                        // Each draw call uses up one frame of the roll, so a roll lasts ten
                        // frames.
                        hourTensAnim--;
                    } else {
                        if (null != hourTensImage) {
                            hourTensImage.setOutlinedText(Integer.toString(hourTensDigit), fontPaint, strokePaint, mStroke);
                            hourTensImage.draw(gl, canvas, x, y);
                        }
                    }

                    // x advances by the label's width plus the density-scaled spacing, which
                    // places the next glyph.
                    x += (hourTensImage == null ? 0 : hourTensImage.getWidth()) + timeStyle.getSpace();
                    if (hourOnesAnim != 0) {
                        if (null != hourOnesFlip && null != hourOnesImage) {
                            hourOnesFlip.setOutlinedText(Integer.toString(prevHourOnes), fontPaint, strokePaint, mStroke);
                            hourOnesImage.setOutlinedText(Integer.toString(hourOnesDigit), fontPaint, strokePaint, mStroke);
                            hourOnesFlip.draw(gl, canvas, x, y + (10 - hourOnesAnim) * 0f);
                            hourOnesImage.draw(gl, canvas, x, y + (10 - hourOnesAnim) * 0f - 0f);
                        }
                        hourOnesAnim--;
                    } else {
                        if (null != hourOnesImage) {
                            hourOnesImage.setOutlinedText(Integer.toString(hourOnesDigit), fontPaint, strokePaint, mStroke);
                            hourOnesImage.draw(gl, canvas, x, y);
                        }
                    }

                    x += (hourOnesImage == null ? 0 : hourOnesImage.getWidth()) + timeStyle.getSpace();

                    if (null != colon) {
                        colon.setOutlinedText(":", fontPaint, strokePaint, mStroke);
                        colon.draw(gl, canvas, x, y);
                    }

                    x += (colon == null ? 0 : colon.getWidth()) + timeStyle.getSpace();

                    if (minTensAnim != 0) {
                        if (null != minTensFlip && null != minTensImage) {
                            minTensFlip.setOutlinedText(Integer.toString(prevMinTens), fontPaint, strokePaint, mStroke);
                            minTensImage.setOutlinedText(Integer.toString(minTensDigit), fontPaint, strokePaint, mStroke);
                            minTensFlip.draw(gl, canvas, x, y + (10 - minTensAnim) * 0f);
                            minTensImage.draw(gl, canvas, x, y + (10 - minTensAnim) * 0f - 0f);
                        }
                        minTensAnim--;
                    } else {
                        if (null != minTensImage) {
                            minTensImage.setOutlinedText(Integer.toString(minTensDigit), fontPaint, strokePaint, mStroke);
                            minTensImage.draw(gl, canvas, x, y);
                        }
                    }

                    x += (minTensImage == null ? 0 : minTensImage.getWidth()) + timeStyle.getSpace();


                    if (minOnesAnim != 0) {
                        if (null != minOnesFlip && null != minOnesImage) {
                            minOnesFlip.setOutlinedText(Integer.toString(prevMinOnes), fontPaint, strokePaint, mStroke);
                            minOnesImage.setOutlinedText(Integer.toString(minOnesDigit), fontPaint, strokePaint, mStroke);
                            minOnesFlip.draw(gl, canvas, x, y + (10 - minOnesAnim) * 0f);
                            minOnesImage.draw(gl, canvas, x, y + (10 - minOnesAnim) * 0f - 0f);
                        }
                        minOnesAnim--;
                    } else {
                        if (null != minOnesImage) {
                            minOnesImage.setOutlinedText(Integer.toString(minOnesDigit), fontPaint, strokePaint, mStroke);
                            minOnesImage.draw(gl, canvas, x, y);
                        }
                    }
                } else {
                    // Every index used below must hold a texture; if any is missing, the whole
                    // clock is skipped for that frame rather than drawn in part.
                    if (digitBitmaps != null
                            && digitBitmaps[hourTensDigit] != null
                            && digitBitmaps[prevHourTens] != null
                            && digitBitmaps[hourOnesDigit] != null
                            && digitBitmaps[prevHourOnes] != null
                            && digitBitmaps[10] != null
                            && digitBitmaps[minTensDigit] != null
                            && digitBitmaps[prevMinTens] != null
                            && digitBitmaps[minOnesDigit] != null
                            && digitBitmaps[prevMinOnes] != null) {

                        GlCanvas.beginStencilWrite(gl);
                        // The stencil strip is as tall as the 0 texture at screen density, so
                        // digits sliding above or below it are clipped.
                        canvas.fillRect(gl, x, x + GlobalParam.minScreenSize, y, y + digitBitmaps[0].getHeight() * getDensity(), 0);
                        GlCanvas.beginStencilTest(gl);

                        // the new digit slides in from above while the previous one slides out below
                        if (hourTensAnim != 0) {
                            Sprite c1 = digitBitmaps[hourTensDigit];
                            // Example: a texture height of 50 at density 2 gives h = 100. Counter
                            // 10 puts the new digit at y-100 and the old one at y; counter 5 puts
                            // them at y-50 and y+50; counter 1 puts them at y-10 and y+90.
                            canvas.drawTextureScaled(gl, c1, x, y - c1.getHeight() * getDensity() + c1.getHeight() * getDensity() / 10 * (10 - hourTensAnim), getDensity(), getDensity());
                            c1 = digitBitmaps[prevHourTens];
                            canvas.drawTextureScaled(gl, c1, x, y + c1.getHeight() * getDensity() / 10 * (10 - hourTensAnim), getDensity(), getDensity());
                            hourTensAnim--;
                        } else {
                            canvas.drawTextureScaled(gl, digitBitmaps[hourTensDigit], x, y, getDensity(), getDensity());
                        }

                        // The texture width is scaled by density; the spacing was already scaled
                        // in applyTimeBean.
                        x += digitBitmaps[hourTensDigit].getWidth() * getDensity() + timeStyle.getSpace();
                        if (hourOnesAnim != 0) {
                            Sprite c1 = digitBitmaps[hourOnesDigit];
                            canvas.drawTextureScaled(gl, c1, x, y - c1.getHeight() * getDensity() + c1.getHeight() * getDensity() / 10 * (10 - hourOnesAnim), getDensity(), getDensity());
                            c1 = digitBitmaps[prevHourOnes];
                            canvas.drawTextureScaled(gl, c1, x, y + c1.getHeight() * getDensity() / 10 * (10 - hourOnesAnim), getDensity(), getDensity());
                            hourOnesAnim--;
                        } else {
                            canvas.drawTextureScaled(gl, digitBitmaps[hourOnesDigit], x, y, getDensity(), getDensity());
                        }

                        x += digitBitmaps[hourOnesDigit].getWidth() * getDensity() + timeStyle.getSpace();
                        // The separator at index 10 never rolls.
                        canvas.drawTextureScaled(gl, digitBitmaps[10], x, y, getDensity(), getDensity());

                        x += digitBitmaps[10].getWidth() * getDensity() + timeStyle.getSpace();
                        if (minTensAnim != 0) {
                            Sprite c1 = digitBitmaps[minTensDigit];
                            canvas.drawTextureScaled(gl, c1, x, y - c1.getHeight() * getDensity() + c1.getHeight() * getDensity() / 10 * (10 - minTensAnim), getDensity(), getDensity());
                            c1 = digitBitmaps[prevMinTens];
                            canvas.drawTextureScaled(gl, c1, x, y + c1.getHeight() * getDensity() / 10 * (10 - minTensAnim), getDensity(), getDensity());
                            minTensAnim--;
                        } else {
                            canvas.drawTextureScaled(gl, digitBitmaps[minTensDigit], x, y, getDensity(), getDensity());
                        }

                        x += digitBitmaps[minTensDigit].getWidth() * getDensity() + timeStyle.getSpace();
                        if (minOnesAnim != 0) {
                            Sprite c1 = digitBitmaps[minOnesDigit];
                            canvas.drawTextureScaled(gl, c1, x, y - c1.getHeight() * getDensity() + c1.getHeight() * getDensity() / 10 * (10 - minOnesAnim), getDensity(), getDensity());
                            c1 = digitBitmaps[prevMinOnes];
                            canvas.drawTextureScaled(gl, c1, x, y + c1.getHeight() * getDensity() / 10 * (10 - minOnesAnim), getDensity(), getDensity());
                            minOnesAnim--;
                        } else {
                            canvas.drawTextureScaled(gl, digitBitmaps[minOnesDigit], x, y, getDensity(), getDensity());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // endStencil runs in finally so the stencil state is closed whether drawing finished
            // or threw.
            GlCanvas.endStencil(gl);
        }


        // isAm picks the marker, and the style's CSS flag picks a label or a texture; amPmX and
        // amPmY were density-scaled in applyTimeBean.
        if (b && amPmStyle != null) {

            if (isAm) {
                if (amPmStyle.isCss()) {
                    if (null != amText) {
                        amText.draw(gl, canvas, amPmX + offsetX, amPmY + offsetY);
                    }
                } else {
                    if (amBitmap != null) {
                        canvas.drawTextureScaled(gl, amBitmap, amPmX + offsetX, amPmY + offsetY, getDensity(), getDensity());
                    }
                }
            } else {
                if (amPmStyle.isCss()) {
                    if (null != pmText) {
                        pmText.draw(gl, canvas, amPmX + offsetX, amPmY + offsetY);
                    }
                } else {
                    if (pmBitmap != null) {
                        canvas.drawTextureScaled(gl, pmBitmap, amPmX + offsetX, amPmY + offsetY, getDensity(), getDensity());
                    }
                }
            }
        }

        if (b) {
            canvas.translate(-amPmTranslate, 0.0f);
        }

    }

    /**
     * Picks entry wallpaperIndex from the bean's time and AM/PM style arrays and derives every
     * scaled value, paint, label text and texture that onDraw needs; a null bean changes nothing.
     */
    private void applyTimeBean(NewTimeBean bean, int wallpaperIndex) {

        if (bean == null) {
            return;
        }
        try {
            // When the layout is not top-down it is anchored to the bottom. Example: usableHeight
            // 1800, navBarHeight 144, longSide 960 at density 1.5 gives dy = 1944 - 1440 = 504.
            float dy = isTopDown() ? 0 : GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * getDensity();

            // 时间
            timeStyle = null;
            TimeStyleBean[] _timeStyle = bean.getTimeStyle();
            // Values are copied into a fresh bean before scaling so the bean's own entries stay
            // unscaled; otherwise repeated calls from setSortPriority would multiply by density
            // again. An index outside the array leaves the default-constructed style.
            final TimeStyleBean style = new TimeStyleBean();
            if (_timeStyle != null && _timeStyle.length != 0 && wallpaperIndex >= 0 && wallpaperIndex < _timeStyle.length) {
                style.setX(_timeStyle[wallpaperIndex].getX());
                style.setY(_timeStyle[wallpaperIndex].getY());
                style.setBold(_timeStyle[wallpaperIndex].isBold());
                style.setColorBg(_timeStyle[wallpaperIndex].getColorBg());
                style.setColorFore(_timeStyle[wallpaperIndex].getColorFore());
                style.setItalic(_timeStyle[wallpaperIndex].isItalic());
                style.setStroke(_timeStyle[wallpaperIndex].isStroke());
                style.setTextSize(_timeStyle[wallpaperIndex].getTextSize());
                style.setCss(_timeStyle[wallpaperIndex].isCss());
                style.setSpace(_timeStyle[wallpaperIndex].getSpace());
                style.setTimeFileName(_timeStyle[wallpaperIndex].getTimeFileName());
            }
            timeStyle = style;
            // Example: an X of 100 at density 2 becomes 200, and Y also gets dy added.
            timeStyle.setSpace(timeStyle.getSpace() * getDensity());
            timeStyle.setX(timeStyle.getX() * getDensity());
            timeStyle.setY(dy + timeStyle.getY() * getDensity());

            if (timeStyle.isCss()) {
                fontPaint = DrawUtil.createDefaultPaint(timeStyle.getColorFore(), timeStyle.getTextSize(), timeStyle.isBold(), timeStyle.isItalic());
                // Without stroke, strokePaint keeps whatever value it held before.
                if (timeStyle.isStroke()) {
                    strokePaint = DrawUtil.createDefaultPaint(timeStyle.getColorBg(), timeStyle.getTextSize(), timeStyle.isBold(), timeStyle.isItalic());
                }
            } else {
                if (this.digitBitmaps == null) {
                    // Eleven slots hold digits 0 to 9 plus the separator, so getTimeFileName must
                    // supply at least eleven names.
                    this.digitBitmaps = new Sprite[11];
                }
                for (int i = 0; i < this.digitBitmaps.length; i++) {
                    // Each slot passes its old texture and the newly loaded one through
                    // replaceTexture.
                    this.digitBitmaps[i] = replaceTexture(this.digitBitmaps[i], loadSimpleTexture(timeStyle.getTimeFileName()[i]));
                }
            }

            StyleBean[] amPmStyles = bean.getAmPmStyle();
            if (amPmStyles != null) {
                int length = amPmStyles.length;
                // The pre-decrement makes this test read wallpaperIndex < length; with length 2,
                // index 1 passes and index 2 fails.
                if (0 != length && wallpaperIndex <= --length) {
                    showAmPm = SafeArrayAccess.getBooleanAt(bean.isShowAP(), wallpaperIndex);
                    if (showAmPm) {
                        // The shift in pixels is the stored value times density.
                        amPmTranslate = SafeArrayAccess.getFloatAt(bean.getTranslate(), wallpaperIndex) * getDensity();
                        this.amPmStyle = amPmStyles[wallpaperIndex];
                        if (this.amPmStyle != null) {
                            amPmCss = this.amPmStyle.isCss();
                            amPmX = this.amPmStyle.getX() * getDensity();
                            amPmY = amPmStyle.getY() * getDensity();
                            // Both labels are rendered once here with the same paints; onDraw only
                            // draws them.
                            if (amPmCss) {
                                boolean mStroke = amPmStyle.isStroke();
                                Paint fontPaint = DrawUtil.createDefaultPaint(amPmStyle.getColorFore(), amPmStyle.getTextSize(),
                                        amPmStyle.isBold(), amPmStyle.isItalic());
                                Paint strokePaint = DrawUtil.createDefaultPaint(amPmStyle.getColorBg(), amPmStyle.getTextSize(),
                                        amPmStyle.isBold(), amPmStyle.isItalic());
                                if (null != amText) {
                                    amText.setOutlinedText("AM", fontPaint, strokePaint, mStroke);
                                }
                                if (null != pmText) {
                                    pmText.setOutlinedText("PM", fontPaint, strokePaint, mStroke);
                                }
                            } else {

                                String aMPath = SafeArrayAccess.getStringAt(bean.getAmFileName(), wallpaperIndex);
                                String pMPath = SafeArrayAccess.getStringAt(bean.getPmFileName(), wallpaperIndex);
                                amBitmap = replaceTexture(amBitmap, loadSimpleTexture(aMPath));
                                pmBitmap = replaceTexture(pmBitmap, loadSimpleTexture(pMPath));
                            }
                        }
                    }
                }
            }
            setOffsetX(0);
            setOffsetY(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);
        try {
            NewTimeBean bean = loadBin(NewTimeBean.class);
            if (bean != null) {
                applyBean(bean);
                timeBean = bean;
                // Index 0 selects the first style entry; setSortPriority can switch to another one
                // later.
                applyTimeBean(this.timeBean, 0);
                // The digits are primed at once instead of waiting for the first broadcast; this
                // can start a roll when the hours differ from the constructor's 12-hour reading.
                updateTime(Calendar.getInstance());
            }
        } catch (Exception ex) {
            // The element type, name and bin file are logged so the failing element can be
            // identified.
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleNewTime");
            FileLogger.error(ex);
        }
    }

    @Override
    public final void setSortPriority(int sortPriority) {
        try {
            // The sort priority doubles as the style index; the layout is rebuilt only when the
            // priority changes and a matching entry exists.
            if (getPriority() != sortPriority) {
                super.setSortPriority(sortPriority);
                if (timeBean != null) {
                    TimeStyleBean[] timeStyle = timeBean.getTimeStyle();
                    if (timeStyle != null) {
                        int len = timeStyle.length;
                        if (0 != len && sortPriority >= 0 && sortPriority < len) {
                            applyTimeBean(timeBean, sortPriority);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onPostDraw() {
        super.onPostDraw();
        // The clock is polled on every frame, so the digits update even without a broadcast.
        updateTime(Calendar.getInstance());
    }

    private void releaseLabels() {
        if (null != colon) {
            colon.release();
        }
        colon = null;
        if (null != hourTensImage) {
            hourTensImage.release();
        }
        hourTensImage = null;
        if (null != hourOnesImage) {
            hourOnesImage.release();
        }
        hourOnesImage = null;
        if (null != minTensImage) {
            minTensImage.release();
        }
        minTensImage = null;
        if (null != minOnesImage) {
            minOnesImage.release();
        }
        minOnesImage = null;

        if (null != hourTensFlip) {
            hourTensFlip.release();
        }
        hourTensFlip = null;
        if (null != hourOnesFlip) {
            hourOnesFlip.release();
        }
        hourOnesFlip = null;
        if (null != minTensFlip) {
            minTensFlip.release();
        }
        minTensFlip = null;
        if (null != minOnesFlip) {
            minOnesFlip.release();
        }
        minOnesFlip = null;

        if (null != amText) {
            amText.release();
        }
        amText = null;
        if (null != pmText) {
            pmText.release();
        }
        pmText = null;
    }

    @Override
    public final void onPreDraw() {
        super.onPreDraw();
    }

    @Override
    public final void releaseAll() {
        super.releaseAll();
        // Labels are released and nulled, and every CSS draw path checks for null, so a draw after
        // release skips them.
        releaseLabels();
        timeStyle = null;
        if (digitBitmaps != null) {
            for (int i = 0; i < digitBitmaps.length; i++) {
                if (digitBitmaps[i] != null) {
                    digitBitmaps[i].recycle();
                    digitBitmaps[i] = null;
                }
            }
        }
        digitBitmaps = null;
        strokePaint = null;
        fontPaint = null;
        timeBean = null;
        if (this.amBitmap != null) {
            this.amBitmap.recycle();
        }
        this.amBitmap = null;
        if (this.pmBitmap != null) {
            this.pmBitmap.recycle();
        }
        this.pmBitmap = null;
        // unregisterReceiver throws if the receiver is not registered; the try lets teardown
        // finish, and nulling the field makes any later call skip the unregister.
        try {
            if (timeReceiver != null) {
                FLockerApp.appContext.unregisterReceiver(timeReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        timeReceiver = null;

    }
}
