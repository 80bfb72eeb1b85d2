/*
 * Draws two temperature readouts from sprite images: a forecast range laid out as minimum, unit,
 * "~", maximum, unit, and a single live temperature with its unit. When its data is hidden, each
 * readout is replaced by its own error sprite. onLoad reads layout sizes and image names from a
 * WeatherForecastBean, loads the sprites and computes their scales, then calls onLoadStart for the
 * live value and loadForecast for today's range, both reading cached text from WeatherPrefs. A
 * WeatherReceiver registered in the constructor reruns those two loaders on broadcast, and
 * releaseAll frees the sprites and unregisters it.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.text.format.Time;

import com.taltenia.Sprite;
import com.google.gson.Gson;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.brilezo.lock.util.TemperatureUtils;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.WeatherForecastBean;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.module.weather.dtd.v2json.WeatherPrediction;

import javax.microedition.khronos.opengles.GL10;

public final class WeatherDigitsView extends LockElement {

    /** 气象预测数字图片 */
    private Sprite[] forecastDigits;
    /** 实时气象预测数字图片 */
    private Sprite[] liveWeatherDigits;
    /** 气象预测错误图片 */
    private Sprite forecastErrorIcon;
    /** 实时气象预测错误图片 */
    private Sprite liveErrorIcon;
    /** 气象预测摄氏度图片 */
    private Sprite forecastDuIcon;
    /** 实时气象预测摄氏度图片 */
    private Sprite liveDuIcon;
    /** 气象预测华氏度图片 */
    private Sprite forecastHuaShiDuIcon;
    /** 实时气象预测华氏度图片 */
    private Sprite liveHuaShiDuIcon;
    /** 气象预测"~" */
    private Sprite forecastGangIcon;
    /** 气象预测缩放比 */
    private float forecastDigitScale;
    /** 实时气象预测缩放比 */
    private float liveDigitScale;
    /** 气象预测缩放比 */
    private float forecastErrorScale;
    /** 实时气象预测缩放比 */
    private float liveErrorScale;
    /** 气象预测缩放比 */
    private float forecastDuScale;
    /** 实时气象预测缩放比 */
    private float liveDuScale;
    /** 气象预测"~" */
    private float forecastGangScale;
    /** 预测最小温度 */
    private int minTemp;
    /** 预测最大温度 */
    private int maxTemp;
    /** 实时气象预测 */
    private int liveTemp;
    /** 天气格式是否为摄氏度 */
    private boolean fahrenheit;
    /** 是否隐藏气象预测 */
    private boolean forecastHidden = true;
    /** 是否隐藏实时气象 */
    private boolean liveHidden = true;
    /** View宽 */
    private float viewWidth;
    /** View高 */
    private float viewHeight;
    /** 气象预测X偏移 */
    private float forecastX;
    /** 气象预测Y偏移 */
    private float forecastY;
    /** 气象预测图片宽 */
    private float forecastDigitWidth;
    /** 气象预测图片高 */
    private float forecastDigitHeight;
    /** 气象预测错误图片宽 */
    private float forecastErrorWidth;
    /** 气象预测错误图片高 */
    private float forecastErrorHeight;
    /** 气象预测摄氏度图片宽 */
    private float forecastDuWidth;
    /** 气象预测摄氏度图片高 */
    private float forecastDuHeight;
    /** 气象预测"~"图片宽 */
    private float forecastGangWidth;
    /** 气象预测"~"图片高 */
    private float forecastGangHeight;
    /** 实时气象预测X偏移 */
    private float liveX;
    /** 实时气象预测Y偏移 */
    private float liveY;
    /** 实时气象预测图片宽 */
    private float liveDigitWidth;
    /** 实时气象预测图片高 */
    private float liveDigitHeight;
    /** 实时气象预测错误图片宽 */
    private float liveErrorWidth;
    /** 实时气象预测错误图片高 */
    private float liveErrorHeight;
    /** 实时气象预测摄氏度图片宽 */
    private float liveDuWidth;
    /** 实时气象预测摄氏度图片高 */
    private float liveDuHeight;
    /** 时段：1为白天，2为夜间 */
    private byte timeOfDay = 0;
    /**
     * Bound to this view; the constructor registers it for the live and forecast actions, and
     * releaseAll unregisters it and sets this field to null.
     */
    BroadcastReceiver weatherReceiver = new WeatherReceiver(this);
    /**
     * One matrix is shared by every draw call and reset before each scale is applied. releaseAll
     * sets it to null, so drawing is only valid before that call.
     */
    private Matrix scaleMatrix = new Matrix();

    /**
     * Registration uses FLockerApp.appContext; if that fails or the context is null, the exception
     * is printed and the view works without broadcast updates.
     */
    public WeatherDigitsView(String tmpName) {
        super(tmpName);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brilezo.lock.object.livewether");
            filter.addAction("com.brilezo.lock.object.prewether");
            FLockerApp.appContext.registerReceiver(weatherReceiver,
                    filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the live reading from WeatherPrefs. liveHidden is cleared first and set again on
     * every failure path, and liveTemp keeps its earlier value when hidden. The parsed value is
     * used as is, with none of the Celsius-to-Fahrenheit conversion that loadForecast applies.
     */
    final void onLoadStart() {
        liveHidden = false;
        WeatherPrefs weatherPrefs = new WeatherPrefs(FLockerApp.appContext);
        long l = weatherPrefs.getLiveWeatherTime();
        String str = weatherPrefs.getLiveWeather();
        // 实时天气超过一天视为失效
        if ((!TextUtils.isEmpty(str))
                && (System.currentTimeMillis() - l <= 86400000L)) {
            fahrenheit = FlockerPreferences
                    .isWeatherFormatDu(FLockerApp.appContext);
            String fahrenheitString = FlockerUtils.getStringSafe(
                    FLockerApp.appContext, R.string.string_f_unit);
            String degreeString = FlockerUtils.getStringSafe(
                    FLockerApp.appContext, R.string.string_du_unit);
            // Cuts the text at the unit that matches the current preference: the degree unit
            // string when fahrenheit is true, and the fahrenheit unit string otherwise. If that
            // unit is absent, the whole trimmed-free text is passed to parseInt.
            int i = str.indexOf(fahrenheit ? degreeString : fahrenheitString);
            if (i != -1) {
                str = str.substring(0, i).trim();
            }
            try {
                liveTemp = PackageUtils.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                liveHidden = true;
            }
        } else {
            liveHidden = true;
        }
        weatherPrefs.flush();
    }

    /**
     * Picks today's minimum and maximum from the cached forecast JSON. Empty text or a null parse
     * result hides the forecast, while a Gson syntax error is not caught here and propagates to
     * the caller. When no forecast day matches today, forecastHidden, minTemp and maxTemp all keep
     * their previous values.
     */
    final void loadForecast() {
        WeatherPrefs weatherPrefs = new WeatherPrefs(FLockerApp.appContext);
        String weatherListJson = weatherPrefs.getForecastJson();
        weatherPrefs.flush();

        if (TextUtils.isEmpty(weatherListJson)) {
            forecastHidden = true;
            return;
        }
        WeatherPrediction prediction = new Gson().fromJson(weatherListJson,
                WeatherPrediction.class);
        if (prediction == null) {
            forecastHidden = true;
            return;
        }
        Time now = new Time();
        now.setToNow();
        int i = now.weekDay;
        // getDate holds epoch milliseconds as text, and Long.parseLong throws on a null or
        // non-numeric value.
        long l = Long.parseLong(prediction.getDate());
        Time forecastDay = new Time();
        forecastDay.set(l);
        // j is the number of days elapsed since the forecast date, counted by day of year.
        // Examples: today 100 and forecast 97 give 3, which is kept; today 1 and forecast 363 give
        // -362, and -362 + 365 = 3 is kept; today 100 and forecast 90 give 10, which hides the
        // forecast.
        int j = now.yearDay - forecastDay.yearDay;
        // 预测只覆盖6天，跨年时补足天数
        if (((j < 0) || (j >= 6)))
            if (j < 0 && (j + 365 < 6)) {
            } else {
                forecastHidden = true;
                prediction.setCity(null);
                prediction.setDate(null);
                prediction.setDressingTip(null);
                prediction.setFl(null);
                prediction.setTemp(null);
                prediction.setWeather(null);
                prediction.setWeatherCode(null);
                prediction.setWeatherTitle(null);
                prediction.setWeek(null);
                prediction.setWind(null);
                prediction.setWoeId(null);
                return;
            }
        // k is compared in Time.weekDay numbering: forecast day b of six covers weekday (b + k) %
        // 7 and owns temps 2b and 2b+1. Example: k = 3 and today's weekDay 5 match b = 2, which
        // reads temps[4] and temps[5].
        int k = PackageUtils.parseInt(prediction.getWeek());
        String[] arrayOfString = prediction.getTemp();
        fahrenheit = FlockerPreferences.isWeatherFormatDu(FLockerApp.appContext);
        for (byte b = 0; b < 6; ++b) {
            int m = (b << 1) + 0;
            if (arrayOfString == null)
                continue;
            // Only a temps array of exactly 12 entries is used; any other length skips every day.
            if ((i != (b + k) % 7)
                    || ((m + 1 >= arrayOfString.length) || (12 != arrayOfString.length)))
                continue;
            int local2 = PackageUtils.parseInt(arrayOfString[(m + 0)].trim());
            int local3 = PackageUtils.parseInt(arrayOfString[(m + 1)].trim());
            // The pair may come in either order, hence the min and max. With fahrenheit true the
            // values are used as stored; otherwise each is passed through
            // TemperatureUtils.celsiusToFahrenheit.
            minTemp = fahrenheit ? Math.min(local2, local3) : TemperatureUtils
                    .celsiusToFahrenheit(Math.min(local2, local3));
            maxTemp = fahrenheit ? Math.max(local2, local3) : TemperatureUtils
                    .celsiusToFahrenheit(Math.max(local2, local3));
            forecastHidden = false;
            break;
        }

        // Fields of the parsed object are cleared both here and on the out-of-range path above.
        prediction.setCity(null);
        prediction.setDate(null);
        prediction.setDressingTip(null);
        prediction.setFl(null);
        prediction.setTemp(null);
        prediction.setWeather(null);
        prediction.setWeatherCode(null);
        prediction.setWeatherTitle(null);
        prediction.setWeek(null);
        prediction.setWind(null);
        prediction.setWoeId(null);
    }

    /**
     * Reads layout values and image names from the bean, multiplying every size and offset by
     * getDensity, then loads sprites, derives scales and fills in the temperatures. A failure
     * before the temperature step ends loading through the outer catch, which logs it and skips
     * onTransformChanged and bean.onDestroy.
     */
    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);
        try {
            WeatherForecastBean weatherForcast = loadBin(WeatherForecastBean.class);
            if (weatherForcast != null) {
                applyBean(weatherForcast);

                viewWidth = weatherForcast.getViewWidth() * getDensity();
                viewHeight = weatherForcast.getViewHeight() * getDensity();

                forecastX = weatherForcast.getWeatherFX() * getDensity();
                forecastY = weatherForcast.getWeatherFY() * getDensity();
                forecastDigitWidth = weatherForcast.getWeatherFWidth()
                        * getDensity();
                forecastDigitHeight = weatherForcast.getWeatherFHeight()
                        * getDensity();
                forecastErrorWidth = weatherForcast.getWeatherFErrorWidth()
                        * getDensity();
                forecastErrorHeight = weatherForcast.getWeatherFErrorHeight()
                        * getDensity();
                forecastDuWidth = weatherForcast.getWeatherFDuWidth()
                        * getDensity();
                forecastDuHeight = weatherForcast.getWeatherFDuHeight()
                        * getDensity();
                forecastGangWidth = weatherForcast.getWeatherFGangWidth()
                        * getDensity();
                forecastGangHeight = weatherForcast.getWeatherFGangHeight()
                        * getDensity();


                liveX = weatherForcast.getLiveWeatherX() * getDensity();
                liveY = weatherForcast.getLiveWeatherY() * getDensity();
                liveDigitWidth = weatherForcast.getLiveWeatherWidth()
                        * getDensity();
                liveDigitHeight = weatherForcast.getLiveWeatherHeight()
                        * getDensity();
                liveErrorWidth = weatherForcast.getLiveWeatherErrorWidth()
                        * getDensity();
                liveErrorHeight = weatherForcast.getLiveWeatherErrorHeight()
                        * getDensity();
                liveDuWidth = weatherForcast.getLiveWeatherDuWidth()
                        * getDensity();
                liveDuHeight = weatherForcast.getLiveWeatherDuHeight()
                        * getDensity();


                String[] forecastDigitsPath = null;
                String[] liveWeatherDigitsPath = null;
                String forecastErrorPath = null;
                String liveErrorPath = null;
                String forecastDuPath = null;
                String liveDuPath = null;
                String forecastGangPath = null;
                String forecastHuaShiDuPath = null;
                String liveHuaShiDuPath = null;
                // Screens whose minScreenSize is above 480 use the Hdpi name set: 720 picks Hdpi,
                // while 480 picks the other set.
                boolean bHighDpi = GlobalParam.minScreenSize > 480 ? true
                        : false;
                if (bHighDpi) {
                    forecastDigitsPath = weatherForcast
                            .getWeatherFHdpiFileName();
                    liveWeatherDigitsPath = weatherForcast
                            .getLiveWeatherHdpiFileName();
                    forecastErrorPath = weatherForcast
                            .getWeatherFErrorHdpiFileName();
                    liveErrorPath = weatherForcast
                            .getLiveWeatherErrorHdpiFileName();
                    forecastDuPath = weatherForcast.getWeatherFDuHdpiFileName();
                    liveDuPath = weatherForcast.getLiveWeatherDuHdpiFileName();
                    forecastGangPath = weatherForcast
                            .getWeatherFGangHdpiFileName();
                    forecastHuaShiDuPath = weatherForcast
                            .getWeatherFHuaShiDuHdpiFileName();
                    liveHuaShiDuPath = weatherForcast
                            .getLiveWeatherHuaShiDuHdpiFileName();
                } else {
                    forecastDigitsPath = weatherForcast.getWeatherFFileName();
                    liveWeatherDigitsPath = weatherForcast
                            .getLiveWeatherFileName();
                    forecastErrorPath = weatherForcast
                            .getWeatherFErrorFileName();
                    liveErrorPath = weatherForcast
                            .getLiveWeatherErrorFileName();
                    forecastDuPath = weatherForcast.getWeatherFDuFileName();
                    liveDuPath = weatherForcast.getLiveWeatherDuFileName();
                    forecastGangPath = weatherForcast.getWeatherFGangFileName();
                    forecastHuaShiDuPath = weatherForcast
                            .getWeatherFHuaShiDuFileName();
                    liveHuaShiDuPath = weatherForcast
                            .getLiveWeatherHuaShiDuFileName();
                }

                // Loads one sprite per file name, indexed by digit. Entries 0 to 9 are digits and
                // onDraw draws entry 10 as the minus sign, so a negative temperature needs at
                // least 11 entries.
                if (forecastDigitsPath != null && forecastDigitsPath.length != 0) {
                    int length = forecastDigitsPath.length;
                    forecastDigits = new Sprite[length];
                    for (int i = 0; i < length; i++) {
                        forecastDigits[i] = loadSimpleTexture(forecastDigitsPath[i]);
                    }
                }
                if (liveWeatherDigitsPath != null && liveWeatherDigitsPath.length != 0) {
                    int length = liveWeatherDigitsPath.length;
                    liveWeatherDigits = new Sprite[length];
                    for (int i = 0; i < length; i++) {
                        liveWeatherDigits[i] = loadSimpleTexture(liveWeatherDigitsPath[i]);
                    }
                }
                if (!TextUtils.isEmpty(forecastErrorPath)) {
                    forecastErrorIcon = loadSimpleTexture(forecastErrorPath);
                }
                if (!TextUtils.isEmpty(liveErrorPath)) {
                    liveErrorIcon = loadSimpleTexture(liveErrorPath);
                }
                if (!TextUtils.isEmpty(forecastDuPath)) {
                    forecastDuIcon = loadSimpleTexture(forecastDuPath);
                }
                if (!TextUtils.isEmpty(forecastHuaShiDuPath)) {
                    forecastHuaShiDuIcon = loadSimpleTexture(forecastHuaShiDuPath);
                }
                if (!TextUtils.isEmpty(liveDuPath)) {
                    liveDuIcon = loadSimpleTexture(liveDuPath);
                }
                if (!TextUtils.isEmpty(liveHuaShiDuPath)) {
                    liveHuaShiDuIcon = loadSimpleTexture(liveHuaShiDuPath);
                }
                if (!TextUtils.isEmpty(forecastGangPath)) {
                    forecastGangIcon = loadSimpleTexture(forecastGangPath);
                }

                // Each scale is the target width divided by the sprite width and is applied to
                // both axes, which keeps the aspect ratio: a 30-unit slot for a 60-pixel sprite
                // gives 0.5. Digit scales use sprite 0's width for every digit, and the HuaShiDu
                // sprites have no scale of their own, being drawn with the Du scale.
                if (forecastDigits != null) {
                    forecastDigitScale = forecastDigitWidth
                            / forecastDigits[0].getWidth();
                }
                if (liveWeatherDigits != null) {
                    liveDigitScale = liveDigitWidth
                            / liveWeatherDigits[0].getWidth();
                }
                if (forecastErrorIcon != null) {
                    forecastErrorScale = forecastErrorWidth
                            / forecastErrorIcon.getWidth();
                }
                if (liveErrorIcon != null) {
                    liveErrorScale = liveErrorWidth
                            / liveErrorIcon.getWidth();
                }
                if (forecastDuIcon != null) {
                    forecastDuScale = forecastDuWidth
                            / forecastDuIcon.getWidth();
                }
                if (liveDuIcon != null) {
                    liveDuScale = liveDuWidth / liveDuIcon.getWidth();
                }
                if (forecastGangIcon != null) {
                    forecastGangScale = forecastGangWidth
                            / forecastGangIcon.getWidth();
                }

                Time now = new Time();
                now.setToNow();
                // Daytime is 06:00 to 17:59 (code 1); otherwise the code is 2. timeOfDay starts at
                // 0, so the first onLoad always takes this branch.
                boolean daytime = ((now.hour >= 6)
                        && (now.hour <= 17)) ? true : false;
                byte i = daytime ? (byte) 1 : 2;
                if (timeOfDay != i) {
                    timeOfDay = i;
                }
                // Loader failures are logged here rather than ending onLoad, so the bounds are
                // still set and the bean is still released.
                try {
                    onLoadStart();
                    loadForecast();
                } catch (Exception e) {
                    FileLogger.error(e);
                    e.printStackTrace();
                }

                // Runs after viewWidth and viewHeight are assigned, because the bounds are
                // computed from them.
                onTransformChanged();
                weatherForcast.onDestroy();
            }
        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed," + "type:" + getObjType());
            FileLogger.logError("loadRootBin failed," + "name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleWeatherForecast");
            FileLogger.error(e);
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        super.onDraw(gl, canvas);
        // When hidden, the error sprite is centred on (offset + forecastX, offset + forecastY) by
        // shifting it back half its width and height; if there is no error sprite, nothing is
        // drawn.
        if (forecastHidden) {
            if (forecastErrorIcon != null) {
                scaleMatrix.reset();
                scaleMatrix.postScale(forecastErrorScale, forecastErrorScale);
                canvas.drawTextureMatrix(gl, forecastErrorIcon, scaleMatrix,
                        getOffsetX() + forecastX - forecastErrorWidth / 2f,
                        getOffsetY() + forecastY - forecastErrorHeight / 2f);
            }
        } else {
            // The range is drawn only when the digits, the Du unit and the "~" sprite are all
            // loaded. Each sprite is vertically centred on y by subtracting half its height, and x
            // advances by the sprite's slot width after each one.
            if (forecastDigits != null && forecastDuIcon != null
                    && forecastGangIcon != null) {
                // These strings only measure width for centring. Example: a minimum of 5 and a
                // maximum of 12, with digit width 20, unit width 15 and "~" width 10, start (3 *
                // 20 + 30 + 10) / 2 = 50 left of centre. A minus sign counts in the string length,
                // matching the extra minus sprite.
                String minTempStr = minTemp + "";
                String maxTempStr = maxTemp + "";
                // 整体居中：数字 + 两个温度单位 + "~"
                float x = getOffsetX()
                        + forecastX - ((minTempStr.length() + maxTempStr.length()) * forecastDigitWidth + forecastDuWidth * 2f + forecastGangWidth) / 2f;
                float y = getOffsetY() + forecastY;
                // Sprite 10 is the minus sign; the digits that follow use the absolute value.
                if (minTemp < 0) {
                    scaleMatrix.reset();
                    scaleMatrix.postScale(forecastDigitScale, forecastDigitScale);
                    canvas.drawTextureMatrix(gl, forecastDigits[10],
                            scaleMatrix, x, y - forecastDigitHeight / 2f);
                    x += forecastDigitWidth;
                }
                int absMixTemp = Math.abs(minTemp);

                // A value up to 9 draws one digit; otherwise tens then ones, so 27 draws sprite 2
                // then sprite 27 - 2*10 = 7. A value of 100 or more draws its hundreds digit first.
                if (absMixTemp <= 9) {
                    scaleMatrix.reset();
                    scaleMatrix.postScale(forecastDigitScale, forecastDigitScale);
                    canvas.drawTextureMatrix(gl, forecastDigits[absMixTemp],
                            scaleMatrix, x, y - forecastDigitHeight / 2f);
                    x += forecastDigitWidth;
                } else {
                    int a = absMixTemp / 10;
                    if (a > 9) {
                        scaleMatrix.reset();
                        scaleMatrix.postScale(forecastDigitScale, forecastDigitScale);
                        canvas.drawTextureMatrix(gl, forecastDigits[a / 10], scaleMatrix,
                                x, y - forecastDigitHeight / 2f);
                        x += forecastDigitWidth;
                    }
                    scaleMatrix.reset();
                    scaleMatrix.postScale(forecastDigitScale, forecastDigitScale);
                    canvas.drawTextureMatrix(gl, forecastDigits[a % 10], scaleMatrix,
                            x, y - forecastDigitHeight / 2f);
                    x += forecastDigitWidth;
                    scaleMatrix.reset();
                    scaleMatrix.postScale(forecastDigitScale, forecastDigitScale);
                    canvas.drawTextureMatrix(gl, forecastDigits[(absMixTemp - a * 10)],
                            scaleMatrix, x, y - forecastDigitHeight / 2f);
                    x += forecastDigitWidth;
                }
                scaleMatrix.reset();
                scaleMatrix.postScale(forecastDuScale, forecastDuScale);
                // Chooses the unit sprite: fahrenheit true draws the Du sprite and false draws the
                // HuaShiDu sprite, both scaled by forecastDuScale and advanced by forecastDuWidth.
                canvas.drawTextureMatrix(gl, fahrenheit ? forecastDuIcon
                        : forecastHuaShiDuIcon, scaleMatrix, x, y
                        - forecastDuHeight / 2f);
                x += forecastDuWidth;
                scaleMatrix.reset();
                scaleMatrix.postScale(forecastGangScale, forecastGangScale);
                canvas.drawTextureMatrix(gl, forecastGangIcon, scaleMatrix, x, y
                        - forecastGangHeight / 2f);
                x += forecastGangWidth;

                // The maximum is drawn with the same steps as the minimum, followed by a second
                // unit sprite and no trailing "~".
                if (maxTemp < 0) {
                    scaleMatrix.reset();
                    scaleMatrix.postScale(forecastDigitScale, forecastDigitScale);
                    canvas.drawTextureMatrix(gl, forecastDigits[10],
                            scaleMatrix, x, y - forecastDigitHeight / 2f);
                    x += forecastDigitWidth;
                }
                int absMixTemp2 = Math.abs(maxTemp);
                if (absMixTemp2 <= 9) {
                    scaleMatrix.reset();
                    scaleMatrix.postScale(forecastDigitScale, forecastDigitScale);
                    canvas.drawTextureMatrix(gl, forecastDigits[absMixTemp2],
                            scaleMatrix, x, y - forecastDigitHeight / 2f);
                    x += forecastDigitWidth;
                } else {
                    int a = absMixTemp2 / 10;
                    if (a > 9) {
                        scaleMatrix.reset();
                        scaleMatrix.postScale(forecastDigitScale, forecastDigitScale);
                        canvas.drawTextureMatrix(gl, forecastDigits[a / 10], scaleMatrix,
                                x, y - forecastDigitHeight / 2f);
                        x += forecastDigitWidth;
                    }
                    scaleMatrix.reset();
                    scaleMatrix.postScale(forecastDigitScale, forecastDigitScale);
                    canvas.drawTextureMatrix(gl, forecastDigits[a % 10], scaleMatrix,
                            x, y - forecastDigitHeight / 2f);
                    x += forecastDigitWidth;
                    scaleMatrix.reset();
                    scaleMatrix.postScale(forecastDigitScale, forecastDigitScale);
                    canvas.drawTextureMatrix(gl, forecastDigits[(absMixTemp2 - a * 10)],
                            scaleMatrix, x, y - forecastDigitHeight / 2f);
                    x += forecastDigitWidth;
                }
                scaleMatrix.reset();
                scaleMatrix.postScale(forecastDuScale, forecastDuScale);
                canvas.drawTextureMatrix(gl, fahrenheit ? forecastDuIcon
                        : forecastHuaShiDuIcon, scaleMatrix, x, y
                        - forecastDuHeight / 2f);
            }
        }

        // The live readout follows the same pattern, with its own error sprite, offsets, sizes and
        // scales.
        if (liveHidden) {
            if (liveErrorIcon != null) {
                scaleMatrix.reset();
                scaleMatrix.postScale(liveErrorScale, liveErrorScale);
                canvas.drawTextureMatrix(gl, liveErrorIcon, scaleMatrix, getOffsetX() + liveX - liveErrorWidth / 2f, getOffsetY() + liveY
                        - liveErrorHeight / 2f);
            }
        } else {
            if (liveWeatherDigits != null && liveDuIcon != null) {
                String liveTempStr = liveTemp + "";
                // Centred on the string width plus one unit. Example: liveTemp -3, with digit
                // width 20 and unit width 15, starts (2 * 20 + 15) / 2 = 27.5 left of centre.
                float x = getOffsetX() + liveX - (liveTempStr.length() * liveDigitWidth + liveDuWidth) / 2f;
                float y = getOffsetY() + liveY;
                if (liveTemp < 0) {
                    scaleMatrix.reset();
                    scaleMatrix.postScale(liveDigitScale, liveDigitScale);
                    canvas.drawTextureMatrix(gl, liveWeatherDigits[10],
                            scaleMatrix, x, y - liveDigitHeight / 2f);
                    x += liveDigitWidth;
                }
                int absLiveTemp = Math.abs(liveTemp);
                if (absLiveTemp <= 9) {
                    scaleMatrix.reset();
                    scaleMatrix.postScale(liveDigitScale, liveDigitScale);
                    canvas.drawTextureMatrix(gl, liveWeatherDigits[absLiveTemp],
                            scaleMatrix, x, y - liveDigitHeight / 2f);
                    x += liveDigitWidth;
                } else {
                    // Draws tens then ones with no hundreds step, so this branch takes values from
                    // 10 to 99: 23 draws sprite 2, then sprite 23 - 20 = 3.
                    int a = absLiveTemp / 10;
                    scaleMatrix.reset();
                    scaleMatrix.postScale(liveDigitScale, liveDigitScale);
                    canvas.drawTextureMatrix(gl, liveWeatherDigits[a],
                            scaleMatrix, x, y - liveDigitHeight / 2f);
                    x += liveDigitWidth;
                    scaleMatrix.reset();
                    scaleMatrix.postScale(liveDigitScale, liveDigitScale);
                    canvas.drawTextureMatrix(gl,
                            liveWeatherDigits[(absLiveTemp - a * 10)],
                            scaleMatrix, x, y - liveDigitHeight / 2f);
                    x += liveDigitWidth;
                }
                scaleMatrix.reset();
                scaleMatrix.postScale(liveDuScale, liveDuScale);
                canvas.drawTextureMatrix(gl, fahrenheit ? liveDuIcon
                        : liveHuaShiDuIcon, scaleMatrix, x, y
                        - liveDuHeight / 2f);
            }
        }
    }

    /**
     * The bounds come from the view size and anchor: computeAnchoredPoint receives the current
     * offset, the anchor, viewWidth and viewHeight, and its result becomes left and top.
     */
    @Override
    public final void onTransformChanged() {
        super.onTransformChanged();
        PointF point = computeAnchoredPoint(getOffsetX(),
                getOffsetY(),
                getAnchor(),
                viewWidth,
                viewHeight);
        setWidth(viewWidth);
        setHeight(viewHeight);
        setLeft(point.x);
        setTop(point.y);
    }

    /**
     * Frees every sprite and nulls each reference, then unregisters the receiver. Because
     * weatherReceiver is then set to null, a second call skips unregistering; digit array entries
     * are released without a null check.
     */
    @Override
    public final void releaseAll() {
        super.releaseAll();

        Sprite digit;
        if (forecastDigits != null) {
            for (int i = 0; i < forecastDigits.length; ++i) {
                digit = forecastDigits[i];
                digit.release();
                forecastDigits[i] = null;
            }
        }
        forecastDigits = null;

        if (liveWeatherDigits != null) {
            for (int i = 0; i < liveWeatherDigits.length; ++i) {
                digit = liveWeatherDigits[i];
                digit.release();
                liveWeatherDigits[i] = null;
            }
        }
        liveWeatherDigits = null;

        if (forecastErrorIcon != null) {
            forecastErrorIcon.release();
        }
        forecastErrorIcon = null;

        if (liveErrorIcon != null) {
            liveErrorIcon.release();
        }
        liveErrorIcon = null;

        if (forecastDuIcon != null) {
            forecastDuIcon.release();
        }
        forecastDuIcon = null;

        if (forecastHuaShiDuIcon != null) {
            forecastHuaShiDuIcon.release();
        }
        forecastHuaShiDuIcon = null;

        if (liveDuIcon != null) {
            liveDuIcon.release();
        }
        liveDuIcon = null;

        if (liveHuaShiDuIcon != null) {
            liveHuaShiDuIcon.release();
        }
        liveHuaShiDuIcon = null;

        if (forecastGangIcon != null) {
            forecastGangIcon.release();
        }
        forecastGangIcon = null;
        scaleMatrix = null;
        if (weatherReceiver != null) {
            try {
                FLockerApp.appContext.unregisterReceiver(weatherReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        weatherReceiver = null;
    }

}
