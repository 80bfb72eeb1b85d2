/*
 * Shows a lock-screen weather panel over a blurred, dimmed background. From top to bottom it has a
 * position row, large temperature digits with a unit label and the date, a city and humidity row,
 * a wind and air-quality row, and a five-day forecast of icons, high and low labels and range
 * bars. loadResources loads textures and picks day or night artwork, and refreshCurrentWeather and
 * refreshForecast fill labels from WeatherPrefs; it then sets state to fade in. Each frame, onInit
 * advances the dimming and the staggered slide-in of rows and forecast layers, and onDraw renders
 * whatever the current state allows. Touches skip the animation and then route taps to changing
 * the city or refreshing the weather, while the back key and onShow return to the waiting state
 * and free textures.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilezo.lock.blur.GaussBlur;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.DisposeCallback;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.weather.WeatherCodeMapper;
import com.brilezo.lock.particle.emitter.ParticleSystem;
import com.brilezo.lock.particle.emitter.RainEmitter;
import com.brilezo.lock.particle.emitter.SparkEmitter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.WeatherUiV3Bean;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.module.weather.dtd.v2json.WeatherPrediction;
import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

/**
 * Lock-screen element showing current weather, a five-day forecast and a weather background
 * effect. The panel fades and slides in through the states below; dispose (the effect widget's
 * callback) switches the day and night artwork.
 */
public final class WeatherView extends LockElement implements DisposeCallback {

    /**
     * Folder prefix passed with a file name from FILENAME_KEBAB whenever the animated background
     * sprite is rebuilt.
     */
    private final static String AM_WEATHER_KEBAB = "LOC_SPRITE/";
    // Indexed by weather code, then 0 for daytime and 1 for nighttime.
    private final static String[][] FILENAME_KEBAB = new String[][]{
            {"uibttq_qingtian.bin",
                    "uiwstq_qingtian.bin"},
            {"uitq_yintian.bin", "uitq_yintian.bin"}, {"uibttq_duoyun.bin", "uiwstq_duoyun.bin"},
            {"uitq_leizhenyu.bin", "uitq_leizhenyu.bin"},
            {"uitq_yintian.bin", "uitq_yintian.bin"},
            {"uitq_yintian.bin", "uitq_yintian.bin"},
            {"uitq_yintian.bin", "uitq_yintian.bin"},
            {"uitq_yintian.bin", "uitq_yintian.bin"}};
    /**
     * Current temperature parsed from WeatherPrefs, 0 when parsing fails; drawTemperatureRow
     * renders it digit by digit.
     */
    private int temperature;
    /**
     * For drawing canvas.
     */
    private float panelX1, panelX2, panelX3, panelX4;
    /**
     * Alpha of the three forecast layers: 1 for bars, 2 for high and low labels, 3 for icons and
     * day titles. onInit adds the same step to each of these and to the matching barStep, so each
     * pair holds equal values between 0 and 1.
     */
    private float barProgress1, barProgress2, barProgress3;
    /**
     * Panels.
     */
    private float panelProgress1, panelProgress2, panelProgress3, panelProgress4;
    /**
     * Slide fraction of each forecast layer, 0 at start and 1 when settled; it shrinks the bar
     * band and offsets labels and icons until it reaches 1.
     */
    private float barStep1, barStep2, barStep3;
    /**
     * Frames of easing left for each panel row. Each starts at 7 when the fade-in ends, and 0
     * means the row is settled.
     */
    private int panelSteps1, panelSteps2, panelSteps3, panelSteps4;

    /**
     * Frames of easing left for each forecast layer, using the same 7-to-0 countdown as the panel
     * rows.
     */
    private int barSteps1, barSteps2, barSteps3;

    /**
     * Particle system for the current weather code: a RainEmitter for codes 3 to 5, a SparkEmitter
     * for 6 and 7, and null otherwise. It is disposed and replaced only when the code changes.
     */
    private ParticleSystem weatherParticles;
    /**
     * Horizontal space taken by the temperature digits and any minus sign. refreshCurrentWeather
     * computes it so that drawTemperatureRow can place the unit label right after the digits.
     */
    private float temperatureOffset;
    /**
     * For temperature.
     */
    private int minTemperature, maxTemperature;
    /**
     * Holds the air-quality caption text when a positive AQI is stored. Otherwise its text is set
     * to null.
     */
    private TextLabel windText;
    /**
     * Holds the AQI number, padded with spaces and coloured by its level.
     */
    private TextLabel windSpeedText;
    /**
     * Non-null only when the current weather is missing or stale. onDraw then draws this message
     * instead of the temperature, city and wind rows, and onInit skips their slide-in.
     */
    private TextLabel noDataText;
    /**
     * Non-null when no usable forecast exists. It replaces the whole forecast area and makes
     * onInit skip the forecast layer animation.
     */
    private TextLabel messageText;
    /**
     * Five TemperatureText entries, one per forecast day, in display order. The draw methods index
     * 0 to 4, so they require all five entries.
     */
    private ArrayList<TemperatureText> forecastItems;
    /**
     * Button texture drawn in touchRect once the panel has settled; tapping it requests a weather
     * refresh.
     */
    private Sprite twcImage;

    /**
     * Animated background sprite built from FILENAME_KEBAB for the current code and day or night,
     * released before each rebuild.
     */
    private com.taltenia.sprite.anim.Sprite spriteView;
    /**
     * Bean loaded in onLoad. Its file-name arrays are indexed by weather code to pick the day or
     * night effect.
     */
    private WeatherUiV3Bean weatherBean;
    /**
     * Asset folder chosen by screen size in loadResources. Digit textures and forecast icon paths
     * are built on top of it.
     */
    private String imageDir;
    /**
     * Set by loadResources and cleared by resetState. Drawing, animation, touches and the back key
     * act on the panel only while it is true.
     */
    private boolean ready;
    /**
     * Last weather code for which onPostDraw set an effect. It starts at -1, so the first code
     * seen always applies.
     */
    private int lastHour = -1;
    /**
     * Code the sprite, effect and particles were last built for. While it is -1, setWeatherState
     * records the flag but builds no artwork.
     */
    private int lastWeatherCode = -1;
    /**
     * Which area a gesture started in: 0 none, 1 the padded panelRect, 2 the refresh button. The
     * action happens only if the gesture ends in the same area.
     */
    private int touchTarget = 0;
    /**
     * Alpha of the full-screen dim. It rises by 15 per frame during the fade-in and is capped at
     * 128.
     */
    private int dimAlpha = 0;
    /**
     * Wind speed in km/h from the last refresh. It sets the wind level and the fall speed of rain
     * particles.
     */
    private float windSpeed = 0;
    /**
     * Also used as the humidity icon width in drawLocationRow, with dateTextSize as its height.
     */
    private float timeTextSize = 25;
    private float dateTextSize = 19;

    /**
     * Current display state, one of the constants below. The flow is WAITING, then FADEIN after
     * loadResources, then WAIT_GESTURE once the dim is full, then SHOW_RESULT after the animations
     * finish or on any touch.
     */
    byte state;
    private static final byte STATE_WAITING = 0, STATE_FADEIN = 1, STATE_WAIT_GESTURE = 2, STATE_SHOW_RESULT = 4;

    /**
     * Day (0) or night (1) flag last passed to setWeatherState. Starting at -1 makes the first
     * call register as a change.
     */
    private byte lastState = -1;
    /**
     * Weather bars.
     */
    private boolean panelsDone = false, barsDone = false;

    /**
     * Background effect widget that calls back into dispose. It is set to null if setEffect
     * throws, after which day and night switching runs through setWeatherState instead.
     */
    private TimeAnimWidget weatherEffect;

    /**
     * Registered in the constructor for two broadcast actions and unregistered in releaseAll.
     */
    BroadcastReceiver weatherReceiver = new WeatherStateReceiver(this);

    /**
     * White label paint at size 18. Field initializers run right after super(name) and before the
     * constructor body, so getScaleY() here returns the base class value from before setScaleY is
     * called.
     */
    Paint paint = DrawUtil.createScaledPaint(0xffffffff, 18, false, false, getScaleY());

    private TextLabel temperatureLabel, windDirectionText, humidityText, dateText, timeText, cityText;

    /**
     * Ten lazily loaded textures for the large digits, indexed by digit value 0 to 9.
     */
    private Sprite[] temperatureDigitImages;
    /**
     * Eight lazily loaded forecast icon textures, indexed by the mapped weather code 0 to 7. Each
     * forecast item's icon field refers to an entry here.
     */
    private Sprite[] temperatureDigits;
    private Sprite temperatureIcon, locateIcon, windIcon, humidityIcon;
    /**
     * Size fields.
     */
    private float windIconWidth, windIconHeight, locateWidth, locateHeight, digitWidth, digitHeight,
            digitSpacing, barHeight, barSpacing, sectionGap, labelSpacing, forecastIconWidth,
            forecastIconHeight, slideDistance, gapX, wideGap, gapY, gapY2;
    /**
     * Panel: the global background.
     */
    private RectF panelRect;
    /**
     * Sides of the square refresh button.
     */
    private float touchWidth, touchHeight;
    /**
     * Refresh button area: flush with the right edge less a 50-unit margin, with its top aligned
     * to panelRect.top.
     */
    private RectF touchRect;

    /**
     * Instantiates a new weather view.
     */
    public WeatherView(String name) {
        super(name);
        // Element flags and geometry for the base class; the element covers the full usable screen
        // from the origin.
        setCanTouch(false);
        setVisible(true);
        setCanMove(false);
        setScaleX(GlobalParam.widthScale);
        setScaleY(GlobalParam.heightScale);

        setDepth(9888035);
        setObjType(9014);
        setHeight((float) GlobalParam.usableHeight);
        setWidth(GlobalParam.minScreenSize);

        setLeft(0);
        setTop(0);

        // Icons and digits scale with GlobalParam.maxScale, so they keep their aspect ratio.
        // Spacing and the forecast layout use the separate x and y scales.
        timeTextSize = 17 * GlobalParam.maxScale;
        dateTextSize = 13 * GlobalParam.maxScale;

        windIconWidth = GlobalParam.maxScale * 18;
        windIconHeight = GlobalParam.maxScale * 18;
        locateWidth = 11 * GlobalParam.maxScale;
        locateHeight = 14 * GlobalParam.maxScale;
        digitWidth = 48 * GlobalParam.maxScale;
        digitHeight = 71 * GlobalParam.maxScale;
        digitSpacing = 5 * GlobalParam.maxScale;
        // Full vertical span a forecast bar band covers when its step reaches 1.
        barHeight = 100 * getScaleY();
        barSpacing = 85 * getScaleX();
        sectionGap = 70 * getScaleY();
        labelSpacing = 12 * getScaleY();
        forecastIconWidth = 30 * GlobalParam.maxScale;
        forecastIconHeight = 30 * GlobalParam.maxScale;
        // Rows start this far left of panelRect.left and ease in to it.
        slideDistance = 165 * getScaleX();
        gapX = getScaleX() * 10;
        wideGap = gapX * 3;
        gapY = getScaleY() * 10;
        gapY2 = gapY * 2;

        // Its left edge is the x origin of every row and its top is the first row's y. Expanded by
        // 20 units, it is also the tap area for changing the city.
        panelRect = new RectF(55 * getScaleX(), 250 * getScaleY(), 115 * getScaleX(), 271 * getScaleY());

        touchWidth = 53 * getScaleX();
        touchHeight = touchWidth;
        touchRect = new RectF(0, 0, touchWidth, touchHeight);
        // Example: with minScreenSize 720 and scaleX 1, touchWidth is 53 and the button's left
        // edge is 720 - 50 - 53 = 617.
        touchRect.offset(GlobalParam.minScreenSize - 50 * getScaleX() - touchWidth, panelRect.top);

        // A failed registration is only printed, so construction still completes and the
        // weatherEffect is still created.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.brilezo.lock.object.livewether");
            intentFilter.addAction("com.brilezo.lock.object.prewether");
            FLockerApp.appContext.registerReceiver(weatherReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The widget receives this view as its DisposeCallback, so it can trigger dispose and a
        // day or night re-check.
        weatherEffect = new TimeAnimWidget(this);
    }

    /**
     * Acts only when the flag differs from lastState. lastState is updated even when no code is
     * known yet, so a later call with the same flag does nothing until the flag flips. With a
     * known code, the method swaps the sprite row, points the effect at the bean's morning or
     * night file, and reloads both data sets.
     */
    private void setWeatherState(byte isNightTime) {
        if (lastState != isNightTime) {
            lastState = isNightTime;// 0 for daytime , 1 for nighttime.
            if (lastWeatherCode >= 0) {
                if (spriteView != null) {
                    spriteView.release();
                    spriteView = null;
                }
                if (isNightTime == 0) {
                    spriteView = new com.taltenia.sprite.anim.Sprite(FLockerApp.appContext, AM_WEATHER_KEBAB, FILENAME_KEBAB[lastWeatherCode][0], 0);
                    if (weatherEffect != null) {
                        weatherEffect.setEffect(weatherBean.getBootWeatherMorningFileName()[lastWeatherCode], weatherBean.getBootWeatherEffectPath()[lastWeatherCode], lastWeatherCode);
                    }
                } else {
                    spriteView = new com.taltenia.sprite.anim.Sprite(FLockerApp.appContext, AM_WEATHER_KEBAB, FILENAME_KEBAB[lastWeatherCode][1], 0);
                    if (weatherEffect != null) {
                        weatherEffect.setEffect(weatherBean.getBootWeatherNightFileName()[lastWeatherCode], weatherBean.getBootWeatherEffectPath()[lastWeatherCode], lastWeatherCode);
                    }
                }
                // Both data sets are re-read after the artwork swap so the labels and forecast
                // match the new state.
                refreshCurrentWeather();
                refreshForecast();
            }
        }
    }

    /**
     * Draws cityText, the humidity icon and the humidity text in one row, each centred on markY. x
     * advances by the text width plus wideGap, then by the icon width plus gapX.
     */
    @SuppressLint("WrongCall")
    private void drawLocationRow(GL10 gl, GlCanvas canvas, float x, float top, float progress) {
        canvas.setAlphaScale(progress);

        float markY = top + cityText.getHeight() / 2.0f;
        cityText.draw(gl, canvas, x, markY, 6);
        float fixedX = cityText.getWidth() + x + wideGap;
        canvas.drawTextureAligned(gl, humidityIcon, fixedX, markY, timeTextSize, dateTextSize, 6, 1f);
        fixedX = timeTextSize + fixedX + gapX;
        humidityText.draw(gl, canvas, fixedX, markY, 6);

        canvas.resetAlphaScale();
    }

    /**
     * Draws one vertical line per day between its low and high, scaled into a band around the
     * band's centre. Example: range 10 to 20, barHeight 100, barStep 1, y 0 gives markY1 0 and
     * markY2 100; a day from 12 to 18 runs from y 80 up to y 20. With barStep 0.5 the band is 25
     * to 75.
     */
    private void drawForecastBars(GL10 gl, GlCanvas canvas, float x, float y, float barStep, float progress) {
        canvas.setAlphaScale(progress);

        float markY1 = y + barHeight * (1 - barStep) / 2;
        float markY2 = y + barHeight * (1 + barStep) / 2;
        for (int i = 0; i < 5; i++) {
            int minBarHeight = forecastItems.get(i).minValue;
            int maxBarHeight = forecastItems.get(i).maxValue;
            // Days with a real spread get a 1-wide line. Days whose high equals their low, which
            // includes days with no temperature data (0 and 0), get a mark only once the layer is
            // fully shown.
            if (maxBarHeight - minBarHeight > 0) {
                float fixedX = forecastIconWidth / 2 + x + i * barSpacing;
                float startY = markY2
                        - (minBarHeight - minTemperature) * (barHeight * barStep)
                                / (maxTemperature - minTemperature);
                float endY = markY1
                        + (maxTemperature - maxBarHeight) * (barHeight * barStep)
                                / (maxTemperature - minTemperature);
                canvas.drawLine(gl, fixedX, startY, fixedX, endY, 1, -1);
            } else if (progress == 1.0f) {
                // Equal high and low: draw a short thick mark instead of a bar.
                float fixedX = forecastIconWidth / 2 + x + i * barSpacing;
                // When low equals high, both base values reduce to the same y, so the ±2 turns the
                // mark into a 4-unit tall, 5-wide dash at that temperature.
                float startY = 2 + (markY2
                        - (minBarHeight - minTemperature) * (barHeight * barStep)
                                / (maxTemperature - minTemperature));
                float endY = (maxTemperature - maxBarHeight) * (barHeight * barStep)
                                / (maxTemperature - minTemperature) + markY1 - 2;
                canvas.drawLine(gl, fixedX, startY, fixedX, endY, 5, -1);
            }
        }
        canvas.resetAlphaScale();
    }

    /**
     * Frees each forecast item's labels and icon, the forecast icon cache and the forecast
     * message, then drops the list so refreshForecast has to build new items. Each item's icon is
     * the same Sprite object held in temperatureDigits.
     */
    private void releaseForecastResources() {
        if (forecastItems != null) {
            for (TemperatureText t : forecastItems) {
                if (t != null) {
                    if (t.titleLabel != null) {
                        t.titleLabel.release();
                    }
                    if (t.minLabel != null) {
                        t.minLabel.release();
                    }
                    if (t.maxLabel != null) {
                        t.maxLabel.release();
                    }
                    t.maxLabel = null;
                    if (t.icon != null) {
                        t.icon.recycle();
                    }
                    t.icon = null;
                    t.minLabel = null;
                    t.titleLabel = null;
                }
            }
            forecastItems.clear();
            forecastItems = null;
        }
        if (messageText != null) {
            messageText.release();
            messageText = null;
        }
        if (temperatureDigits != null && temperatureDigits.length > 0) {
            for (Sprite tempE : temperatureDigits) {
                if (tempE != null) {
                    tempE.recycle();
                }
            }
            // With the cache null, refreshForecast assigns no icons until loadResources creates a
            // new array.
            temperatureDigits = null;
        }
    }
    /**
     * Frees the row icons, the refresh button, the digit textures and the current-weather labels.
     * Each field is set to null so the refresh methods and loadResources create them again.
     */
    private void releaseIconResources() {
        if (humidityIcon != null) {
            humidityIcon.recycle();
            humidityIcon = null;
        }
        if (locateIcon != null) {
            locateIcon.recycle();
            locateIcon = null;
        }
        if (windIcon != null) {
            windIcon.recycle();
            windIcon = null;
        }
        if (twcImage != null) {
            twcImage.recycle();
            twcImage = null;
        }
        if (temperatureIcon != null) {
            temperatureIcon.recycle();
            temperatureIcon = null;
        }
        if (temperatureDigitImages != null && temperatureDigitImages.length > 0) {
            for (Sprite tempE : temperatureDigitImages) {
                if (tempE != null) {
                    tempE.recycle();
                }
            }
            temperatureDigitImages = null;
        }
        if (null != timeText) {
        	timeText.release();
		}
        timeText = null;
        if (null != windText) {
        	windText.release();
        }
        windText = null;
        if (null != windSpeedText) {
        	windSpeedText.release();
        	windSpeedText = null;
        }
        if (null != noDataText) {
        	noDataText.release();
        	noDataText = null;
        }
        if (null != windDirectionText) {
        	windDirectionText.release();
        }
        windDirectionText = null;
        if (null != humidityText) {
        	humidityText.release();
        	humidityText = null;
        }
        if (null != cityText) {
        	cityText.release();
        }
        cityText = null;
        if (null != dateText) {
        	dateText.release();
        }
        dateText = null;
    }

    /**
     * Draws the particles, then the background sprite at the origin, and advances the sprite's
     * frame. Exceptions are swallowed so a failing effect does not stop the rest of onDraw.
     */
    @SuppressLint("WrongCall")
    private void drawEffects(GL10 gl, GlCanvas canvas) {
        try {
            if (weatherParticles != null) {
                weatherParticles.draw(gl, canvas);
                weatherParticles.recycle();
            }
            if (spriteView != null) {
                spriteView.setPosition(0, 0);
                spriteView.draw(gl, canvas);
                spriteView.update();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the wind icon, then the wind level text, then the air-quality caption and value when
     * they exist, left to right on one row centred on markY.
     */
    @SuppressLint("WrongCall")
    private void drawWindRow(GL10 gl, GlCanvas canvas, float x, float top, float progress) {
        float fixedX;
        float fixedY;
        canvas.setAlphaScale(progress);

        float markY = top + windDirectionText.getHeight() / 2.0f;

        fixedY = markY;
        fixedX = x;
        canvas.drawTextureAligned(gl, windIcon, fixedX, fixedY, windIconWidth, windIconHeight, 6, 1f);
        fixedX = windIconWidth + fixedX + gapX;

        windDirectionText.draw(gl, canvas, fixedX, markY, 6);
        fixedX = windDirectionText.getWidth() + fixedX + wideGap;

        // These two labels stay null until a positive AQI has been seen once, and later they may
        // hold null text.
        if (null != windText) {
            windText.draw(gl, canvas, fixedX, markY, 6);
            fixedX = windText.getWidth() + fixedX + gapX;
        }
        if (null != windSpeedText) {
            windSpeedText.draw(gl, canvas, fixedX, markY, 6);
        }
        canvas.resetAlphaScale();
    }

    /**
     * Icons rise into place from one icon height plus labelSpacing below y, while day titles below
     * the bars drop into place by the same amount. Example: icon height 30 and spacing 12 give 42,
     * so at iconStep 0.5 each icon sits 21 below its final y.
     */
    @SuppressLint("WrongCall")
    private void drawForecastIcons(GL10 gl, GlCanvas canvas, float x, float y,
            float iconStep, float progress) {
        canvas.setAlphaScale(progress);

        float fixedY = forecastIconHeight + labelSpacing;
        for (int i = 0; i < 5; i++) {
            canvas.drawTextureAligned(gl, forecastItems.get(i).icon, x + i * barSpacing, y + (1 - iconStep)
                    * fixedY, forecastIconWidth, forecastIconHeight, 20, 1f);
            // Day titles sit below the bar area: barHeight plus three icon heights plus four
            // labelSpacing below y.
            float markY = barHeight + y + forecastIconHeight * 3;
            float labelY = labelSpacing * 4 + markY;
            forecastItems.get(i).titleLabel.draw(gl, canvas, i * barSpacing + (forecastIconWidth / 2 + x),
                    labelY - (1 - iconStep) * fixedY, 17);
        }
        canvas.resetAlphaScale();
    }

    /**
     * Draws a minus texture for negative values, then up to three digit textures, loading each
     * digit's texture on first use. Values whose magnitude is 1000 or more draw no digits.
     * Examples: -5 gives a minus sign and 5; 105 gives 1, 0 and 5; 0 gives a single 0.
     */
    @SuppressLint("WrongCall")
    private void drawTemperatureRow(GL10 gl, GlCanvas canvas, float x, float top, float progress) {
        float fixedX = x;
        float fixedY = top;

        canvas.setAlphaScale(progress);

        if (temperature < 0) {
            int temperatureAbs = -temperature;
            if (temperatureAbs < 1000) {
                canvas.drawTexture(gl, temperatureIcon, fixedX, fixedY, digitWidth, digitHeight);
                fixedX = digitWidth + fixedX + digitSpacing;

                int digit = temperatureAbs / 100;
                if (digit > 0) {
                    if (temperatureDigitImages[digit] == null) {
                        temperatureDigitImages[digit] = TextureLoader.loadTexture(imageDir
                                + "ui_temperature" + digit + ".png");
                    }
                    canvas.drawTexture(gl, temperatureDigitImages[digit], fixedX, fixedY,
                            digitWidth, digitHeight);
                    fixedX = digitWidth + fixedX + digitSpacing;
                }
                digit = temperatureAbs % 100 / 10;
                // The tens digit is drawn when it is non-zero, or when it is zero but a hundreds
                // digit comes before it (as in 105).
                if (digit > 0 && temperatureAbs < 100 || digit >= 0
                        && temperatureAbs >= 100) {
                    if (temperatureDigitImages[digit] == null) {
                        temperatureDigitImages[digit] = TextureLoader.loadTexture(imageDir
                                + "ui_temperature" + digit + ".png");
                    }
                    canvas.drawTexture(gl, temperatureDigitImages[digit], fixedX, fixedY,
                            digitWidth, digitHeight);
                    fixedX = digitWidth + fixedX + digitSpacing;
                }
                digit = temperatureAbs % 10;
                // The ones digit is drawn even when it is 0, so a temperature of 0 still shows one
                // digit.
                if (digit >= 0) {
                    if (temperatureDigitImages[digit] == null) {
                        temperatureDigitImages[digit] = TextureLoader.loadTexture(imageDir
                                + "ui_temperature" + digit + ".png");
                    }
                    canvas.drawTexture(gl, temperatureDigitImages[digit], fixedX, fixedY,
                            digitWidth, digitHeight);
                }
            }
        } else if (temperature < 1000) {
            int digit = temperature / 100;
            if (digit > 0) {
                if (temperatureDigitImages[digit] == null) {
                    temperatureDigitImages[digit] = TextureLoader.loadTexture(imageDir
                            + "ui_temperature" + digit + ".png");
                }
                canvas.drawTexture(gl, temperatureDigitImages[digit], fixedX, fixedY,
                        digitWidth, digitHeight);
                fixedX = digitWidth + fixedX + digitSpacing;
            }
            digit = temperature % 100 / 10;
            if (digit > 0 && temperature < 100 || digit >= 0 && temperature >= 100) {
                if (temperatureDigitImages[digit] == null) {
                    temperatureDigitImages[digit] = TextureLoader.loadTexture(imageDir
                            + "ui_temperature" + digit + ".png");
                }
                canvas.drawTexture(gl, temperatureDigitImages[digit], fixedX, fixedY,
                        digitWidth, digitHeight);
                fixedX = digitWidth + fixedX + digitSpacing;
            }
            digit = temperature % 10;
            if (digit >= 0) {
                if (temperatureDigitImages[digit] == null) {
                    temperatureDigitImages[digit] = TextureLoader.loadTexture(imageDir
                            + "ui_temperature" + digit + ".png");
                }
                canvas.drawTexture(gl, temperatureDigitImages[digit], fixedX, fixedY,
                        digitWidth, digitHeight);
            }
        }

        // Relies on temperatureOffset matching the digits actually drawn. For 25 it is two digit
        // slots, and the unit label starts gapX after them, with the date placed one digit height
        // lower.
        fixedX = temperatureOffset + x + gapX;
        fixedY = top;
        temperatureLabel.draw(gl, canvas, fixedX, fixedY, 20);
        fixedX += gapX;
        fixedY = top + digitHeight;
        dateText.draw(gl, canvas, fixedX, fixedY, 36);

        canvas.resetAlphaScale();
    }

    /**
     * High labels rise into place from spacing below y, and low labels drop into place from
     * spacing above labelY2. As barStep grows, the two move apart in step with the bar band
     * opening from its centre.
     */
    @SuppressLint("WrongCall")
    private void drawForecastTemps(GL10 gl, GlCanvas canvas, float x, float y, float barStep,
            float progress) {
        canvas.setAlphaScale(progress);

        float spacing = forecastIconHeight + labelSpacing;
        float xOffset, labelY1;
        for (int i = 0; i < 5; i++) {
            xOffset = forecastIconWidth / 2 + x + i * barSpacing;
            labelY1 = y + (1 - barStep) * spacing;
            forecastItems.get(i).maxLabel.draw(gl, canvas, xOffset, labelY1, 17);
            // Low labels sit at barHeight plus two icon heights and two labelSpacing below y,
            // raised by 18 scaled units.
            float labelY2 = barHeight + y + forecastIconHeight * 2 + labelSpacing * 2 - 18
                    * getScaleY();
            forecastItems.get(i).minLabel.draw(gl, canvas, i * barSpacing + (forecastIconWidth / 2 + x),
                    labelY2 - (1 - barStep) * spacing, 17);
        }
        canvas.resetAlphaScale();
    }

    /**
     * Draws timeText, which holds the city name or a can't-obtain-position message, followed by
     * the location icon, centred vertically on the text.
     */
    @SuppressLint("WrongCall")
    private void drawLocateRow(GL10 gl, GlCanvas canvas, float x, float top, float progress) {
        float fixedX;
        canvas.setAlphaScale(progress);

        float markY = top + timeText.getHeight() / 2.0f;

        fixedX = x;
        timeText.draw(gl, canvas, fixedX, markY, 6);
        fixedX = timeText.getWidth() + fixedX + gapX;

        canvas.drawTextureAligned(gl, locateIcon, fixedX, markY, locateWidth, locateHeight, 6, 1f);
        canvas.resetAlphaScale();
    }

    /**
     * Uses android.text.format.Time in the default time zone. The result selects column 0 or 1 of
     * the artwork tables wherever day or night is decided.
     */
    private static boolean isDaytime() {
        // Daytime is from 6:00 to 17:59.
        Time time = new Time();
        time.setToNow();
        return time.hour >= 6 && time.hour <= 17;
    }

    /**
     * Hides the panel and frees the blur and all textures and labels. loadResources must run again
     * before anything but the effect is drawn.
     */
    private void resetState() {
        ready = false;
        GaussBlur.release();
        releaseForecastResources();
        releaseIconResources();
        state = STATE_WAITING;
    }

    /**
     * Overwrites messageText without releasing it, so callers clear the old label first, as
     * refreshForecast does.
     */
    private void showEmptyState() {
        messageText = new TextLabel();
        messageText.setText(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.message_no_weather_data), paint);
    }

    /**
     * Reads WeatherPrefs and sets the position line and the date line. It clears the weather rows,
     * then either refills them when the stored update is within a day of today's start, or sets
     * noDataText. A new weather code also rebuilds the sprite, effect and particles. Any exception
     * is printed, leaving the labels as far as they got.
     */
    final void refreshCurrentWeather() {
        try {
            WeatherPrefs prefs = new WeatherPrefs(FLockerApp.appContext);
            long time = prefs.getUpdateTime();
            // Refresh the location line
            if (timeText == null) {
                timeText = new TextLabel();
            }
            String cityName = FlockerPreferences.getCityName(FLockerApp.appContext);
            timeText.setText(TextUtils.isEmpty(cityName) ? FLockerApp.appContext
                    .getString(R.string.error_str_cant_obtain_position) : cityName, paint);
            // Refresh the date line
            if (dateText == null) {
                dateText = new TextLabel();
            }
            String dateFormatString = FLockerApp.appContext
                    .getString(R.string.app_datetime_format);
            // Uses the device's default locale, in the pattern from app_datetime_format, followed
            // by two spaces and the full weekday name.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString);
            Date date = new Date();
            String dateStr = sdf.format(date);
            SimpleDateFormat weekDFormat = new SimpleDateFormat("EEEE");
            String weekDString = weekDFormat.format(date);
            dateText.setText(dateStr + "  " + weekDString, paint);
            // Clear the current weather rows before refilling them.
            if (noDataText != null) {
                noDataText.release();
            }
            noDataText = null;
            String city = prefs.getCity() + " " + prefs.getRegion();
            // Rows are blanked with null text rather than released, so the same label objects are
            // reused when refilled below.
            if (cityText != null) {
                cityText.setText(null, null);
            }
            if (windDirectionText != null) {
                windDirectionText.setText(null, null);
            }
            if (windText != null) {
                windText.setText(null, null);
            }
            if (windSpeedText != null) {
                windSpeedText.setText(null, null);
            }
            if (humidityText != null) {
                humidityText.setText(null, null);
            }
            if (!TextUtils.isEmpty(city)
                    && Math.abs(time - FlockerUtils.getTodayStartMillis()) <= DateUtils.DAY_IN_MILLIS) {
                int code = prefs.getWeatherCode();
                boolean weatherUnitC = FlockerPreferences.isWeatherFormatDu(FLockerApp.appContext);
                // isWeatherFormatDu chooses between these two strings for the unit label: true
                // selects the temperature_night string.
                String celsiusUnit = FlockerUtils.getStringSafe(FLockerApp.appContext,
                        R.string.temperature_night);
                String fahrenheitUnit = FlockerUtils.getStringSafe(FLockerApp.appContext,
                        R.string.temperature_day);
                // The artwork and particles are rebuilt only when the code changes; an unchanged
                // code keeps the existing sprite, effect and emitter.
                if (lastWeatherCode != code) {
                    lastWeatherCode = code;
                    try {
                        // A negative code skips the sprite but still reaches the switch, whose
                        // default branch disposes any particles.
                        if (code >= 0) {
                            if (spriteView != null) {
                                spriteView.release();
                                spriteView = null;
                            }
                            if (isDaytime()) {
                                spriteView = new com.taltenia.sprite.anim.Sprite(FLockerApp.appContext,
                                        AM_WEATHER_KEBAB, FILENAME_KEBAB[code][0], 0);
                                if (weatherEffect != null) {
                                    // If setEffect throws, the widget is released and dropped, and
                                    // from then on day and night changes go through
                                    // setWeatherState.
                                    try {
                                        weatherEffect.setEffect(weatherBean.getBootWeatherMorningFileName()[code], weatherBean.getBootWeatherEffectPath()[code], code);
                                    } catch (Exception e) {
                                        weatherEffect.releaseAll();
                                        weatherEffect = null;
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                spriteView = new com.taltenia.sprite.anim.Sprite(FLockerApp.appContext,
                                        AM_WEATHER_KEBAB, FILENAME_KEBAB[code][1], 0);
                                if (weatherEffect != null) {
                                    try {
                                        weatherEffect.setEffect(weatherBean.getBootWeatherNightFileName()[code], weatherBean.getBootWeatherEffectPath()[code], code);
                                    } catch (Exception e) {
                                        weatherEffect.releaseAll();
                                        weatherEffect = null;
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Refresh the particles which follow the weather.
                        switch (code) {
                            case 3:
                            case 4:
                                if (weatherParticles != null) {
                                    weatherParticles.dispose();
                                    weatherParticles = null;
                                }
                                if (code >= 0) {
                                    Sprite particle = TextureLoader.loadTexture("IMAGES/tb_yudi.png");
                                    RainEmitter emitter = new RainEmitter(particle);
                                    particle.recycle();
                                    // Particles span the screen width, bounded at the y of the
                                    // temperature row: panel top plus the position line height
                                    // plus gapY2.
                                    emitter.configure(0, (int) (float) GlobalParam.minScreenSize,
                                            (int) (panelRect.top + timeText.getHeight() + gapY2), 30);
                                    // Fall speed grows with wind: windSpeed 20 gives -(6 + 5) =
                                    // -11. windSpeed at this point still holds the value stored by
                                    // the previous refresh, because it is parsed again further
                                    // down.
                                    emitter.setVelocity(getScaleX() * 1f, .8f * getScaleX(), -(windSpeed / 10 * 3f + 5f));
                                    emitter.createParticles();
                                    weatherParticles = emitter;
                                }
                                break;
                            case 5:
                                if (weatherParticles != null) {
                                    weatherParticles.dispose();
                                    weatherParticles = null;
                                }
                                if (code >= 0) {
                                    Sprite particle = TextureLoader.loadTexture("IMAGES/tb_yudi.png");
                                    RainEmitter emitter = new RainEmitter(particle);
                                    particle.recycle();
                                    emitter.configure(0, (int) (float) GlobalParam.minScreenSize,
                                            (int) (panelRect.top + timeText.getHeight() + gapY2), 60);
                                    emitter.setVelocity(getScaleX() * 1f, .8f * getScaleX(), -(windSpeed / 10 * 3f + 5f));
                                    emitter.createParticles();
                                    weatherParticles = emitter;
                                }
                                break;
                            case 6:
                                if (weatherParticles != null) {
                                    weatherParticles.dispose();
                                    weatherParticles = null;
                                }
                                if (code >= 0) {
                                    Sprite particle = TextureLoader.loadTexture("IMAGES/tb_xuehua.png");
                                    SparkEmitter emitter = new SparkEmitter(particle);
                                    particle.recycle();
                                    emitter.configure(0, (int) (float) GlobalParam.minScreenSize,
                                            (int) (panelRect.top + timeText.getHeight() + gapY2), 30);
                                    emitter.setVelocity(getScaleX() * 1f, getScaleX() * .1f, 0);
                                    emitter.createParticles();
                                    weatherParticles = emitter;
                                }
                                break;
                            case 7:
                                if (weatherParticles != null) {
                                    weatherParticles.dispose();
                                    weatherParticles = null;
                                }
                                if (code >= 0) {
                                    Sprite particle = TextureLoader.loadTexture("IMAGES/tb_xuehua.png");
                                    SparkEmitter emitter = new SparkEmitter(particle);
                                    particle.recycle();
                                    emitter.configure(0, (int) (float) GlobalParam.minScreenSize,
                                            (int) (panelRect.top + timeText.getHeight() + gapY2), 60);
                                    emitter.setVelocity(getScaleX() * 1f, getScaleX() * .1f, 0);
                                    emitter.createParticles();
                                    weatherParticles = emitter;
                                }
                                break;
                            default:
                                if (weatherParticles != null) {
                                    weatherParticles.dispose();
                                    weatherParticles = null;
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (cityText == null) {
                    cityText = new TextLabel();
                }
                cityText.setText(prefs.getCity(), paint);
                // Falls back to 0 when the stored temperature cannot be parsed.
                temperature = PackageUtils.parseInt(prefs.getTemperature(), 0);

                // Width taken by the temperature digits (and minus sign).
                if (temperature < 0) {
                    if (Math.abs(temperature) / 100 > 0) {
                        temperatureOffset = (digitWidth + digitSpacing) * 4;
                    } else if (Math.abs(temperature) / 10 > 0) {
                        temperatureOffset = (digitWidth + digitSpacing) * 3;
                    } else {
                        temperatureOffset = (digitWidth + digitSpacing) * 2;
                    }
                } else {
                    if (Math.abs(temperature) / 100 > 0) {
                        temperatureOffset = (digitWidth + digitSpacing) * 3;
                    } else if (Math.abs(temperature) / 10 > 0) {
                        temperatureOffset = (digitWidth + digitSpacing) * 2;
                    } else {
                        temperatureOffset = digitWidth + digitSpacing;
                    }
                }

                if (temperatureLabel == null) {
                    temperatureLabel = new TextLabel();
                }
                temperatureLabel.setText(weatherUnitC ? celsiusUnit : fahrenheitUnit, paint);

                if (windDirectionText == null) {
                    windDirectionText = new TextLabel();
                }
                Resources res = FLockerApp.appContext.getResources();
                String[] windLevel = res.getStringArray(R.array.wind_level_str_array);
                // Strips spaces and the km/h suffix, so "23 km/h" becomes 23.0. A parse failure
                // leaves windSpeed at 0.
                String windSpeedStr = prefs.getWindSpeed().replaceAll(" ", "").replaceAll("km/h", "");
                windSpeed = 0;
                try {
                    windSpeed = Float.parseFloat(windSpeedStr);
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                // Map the wind speed in km/h to a wind force level.
                int windLevelInt = 0;
                // Maps km/h thresholds to levels 0 to 18, so wind_level_str_array needs at least
                // 19 entries. Example: 23 is above 19 and not above 28, giving level 4. A negative
                // speed keeps level 0.
                if (windSpeed >= 0) {
                    if (windSpeed > 220) {
                        windLevelInt = 18;
                    } else if (windSpeed > 201) {
                        windLevelInt = 17;
                    } else if (windSpeed > 183) {
                        windLevelInt = 16;
                    } else if (windSpeed > 166) {
                        windLevelInt = 15;
                    } else if (windSpeed > 149) {
                        windLevelInt = 14;
                    } else if (windSpeed > 133) {
                        windLevelInt = 13;
                    } else if (windSpeed > 117) {
                        windLevelInt = 12;
                    } else if (windSpeed > 102) {
                        windLevelInt = 11;
                    } else if (windSpeed > 88) {
                        windLevelInt = 10;
                    } else if (windSpeed > 74) {
                        windLevelInt = 9;
                    } else if (windSpeed > 61) {
                        windLevelInt = 8;
                    } else if (windSpeed > 49) {
                        windLevelInt = 7;
                    } else if (windSpeed > 38) {
                        windLevelInt = 6;
                    } else if (windSpeed > 28) {
                        windLevelInt = 5;
                    } else if (windSpeed > 19) {
                        windLevelInt = 4;
                    } else if (windSpeed > 11) {
                        windLevelInt = 3;
                    } else if (windSpeed > 5) {
                        windLevelInt = 2;
                    } else if (windSpeed > 1) {
                        windLevelInt = 1;
                    } else {
                        windLevelInt = 0;
                    }
                }
                // Below 1 km/h the direction prefix is left out and only the level text shows.
                if (windSpeed < 1) {
                    windDirectionText.setText(windLevel[windLevelInt], paint);
                } else {
                    windDirectionText.setText(prefs.getWindDirection() + windLevel[windLevelInt], paint);
                }
                if (humidityText == null) {
                    humidityText = new TextLabel();
                }
                humidityText.setText(prefs.getHumidity() + "%", paint);
                // Air quality index and its level.
                int aqiValue = PackageUtils.parseInt(prefs.getAqi(), -1);
                if (aqiValue > 0) {
                    int level = 0;
                    if (aqiValue > 300) {
                        level = 5;
                    } else if (aqiValue > 200) {
                        level = 4;
                    } else if (aqiValue > 150) {
                        level = 3;
                    } else if (aqiValue > 100) {
                        level = 2;
                    } else if (aqiValue > 50) {
                        level = 1;
                    } else {
                        level = 0;
                    }
                    String windText1 = FlockerUtils
                            .getStringSafe(FLockerApp.appContext, R.string.status_air_quality);
                    if (windText == null) {
                        windText = new TextLabel();
                    }
                    windText.setText(windText1, paint);
                    if (windSpeedText == null) {
                        windSpeedText = new TextLabel();
                    }
                    int[] color = FLockerApp.appContext.getResources().getIntArray(
                            R.array.aqi_level_color_array);
                    windSpeedText.setText(" " + prefs.getAqi() + " ", color[level], 17 * getScaleX());
                } else {
                    if (windText != null) {
                        windText.setText(null, null);
                    }
                    if (windSpeedText != null) {
                        windSpeedText.setText(null, null);
                    }

                }
            } else {
                noDataText = new TextLabel();
                noDataText.setText(FlockerUtils.getStringSafe(FLockerApp.appContext,
                        R.string.no_current_weather), paint);
            }
            // Flushes the prefs object only after every read above has finished.
            prefs.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored forecast JSON with Gson. It shows the empty-state message when the JSON is
     * empty, null or out of date, and otherwise fills five items with the day title, low, high and
     * icon. It also widens minTemperature and maxTemperature to cover all five days for bar
     * scaling. Parse and lookup failures are printed, leaving the items cleared.
     */
    final void refreshForecast() {
        try {
            WeatherPrefs prefs = new WeatherPrefs(FLockerApp.appContext);
            String forecastJson = null;
            forecastJson = prefs.getForecast();
            prefs.flush();
            if (messageText != null) {
                messageText.release();
            }
            messageText = null;
            // The list is cleared rather than replaced, so the size check below is false for every
            // day and five new items are created on each refresh.
            if (forecastItems != null) {
                forecastItems.clear();
            }
            if (TextUtils.isEmpty(forecastJson)) {
                showEmptyState();
            } else {
                Gson gson = new Gson();
                WeatherPrediction dataV2 = gson.fromJson(forecastJson, WeatherPrediction.class);
                if (dataV2 == null) {
                    showEmptyState();
                } else {
                    Time time = new Time();
                    time.setToNow();
                    int todayW = time.weekDay;
                    // The forecast date must parse as epoch milliseconds. If it does not, the
                    // NumberFormatException is caught below, with neither items nor a message, so
                    // no forecast is drawn.
                    long lastTime = Long.parseLong(dataV2.getDate());
                    Time lastT = new Time();
                    lastT.set(lastTime);
                    int iday = time.yearDay;
                    int jday = lastT.yearDay;
                    // The forecast date must fall at or before today's start and less than five
                    // days earlier. Example: two days before is accepted, while any time after
                    // today's midnight shows the message.
                    if ((FlockerUtils.getTodayStartMillis() - lastTime) >= 0 &&
                            (FlockerUtils.getTodayStartMillis() - lastTime) < 5 * DateUtils.DAY_IN_MILLIS) {
                        Resources res = FLockerApp.appContext.getResources();
                        final String[] weekDayArray =
                                res.getStringArray(R.array.forecast_calendar_weekdays);

                        if (forecastItems == null) {
                            forecastItems = new ArrayList<TemperatureText>();
                        }
                        // startW is the weekday of the first entry; (startW + i) % 7 indexes the
                        // weekday names, and a match with today's Time.weekDay shows the today
                        // string instead. Example: startW 5 and today 6 label day 1 as today.
                        int startW = PackageUtils.toInt(dataV2.getWeek());
                        String[] temprature = dataV2.getTemp();
                        FlockerPreferences.isWeatherFormatDu(FLockerApp.appContext);
                        FlockerUtils.getStringSafe(FLockerApp.appContext,
                                R.string.temperature_night);
                        FlockerUtils.getStringSafe(FLockerApp.appContext,
                                R.string.temperature_day);
                        for (byte i = 0; i < 5; i++) {
                            // Each day has two entries; take the pair starting at the even index.
                            int k = 0 + (i << 1);
                            int code = WeatherCodeMapper.mapCode(PackageUtils.parseInt(
                                            dataV2.getWeatherCode()[k], -1));

                            int max = 0;
                            int min = 0;
                            // Temperatures are read only when the array has exactly 12 entries.
                            // Otherwise min and max stay 0, and the overall range keeps its
                            // previous values.
                            if (null != temprature && k + 1 < temprature.length && 12 == temprature.length) {
                                int temp1 = PackageUtils.toInt(temprature[k].trim());
                                int temp2 = PackageUtils.toInt(temprature[k + 1].trim());
                                // The order within a pair does not matter, because min and max are
                                // taken from both values.
                                min = Math.min(temp1, temp2);
                                max = Math.max(temp1, temp2);
                                // Day 0 seeds the overall range and later days widen it. Example:
                                // (10, 18) then (8, 15) gives a range of 8 to 18.
                                if (i == 0) {
                                    minTemperature = min;
                                    maxTemperature = max;
                                } else {
                                    minTemperature = minTemperature < min ? minTemperature : min;
                                    maxTemperature = maxTemperature > max ? maxTemperature : max;
                                }
                            }
                            TemperatureText item;
                            if (i < forecastItems.size()) {
                                item = forecastItems.get(i);
                            } else {
                                item = new TemperatureText(this, (byte) 0);
                                forecastItems.add(item);
                            }
                            if (todayW == (startW + i) % 7) {
                                item.updateRange(FlockerUtils.getStringSafe(FLockerApp.appContext,
                                        R.string.today), min, max);
                            } else {
                                item.updateRange(weekDayArray[(startW + i) % 7], min, max);
                                item.titleLabel.getWidth();
                            }
                            // The icon is reassigned only when the mapped code differs from the
                            // item's cached one. Codes of 8 or more, or a missing cache, leave the
                            // item without an icon.
                            if (code != item.cachedIndex) {
                                item.cachedIndex = code;
                                WeatherView owner = item.owner;
                                Sprite icon;
                                if (owner.temperatureDigits != null && code < 8) {
                                    if (owner.temperatureDigits[code] == null) {
                                        owner.temperatureDigits[code] = TextureLoader.loadTexture(owner.imageDir
                                                + "ui_weather_" + code + ".png");
                                    }
                                    icon = owner.temperatureDigits[code];
                                } else {
                                    icon = null;
                                }
                                item.icon = icon;
                            }
                        }

                    } else {
                        showEmptyState();
                    }
                    dataV2.setCity(null);
                    dataV2.setDate(null);
                    dataV2.setDressingTip(null);
                    dataV2.setFl(null);
                    dataV2.setTemp(null);
                    dataV2.setWeather(null);
                    dataV2.setWeatherCode(null);
                    dataV2.setWeatherTitle(null);
                    dataV2.setWeek(null);
                    dataV2.setWind(null);
                    dataV2.setWoeId(null);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances one animation frame, acting only while ready. During FADEIN the dim rises; in
     * WAIT_GESTURE the four rows, then the three forecast layers, ease in with staggered starts
     * until all have settled and the state becomes SHOW_RESULT.
     */
    @Override
    public final void onInit() {
        if (weatherEffect != null) {
            weatherEffect.onInit();
        }
        if (ready) {
            switch (state) {
                case STATE_FADEIN:
                    dimAlpha += 15;
                    // dimAlpha goes 0, 15, ..., 120, then 135, so the fade lasts nine frames
                    // before it is capped at 128.
                    if (dimAlpha > 127) {
                        dimAlpha = 128;
                        state = STATE_WAIT_GESTURE;
                        // Every row and forecast layer restarts off-panel, invisible, with seven
                        // easing frames, just before the slide-in begins.
                        panelX1 = panelRect.left - slideDistance;
                        panelX2 = panelRect.left - slideDistance;
                        panelX3 = panelRect.left - slideDistance;
                        panelX4 = panelRect.left - slideDistance;
                        barProgress1 = barProgress2 = barProgress3 = 0;
                        panelProgress1 = panelProgress2 = panelProgress3 = panelProgress4 = 0;
                        barStep1 = barStep2 = barStep3 = 0;
                        panelSteps1 = panelSteps2 = panelSteps3 = panelSteps4 = 7;
                        barSteps3 = barSteps2 = barSteps1 = 7;
                        panelsDone = barsDone = false;
                        state = STATE_WAIT_GESTURE;
                    }
                    break;
                case STATE_WAIT_GESTURE:
                    if (noDataText == null) {
                        if (panelSteps3 > 0) {
                            // Each frame covers 2/steps of the remaining gap, so 7, 6, 5, 4, 3, 2
                            // leave 5/7, 10/21, 2/7, 1/7, 1/21 and then 0. A row therefore settles
                            // in six frames, with alpha about 0.29, 0.52, 0.71, 0.86, 0.95, 1.
                            panelX3 += (panelRect.left - panelX3) * 2 / panelSteps3;
                            panelProgress3 += (1 - panelProgress3) * 2 / panelSteps3;
                            panelSteps3--;
                            if (panelX3 >= panelRect.left || panelProgress3 >= 1
                                    || panelSteps3 == 0) {
                                panelX3 = panelRect.left;
                                panelProgress3 = 1;
                                panelSteps3 = 0;
                            }
                        }
                        // The city and humidity row starts only after the temperature row has
                        // fully settled.
                        if (panelSteps3 <= 0 && panelSteps1 > 0) {
                            panelX1 += (panelRect.left - panelX1) * 2 / panelSteps1;
                            panelProgress1 += (1 - panelProgress1) * 2 / panelSteps1;
                            panelSteps1--;
                            if (panelX1 >= panelRect.left || panelProgress1 >= 1
                                    || panelSteps1 == 0) {
                                panelX1 = panelRect.left;
                                panelProgress1 = 1;
                                panelSteps1 = 0;
                            }
                        }
                        // The wind row starts once the row above has at most 5 steps left, two
                        // frames after that row began. Its landing marks the panels as done.
                        if (panelSteps1 <= 5 && panelSteps2 > 0) {
                            panelX2 += (panelRect.left - panelX2) * 2 / panelSteps2;
                            panelProgress2 += (1 - panelProgress2) * 2 / panelSteps2;
                            panelSteps2--;
                            if (panelX2 >= panelRect.left || panelProgress2 >= 1
                                    || panelSteps2 == 0) {
                                panelX2 = panelRect.left;
                                panelProgress2 = 1;
                                panelSteps2 = 0;
                                panelsDone = true;
                            }
                        }
                        // The top position row starts last, two frames after the wind row, and may
                        // still be moving when the forecast layers begin.
                        if (panelSteps2 <= 5 && panelSteps4 > 0) {
                            panelX4 += (panelRect.left - panelX4) * 2 / panelSteps4;
                            panelProgress4 += (1 - panelProgress4) * 2 / panelSteps4;
                            panelSteps4--;
                            if (panelX4 >= panelRect.left || panelProgress4 >= 1
                                    || panelSteps4 == 0) {
                                panelX4 = panelRect.left;
                                panelProgress4 = 1;
                                panelSteps4 = 0;
                            }
                        }
                    } else {
                        // With no current weather, the rows are drawn at final positions, so the
                        // forecast animation can start right away.
                        panelsDone = true;
                    }
                    if (panelsDone) {
                        if (messageText == null) {
                            // Layers follow the same easing: bars first, then high and low labels
                            // once the bars have at most 5 steps left, then icons after the
                            // labels. The icons landing ends the animation.
                            if (barSteps1 > 0) {
                                float step = (1 - barStep1) * 2 / barSteps1;
                                barProgress1 += step;
                                barStep1 += step;
                                barSteps1--;
                                if (barProgress1 >= 1 || barStep1 >= 1 || barSteps1 == 0) {
                                    barProgress1 = 1;
                                    barStep1 = 1;
                                    barSteps1 = 0;
                                }
                            }
                            if (barSteps1 <= 5 && barSteps2 > 0) {
                                float step = (1 - barStep2) * 2 / barSteps2;
                                barProgress2 += step;
                                barStep2 += step;
                                barSteps2--;
                                if (barProgress2 >= 1 || barStep2 >= 1 || barSteps2 == 0) {
                                    barProgress2 = 1;
                                    barStep2 = 1;
                                    barSteps2 = 0;
                                }
                            }
                            if (barSteps2 <= 5 && barSteps3 > 0) {
                                float step = (1 - barStep3) * 2 / barSteps3;
                                barProgress3 += step;
                                barStep3 += step;
                                barSteps3--;
                                if (barProgress3 >= 1 || barStep3 >= 1 || barSteps3 == 0) {
                                    barProgress3 = 1;
                                    barStep3 = 1;
                                    barSteps3 = 0;
                                    barsDone = true;
                                }
                            }
                        } else {
                            // With a forecast message instead of items, the layer animation is
                            // skipped entirely.
                            barsDone = true;
                        }
                    }
                    if (barsDone) {
                        state = STATE_SHOW_RESULT;
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Loads the element's bean and applies it. When the bean reports isGoneWeather, it makes sure
     * an effect widget exists and suppresses it. It then runs onPostDraw once. Any failure is
     * logged with the element's type, name and bin file.
     */
    @Override
    public final void onLoad(GL10 gl) {
        if (AppFeatures.debugLog) {
            FileLogger.debug("load", "runLoad = " + getBinFile());
        }
        try {
            weatherBean = loadBin(WeatherUiV3Bean.class);
            if (weatherBean != null) {
                applyBean(weatherBean);
                if (weatherBean.isGoneWeather()) {
                    if (weatherEffect == null) {
                        weatherEffect = new TimeAnimWidget(this);
                    }
                    weatherEffect.setSuppressed(weatherBean.isGoneWeather());
                }
            }
            onPostDraw();
        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleNewWeatherV3");
            FileLogger.error(e);
        }
    }

    /**
     * Throttled to once per minute using a timestamp read from and written to WeatherPrefs rather
     * than a field. When the stored code differs from lastHour, the method points the effect at
     * the day or night file for that code. Then it lets the effect update, or applies the day or
     * night artwork itself when the effect is gone.
     */
    @Override
    public final void onPostDraw() {
        WeatherPrefs prefs = new WeatherPrefs(FLockerApp.appContext);
        long lastUpdated = prefs.getEffectUpdateTime();
        long now = System.currentTimeMillis();
        if (now - lastUpdated > DateUtils.MINUTE_IN_MILLIS) {
            int code = prefs.getWeatherCode();
            prefs.setEffectUpdateTime(now);
            // A day or night change under the same code is not handled here; setWeatherState
            // covers it through dispose or the effect-less branch below.
            if (lastHour != code) {
                lastHour = code;
                if (weatherBean != null && weatherEffect != null) {
                    try {
                        if (isDaytime()) {
                            weatherEffect.setEffect(weatherBean.getBootWeatherMorningFileName()[code], weatherBean.getBootWeatherEffectPath()[code], code);
                        } else {
                            weatherEffect.setEffect(weatherBean.getBootWeatherNightFileName()[code], weatherBean.getBootWeatherEffectPath()[code], code);
                        }
                    } catch (Exception e) {
                        weatherEffect.releaseAll();
                        weatherEffect = null;
                    }
                }
            }
            if (weatherEffect != null) {
                weatherEffect.onPostDraw();
            } else {
                setWeatherState(isDaytime() ? (byte)0 : (byte)1);
            }
        }
        prefs.flush();
    }

    /**
     * Draws the background effect on every frame, but draws the panel only when ready and not
     * waiting. In FADEIN only the blur and the rising dim appear, because the switch has no case
     * for it.
     */
    @Override
    @SuppressLint("WrongCall")
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        if (weatherEffect != null) {
            weatherEffect.onDraw(gl, canvas);
        }
        if (!ready || state == STATE_WAITING) {
            return;
        }
        GaussBlur.drawWithSource(gl, canvas, this);
        GaussBlur.fadeIn(gl, canvas);
        canvas.fillScreen(gl, dimAlpha);
        switch (state) {
            // Rows are drawn at their eased x and alpha, stacked downward: the position line, then
            // the digits gapY2 below, then the city row gapY2 below the digits, then the wind row
            // gapY below that. The forecast starts sectionGap below the wind row's top.
            case STATE_WAIT_GESTURE: {
                drawEffects(gl, canvas);
                float panelLeft = panelRect.left;
                float panelTop = panelRect.top;
                float barY;
                if (noDataText != null) {
                    drawLocateRow(gl, canvas, panelLeft, panelTop, panelProgress4);
                    barY = timeText.getHeight() + panelTop + gapY2;
                    noDataText.draw(gl, canvas, panelLeft, barY, 20);
                } else {
                    drawLocateRow(gl, canvas, panelX4, panelTop, panelProgress4);
                    float rowY = timeText.getHeight() + panelTop + gapY2;
                    drawTemperatureRow(gl, canvas, panelX3, rowY, panelProgress3);
                    rowY = digitHeight + rowY + gapY2;
                    drawLocationRow(gl, canvas, panelX1, rowY, panelProgress1);
                    barY = cityText.getHeight() + rowY + gapY;
                    drawWindRow(gl, canvas, panelX2, barY, panelProgress2);
                }
                float forecastY = barY + sectionGap;
                // A forecast message takes the whole forecast area, and break skips the icons,
                // labels and bars.
                if (messageText != null) {
                    messageText.draw(gl, canvas, panelLeft, forecastY, 20);
                    break;
                }
                if (forecastItems != null && forecastItems.size() > 0) {
                    // barProgress3 and barStep3 always hold equal values, so their order in these
                    // argument lists does not affect the result.
                    drawForecastIcons(gl, canvas, panelLeft, forecastY, barProgress3, barStep3);
                    forecastY = forecastIconHeight + forecastY + labelSpacing;
                    drawForecastTemps(gl, canvas, panelLeft, forecastY, barProgress2, barStep2);
                    drawForecastBars(gl, canvas, panelLeft, forecastIconHeight + forecastY + labelSpacing,
                            barProgress1, barStep1);
                }
                break;
            }
            // Draws everything at the final positions and full alpha, plus the refresh button in
            // touchRect.
            case STATE_SHOW_RESULT: {
                drawEffects(gl, canvas);
                float panelLeft = panelRect.left;
                float panelTop = panelRect.top;
                drawLocateRow(gl, canvas, panelLeft, panelTop, 1f);
                float barY = timeText.getHeight() + panelTop + gapY2;
                if (noDataText != null) {
                    noDataText.draw(gl, canvas, panelLeft, barY, 20);
                } else {
                    drawTemperatureRow(gl, canvas, panelLeft, barY, 1f);
                    float rowY = digitHeight + barY + gapY2;
                    drawLocationRow(gl, canvas, panelLeft, rowY, 1f);
                    barY = cityText.getHeight() + rowY + gapY;
                    drawWindRow(gl, canvas, panelLeft, barY, 1f);
                }
                canvas.drawTexture(gl, twcImage, touchRect);
                float forecastY = barY + sectionGap;
                if (messageText != null) {
                    messageText.draw(gl, canvas, panelLeft, forecastY, 20);
                    break;
                }
                if (forecastItems != null && forecastItems.size() > 0) {
                    drawForecastIcons(gl, canvas, panelLeft, forecastY, 1f, 1f);
                    forecastY = forecastIconHeight + forecastY + labelSpacing;
                    drawForecastTemps(gl, canvas, panelLeft, forecastY, 1f, 1f);
                    drawForecastBars(gl, canvas, panelLeft, forecastIconHeight + forecastY + labelSpacing, 1f, 1f);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onTransformChanged() {
    }

    /**
     * Consumes back presses while the panel is showing; otherwise the base class decides.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ready)
                || super.onKeyDown(keyCode, event);
    }

    /**
     * Releasing back while ready hides the panel and frees its textures through resetState.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean response;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ready) {
            resetState();
            response = true;
        } else {
            response = super.onKeyUp(keyCode, event);
        }
        return response;
    }

    /**
     * Returns false while hidden, so touches pass through. During the slide-in, any touch jumps to
     * the settled view. Once settled, a gesture counts only if it starts and ends in the same
     * area: the panelRect grown by 20 changes the city, and the refresh button refreshes the
     * weather when a network is available. Example: at scale 1 the city area spans x 35 to 135 and
     * y 230 to 291.
     */
    @Override
    public final boolean onTouch(TouchTracker tracker) {
        if (!ready || state == STATE_WAITING) {
            return false;
        }
        if (STATE_WAIT_GESTURE == state) {
            state = STATE_SHOW_RESULT;
        } else if (STATE_SHOW_RESULT == state) {
            if (tracker.isMoveLocked()) {
                float x = tracker.getStartPos().x;
                float y = tracker.getStartPos().y;
                if (x >= panelRect.left - 20
                        && x <= panelRect.right + 20
                        && y >= panelRect.top - 20
                        && y <= panelRect.bottom + 20) {
                    touchTarget = 1;
                } else if (touchRect.contains(x, y)) {
                    touchTarget = 2;
                }
            }
            // The action runs on the tracker's isDisabled event, using the last touch position,
            // and touchTarget is cleared afterwards whichever area was hit.
            if (tracker.isDisabled()) {
                float x = tracker.getLastTouchPos().x;
                float y = tracker.getLastTouchPos().y;
                if (touchTarget == 1 && x >= panelRect.left - 20
                        && x <= panelRect.right + 20
                                && y >= panelRect.top - 20
                                && y <= panelRect.bottom + 20) {
                    LockViewController.getInstance().changeCity();
                } else if (touchTarget == 2 && touchRect.contains(x, y)) {
                    // Check the internet state.
                    if (AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
                        LockViewController.getInstance().refreshWeather();
                    } else {
                        DialogHelper.showToastResource(FLockerApp.appContext,
                                R.string.check_network_state);
                    }
                }
                touchTarget = 0;
            }
        }
        return true;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onPreDraw() {
        super.onPreDraw();
    }

    /**
     * Rewinds the background sprite and notifies the effect, then resets the view. The panel stays
     * hidden until loadResources is called again.
     */
    @Override
    public final void onShow() {
        if (spriteView != null) {
            spriteView.setFrame(0);
        }
        if (weatherEffect != null) {
            weatherEffect.onShow();
        }
        resetState();
    }

    public final void onLoadStart() {
        if (weatherEffect != null) {
            weatherEffect.onLoadStart();
        }
    }

    /**
     * Frees textures, labels, the bean, the effect and the sprite, and unregisters the receiver,
     * catching a failure there. paint is set to null, so the refresh methods cannot be used after
     * this.
     */
    @Override
    public final void releaseAll() {
        super.releaseAll();
        releaseForecastResources();
        releaseIconResources();
        paint = null;
        if (weatherBean != null) {
            weatherBean.onDestroy();
            weatherBean = null;
        }
        if (weatherEffect != null) {
            weatherEffect.releaseAll();
        }
        weatherEffect = null;
        if (spriteView != null) {
            spriteView.release();
            spriteView = null;
        }
        try {
            FLockerApp.appContext.unregisterReceiver(weatherReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GaussBlur.release();
    }

    /**
     * Callback from the effect widget: re-checks day or night, which changes artwork only when the
     * flag differs from the last one applied.
     */
    @Override
    public final void dispose() {
        setWeatherState(isDaytime() ? (byte)0 : (byte)1);
    }

    /**
     * Starts showing the panel. It resets the blur and dim, chooses the ui_hdpi folder when
     * minScreenSize is above 480 and ui_mdpi otherwise, and loads any missing icons. Then it reads
     * the weather data and enters FADEIN.
     */
    public final void loadResources() {
        GaussBlur.reset();
        ready = true;
        dimAlpha = 0;
        if (AppFeatures.debugLog) {
            FileLogger.info("Zero", new StringBuilder("loadRes from:").append("readyToShow").toString());
        }
        try {
            imageDir = "ui_mdpi/";
            if (GlobalParam.minScreenSize > 480) {
                imageDir = "ui_hdpi/";
            }
            if (locateIcon == null) {
                locateIcon = TextureLoader.loadTexture(imageDir + "ui_locate.png");
            }
            if (windIcon == null) {
                windIcon = TextureLoader.loadTexture(imageDir + "ui_wind_direction.png");
            }
            if (humidityIcon == null) {
                humidityIcon = TextureLoader.loadTexture(imageDir + "ui_humidity.png");
            }
            if (temperatureIcon == null) {
                temperatureIcon = TextureLoader.loadTexture(imageDir + "ui_temperature_n.png");
            }
            if (twcImage == null) {
                twcImage = TextureLoader.loadTexture(imageDir + "ui_twc.png");
            }
            // Starts with fresh, empty caches. Digits are then loaded by drawTemperatureRow and
            // forecast icons by refreshForecast.
            temperatureDigitImages = new Sprite[10];
            temperatureDigits = new Sprite[8];
            // When the flag changes and a code is known, setWeatherState already calls both
            // refresh methods, so they may run twice here.
            setWeatherState(isDaytime() ? (byte)0 : (byte)1);
            try {
                refreshCurrentWeather();
                refreshForecast();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            FileLogger.error(e);
        }
        // FADEIN is set outside the try, so the panel animates even if loading above threw.
        state = STATE_FADEIN;
        if (weatherEffect != null) {
            weatherEffect.onPostDraw();
        } else {
            setWeatherState(isDaytime() ? (byte)0 : (byte)1);
        }
    }

}
