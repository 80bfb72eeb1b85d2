/*
 * Draws a lock-screen element through an OpenGL canvas: a clock whose digits roll into place when
 * they change, a date line, a weather line and a battery gauge with an optional level number. The
 * constructor registers a broadcast receiver for battery, time, date, timezone and a custom
 * weather action. It reads cached weather from WeatherPrefs and the current battery state, and
 * builds fallback paints and built-in battery textures. onLoad reads a WeatherStyleBean, scales
 * its coordinates by density and picks text-paint (css) or per-glyph texture rendering; on success
 * rootLoaded switches onDraw from the fallback layout to the styled one. updateTime arms ten-frame
 * flip counters that onDraw uses up, and releaseAll frees textures and unregisters the receiver.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerModelUtils;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.WeatherStyleBean;
import com.telmerex.lib.log.FileLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class BatteryWeatherClock extends LockElement {
    /**
     * Time glyph textures for the non-css style. onLoad creates eleven slots: onDraw indexes 0 to
     * 9 by digit value and draws slot 10 as the separator between hours and minutes.
     */
    private Sprite[] timeDigitImages;
    /**
     * Ten date digit textures for the non-css style, indexed directly by digit value in onDraw.
     */
    private Sprite[] dateDigitImages;
    /**
     * Seven weekday textures indexed by Time.weekDay, which getWeekName maps with 0 as Sunday.
     */
    private Sprite[] weekImages;
    /**
     * Suffix texture drawn after the day digits in the non-css date row; dateMonthImage plays the
     * same role after the month digits.
     */
    private Sprite dateDayImage;
    private Sprite dateMonthImage;
    /**
     * Fill paint for css time text; in texture mode it points at defaultTimePaint instead. The
     * matching stroke paint stays null when the style turns stroke off.
     */
    private Paint timeForePaint;
    private Paint dateForePaint;
    private Paint weatherForePaint;
    private Paint timeStrokePaint;
    private Paint dateStrokePaint;
    private Paint weatherStrokePaint;
    /**
     * Paint for the battery level number. It stays null until onLoad builds it from the style, and
     * onDraw skips the number while it is null or has zero text size.
     */
    private Paint chargingForePaint;
    private Paint chargingStrokePaint;
    /**
     * Style read in onLoad. onLoad multiplies its coordinates and spacings by density in place, so
     * onDraw uses them directly as pixel positions.
     */
    private WeatherStyleBean weatherStyle;
    /**
     * batteryLevel and batteryScale hold the raw EXTRA_LEVEL and EXTRA_SCALE values, and their
     * ratio is the charge fraction. lightningAlpha is the fill fraction used as the clip-width
     * factor while charging.
     */
    float batteryLevel, batteryScale,lightningAlpha;
    boolean charging;
    /**
     * time and date are reused between calls to updateTime. lastHour holds the hour of the
     * previous update so that a change of hour rebuilds both objects.
     */
    Time time;
    Date date;
    int lastHour;
    /**
     * Formatted date followed by the localized weekday name, built in updateTime and drawn only by
     * the fallback layout.
     */
    private String dateText;
    /**
     * Digits shown before the latest change. During a roll they are the outgoing digit, and
     * updateTime only overwrites one when its flip counter has reached 0.
     */
    private int lastHourTens = 0;
    private int lastHourOnes = 0;
    private int lastMinuteTens = 0;
    private int lastMinuteOnes = 0;

    /**
     * Digits of the current time, split as tens and ones; for example, 09:47 gives 0, 9, 4 and 7.
     */
    private int hourTens = 0;
    private int hourOnes = 0;
    private int minuteTens = 0;
    private int minuteOnes = 0;
    /**
     * Built from a string resource pattern; updateTime appends the weekday name to its output.
     */
    private SimpleDateFormat dateFormat;
    private final int mMaxDigits = 10;
    /**
     * Vertical spacing unit, in dp until the constructor scales it. The fallback layout puts 4
     * gaps between time and date and 2 gaps between date and weather.
     */
    private float gap = 5;
    /**
     * Outline colour used by the three default stroke paints.
     */
    private int textColor = 0x90000000;
    private int strokeWidth = 5;
    /**
     * Time of the last weather poll. While weatherText still equals the placeholder, updateTime
     * re-reads prefs at most once per whole minute after this moment.
     */
    private long lastRefreshTime = 0;
    /**
     * Top-left corner of the built-in battery gauge, in dp until the constructor multiplies it by
     * density.
     */
    private float batteryX = 5f, batteryY = 5f;
    /**
     * True only when all six style battery textures loaded in onLoad. It selects the styled gauge
     * over the built-in one in onDraw.
     */
    private boolean colorBatteryReady=false;
    /**
     * The electricity, bottom and lightning sprites are the built-in gauge loaded from assets. The
     * config sprites come from the style's file names.
     */
    private Sprite electricityGreen, electricityYellow, electricityRed, greenBottomImage,
            redBottomImage,	lightningImage,configColorGreen,configColorYellow,configColorRed,
            configBottomGreen,configBottomRed,configLightning;
    /**
     * Density-scaled size of the built-in green fill texture. It is the full clip rectangle that
     * the charge fraction shrinks.
     */
    private float electricityWidth, electricityHeight;
    /**
     * Frame counter for the charging fill. The counter resets after passing 10, so the fill steps
     * once every 11 drawn frames.
     */
    private int animTicks = 0;
    /**
     * Set by onLoad once the style is fully applied and cleared by releaseAll. onDraw uses it to
     * choose the styled layout over the fallback text layout.
     */
    private boolean rootLoaded = false;

    /**
     * Both values start in dp and are scaled by density in the constructor. textLineHeight stands
     * in for the time row height while no hour label exists.
     */
    private float textBaseY = 40, textLineHeight = 84; // text baseline, line height
    /**
     * Fallback paints with white fill and textColor outline. Time text is 90dp; date and weather
     * text are 25dp bold.
     */
    private Paint defaultTimePaint, defaultDatePaint, defaultWeatherPaint, defaultTimeStrokePaint,
            defaultDateStrokePaint, defaultWeatherStrokePaint;
    /**
     * Frames left in each digit's roll. updateTime sets a counter to 10 when its digit changes,
     * and onDraw draws the old and new digit, then decrements it once per frame; 0 means the digit
     * is static.
     */
    private int hourTensFlip = 0;
    private int hourOnesFlip = 0;
    private int minuteTensFlip = 0;
    private int minuteOnesFlip = 0;

    /**
     * Weather placeholder shared by all instances. It is empty on IS_DEVICE_TYPE_22 devices and a
     * loading string elsewhere, and while weatherText equals it updateTime keeps polling prefs.
     */
    public static String emptyText;

    /**
     * Creates every TextLabel, sets fixed element properties, registers the receiver, and loads
     * cached city and temperature plus the date pattern. It then builds the fallback paints,
     * scales dp values by density, reads the time and the battery state, and chooses the weather
     * text. An empty weatherText argument keeps the placeholder.
     */
    public BatteryWeatherClock(String weatherText, int groupNo) {
        super(null);
        setGroup(groupNo);
        monthTensLabel = new TextLabel();
        monthOnesLabel = new TextLabel();
        dayTensLabel = new TextLabel();
        dayOnesLabel = new TextLabel();
        monthSuffixLabel = new TextLabel();
        daySuffixLabel = new TextLabel();
        weekdayLabel = new TextLabel();
        dateLabel = new TextLabel();
        weatherLabel = new TextLabel();
        chargingNumberLabel = new TextLabel();
        cityLabel = new TextLabel();
        tempLabel = new TextLabel();
        tempRangeLabel = new TextLabel();
        colonLabel = new TextLabel();
        hourTensLabel = new TextLabel();
        hourOnesLabel = new TextLabel();
        minuteTensLabel = new TextLabel();
        minuteOnesLabel = new TextLabel();
        lastHourTensLabel = new TextLabel();
        lastHourOnesLabel = new TextLabel();
        lastMinuteTensLabel = new TextLabel();
        lastMinuteOnesLabel = new TextLabel();
        setTopDown(false);
        setCanTouch(false);
        setCanMove(false);
        setDepth(9888035);
        setObjType(9008);
        setName(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.battery_weather_clock_name));
        setLayer(10000);
        setAnchor(20);
        setOffsetX(25.0F * getDensity());
        setOffsetY(0.0F * getDensity());
        // A failed registration is only printed, and construction continues without live updates.
        // releaseAll later unregisters the same receiver.
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.brilezo.lock.object.livewether");
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            FLockerApp.appContext.registerReceiver(batteryReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setEditable(false);
        setNotEditShow(false);
        setSpriteComponent(false);
        clearAppComponent();
        // City, temperature and range are read once here. onDraw shows these three instead of
        // weatherText whenever weatherTemp is non-empty.
        final WeatherPrefs prefs = new WeatherPrefs(FLockerApp.appContext);
        weatherCity = prefs.getCity();
        weatherTemp = prefs.getTemp();
        weatherTempRange = prefs.getTempRange();
        prefs.flush();
        // The pattern comes from a resource, so the date layout follows the locale's string rather
        // than a fixed format.
        dateFormat = new SimpleDateFormat(FlockerUtils.getStringSafe(FLockerApp.appContext,
                R.string.battery_weather_time_string_pattern));
        defaultTimePaint = new Paint();
        defaultTimePaint.setColor(0xFFFFFFFF);
        defaultTimePaint.setTextSize(90f * getDensity());
        defaultTimePaint.setStrokeWidth(strokeWidth);
        defaultDatePaint = new Paint();
        defaultDatePaint.setColor(0xFFFFFFFF);
        defaultDatePaint.setTextSize(25f * getDensity());
        defaultDatePaint.setStrokeWidth(strokeWidth);
        defaultDatePaint.setTypeface(Typeface.DEFAULT_BOLD);
        defaultWeatherPaint = new Paint();
        defaultWeatherPaint.setColor(0xFFFFFFFF);
        defaultWeatherPaint.setTextSize(25f * getDensity());
        defaultWeatherPaint.setStrokeWidth(strokeWidth);
        defaultWeatherPaint.setTypeface(Typeface.DEFAULT_BOLD);
        defaultTimeStrokePaint = new Paint();
        defaultTimeStrokePaint.setColor(textColor);
        defaultTimeStrokePaint.setTextSize(90f * getDensity());
        defaultTimeStrokePaint.setStrokeWidth(strokeWidth);
        defaultDateStrokePaint = new Paint();
        defaultDateStrokePaint.setColor(textColor);
        defaultDateStrokePaint.setTextSize(25f * getDensity());
        defaultDateStrokePaint.setStrokeWidth(strokeWidth);
        defaultDateStrokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        defaultWeatherStrokePaint = new Paint();
        defaultWeatherStrokePaint.setColor(textColor);
        defaultWeatherStrokePaint.setTextSize(25f * getDensity());
        defaultWeatherStrokePaint.setStrokeWidth(strokeWidth);
        defaultWeatherStrokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Scaled once here. Calling the constructor's scaling steps again on the same field would
        // compound the factor, so each dp value is multiplied exactly once.
        gap = gap*getDensity();
        this.weatherText = emptyText;
        // Creates time and date and fills dateText, so time is non-null for the setToNow and digit
        // split that follow.
        updateTime();
        time.setToNow();
        hourTens = time.hour / 10;
        hourOnes = time.hour % 10;
        minuteTens = time.minute / 10;
        minuteOnes = time.minute % 10;
        // Converts the gauge origin to pixels; for example, at density 2 the default 5dp origin
        // becomes 10 pixels.
        batteryX=batteryX*getDensity();
        batteryY=batteryY*getDensity();
        // Built-in gauge textures are loaded in every case, because onDraw falls back to them
        // whenever the styled battery set is incomplete.
        electricityGreen=TextureLoader.loadTexture("IMAGES/electricity_green.png");
        electricityYellow=TextureLoader.loadTexture("IMAGES/electricity_yellow.png");
        electricityRed=TextureLoader.loadTexture("IMAGES/electricity_red.png");
        greenBottomImage=TextureLoader.loadTexture("IMAGES/electricity_greenbottom.png");
        redBottomImage=TextureLoader.loadTexture("IMAGES/electricity_redbottom.png");
        lightningImage=TextureLoader.loadTexture("IMAGES/electricity_lightning.png");
        // The green texture's size defines the fill area for all three fill colours of the
        // built-in gauge.
        electricityWidth=electricityGreen.getWidth() * getDensity();
        electricityHeight= electricityGreen.getHeight() * getDensity();
        textBaseY=textBaseY*getDensity();
        textLineHeight=textLineHeight*getDensity();
        // read the current battery state
        onLoadStart();
        // Clears flips armed by the updateTime call above, which compared the real time with the
        // initial zero digits. At 12:34, for example, all four digits differ from 0, and without
        // this reset the first frames would roll all four into place.
        minuteOnesFlip=hourTensFlip=minuteTensFlip=hourOnesFlip=0;
        // The placeholder is chosen only after updateTime has run, so the first poll check in that
        // call compares against the earlier value of emptyText.
        if(FlockerModelUtils.IS_DEVICE_TYPE_22){
            emptyText="";
        }else{
            emptyText=FlockerUtils.getStringSafe(FLockerApp.appContext,R.string.battery_weather_in_loading);
        }
        this.weatherText=weatherText;
        // A null or empty argument falls back to the placeholder. Stamping lastRefreshTime now
        // makes the first prefs poll wait one full minute.
        if(TextUtils.isEmpty(this.weatherText)){
            this.weatherText=emptyText;
            lastRefreshTime=System.currentTimeMillis();
        }
    }

    /**
     * Maps Time.weekDay 0 to 6, with 0 as Sunday, to a localized day name. Any other value returns
     * the empty string.
     */
    private static String getWeekName(int weekday) {
        String week = "";
        switch (weekday) {
            case 0:
                week = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.sunday);
                break;
            case 1:
                week = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.monday);
                break;
            case 2:
                week = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.tuesday);
                break;
            case 3:
                week = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.wednesday);
                break;
            case 4:
                week = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.thursday);
                break;
            case 5:
                week = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.friday);
                break;
            case 6:
                week = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.saturday);
                break;
        }
        return week;
    }

    /**
     * Releases each non-null sprite and nulls its slot, so a repeated call does nothing for slots
     * already freed. A null array is ignored.
     */
    private static void releaseImages(Sprite[] imgs) {
        if (imgs != null) {
            for (int i = 0; i < imgs.length; i++) {
                if (imgs[i] != null) {
                    imgs[i].release();
                    imgs[i] = null;
                }
            }
        }
    }

    /**
     * Releases all twenty-two TextLabels and nulls their fields. Labels are created only in the
     * constructor, so after this call every label draw in onDraw is skipped by its null check, and
     * width steps add 0 instead.
     */
    private void releaseNumberTextures() {
        if (monthTensLabel != null) {
            monthTensLabel.release();
        }
        if (monthOnesLabel != null) {
            monthOnesLabel.release();
        }
        if (dayTensLabel != null) {
            dayTensLabel.release();
        }
        if (dayOnesLabel != null) {
            dayOnesLabel.release();
        }
        if (monthSuffixLabel != null) {
            monthSuffixLabel.release();
        }
        if (daySuffixLabel != null) {
            daySuffixLabel.release();
        }
        if (weekdayLabel != null) {
            weekdayLabel.release();
        }

        monthTensLabel = null;
        monthOnesLabel = null;
        dayTensLabel = null;
        dayOnesLabel = null;
        monthSuffixLabel = null;
        daySuffixLabel = null;
        weekdayLabel = null;

        // The weather, charging number, date and time labels follow the same release-then-null
        // rule as the date labels above.
        if (tempLabel != null) {
            tempLabel.release();
        }
        tempLabel=null;

        if (tempRangeLabel != null) {
            tempRangeLabel.release();
        }
        tempRangeLabel=null;

        if (cityLabel != null) {
            cityLabel.release();
        }
        cityLabel=null;

        if (chargingNumberLabel != null) {
            chargingNumberLabel.release();
        }
        chargingNumberLabel=null;

        if (dateLabel != null) {
            dateLabel.release();
        }
        dateLabel=null;

        if (weatherLabel != null) {
            weatherLabel.release();
        }
        weatherLabel=null;

        if (colonLabel != null) {
            colonLabel.release();
        }
        colonLabel=null;

        if (hourTensLabel != null) {
            hourTensLabel.release();
        }
        hourTensLabel = null;

        if (hourOnesLabel != null) {
            hourOnesLabel.release();
        }
        hourOnesLabel = null;

        if (minuteTensLabel != null) {
            minuteTensLabel.release();
        }
        minuteTensLabel = null;

        if (minuteOnesLabel != null) {
            minuteOnesLabel.release();
        }
        minuteOnesLabel = null;

        if (lastHourTensLabel != null) {
            lastHourTensLabel.release();
        }
        lastHourTensLabel = null;

        if (lastHourOnesLabel != null) {
            lastHourOnesLabel.release();
        }
        lastHourOnesLabel = null;

        if (lastMinuteTensLabel != null) {
            lastMinuteTensLabel.release();
        }
        lastMinuteTensLabel = null;

        if (lastMinuteOnesLabel != null) {
            lastMinuteOnesLabel.release();
        }
        lastMinuteOnesLabel = null;
    }

    /**
     * Refreshes time and date, recomputes the four digits and arms a flip for each digit that
     * changed. The order matters: each last* digit is copied before the new digits are computed,
     * so it holds the digit from the previous call. It then rebuilds dateText and, if needed,
     * polls prefs for weather text.
     */
    private void updateTime() {
        // This comparison uses the hour from the previous setToNow. A new hour drops both objects
        // so that fresh ones are created below.
        if (time != null && lastHour != time.hour) {
            time = null;
            date = null;
        }
        if (time == null) {
            time = new Time();
        }
        time.setToNow();
        if (date == null) {
            date = new Date(System.currentTimeMillis());
        }
        // Records the hour just read, so the next call can detect the following change of hour.
        if (time != null && lastHour != time.hour) {
            lastHour = time.hour;
        }

        // The date is reset to now on every call, even when the object is reused.
        date.setTime(System.currentTimeMillis());
        // An outgoing digit is only replaced when its roll has finished. A roll still in progress
        // keeps showing the digit it started from.
        if (0 == minuteOnesFlip) {
            lastMinuteOnes = minuteOnes;
        }
        if (0 == minuteTensFlip) {
            lastMinuteTens = minuteTens;
        }

        if (0 == hourOnesFlip) {
            lastHourOnes = hourOnes;
        }

        if (0 == hourTensFlip) {
            lastHourTens = hourTens;
        }

        // For example, 23:05 gives hourTens 2, hourOnes 3, minuteTens 0 and minuteOnes 5.
        hourTens = time.hour / 10;
        hourOnes = time.hour % 10;
        minuteTens = time.minute / 10;
        minuteOnes = time.minute % 10;
        // Arms a ten-frame roll only for a static digit that changed. At 09:59 to 10:00, all four
        // digits change (0 to 1, 9 to 0, 5 to 0, 9 to 0), so all four roll together.
        if (0 == minuteOnesFlip && lastMinuteOnes != minuteOnes) {
            minuteOnesFlip = 10;
        }
        if (0 == minuteTensFlip && lastMinuteTens != minuteTens) {
            minuteTensFlip = 10;
        }
        if (0 == hourOnesFlip && lastHourOnes != hourOnes) {
            hourOnesFlip = 10;
        }
        if (0 == hourTensFlip && lastHourTens != hourTens) {
            hourTensFlip = 10;
        }
        // dateText becomes the pattern output followed directly by the weekday name, with no
        // separator added here.
        if (null != dateFormat) {
            dateText = dateFormat.format(date) + getWeekName(time.weekDay);
        }

        // Polls only while the text still equals the placeholder, and only when at least one whole
        // minute has passed. The integer division means 59,999 ms counts as 0 minutes. Once prefs
        // return non-empty text, polling stops.
        if ((null!=weatherText)&&(weatherText.equals(emptyText)) && ((System.currentTimeMillis() - lastRefreshTime) / 1000 / 60) >= 1) {
            lastRefreshTime=System.currentTimeMillis();
            final WeatherPrefs prefs = new WeatherPrefs(FLockerApp.appContext);
            weatherText = prefs.getWeatherText();
            // Empty prefs text restores the placeholder, so the next poll, one minute later, tries
            // again.
            if(TextUtils.isEmpty(weatherText)){
                weatherText = emptyText;
            }
            prefs.flush();
        }
    }

    /**
     * Refreshes digits, date text and weather text before the element is first drawn.
     */
    @Override
    public final void onInit() {
        updateTime();
    }

    /**
     * Ignores drags; the constructor also sets canMove to false.
     */
    @Override
    public final void move(float dx, float dy) {
    }

    /**
     * Loads the style bean. A non-zero layer replaces the constructor's depth, and every
     * coordinate and spacing is multiplied by density. Paints or textures are then built for time,
     * date, weather, battery and the level number. An exception in the inner block is printed and
     * leaves rootLoaded false, so onDraw keeps the fallback layout. Exceptions from loadBin are
     * written to FileLogger.
     */
    @Override
    public final void onLoad(GL10 gl) {
        try {
            WeatherStyleBean object = loadBin(WeatherStyleBean.class);
            if (object != null) {
                if (object.getLayer() != 0) {
                    setDepth(object.getLayer());
                }
                try {

                    weatherStyle = object;
                    if (null != weatherStyle) {
                        // TIME
                        weatherStyle.getTimeStyle().setSpace(weatherStyle.getTimeStyle().getSpace()*getDensity());
                        weatherStyle.getTimeStyle().setX(weatherStyle.getTimeStyle().getX()*getDensity());
                        weatherStyle.getTimeStyle().setY(weatherStyle.getTimeStyle().getY()*getDensity());
                        // In css mode the time is drawn as text with the style's colours, size and
                        // font flags. The stroke paint is built only when stroke is on and stays
                        // null otherwise.
                        if (weatherStyle.getTimeStyle().isCss()) {
                            timeForePaint = DrawUtil.createDefaultPaint(weatherStyle.getTimeStyle()
                                            .getColorFore(), weatherStyle.getTimeStyle().getTextSize(),
                                    weatherStyle.getTimeStyle().isBold(), weatherStyle.getTimeStyle()
                                            .isItalic());
                            if (weatherStyle.getTimeStyle().isStroke()) {
                                timeStrokePaint = DrawUtil.createDefaultPaint(weatherStyle.getTimeStyle()
                                                .getColorBg(), weatherStyle.getTimeStyle().getTextSize(),
                                        weatherStyle.getTimeStyle().isBold(), weatherStyle.getTimeStyle()
                                                .isItalic());
                            }
                        } else {
                            // Expects eleven file names from getTimeFileName: digits 0 to 9 and
                            // the separator at slot 10. The default paints are assigned as well,
                            // so the text paints are never null in this mode.
                            timeDigitImages = new Sprite[11];
                            for (int i = 0; i < timeDigitImages.length; i++) {
                                timeDigitImages[i] = loadSimpleTexture(weatherStyle.getTimeStyle()
                                        .getTimeFileName()[i]);
                            }
                            timeForePaint = defaultTimePaint;
                            timeStrokePaint = defaultTimeStrokePaint;
                        }

                        // DATE
                        weatherStyle.getDateStyle().setSpace(weatherStyle.getDateStyle().getSpace()*getDensity());
                        weatherStyle.getDateStyle().setX(weatherStyle.getDateStyle().getX()*getDensity());
                        weatherStyle.getDateStyle().setY(weatherStyle.getDateStyle().getY()*getDensity());
                        weatherStyle.getDateStyle().setMonthFontToMonthSpace(weatherStyle.getDateStyle()
                                .getMonthFontToMonthSpace()*getDensity());
                        weatherStyle.getDateStyle().setDayToMonthFontSpace(weatherStyle.getDateStyle()
                                .getDayToMonthFontSpace()*getDensity());
                        weatherStyle.getDateStyle().setDayFontToDaySpace(weatherStyle.getDateStyle()
                                .getDayFontToDaySpace()*getDensity());
                        weatherStyle.getDateStyle().setWeekToDayFontSpace(weatherStyle.getDateStyle()
                                .getWeekToDayFontSpace()*getDensity());
                        // The date uses the same css/texture choice as the time, with its own
                        // paints and spacings.
                        if (weatherStyle.getDateStyle().isCss()) {
                            dateForePaint = DrawUtil.createDefaultPaint(weatherStyle.getDateStyle()
                                            .getColorFore(), weatherStyle.getDateStyle().getTextSize(),
                                    weatherStyle.getDateStyle().isBold(), weatherStyle.getDateStyle()
                                            .isItalic());
                            if (weatherStyle.getDateStyle().isStroke()) {
                                dateStrokePaint = DrawUtil.createDefaultPaint(weatherStyle.getDateStyle()
                                                .getColorBg(), weatherStyle.getDateStyle().getTextSize(),
                                        weatherStyle.getDateStyle().isBold(), weatherStyle.getDateStyle()
                                                .isItalic());
                            }
                        } else {
                            // Texture date mode loads ten digits, seven weekday glyphs, and one
                            // suffix each for day and month.
                            dateDigitImages = new Sprite[10];
                            for (int i = 0; i < dateDigitImages.length; i++) {

                                dateDigitImages[i] = loadSimpleTexture(weatherStyle.getDateStyle()
                                        .getNumberFileName()[i]);
                            }
                            weekImages = new Sprite[7];
                            for (int i = 0; i < weekImages.length; i++) {
                                weekImages[i] = loadSimpleTexture(weatherStyle.getDateStyle()
                                        .getDateWeekFontFileName()[i]);
                            }
                            dateDayImage = loadSimpleTexture(weatherStyle.getDateStyle()
                                    .getDateDayFontFileName());
                            dateMonthImage = loadSimpleTexture(weatherStyle.getDateStyle()
                                    .getDateMonthFontFileName());
                        }

                        // weather Msg
                        weatherStyle.getWeatherMsg().setX(weatherStyle.getWeatherMsg().getX()*getDensity());
                        // The weather line has no texture mode, so its paints are always built
                        // from the style.
                        weatherStyle.getWeatherMsg().setY(weatherStyle.getWeatherMsg().getY()*getDensity());
                        weatherStyle.getWeatherMsg().setMsgToCitySpace(weatherStyle.getWeatherMsg().getMsgToCitySpace()*getDensity());
                        weatherStyle.getWeatherMsg().setNumberToMsgSpace(weatherStyle.getWeatherMsg().getNumberToMsgSpace()*getDensity());
                        // weatherStrokePaint stays null when the weather style has stroke off.
                        weatherForePaint = DrawUtil.createDefaultPaint(weatherStyle.getWeatherMsg()
                                        .getColorFore(), weatherStyle.getWeatherMsg().getTextSize(),
                                weatherStyle.getWeatherMsg().isBold(), weatherStyle.getWeatherMsg()
                                        .isItalic());
                        if (weatherStyle.getWeatherMsg().isStroke()) {
                            weatherStrokePaint = DrawUtil.createDefaultPaint(weatherStyle
                                            .getWeatherMsg().getColorBg(), weatherStyle.getWeatherMsg()
                                            .getTextSize(), weatherStyle.getWeatherMsg().isBold(),
                                    weatherStyle.getWeatherMsg().isItalic());
                        }

                        // battery images from the style
                        if (!TextUtils.isEmpty(weatherStyle.getFileName_BatteryLightning())) {
                            // Battery positions are scaled only when a lightning file name is
                            // given. colorBatteryReady becomes true only if all six textures load;
                            // otherwise onDraw uses the built-in gauge at batteryX and batteryY.
                            weatherStyle.setBatteryLightningX(weatherStyle.getBatteryLightningX()*getDensity());
                            weatherStyle.setBatteryLightningY(weatherStyle.getBatteryLightningY()*getDensity());
                            weatherStyle.setBatteryBottomX(weatherStyle.getBatteryBottomX()*getDensity());
                            weatherStyle.setBatteryBottomY(weatherStyle.getBatteryBottomY()*getDensity());
                            weatherStyle.setBatteryBottomColorX(weatherStyle.getBatteryBottomColorX()*getDensity());
                            weatherStyle.setBatteryBottomColorY(weatherStyle.getBatteryBottomColorY()*getDensity());
                            configColorGreen = loadSimpleTexture(weatherStyle.getFileName_Color_Green());
                            configColorYellow = loadSimpleTexture(weatherStyle.getFileName_Color_Yellow());
                            configColorRed = loadSimpleTexture(weatherStyle.getFileName_Color_Red());
                            configBottomGreen = loadSimpleTexture(weatherStyle.getFileName_Bottom_Green());
                            configBottomRed = loadSimpleTexture(weatherStyle.getFileName_Bottom_Red());
                            configLightning = loadSimpleTexture(weatherStyle.getFileName_BatteryLightning());

                            if(configColorGreen!=null&&configColorYellow!=null
                                    &&configColorRed!=null&&configBottomGreen!=null
                                    &&configBottomRed!=null&&configLightning!=null){
                                colorBatteryReady=true;
                            }
                        }

                        // Chargingnumber
                        weatherStyle.getChargingnumber().setX(weatherStyle.getChargingnumber().getX()*getDensity());
                        weatherStyle.getChargingnumber().setY(weatherStyle.getChargingnumber().getY()*getDensity());
                        // The charging number's text size decides in onDraw whether the number
                        // appears at all, since a size of 0 hides it.
                        chargingForePaint = DrawUtil.createDefaultPaint(weatherStyle.getChargingnumber().getColorFore(),
                                weatherStyle.getChargingnumber().getTextSize(), weatherStyle.getChargingnumber().isBold(),
                                weatherStyle.getChargingnumber().isItalic());
                        if (weatherStyle.getChargingnumber().isStroke()) {
                            chargingStrokePaint = DrawUtil.createDefaultPaint(weatherStyle.getChargingnumber().getColorBg(),
                                    weatherStyle.getChargingnumber().getTextSize(), weatherStyle.getChargingnumber().isBold(),
                                    weatherStyle.getChargingnumber().isItalic());
                        }
                        // Styled coordinates are absolute, so the constructor's 25dp offset is
                        // removed. The fallback layout is the only part that reads getOffsetX.
                        setOffsetX(0);
                        setOffsetY(0);
                        // Set last, so an exception anywhere above leaves the element in fallback
                        // mode.
                        rootLoaded = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MWeatherBatteryMessage");
            FileLogger.error(e);
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        // Any exception in a frame is printed and abandons the rest of that frame's drawing.
        if (canvas != null) {
            try {
                // ANIMATED CLOCK
                if (rootLoaded && weatherStyle != null) {
                    // if time is defined in bin file:
                    if (weatherStyle.getTimeStyle() != null) {
                        float x = weatherStyle.getTimeStyle().getX();
                        float y = weatherStyle.getTimeStyle().getY();
                        if (weatherStyle.getTimeStyle().isCss()) {
                            // The roll distance is the height of lastHourTensLabel. With no label
                            // it stays 0 and the digits do not move.
                            float lineHeight = 0;
                            if (lastHourTensLabel != null) {
                                lineHeight = lastHourTensLabel.getHeight();
                            }
                            // Writes the stencil strip from x to x plus minScreenSize and from y
                            // to y plus lineHeight. Later draws are limited to that strip, so a
                            // digit sliding out of the row is cut off.
                            GlCanvas.beginStencilWrite(gl);
                            canvas.fillRect(gl, x, x + GlobalParam.minScreenSize, y, y
                                    + lineHeight, 0);
                            GlCanvas.beginStencilTest(gl);
                            boolean bStroke = weatherStyle.getTimeStyle().isStroke();
                            // With flip f and height h, the outgoing digit is drawn at y +
                            // h(10-f)/10 and the incoming one at y - h + h(10-f)/10. With h = 100:
                            // at f = 10 the old digit is at y and the new one at y - 100, outside
                            // the strip; at f = 5 they are at y + 50 and y - 50; at f = 1 they are
                            // at y + 90 and y - 10. At f = 0 the new digit rests at y.
                            if (hourTensFlip != 0) {
                                if (lastHourTensLabel != null && hourTensLabel != null) {
                                    lastHourTensLabel.setOutlinedText(Integer.toString(lastHourTens),
                                            timeForePaint, timeStrokePaint, bStroke);
                                    lastHourTensLabel.draw(gl, canvas, x, y + lineHeight
                                            / 10.0f * (10 - hourTensFlip));

                                    hourTensLabel.setOutlinedText(Integer.toString(hourTens), timeForePaint,
                                            timeStrokePaint, bStroke);
                                    hourTensLabel.draw(gl, canvas, x,
                                            y - lineHeight + lineHeight / 10.0f * (10 - hourTensFlip));
                                }
                                // The counter drops even when labels are missing, so every roll
                                // ends after ten drawn frames.
                                hourTensFlip--;
                            } else {
                                if (hourTensLabel != null) {
                                    hourTensLabel.setOutlinedText(Integer.toString(hourTens), timeForePaint,
                                            timeStrokePaint, bStroke);
                                    hourTensLabel.draw(gl, canvas, x, y);
                                }
                            }
                            // Each column advances x by the style spacing plus the width of the
                            // label just drawn.
                            x += weatherStyle.getTimeStyle().getSpace() + (hourTensLabel == null?0:hourTensLabel.getWidth());


                            if (hourOnesFlip != 0) {
                                if (lastHourOnesLabel != null && hourOnesLabel != null) {
                                    lastHourOnesLabel.setOutlinedText(Integer.toString(lastHourOnes),
                                            timeForePaint, timeStrokePaint, bStroke);
                                    lastHourOnesLabel.draw(gl, canvas, x, lineHeight / 10.0f
                                            * (10 - hourOnesFlip) + y);

                                    hourOnesLabel.setOutlinedText(Integer.toString(hourOnes), timeForePaint,
                                            timeStrokePaint, bStroke);
                                    hourOnesLabel.draw(gl, canvas, x, y - lineHeight + lineHeight / 10.0f * (10 - hourOnesFlip));
                                }
                                hourOnesFlip--;
                            } else {
                                if (hourOnesLabel != null) {
                                    hourOnesLabel.setOutlinedText(Integer.toString(hourOnes), timeForePaint, timeStrokePaint, bStroke);
                                    hourOnesLabel.draw(gl, canvas, x, y);
                                }
                            }
                            x += weatherStyle.getTimeStyle().getSpace() + (hourOnesLabel == null?0:hourOnesLabel.getWidth());

                            // The separator never rolls; it is redrawn at the current x every
                            // frame.
                            if (colonLabel != null) {
                                colonLabel.setOutlinedText(":", timeForePaint, timeStrokePaint,bStroke);
                                colonLabel.draw(gl, canvas, x, y);
                            }

                            x += weatherStyle.getTimeStyle().getSpace() + (colonLabel == null?0:colonLabel.getWidth());

                            if (minuteTensFlip != 0) {
                                if (lastMinuteTensLabel != null && minuteTensLabel != null) {
                                    lastMinuteTensLabel.setOutlinedText(Integer.toString(lastMinuteTens),
                                            timeForePaint, timeStrokePaint, bStroke);
                                    lastMinuteTensLabel.draw(gl, canvas, x, lineHeight / 10.0f
                                            * (10 - minuteTensFlip) + y);

                                    minuteTensLabel.setOutlinedText(Integer.toString(minuteTens), timeForePaint,
                                            timeStrokePaint, bStroke);
                                    minuteTensLabel.draw(gl, canvas, x, y - lineHeight + lineHeight / 10.0f * (10 - minuteTensFlip));
                                }
                                minuteTensFlip--;
                            } else {
                                if (minuteTensLabel != null) {
                                    minuteTensLabel.setOutlinedText(Integer.toString(minuteTens), timeForePaint, timeStrokePaint, bStroke);
                                    minuteTensLabel.draw(gl, canvas, x, y);
                                }
                            }
                            x += weatherStyle.getTimeStyle().getSpace() + (minuteTensLabel == null?0:minuteTensLabel.getWidth());

                            if (minuteOnesFlip != 0) {
                                if (lastMinuteOnesLabel != null && minuteOnesLabel != null) {
                                    lastMinuteOnesLabel.setOutlinedText(Integer.toString(lastMinuteOnes),
                                            timeForePaint, timeStrokePaint, bStroke);
                                    lastMinuteOnesLabel.draw(gl, canvas, x, lineHeight / 10.0f
                                            * (10 - minuteOnesFlip) + y);

                                    minuteOnesLabel.setOutlinedText(Integer.toString(minuteOnes), timeForePaint,
                                            timeStrokePaint, bStroke);
                                    minuteOnesLabel.draw(gl, canvas, x, y - lineHeight + lineHeight / 10.0f * (10 - minuteOnesFlip));
                                }
                                minuteOnesFlip--;
                            } else {
                                if (minuteOnesLabel != null) {
                                    minuteOnesLabel.setOutlinedText(Integer.toString(minuteOnes), timeForePaint, timeStrokePaint, bStroke);
                                    minuteOnesLabel.draw(gl, canvas, x, y);
                                }
                            }

                            GlCanvas.endStencil(gl);
                        } else {
                            // Drawing needs every slot the frame might index, including both
                            // outgoing and incoming digits and the separator. If any is null, the
                            // whole time row is skipped, and those frames do not consume the flip
                            // counters.
                            if (null != timeDigitImages && null != timeDigitImages[hourTens]
                                    && null != timeDigitImages[lastHourTens]
                                    && null != timeDigitImages[hourOnes]
                                    && null != timeDigitImages[lastHourOnes]
                                    && null != timeDigitImages[10]
                                    && null != timeDigitImages[minuteTens]
                                    && null != timeDigitImages[lastMinuteTens]
                                    && null != timeDigitImages[minuteOnes]
                                    && null != timeDigitImages[lastMinuteOnes]) {
                                GlCanvas.beginStencilWrite(gl);
                                // The stencil strip height is the first glyph's height scaled by
                                // density.
                                canvas.fillRect(gl, x, x + GlobalParam.minScreenSize, y, y
                                        + timeDigitImages[0].getHeight() * getDensity(), 0);
                                GlCanvas.beginStencilTest(gl);
                                if (hourTensFlip != 0) {
                                    // Same roll formula as the css branch, with the incoming
                                    // glyph's scaled height as h for both the incoming and the
                                    // outgoing glyph.
                                    canvas.drawTextureScaled(gl, timeDigitImages[hourTens], x, y
                                                    - timeDigitImages[hourTens].getHeight() * getDensity()
                                                    + timeDigitImages[hourTens].getHeight()
                                                    * getDensity() / 10.0f * (10 - hourTensFlip),
                                            getDensity(), getDensity());
                                    canvas.drawTextureScaled(gl, timeDigitImages[lastHourTens], x, y
                                            + timeDigitImages[hourTens].getHeight() * getDensity() / 10.0f
                                            * (10 - hourTensFlip), getDensity(), getDensity());
                                    hourTensFlip--;
                                } else {
                                    canvas.drawTextureScaled(gl, timeDigitImages[hourTens], x, y,
                                            getDensity(), getDensity());
                                }

                                // x advances by the incoming glyph's scaled width, so the columns
                                // follow the widths of the new digits.
                                x += weatherStyle.getTimeStyle().getSpace() + timeDigitImages[hourTens].getWidth() * getDensity();

                                if (hourOnesFlip != 0) {
                                    canvas.drawTextureScaled(gl, timeDigitImages[hourOnes], x, y
                                                    - timeDigitImages[hourOnes].getHeight() * getDensity()
                                                    + timeDigitImages[hourOnes].getHeight()
                                                    * getDensity() / 10.0f * (10 - hourOnesFlip),
                                            getDensity(), getDensity());
                                    canvas.drawTextureScaled(gl, timeDigitImages[lastHourOnes], x, y
                                            + timeDigitImages[hourOnes].getHeight() * getDensity() / 10.0f
                                            * (10 - hourOnesFlip), getDensity(), getDensity());
                                    hourOnesFlip--;
                                } else {
                                    canvas.drawTextureScaled(gl, timeDigitImages[hourOnes], x, y, getDensity(),
                                            getDensity());
                                }

                                x += weatherStyle.getTimeStyle().getSpace() + timeDigitImages[hourOnes].getWidth() * getDensity();

                                // Slot 10 is the separator glyph, drawn between the hour and
                                // minute columns.
                                canvas.drawTextureScaled(gl, timeDigitImages[10], x, y, getDensity(), getDensity());

                                x += weatherStyle.getTimeStyle().getSpace() + timeDigitImages[10].getWidth() * getDensity();

                                if (minuteTensFlip != 0) {
                                    canvas.drawTextureScaled(gl, timeDigitImages[minuteTens], x, y
                                                    - timeDigitImages[minuteTens].getHeight() * getDensity()
                                                    + timeDigitImages[minuteTens].getHeight()
                                                    * getDensity() / 10.0f * (10 - minuteTensFlip),
                                            getDensity(), getDensity());
                                    canvas.drawTextureScaled(gl,
                                            timeDigitImages[lastMinuteTens], x, y
                                                    + timeDigitImages[minuteTens].getHeight()
                                                    * getDensity() / 10.0f * (10 - minuteTensFlip),
                                            getDensity(), getDensity());
                                    minuteTensFlip--;
                                } else {
                                    canvas.drawTextureScaled(gl, timeDigitImages[minuteTens], x, y,
                                            getDensity(), getDensity());
                                }

                                x += weatherStyle.getTimeStyle().getSpace() + timeDigitImages[minuteTens].getWidth() * getDensity();

                                if (minuteOnesFlip != 0) {
                                    canvas.drawTextureScaled(gl, timeDigitImages[minuteOnes], x, y
                                                    - timeDigitImages[minuteOnes].getHeight() * getDensity()
                                                    + timeDigitImages[minuteOnes].getHeight()
                                                    * getDensity() / 10.0f * (10 - minuteOnesFlip),
                                            getDensity(), getDensity());
                                    canvas.drawTextureScaled(gl,
                                            timeDigitImages[lastMinuteOnes], x, y
                                                    + timeDigitImages[minuteOnes].getHeight()
                                                    * getDensity() / 10.0f * (10 - minuteOnesFlip),
                                            getDensity(), getDensity());
                                    minuteOnesFlip--;
                                } else {
                                    canvas.drawTextureScaled(gl, timeDigitImages[minuteOnes], x, y,
                                            getDensity(), getDensity());
                                }
                                GlCanvas.endStencil(gl);
                            }
                        }
                    }

                    // if date is defined in bin file:
                    if (weatherStyle.getDateStyle() != null) {
                        float x = weatherStyle.getDateStyle().getX();
                        // The date row is drawn 3dp above the style's y.
                        float y = weatherStyle.getDateStyle().getY() - 3 * getDensity();
                        // Time.month runs from 0 to 11, so 1 is added. September gives month 8 + 1
                        // = 9, split as tens 0 and ones 9; day 25 splits as 2 and 5.
                        time.setToNow();
                        int month = (time.month + 1) / 10;
                        int month1 = (time.month + 1) % 10;
                        int day = time.monthDay / 10;
                        int day1 = time.monthDay % 10;

                        if (weatherStyle.getDateStyle().isCss()) {
                            boolean bStroke = weatherStyle.getDateStyle().isStroke();

                            // A tens digit of 0 is neither drawn nor spaced, so March 5 reads "3",
                            // month suffix, "5", day suffix.
                            if (month != 0) {
                                if (monthTensLabel != null) {
                                    monthTensLabel.setOutlinedText(Integer.toString(month), dateForePaint, dateStrokePaint, bStroke);
                                    monthTensLabel.draw(gl, canvas, x, y);
                                }
                                x += weatherStyle.getDateStyle().getSpace() + (monthTensLabel==null?0:monthTensLabel.getWidth());
                            }
                            if (monthOnesLabel != null) {
                                monthOnesLabel.setOutlinedText(Integer.toString(month1), dateForePaint, dateStrokePaint, bStroke);
                                monthOnesLabel.draw(gl, canvas, x, y);
                            }
                            // Each gap uses its own style spacing: month digit to month suffix,
                            // month suffix to day, day digit to day suffix, and day suffix to
                            // weekday.
                            x += weatherStyle.getDateStyle().getMonthFontToMonthSpace() + (monthOnesLabel==null?0:monthOnesLabel.getWidth());

                            if (monthSuffixLabel != null) {
                                monthSuffixLabel.setOutlinedText(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.month), dateForePaint, dateStrokePaint, bStroke);
                                monthSuffixLabel.draw(gl, canvas, x, y);
                            }
                            x += weatherStyle.getDateStyle().getDayToMonthFontSpace() + (monthSuffixLabel==null?0:monthSuffixLabel.getWidth());

                            if (day != 0) {
                                if (dayTensLabel != null) {
                                    dayTensLabel.setOutlinedText(String.valueOf(day), dateForePaint, dateStrokePaint,bStroke);
                                    dayTensLabel.draw(gl, canvas, x, y);
                                }
                                x += weatherStyle.getDateStyle().getSpace() + (dayTensLabel==null?0:dayTensLabel.getWidth());
                            }
                            if (dayOnesLabel != null) {
                                dayOnesLabel.setOutlinedText(String.valueOf(day1), dateForePaint, dateStrokePaint, bStroke);
                                dayOnesLabel.draw(gl, canvas, x, y);
                            }
                            x += weatherStyle.getDateStyle().getDayFontToDaySpace() + (dayOnesLabel==null?0:dayOnesLabel.getWidth());

                            if (daySuffixLabel != null) {
                                daySuffixLabel.setOutlinedText(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.day), dateForePaint, dateStrokePaint, bStroke);
                                daySuffixLabel.draw(gl, canvas, x, y);
                            }
                            x += weatherStyle.getDateStyle().getWeekToDayFontSpace() + (daySuffixLabel==null?0:daySuffixLabel.getWidth());

                            if (weekdayLabel != null) {
                                // The weekday text is the week resource string followed by the
                                // localized day name.
                                weekdayLabel.setOutlinedText(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.week) + getWeekName(time.weekDay), dateForePaint, dateStrokePaint, bStroke);
                                weekdayLabel.draw(gl, canvas, x, y);
                            }
                        } else {
                            if (null != dateDigitImages) {
                                if (month != 0) {
                                    // Texture date glyphs are vertically centred on y by
                                    // subtracting half their scaled height.
                                    canvas.drawTextureScaled(gl, dateDigitImages[month], x, y
                                                    - dateDigitImages[month].getHeight() * getDensity()
                                                    / 2, getDensity(),
                                            getDensity());
                                    x += weatherStyle.getDateStyle().getSpace() + dateDigitImages[month].getWidth() * getDensity();
                                }

                                canvas.drawTextureScaled(gl, dateDigitImages[month1], x, y
                                                - dateDigitImages[month1].getHeight() * getDensity() / 2, getDensity(),
                                        getDensity());
                                x += weatherStyle.getDateStyle().getMonthFontToMonthSpace() + dateDigitImages[month1].getWidth() * getDensity();

                                canvas.drawTextureScaled(gl, dateMonthImage, x, y
                                                - dateMonthImage.getHeight() * getDensity() / 2, getDensity(),
                                        getDensity());
                                x += weatherStyle.getDateStyle().getDayToMonthFontSpace() + dateMonthImage.getWidth() * getDensity();

                                if (day != 0) {
                                    canvas.drawTextureScaled(gl, dateDigitImages[day], x, y
                                                    - dateDigitImages[day].getHeight() * getDensity() / 2, getDensity(),
                                            getDensity());
                                    x += weatherStyle.getDateStyle().getSpace() + dateDigitImages[day].getWidth() * getDensity();
                                }
                                canvas.drawTextureScaled(gl, dateDigitImages[day1], x, y
                                                - dateDigitImages[day1].getHeight() * getDensity() / 2, getDensity(),
                                        getDensity());
                                x += weatherStyle.getDateStyle().getDayFontToDaySpace() + dateDigitImages[day1].getWidth() * getDensity();

                                canvas.drawTextureScaled(gl, dateDayImage, x, y - dateDayImage.getHeight()
                                        * getDensity() / 2, getDensity(),
                                        getDensity());
                                x += weatherStyle.getDateStyle().getWeekToDayFontSpace() + dateDayImage.getWidth() * getDensity();
                                // A negative weekday is drawn with the Saturday slot (6), which
                                // keeps the array index in range.
                                int weekDay = time.weekDay;
                                if (weekDay < 0) {
                                    weekDay = 6;
                                }
                                canvas.drawTextureScaled(gl, weekImages[weekDay], x, y
                                                - weekImages[weekDay].getHeight() * getDensity() / 2, getDensity(),
                                        getDensity());
                            }
                        }
                    }

                    // if weather is defined in bin file:
                    if (null != weatherStyle.getWeatherMsg()) {
                        float x = weatherStyle.getWeatherMsg().getX();
                        float y = weatherStyle.getWeatherMsg().getY() - 3 * getDensity();
                        boolean isStroke = weatherStyle.getWeatherMsg().isStroke();
                        // An empty temperature means no weather data, so the single weatherText
                        // line is shown instead of city, temperature and range.
                        if (TextUtils.isEmpty(weatherTemp)) {
                            if (this.weatherLabel != null) {
                                this.weatherLabel.setOutlinedText(weatherText, weatherForePaint, weatherStrokePaint, isStroke);
                                this.weatherLabel.draw(gl, canvas, x, y);
                            }
                        } else {
                            if (cityLabel != null) {
                                cityLabel.setOutlinedText(weatherCity, weatherForePaint, weatherStrokePaint, isStroke);
                                cityLabel.draw(gl, canvas, x, y);
                            }
                            // City, temperature and range are laid out left to right, using the
                            // style's city spacing and number spacing.
                            x += weatherStyle.getWeatherMsg().getMsgToCitySpace() + (cityLabel==null?0:cityLabel.getWidth());

                            if (tempLabel != null) {
                                tempLabel.setOutlinedText(weatherTemp, weatherForePaint, weatherStrokePaint, isStroke);
                                tempLabel.draw(gl, canvas, x, y);
                            }
                            x += weatherStyle.getWeatherMsg().getNumberToMsgSpace() + (tempLabel==null?0:tempLabel.getWidth());

                            if (tempRangeLabel != null) {
                                tempRangeLabel.setOutlinedText(weatherTempRange, weatherForePaint, weatherStrokePaint, isStroke);
                                tempRangeLabel.draw(gl, canvas, x, y);
                            }
                        }
                    }
                } else {
                    {// drawText
                        // Fallback layout at textBaseY from the element's x offset. Each digit
                        // column is one hour-label width wide, or the measured width of "8" while
                        // no label exists, and the separator column is half that width.
                        float y1 = textBaseY;
                        float widthTime = hourTensLabel == null ? defaultTimePaint.measureText("8") : hourTensLabel.getWidth();
                        float heightTime = hourTensLabel == null ? textLineHeight : hourTensLabel.getHeight();
                        float x1 = getOffsetX();
                        // Clips to the time row, so rolling digits outside it are hidden, the same
                        // way the stencil works in the styled layout.
                        canvas.clipRect(gl, getOffsetX(), y1, GlobalParam.minScreenSize, heightTime);

                        if (hourTensFlip != 0) {
                            if (lastHourTensLabel != null && hourTensLabel != null) {
                                lastHourTensLabel.setOutlinedText(Integer.toString(lastHourTens), defaultTimePaint, defaultTimeStrokePaint, true);
                                lastHourTensLabel.draw(gl, canvas, x1, y1 + heightTime / 10.0f * (10 - hourTensFlip));

                                hourTensLabel.setOutlinedText(Integer.toString(hourTens), defaultTimePaint, defaultTimeStrokePaint, true);
                                hourTensLabel.draw(gl, canvas, x1, y1 - heightTime + heightTime / 10.0f * (10 - hourTensFlip));
                            }
                            hourTensFlip--;
                        } else {
                            if (hourTensLabel != null) {
                                hourTensLabel.setOutlinedText(Integer.toString(hourTens), defaultTimePaint, defaultTimeStrokePaint, true);
                                hourTensLabel.draw(gl, canvas, x1, y1);
                            }
                        }
                        x1 += widthTime;


                        // The ones-hour roll reuses the tens-hour label pair, redrawn with the
                        // ones digits at the second column.
                        if (hourOnesFlip != 0) {
                            if (lastHourTensLabel != null && hourTensLabel != null) {
                                lastHourTensLabel.setOutlinedText(Integer.toString(lastHourOnes), defaultTimePaint, defaultTimeStrokePaint, true);
                                lastHourTensLabel.draw(gl, canvas, x1, y1 + heightTime / 10.0f * (10 - hourOnesFlip));

                                hourTensLabel.setOutlinedText(Integer.toString(hourOnes), defaultTimePaint, defaultTimeStrokePaint, true);
                                hourTensLabel.draw(gl, canvas, x1, y1 - heightTime + heightTime / 10.0f * (10 - hourOnesFlip));
                            }
                            hourOnesFlip--;
                        } else {
                            if (lastMinuteTensLabel != null) {
                                lastMinuteTensLabel.setOutlinedText(Integer.toString(hourOnes), defaultTimePaint, defaultTimeStrokePaint, true);
                                // With hourOnesFlip at 0 this formula reduces to y1 - h + h = y1,
                                // so the static digit sits on the row.
                                lastMinuteTensLabel.draw(gl, canvas, x1, y1 - heightTime + heightTime / 10.0f * (10 - hourOnesFlip));
                            }
                        }
                        x1 += widthTime;

                        if (colonLabel != null) {
                            colonLabel.setOutlinedText(":", defaultTimePaint, defaultTimeStrokePaint, true);
                            colonLabel.draw(gl, canvas, x1, y1);
                        }
                        // The separator column is half a digit width wide.
                        x1 += widthTime / 2;

                        if (minuteTensFlip != 0) {
                            if (lastMinuteTensLabel != null && minuteTensLabel != null) {
                                lastMinuteTensLabel.setOutlinedText(Integer.toString(lastMinuteTens), defaultTimePaint, defaultTimeStrokePaint, true);
                                lastMinuteTensLabel.draw(gl, canvas, x1, y1 + heightTime / 10.0f * (10 - minuteTensFlip));

                                minuteTensLabel.setOutlinedText(Integer.toString(minuteTens), defaultTimePaint, defaultTimeStrokePaint, true);
                                minuteTensLabel.draw(gl, canvas, x1, y1 - heightTime + heightTime / 10.0f * (10 - minuteTensFlip));
                            }
                            minuteTensFlip--;
                        } else {
                            if (minuteTensLabel != null) {
                                minuteTensLabel.setOutlinedText(Integer.toString(minuteTens), defaultTimePaint, defaultTimeStrokePaint, true);
                                minuteTensLabel.draw(gl, canvas, x1, y1);
                            }
                        }
                        x1 += widthTime;

                        if (minuteOnesFlip != 0) {
                            if (lastMinuteOnesLabel != null && minuteOnesLabel != null) {
                                lastMinuteOnesLabel.setOutlinedText(Integer.toString(lastMinuteOnes), defaultTimePaint, defaultTimeStrokePaint, true);
                                lastMinuteOnesLabel.draw(gl, canvas, x1, y1 + heightTime / 10.0f * (10 - minuteOnesFlip));

                                minuteOnesLabel.setOutlinedText(Integer.toString(minuteOnes), defaultTimePaint, defaultTimeStrokePaint, true);
                                minuteOnesLabel.draw(gl, canvas, x1, y1 - heightTime + heightTime / 10.0f * (10 - minuteOnesFlip));
                            }
                            minuteOnesFlip--;
                        } else {
                            if (minuteOnesLabel != null) {
                                minuteOnesLabel.setOutlinedText(Integer.toString(minuteOnes), defaultTimePaint, defaultTimeStrokePaint, true);
                                minuteOnesLabel.draw(gl, canvas, x1, y1);
                            }
                        }
                        // The scissor is switched off before the date and weather lines, so they
                        // are not clipped to the time row.
                        GlCanvas.disableScissor(gl);

                        x1 = getOffsetX();
                        // The date goes below the time row plus four gaps. At density 2 with no
                        // labels, textBaseY 80 plus height 168 plus 4 × 10 places it at 288.
                        y1 = gap * 4 + heightTime + y1;
                        if (dateLabel != null) {
                            dateLabel.setOutlinedText(dateText, defaultDatePaint, defaultDateStrokePaint, true);
                            dateLabel.draw(gl, canvas, x1, y1);

                            y1 += dateLabel.getHeight();
                        }

                        // The weather line sits two gaps below the date, or below the time block
                        // if no date label exists.
                        y1 += 2 * gap;
                        if (weatherLabel != null) {
                            weatherLabel.setOutlinedText(weatherText, defaultWeatherPaint, defaultWeatherStrokePaint, true);
                            weatherLabel.draw(gl, canvas, x1, y1);
                        }
                    }
                }

                // battery
                float pro = (batteryLevel/batteryScale);
                // Cleared only when the styled gauge draws its charging lightning, which hides the
                // level number.
                boolean bShowNumber=true;
                if(colorBatteryReady){
                    if(configBottomGreen!=null&&configBottomRed!=null){

                        // The bottom texture is green above 10% charge and red at 10% or below.
                        canvas.drawTextureScaled(gl, pro > 0.1f ? configBottomGreen : configBottomRed,
                                weatherStyle.getBatteryBottomX(), weatherStyle.getBatteryBottomY(), getDensity(), getDensity());
                    }
                    // While charging, the fill is clipped to its full width times lightningAlpha,
                    // so the visible fill grows as the animation steps.
                    if (charging) {
                        if(configColorGreen!=null){
                            canvas.clipRect(gl,
                                    weatherStyle.getBatteryBottomColorX(),
                                    weatherStyle.getBatteryBottomColorY(),
                                    configColorGreen.getWidth() * getDensity()*lightningAlpha,
                                    configColorGreen.getHeight() * getDensity());
                        }

                        //动画效果
                        animTicks++;
                        // Every 11 frames: a value of exactly 1 restarts at the real fraction, a
                        // value above 1 is clamped to 1, and anything else grows by 0.2. With pro
                        // 0.45 the cycle is 0.45, 0.65, 0.85, 1.05, 1.0, then back to 0.45.
                        if (animTicks > 10) {
                            if (lightningAlpha == 1.f) {
                                lightningAlpha = pro;
                            } else if (lightningAlpha > 1.f) {
                                lightningAlpha = 1.f;
                            } else {
                                lightningAlpha += 0.2;
                            }
                            animTicks = 0; // wait for 10 frames to go
                        }
                        if(configColorGreen!=null &&configLightning!=null ){
                            // The charging fill is always the green texture, whatever the level,
                            // with the lightning drawn on top.
                            canvas.drawTextureScaled(gl, configColorGreen, weatherStyle.getBatteryBottomColorX(), weatherStyle.getBatteryBottomColorY(), getDensity(), getDensity());

                            canvas.drawTextureScaled(gl, configLightning, weatherStyle.getBatteryLightningX(), weatherStyle.getBatteryLightningY(), getDensity(), getDensity());
                            bShowNumber=false;
                        }
                    } else {
                        // When not charging, the clip width is the full width times the charge
                        // fraction. At pro 0.2 the fill covers a fifth of the width and uses the
                        // yellow texture.
                        if(configColorGreen!=null){
                            canvas.clipRect(gl,
                                    weatherStyle.getBatteryBottomColorX(),
                                    weatherStyle.getBatteryBottomColorY(),
                                    configColorGreen.getWidth() * getDensity()*pro,
                                    configColorGreen.getHeight() * getDensity());
                        }
                        if (pro>0.25) {
                            if(configColorGreen!=null){
                                canvas.drawTextureScaled(gl, configColorGreen, weatherStyle.getBatteryBottomColorX(), weatherStyle.getBatteryBottomColorY(), getDensity(), getDensity());
                            }

                        } else if (pro>0.1) {
                            if(configColorYellow!=null){
                                canvas.drawTextureScaled(gl, configColorYellow, weatherStyle.getBatteryBottomColorX(), weatherStyle.getBatteryBottomColorY(), getDensity(), getDensity());
                            }

                        } else {
                            if(configColorRed!=null){
                                canvas.drawTextureScaled(gl, configColorRed, weatherStyle.getBatteryBottomColorX(), weatherStyle.getBatteryBottomColorY(), getDensity(), getDensity());
                            }

                        }
                    }
                    GlCanvas.disableScissor(gl);
                }else{
                    // The built-in gauge insets its fill by 5dp and its lightning by 10dp across
                    // and 7dp down from the gauge origin.
                    canvas.drawTextureScaled(gl,pro > 0.1f ? greenBottomImage : redBottomImage, batteryX, batteryY, getDensity(),getDensity());
                    if (charging) {
                        canvas.clipRect(gl, batteryX + 5*getDensity(),
                                batteryY + 5*getDensity(),
                                electricityWidth * lightningAlpha,
                                electricityHeight);

                        //动画效果
                        animTicks++;
                        // Unlike the styled gauge, a reset to pro is followed by the growth step
                        // in the same tick. With pro 0.45 the cycle is 0.65, 0.85, 1.05, 1.0, then
                        // 0.65 again.
                        if (animTicks > 10) {
                            if (lightningAlpha == 1.f) {
                                lightningAlpha = pro;
                            }
                            if (lightningAlpha > 1.f) {
                                lightningAlpha = 1.f;
                            } else {
                                lightningAlpha += 0.2;
                            }
                            animTicks = 0; // wait for 10 frames to go
                        }
                        canvas.drawTextureScaled(gl, electricityGreen, batteryX + 5 * getDensity(), batteryY + 5 * getDensity(),
                                getDensity(),getDensity());

                        canvas.drawTextureScaled(gl, lightningImage, batteryX + 10 * getDensity(), batteryY + 7*getDensity(), getDensity(),
                                getDensity());
                    } else {
                        canvas.clipRect(gl, batteryX + 5*getDensity(),
                                batteryY + 5*getDensity(),
                                electricityWidth*pro,
                                electricityHeight);
                        // Same colour thresholds as the styled gauge: green above 0.25, yellow
                        // above 0.1, red otherwise.
                        if (pro>0.25) {
                            canvas.drawTextureScaled(gl, electricityGreen, batteryX + 5 * getDensity(), batteryY + 5 * getDensity(), getDensity(), getDensity());
                        } else if (pro>0.1) {
                            canvas.drawTextureScaled(gl, electricityYellow, batteryX + 5 * getDensity(), batteryY + 5 * getDensity(),
                                    getDensity(),  getDensity());
                        } else {
                            canvas.drawTextureScaled(gl, electricityRed, batteryX + 5 * getDensity(), batteryY + 5 * getDensity(),
                                    getDensity(), getDensity());
                        }
                    }
                    GlCanvas.disableScissor(gl);
                }

                // The number is the raw EXTRA_LEVEL truncated to an int, which equals a percentage
                // only when the scale is 100. It is centred on the style point, using its measured
                // width and the label's height.
                if(chargingForePaint!=null&&chargingForePaint.getTextSize()!=0&&bShowNumber){
                    String chargingNumberText=String.valueOf((int)batteryLevel);
                    if (chargingNumberLabel != null) {
                        chargingNumberLabel.setOutlinedText(chargingNumberText, chargingForePaint,
                                chargingStrokePaint, weatherStyle.getChargingnumber().isStroke());
                        chargingNumberLabel.draw(gl, canvas,
                                (weatherStyle.getChargingnumber().getX()) - chargingForePaint.measureText(chargingNumberText) / 2,
                                (weatherStyle.getChargingnumber().getY()) - chargingNumberLabel.getHeight() / 2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onTransformChanged() {
    }

    @Override
    public final void onPreDraw() {
        // Releases every TextLabel before drawing; see releaseNumberTextures for the effect on
        // onDraw.
        releaseNumberTextures();
    }

    /**
     * Receiver bound to this element. releaseAll unregisters it and then nulls the field, so a
     * second release skips unregistering.
     */
    BroadcastReceiver batteryReceiver = new BatteryWeatherClockReceiver(this);

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
     * intent without keeping a registration. Missing extras default to level 0, scale 100 and
     * unknown status. Only STATUS_CHARGING counts as charging, so a full battery on power does
     * not. While charging, the fill animation starts at the real charge fraction.
     */
    public final void onLoadStart() {
        Intent intent = null;
        if (FLockerApp.appContext != null) {
            // Here we finally load battery info
            try {
                intent =FLockerApp.appContext.getApplicationContext().registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (Exception e) {
                e.printStackTrace();
            }
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            charging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
                    == BatteryManager.BATTERY_STATUS_CHARGING;
            if (charging && batteryScale > 0) {
                lightningAlpha = batteryLevel / batteryScale;
            }
        }
    }

    @Override
    public final void releaseAll() {
        // The base class is released first, then this element's labels, paints, time objects and
        // textures.
        super.releaseAll();
        releaseNumberTextures();
        defaultTimePaint = null;
        defaultDatePaint = null;
        defaultWeatherPaint = null;
        defaultTimeStrokePaint = null;
        defaultDateStrokePaint = null;
        defaultWeatherStrokePaint = null;
        dateFormat=null;
        time=null;
        date=null;
        // Built-in gauge sprites are released whichever gauge was in use, since the constructor
        // always loads them.
        if (electricityGreen != null) {
            electricityGreen.release();
            electricityGreen = null;
        }
        if (electricityYellow != null) {
            electricityYellow.release();
            electricityYellow = null;
        }
        if (electricityRed != null) {
            electricityRed.release();
            electricityRed = null;
        }
        if (greenBottomImage != null) {
            greenBottomImage.release();
            greenBottomImage = null;
        }
        if (redBottomImage != null) {
            redBottomImage.release();
            redBottomImage = null;
        }
        if (lightningImage != null) {
            lightningImage.release();
            lightningImage = null;
        }

        // Styled battery sprites are released individually, because some may have loaded even when
        // colorBatteryReady stayed false.
        if (configColorGreen != null) {
            configColorGreen.release();
            configColorGreen = null;
        }
        if (configColorYellow != null) {
            configColorYellow.release();
            configColorYellow = null;
        }
        if (configColorRed != null) {
            configColorRed.release();
            configColorRed = null;
        }
        if (configBottomGreen != null) {
            configBottomGreen.release();
            configBottomGreen = null;
        }
        if (configBottomRed != null) {
            configBottomRed.release();
            configBottomRed = null;
        }
        if (configLightning != null) {
            configLightning.release();
            configLightning = null;
        }

        // Each array is emptied slot by slot and then dropped, so a later releaseImages call
        // receives null and does nothing.
        releaseImages(timeDigitImages);
        timeDigitImages = null;
        releaseImages(dateDigitImages);
        dateDigitImages = null;
        releaseImages(weekImages);
        weekImages = null;
        if (dateDayImage != null) {
            dateDayImage.release();
        }
        dateDayImage = null;
        if (dateMonthImage != null) {
            dateMonthImage.release();
        }
        dateMonthImage = null;

        timeForePaint = null;
        dateForePaint = null;
        weatherForePaint = null;
        timeStrokePaint = null;
        dateStrokePaint = null;
        weatherStrokePaint = null;
        weatherStyle = null;
        // Clearing this together with weatherStyle means any frame drawn afterwards takes the
        // fallback branch.
        rootLoaded = false;
        // Unregistering twice throws, which is printed and ignored here. Nulling the field
        // afterwards makes later calls skip this step.
        if (null != batteryReceiver) {
            try {
                FLockerApp.appContext.unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        batteryReceiver = null;
    }

    /**
     * One label per piece of text drawn. Each time digit has a current and a last label, so its
     * outgoing and incoming values can be drawn in the same frame during a roll.
     */
    private TextLabel monthTensLabel, monthOnesLabel, dayTensLabel, dayOnesLabel, monthSuffixLabel, daySuffixLabel,
           weekdayLabel, dateLabel, weatherLabel,chargingNumberLabel,cityLabel,tempLabel,tempRangeLabel,colonLabel,
            hourTensLabel, hourOnesLabel, minuteTensLabel, minuteOnesLabel, lastHourTensLabel, lastHourOnesLabel,
            lastMinuteTensLabel, lastMinuteOnesLabel;
    /**
     * City, temperature and range are read from prefs in the constructor. weatherText is either
     * the shown weather line or the emptyText placeholder that updateTime keeps polling to
     * replace.
     */
    String weatherCity, weatherTemp, weatherTempRange ,weatherText;
}
