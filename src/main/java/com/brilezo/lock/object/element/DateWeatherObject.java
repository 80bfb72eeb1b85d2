/*
 * Draws a lock-screen element that shows the current date and a weather line on a GL canvas,
 * placed, aligned and styled from a loaded configuration. The constructor fills the weather
 * strings from WeatherPrefs, takes a time snapshot through refreshData and registers a broadcast
 * receiver. onLoad reads the configuration, and applyStyle turns the entry for one draw priority
 * into density-scaled styles, paints or glyph textures. onDraw uses the shared time fields and
 * styles to lay out the date as text labels or as image glyphs, then calls drawWeather.
 * setSortPriority re-runs applyStyle for another entry, onPreDraw rebuilds the text labels, and
 * releaseAll frees labels and textures and unregisters the receiver.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.Time;

import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.SafeArrayAccess;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.DateStyleBean;
import com.telmerex.lib.locker.object.json.NewWeatherMsgBean;
import com.telmerex.lib.locker.object.json.WeatherMsgBean;
import com.telmerex.lib.log.FileLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public final class DateWeatherObject extends LockElement {
    /**
     * Date alignment mode for the current priority: 17 centres the date on dateAlignX, 24 puts its
     * right edge there, and any other value leaves it at its configured x.
     */
    private int dateAlignment;
    /**
     * Alignment x in pixels, already multiplied by density in applyStyle.
     */
    private float dateAlignX;
    private String dateText;
    /**
     * Ten digit textures indexed by digit value. They are loaded and drawn only when the date
     * style is not CSS.
     */
    private Sprite[] numberGlyphs;

    private Sprite dayGlyph;

    private Sprite monthGlyph;
    DateStyleBean dateStyle;
    /**
     * Seven weekday textures. onDraw uses index 0 for Monday and index 6 for Sunday.
     */
    private Sprite[] weekGlyphs;
    /**
     * Hour of the Time snapshot from the last refreshData. refreshData compares it with the stored
     * Time to decide whether to rebuild time and currentDate.
     */
    int lastHour;
    /**
     * Density-scaled copy of the weather style entry for the current priority. It stays null until
     * applyStyle runs, and drawWeather draws nothing while it is null.
     */
    WeatherMsgBean weatherStyle;
    private float weatherAlignX;
    private int weatherAlignment;
    boolean dateGone;//是否不显示 日期
    boolean weatherGone;//是否不显示 天气
    private Paint datePaint;
    private Paint weatherPaint;
    private Paint dateStrokePaint;
    private Paint weatherStrokePaint;
    /**
     * Time snapshot that onDraw reads for month, day and weekday. Only refreshData advances it,
     * and onDraw does not call refreshData itself.
     */
    Time time;
    Date currentDate;

    /**
     * Created lazily in onDraw with the "yyyy" pattern and then reused on every frame.
     */
    SimpleDateFormat dateFormat;

    /**
     * Whole configuration loaded in onLoad. applyStyle reads from it, so setSortPriority can
     * switch to another entry without loading again.
     */
    NewWeatherMsgBean weatherConfig;

    /**
     * Drag offset summed over move calls and added to both the date and the weather positions on
     * every draw.
     */
    private float offsetX4;
    private float offsetY4;

    /**
     * Time of the last weather reload. It starts at 0, so the first refreshData that sees the
     * default text reloads at once, because the elapsed minutes are then very large.
     */
    private long lastUpdateTime = 0;

    /**
     * Static, so each new instance overwrites the value shared by all of them. refreshData
     * compares weatherText with it to tell that no real weather has been read yet.
     */
    public static String defaultText;

    /**
     * Created with this instance, registered in the constructor and unregistered in releaseAll.
     */
    BroadcastReceiver timeReceiver = new WeatherTimeReceiver(this);

    /**
     * All labels are created first, so draws have labels even if reading preferences fails later
     * in the try block. Any exception is printed, and the object is then left only partly set up.
     */
    public DateWeatherObject(String name) {
        super(name);
        try {
            locationRenderer = new TextLabel();
            summaryRenderer = new TextLabel();
            temperatureRenderer = new TextLabel();
            windRenderer = new TextLabel();
            yearRenderer = new TextLabel();
            monthRenderer = new TextLabel();
            monthSuffixRenderer = new TextLabel();
            daySuffixRenderer = new TextLabel();
            weekdayRenderer = new TextLabel();
            dayTensRenderer = new TextLabel();
            dayOnesRenderer = new TextLabel();

            // Reads the four weather strings once. weatherText holds the summary, which is shown
            // when no temperature is stored.
            WeatherPrefs weatherPrefs = new WeatherPrefs(FLockerApp.appContext);
            weatherText = weatherPrefs.getWeatherText();
            locationText = weatherPrefs.getLocation();

            temperatureText = weatherPrefs.getTemperature();

            windText = weatherPrefs.getWind();

            weatherPrefs.flush();
            // defaultText must be set before refreshData runs, because refreshData compares
            // weatherText with it. On one device type it is the empty string.
            if (AppFeatures.isDeviceType22) {
                defaultText = "";
            } else {
                defaultText = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.widget_default);
            }
            // Takes the first time snapshot, so onDraw has time and currentDate to work with.
            refreshData();

            // With no stored summary, the default is shown and lastUpdateTime is set to now, so
            // refreshData waits at least a minute before it tries the next reload.
            if (TextUtils.isEmpty(weatherText)) {
                weatherText = defaultText;
                lastUpdateTime = System.currentTimeMillis();
            }
            // Listens for a custom action and for time zone, time and date changes. This
            // registration pairs with the unregister in releaseAll.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.brilezo.lock.object.livewether");
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            FLockerApp.appContext.registerReceiver(timeReceiver, intentFilter);

            // Sets defaultText a second time, with the same rule as above.
            if (AppFeatures.isDeviceType22) {
                defaultText = "";
            } else {
                defaultText = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.widget_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the render styles for one priority index. Style entries are copied into fresh beans
     * because the scaling below multiplies in place; scaling the configuration's own entries would
     * apply the density again each time the same index is used. An index outside either array
     * leaves that bean as newly constructed. Flags and alignment come from newWeatherMsgBean while
     * the styles come from weatherConfig; both callers pass the same object. Any exception or
     * error is printed, and fields not yet reached keep their earlier values.
     */
    private void applyStyle(NewWeatherMsgBean newWeatherMsgBean, int drawPriority) {
        try {
            if (null != weatherConfig) {
                float heightAdd = 0;
                // When the layout is not top-down, y is shifted by the real screen height minus
                // the layout's long side in pixels, so a fixed y keeps its distance from the
                // bottom edge. Example: usable 1800 + navigation bar 120 - long side 640 × density
                // 2.75 (1760) = 160 pixels added to y.
                if (!isTopDown()) {
                    heightAdd = GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * getDensity();
                }

                dateStyle = null;
                DateStyleBean[] dateStyleBeans = weatherConfig.getDateStyle();
                DateStyleBean dateStyleBean = new DateStyleBean();
                if (null != dateStyleBeans && dateStyleBeans.length != 0 && drawPriority >= 0 && drawPriority < dateStyleBeans.length) {
                    dateStyleBean.setX(dateStyleBeans[drawPriority].getX());
                    dateStyleBean.setY(dateStyleBeans[drawPriority].getY());
                    dateStyleBean.setBold(dateStyleBeans[drawPriority].isBold());
                    dateStyleBean.setColorBg(dateStyleBeans[drawPriority].getColorBg());
                    dateStyleBean.setColorFore(dateStyleBeans[drawPriority].getColorFore());
                    dateStyleBean.setItalic(dateStyleBeans[drawPriority].isItalic());
                    dateStyleBean.setStroke(dateStyleBeans[drawPriority].isStroke());
                    dateStyleBean.setTextSize(dateStyleBeans[drawPriority].getTextSize());
                    dateStyleBean.setCss(dateStyleBeans[drawPriority].isCss());
                    dateStyleBean.setSpace(dateStyleBeans[drawPriority].getSpace());
                    dateStyleBean.setMonthFontToMonthSpace(dateStyleBeans[drawPriority].getMonthFontToMonthSpace());
                    dateStyleBean.setDayToMonthFontSpace(dateStyleBeans[drawPriority].getDayToMonthFontSpace());
                    dateStyleBean.setDayFontToDaySpace(dateStyleBeans[drawPriority].getDayFontToDaySpace());
                    dateStyleBean.setWeekToDayFontSpace(dateStyleBeans[drawPriority].getWeekToDayFontSpace());
                    dateStyleBean.setNumberFileName(dateStyleBeans[drawPriority].getNumberFileName());
                    dateStyleBean.setDateWeekFontFileName(dateStyleBeans[drawPriority].getDateWeekFontFileName());
                    dateStyleBean.setDateMonthFontFileName(dateStyleBeans[drawPriority].getDateMonthFontFileName());
                    dateStyleBean.setDateDayFontFileName(dateStyleBeans[drawPriority].getDateDayFontFileName());
                }
                dateStyle = dateStyleBean;

                weatherStyle = null;
                WeatherMsgBean[] weatherMsgBeans = weatherConfig.getWeatherMsgBean();
                WeatherMsgBean weatherMsgBean = new WeatherMsgBean();
                if (null != weatherMsgBeans && weatherMsgBeans.length != 0 && drawPriority >= 0 && drawPriority < weatherMsgBeans.length) {
                    weatherMsgBean.setX(weatherMsgBeans[drawPriority].getX());
                    weatherMsgBean.setY(weatherMsgBeans[drawPriority].getY());
                    weatherMsgBean.setBold(weatherMsgBeans[drawPriority].isBold());
                    weatherMsgBean.setColorBg(weatherMsgBeans[drawPriority].getColorBg());
                    weatherMsgBean.setColorFore(weatherMsgBeans[drawPriority].getColorFore());
                    weatherMsgBean.setItalic(weatherMsgBeans[drawPriority].isItalic());
                    weatherMsgBean.setStroke(weatherMsgBeans[drawPriority].isStroke());
                    weatherMsgBean.setTextSize(weatherMsgBeans[drawPriority].getTextSize());
                    weatherMsgBean.setMsgToCitySpace(weatherMsgBeans[drawPriority].getMsgToCitySpace());
                    weatherMsgBean.setNumberToMsgSpace(weatherMsgBeans[drawPriority].getNumberToMsgSpace());
                }
                weatherStyle = weatherMsgBean;

                // Style lengths are in density-independent units and become pixels here, and y
                // also gets heightAdd. Example: x 20 at density 3 becomes 60.
                dateStyle.setSpace(dateStyle.getSpace() * getDensity());
                dateStyle.setX(dateStyle.getX() * getDensity());
                dateStyle.setY(dateStyle.getY() * getDensity() + heightAdd);
                dateStyle.setMonthFontToMonthSpace(dateStyle.getMonthFontToMonthSpace() * getDensity());
                dateStyle.setDayToMonthFontSpace(dateStyle.getDayToMonthFontSpace() * getDensity());
                dateStyle.setDayFontToDaySpace(dateStyle.getDayFontToDaySpace() * getDensity());
                dateStyle.setWeekToDayFontSpace(dateStyle.getWeekToDayFontSpace() * getDensity());
                // A CSS style draws the date as text with paints. Any other style draws it from
                // the image textures named in the style.
                if (dateStyle.isCss()) {
                    datePaint = DrawUtil.createDefaultPaint(
                            dateStyle.getColorFore(), dateStyle.getTextSize(),
                            dateStyle.isBold(), dateStyle.isItalic());
                    // The outline paint uses the background colour with the same size, weight and
                    // slant as the fill paint.
                    if (dateStyle.isStroke()) {
                        dateStrokePaint = DrawUtil.createDefaultPaint(
                                dateStyle.getColorBg(), dateStyle.getTextSize(),
                                dateStyle.isBold(), dateStyle.isItalic());
                    }
                } else {
                    // The arrays are kept across calls, so replaceTexture gets the old sprite in
                    // each slot and its result is stored back. The file name arrays need at least
                    // 10 and 7 entries; fewer throws, which the catch below prints.
                    if (null == numberGlyphs) {
                        numberGlyphs = new Sprite[10];
                    }
                    for (int i = 0; i < numberGlyphs.length; ++i) {
                        numberGlyphs[i] = replaceTexture(numberGlyphs[i],
                                loadSimpleTexture(dateStyle.getNumberFileName()[i]));
                    }
                    if (null == weekGlyphs) {
                        weekGlyphs = new Sprite[7];
                    }
                    for (int i = 0; i < weekGlyphs.length; ++i) {
                        weekGlyphs[i] = replaceTexture(weekGlyphs[i],
                                loadSimpleTexture(dateStyle.getDateWeekFontFileName()[i]));
                    }
                    dayGlyph = replaceTexture(dayGlyph,
                            loadSimpleTexture(dateStyle.getDateDayFontFileName()));
                    monthGlyph = replaceTexture(monthGlyph,
                            loadSimpleTexture(dateStyle.getDateMonthFontFileName()));
                }

                // The weather style gets the same density scaling and bottom shift as the date
                // style.
                weatherStyle.setX(weatherStyle.getX() * getDensity());
                weatherStyle.setY(weatherStyle.getY() * getDensity() + heightAdd);
                weatherStyle.setMsgToCitySpace(weatherStyle.getMsgToCitySpace() * getDensity());
                weatherStyle.setNumberToMsgSpace(weatherStyle.getNumberToMsgSpace() * getDensity());
                weatherPaint = DrawUtil.createDefaultPaint(
                        weatherStyle.getColorFore(), weatherStyle.getTextSize(),
                        weatherStyle.isBold(), weatherStyle.isItalic());
                if (weatherStyle.isStroke()) {
                    weatherStrokePaint = DrawUtil.createDefaultPaint(
                            weatherStyle.getColorBg(), weatherStyle.getTextSize(),
                            weatherStyle.isBold(), weatherStyle.isItalic());
                }

                // Visibility flags, alignment modes and alignment x are read for this priority.
                // Alignment x is scaled by density like the positions.
                dateGone = SafeArrayAccess.getBooleanAt(newWeatherMsgBean.IsGoneDate(), drawPriority);
                weatherGone = SafeArrayAccess.getBooleanAt(newWeatherMsgBean.IsGoneWeather(), drawPriority);
                dateAlignment = SafeArrayAccess.getIntAt(newWeatherMsgBean.getDateAlignmentMode(), drawPriority);
                weatherAlignment = SafeArrayAccess.getIntAt(newWeatherMsgBean.getWeatherAlignmentMode(), drawPriority);
                dateAlignX = SafeArrayAccess.getFloatAt(newWeatherMsgBean.getDateAlignmentX(), drawPriority) * getDensity();
                weatherAlignX = SafeArrayAccess.getFloatAt(newWeatherMsgBean.getWeatherAlignmentX(), drawPriority) * getDensity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases each non-null sprite and clears its slot, leaving the caller to drop the array. A
     * null array is ignored.
     */
    private static void releaseGlyphs(Sprite[] glyphs) {
        if (null != glyphs) {
            for (int i = 0; i < glyphs.length; ++i) {
                if (glyphs[i] != null) {
                    glyphs[i].release();
                    glyphs[i] = null;
                }
            }
        }
    }

    /**
     * Draws the weather line at the style position plus the drag offset. With no temperature, the
     * summary text is shown alone; otherwise location, temperature and wind are laid out left to
     * right. Alignment shifts the whole group by one offsetX, which keeps the spacing between the
     * labels.
     */
    @SuppressLint("WrongCall")
    private void drawWeather(GL10 gl, GlCanvas canvas) {
        if (weatherStyle != null) {
            float x = weatherStyle.getX() + offsetX4;
            float y = weatherStyle.getY() + offsetY4;
            float offsetX = 0;
            boolean stroke = weatherStyle.isStroke();

            // Summary example with x 100, label width 60 and alignment x 200: mode 17 gives
            // offsetX 200 - (100 + 30) = 70, so the text spans 170 to 230 with its centre at 200.
            // Mode 24 gives 200 - 100 - 60 = 40, so the text ends at 200.
            if (TextUtils.isEmpty(temperatureText)) {
                if (summaryRenderer != null) {
                    summaryRenderer.setOutlinedText(weatherText, weatherPaint, weatherStrokePaint, stroke);

                    switch (weatherAlignment) {
                        case 17: // centered on the alignment x
                            offsetX = weatherAlignX - (x + summaryRenderer.getWidth() / 2);
                            break;
                        case 24: // right edge on the alignment x
                            offsetX = weatherAlignX - x - summaryRenderer.getWidth();
                            break;
                    }

                    summaryRenderer.draw(gl, canvas, x + offsetX, y);
                }

            } else {
                // Text is set on every frame before any width is read, because each start position
                // depends on the width of the label before it.
                if (locationRenderer != null) {
                    locationRenderer.setOutlinedText(locationText, weatherPaint, weatherStrokePaint, stroke);
                }
                if (temperatureRenderer != null) {
                    temperatureRenderer.setOutlinedText(temperatureText, weatherPaint, weatherStrokePaint, stroke);
                }
                if (windRenderer != null) {
                    windRenderer.setOutlinedText(windText, weatherPaint, weatherStrokePaint, stroke);
                }

                float locationStartX = x;
                // Each start is the previous start plus its gap plus the previous label's width. A
                // missing label counts as zero width.
                float temperatureStartX = locationStartX + weatherStyle.getMsgToCitySpace() + (locationRenderer == null ? 0 : locationRenderer.getWidth());
                float windStartX = temperatureStartX + weatherStyle.getNumberToMsgSpace() + (temperatureRenderer == null ? 0 : temperatureRenderer.getWidth());

                float[] start = {locationStartX, temperatureStartX, windStartX};
                float[] width = {locationRenderer == null ? 0 : locationRenderer.getWidth(), temperatureRenderer == null ? 0 : temperatureRenderer.getWidth(), windRenderer == null ? 0 : windRenderer.getWidth()};

                // Gaps can be negative, so the starts may not be in ascending order. The loop
                // finds the leftmost and the rightmost start, and the right edge is the rightmost
                // start plus that label's width. Example: starts 100, 180 and 150 with widths 70,
                // 40 and 60 give left 100, right 180 + 40 = 220 and a total width of 120.
                float left = locationStartX;
                float right = locationStartX;
                int index = 0;
                for (int i = 0; i < 3; i++) {
                    if (left > start[i]) {
                        left = start[i];
                    }

                    if (right < start[i]) {
                        right = start[i];
                        index = i;
                    }
                }

                right += width[index];

                float totalWidth = right - left;

                // Same alignment rule as the summary branch, applied to the group's width. Other
                // modes leave offsetX at 0, so the group starts at x.
                switch (weatherAlignment) {
                    case 17: // centered on the alignment x
                        offsetX = weatherAlignX - (left + totalWidth / 2);
                        break;
                    case 24: // right edge on the alignment x
                        offsetX = weatherAlignX - left - totalWidth;
                        break;
                }
                if (locationRenderer != null) {
                    locationRenderer.draw(gl, canvas, locationStartX + offsetX, y);
                }
                if (temperatureRenderer != null) {
                    temperatureRenderer.draw(gl, canvas, temperatureStartX + offsetX, y);
                }

                if (windRenderer != null) {
                    windRenderer.draw(gl, canvas, windStartX + offsetX, y);
                }
            }

        }

    }

    /**
     * Releases and nulls all eleven labels. The null checks let this run more than once, since
     * both onPreDraw and releaseAll call it.
     */
    private void releaseLabels() {
        if (locationRenderer != null)
            locationRenderer.release();
        locationRenderer = null;

        if (summaryRenderer != null)
            summaryRenderer.release();
        summaryRenderer = null;

        if (temperatureRenderer != null)
            temperatureRenderer.release();
        temperatureRenderer = null;

        if (windRenderer != null)
            windRenderer.release();
        windRenderer = null;

        if (yearRenderer != null)
            yearRenderer.release();
        yearRenderer = null;
        if (monthRenderer != null)
            monthRenderer.release();
        monthRenderer = null;
        if (this.monthSuffixRenderer != null)
            this.monthSuffixRenderer.release();
        this.monthSuffixRenderer = null;
        if (this.daySuffixRenderer != null)
            this.daySuffixRenderer.release();
        this.daySuffixRenderer = null;
        if (this.weekdayRenderer != null)
            this.weekdayRenderer.release();
        this.weekdayRenderer = null;
        if (this.dayTensRenderer != null)
            this.dayTensRenderer.release();
        this.dayTensRenderer = null;
        if (this.dayOnesRenderer != null)
            this.dayOnesRenderer.release();
        this.dayOnesRenderer = null;
    }

    /**
     * Refreshes the time snapshot and, while only the default text is shown, re-reads the weather
     * from preferences. If the stored Time's hour differs from lastHour, time and currentDate are
     * dropped and rebuilt. Either way, time is set to now, currentDate gets the current millis,
     * and lastHour takes the new hour. All exceptions are swallowed, so a failure keeps the
     * previous values.
     */
    private void refreshData() {
        try {
            if (time != null) {
                if (lastHour != time.hour) {
                    time = null;
                    currentDate = null;
                }
            }
            if (time == null) {
                time = new Time();
            }
            time.setToNow();
            if (currentDate == null) {
                currentDate = new java.util.Date(System.currentTimeMillis());
            }

            if (time != null) {
                if (lastHour != time.hour) {
                    lastHour = time.hour;
                }
            }
            currentDate.setTime(System.currentTimeMillis());


            // While only the default text is shown, re-read the weather at most once a minute
            if (FLockerApp.appContext != null&&weatherText!=null&&
                    weatherText.equals(defaultText)) {
                // Integer division gives whole minutes, so a reload needs at least 60000 ms. For
                // example, 59 seconds gives 0 and is skipped, while 61 seconds gives 1 and
                // reloads.
                long interval = (System.currentTimeMillis() - lastUpdateTime) / 1000 / 60;
                if (interval >= 1) {

                    // Set before the read, so a failure below still waits a full minute before the
                    // next try.
                    lastUpdateTime = System.currentTimeMillis();

                    WeatherPrefs weatherPrefs = new WeatherPrefs(FLockerApp.appContext);
                    weatherText = weatherPrefs.getWeatherText();

                    locationText = weatherPrefs.getLocation();

                    temperatureText = weatherPrefs.getTemperature();

                    windText = weatherPrefs.getWind();

                    // An empty summary falls back to the default, so later refreshes keep retrying
                    // once a minute.
                    if (TextUtils.isEmpty(weatherText)) {
                        weatherText = defaultText;
                    }
                    weatherPrefs.flush();
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes a fresh time snapshot and may reload the weather. This is one of the calls that moves
     * the date shown by onDraw forward.
     */
    @Override
    public final void onInit() {
        refreshData();
    }

    /**
     * Offsets add up across calls and are not reset here. Both the date and the weather draw paths
     * add them.
     */
    @Override
    public final void move(float dx, float dy) {
        offsetX4 += dx;
        offsetY4 += dy;
    }

    /**
     * Loads this element's configuration, applies the base element fields through applyBean, and
     * builds the styles for index 0. If nothing loads, the earlier styles stay. Failures are
     * logged with the element's type, name and bin file.
     */
    @Override
    public final void onLoad(GL10 gl) {
        try {
            NewWeatherMsgBean newWeatherMsgBean = loadBin(NewWeatherMsgBean.class);
            if (newWeatherMsgBean != null) {
                weatherConfig = newWeatherMsgBean;
                applyBean(weatherConfig);
                applyStyle(newWeatherMsgBean, 0);
            }
        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleNewWeatherMsg");
            FileLogger.error(e);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the date unless it is hidden or has no style, then draws the weather unless it is
     * hidden. Exceptions and errors from either part are printed, and the call returns normally.
     */
    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        try {
            float x;
            float y;
            int dayTens;
            int dayOnes;

            if (!dateGone && dateStyle != null) {
                x = dateStyle.getX() + offsetX4;
                y = dateStyle.getY() + offsetY4;
                // Time.month counts from 0, so 1 is added. Example: November is 10, giving 11,
                // with tens 1 and ones 1; May gives 5, with tens 0 and ones 5.
                final int monthTens = (time.month + 1) / 10;
                final int monthOnes = (time.month + 1) % 10;
                if (null == dateFormat) {
                    dateFormat = new SimpleDateFormat("yyyy");
                }
                // The year string is the four-digit year from currentDate, a space and the
                // localised year word. It is rebuilt on every frame.
                dateText = dateFormat.format(currentDate) + " " + FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.time_year);
                String monthText = "" + (time.month + 1);
                // Example: day 7 gives tens 0 and ones 7; day 23 gives 2 and 3.
                dayTens = time.monthDay / 10;
                dayOnes = time.monthDay % 10;
                // In the CSS path, each date part is its own label drawn with the date paints. The
                // parts are laid out left to right and aligned as one block.
                if (dateStyle.isCss()) {
                    boolean stroke = dateStyle.isStroke();
                    if (yearRenderer != null) {
                        yearRenderer.setOutlinedText(dateText, datePaint, dateStrokePaint, stroke);
                    }
                    if (monthRenderer != null) {
                        monthRenderer.setOutlinedText(monthText, datePaint, dateStrokePaint, stroke);
                    }

                    if (this.monthSuffixRenderer != null) {
                        this.monthSuffixRenderer.setOutlinedText(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.month_head), datePaint, dateStrokePaint, stroke);
                    }
                    if (this.dayTensRenderer != null) {
                        this.dayTensRenderer.setOutlinedText(Integer.toString(dayTens), datePaint, dateStrokePaint, stroke);
                    }
                    if (dayOnesRenderer != null) {
                        dayOnesRenderer.setOutlinedText(Integer.toString(dayOnes), datePaint, dateStrokePaint, stroke);
                    }
                    if (this.daySuffixRenderer != null) {
                        this.daySuffixRenderer.setOutlinedText(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.date), datePaint, dateStrokePaint, stroke);
                    }
                    if (this.weekdayRenderer != null) {
                        // The weekday label is a prefix string followed by the day name picked by
                        // Time.weekDay, where Sunday is 0. An unmatched value leaves only the
                        // prefix.
                        String s = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.weekday);
                        switch (time.weekDay) {
                            case Time.SUNDAY:
                                s = s + FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.sunday);
                                break;
                            case Time.MONDAY:
                                s = s + FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.monday);
                                break;
                            case Time.TUESDAY:
                                s = s + FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.tuesday);
                                break;
                            case Time.WEDNESDAY:
                                s = s + FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.wednesday);
                                break;
                            case Time.THURSDAY:
                                s = s + FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.thursday);
                                break;
                            case Time.FRIDAY:
                                s = s + FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.friday);
                                break;
                            case Time.SATURDAY:
                                s = s + FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.saturday);
                                break;
                        }
                        this.weekdayRenderer.setOutlinedText(s, datePaint,
                                dateStrokePaint, stroke);
                    }
                    // getSpace is used after the year and between the two day digits. The month,
                    // day-to-month, day and week gaps come from the style, and each is added to
                    // the width of the label before it.
                    float yearStartX = x;
                    float monthStartX = yearStartX + dateStyle.getSpace() + (yearRenderer == null ? 0 : yearRenderer.getWidth());
                    float monthSuffixStartX = monthStartX + dateStyle.getMonthFontToMonthSpace() + (monthRenderer == null ? 0 : monthRenderer.getWidth());
                    float dayTensStartX = monthSuffixStartX + dateStyle.getDayToMonthFontSpace() + (monthSuffixRenderer == null ? 0 : monthSuffixRenderer.getWidth());
                    float dayOnesStartX = dayTensStartX + dateStyle.getSpace() + (dayTensRenderer == null ? 0 : dayTensRenderer.getWidth());
                    float daySuffixStartX = dayOnesStartX + dateStyle.getDayFontToDaySpace() + (dayOnesRenderer == null ? 0 : dayOnesRenderer.getWidth());
                    float weekdayStartX = daySuffixStartX + dateStyle.getWeekToDayFontSpace() + (daySuffixRenderer == null ? 0 : daySuffixRenderer.getWidth());

                    float[] start = {x, monthStartX, monthSuffixStartX, dayTensStartX, dayOnesStartX, daySuffixStartX, weekdayStartX};
                    float[] width = {yearRenderer == null ? 0 : yearRenderer.getWidth(), monthRenderer == null ? 0 : monthRenderer.getWidth(), monthSuffixRenderer == null ? 0 : monthSuffixRenderer.getWidth()
                            , dayTensRenderer == null ? 0 : dayTensRenderer.getWidth(), dayOnesRenderer == null ? 0 : dayOnesRenderer.getWidth(), daySuffixRenderer == null ? 0 : daySuffixRenderer.getWidth()
                            , weekdayRenderer == null ? 0 : weekdayRenderer.getWidth()};

                    // Uses the same leftmost/rightmost bounding as drawWeather over the seven
                    // parts. Modes 17 and 24 then centre or right-align the block on dateAlignX.
                    float offsetX = 0;
                    float left = x;
                    float right = x;
                    int index = 0;
                    for (int i = 0; i < 7; i++) {
                        if (left > start[i]) {
                            left = start[i];
                        }

                        if (right < start[i]) {
                            right = start[i];
                            index = i;
                        }
                    }

                    right += width[index];

                    float totalWidth = right - left;

                    switch (dateAlignment) {
                        case 17: // centered on the alignment x
                            offsetX = dateAlignX - (left + totalWidth / 2);
                            break;
                        case 24: // right edge on the alignment x
                            offsetX = dateAlignX - left - totalWidth;
                            break;
                    }
                    if (yearRenderer != null) {
                        yearRenderer.draw(gl, canvas, yearStartX + offsetX, y);
                    }

                    if (this.monthRenderer != null) {
                        monthRenderer.draw(gl, canvas, monthStartX + offsetX, y);
                    }

                    if (this.monthSuffixRenderer != null) {
                        this.monthSuffixRenderer.draw(gl, canvas, monthSuffixStartX + offsetX, y);
                    }

                    if (this.dayTensRenderer != null) {
                        this.dayTensRenderer.draw(gl, canvas, dayTensStartX + offsetX, y);
                    }

                    if (this.dayOnesRenderer != null) {
                        dayOnesRenderer.draw(gl, canvas, dayOnesStartX + offsetX, y);
                    }

                    if (this.daySuffixRenderer != null) {
                        this.daySuffixRenderer.draw(gl, canvas, daySuffixStartX + offsetX, y);
                    }

                    if (this.weekdayRenderer != null) {
                        this.weekdayRenderer.draw(gl, canvas, weekdayStartX + offsetX, y);
                    }
                } else {
                    // The texture path draws the month digits, month glyph, day digits, day glyph
                    // and weekday glyph. After each one, x moves by the glyph's scaled width plus
                    // the style gap. A zero tens digit is skipped, so 5 May draws as 5 and 5, not
                    // 05 and 05. No alignment offset is applied in this path.
                    if (numberGlyphs != null) {
                        if (monthTens != 0) {
                            // Each glyph is scaled by density, and its top sits half its scaled
                            // height above y, so y is the vertical centre of the row. Example: a
                            // glyph 20 high at density 3 draws 60 high with its top at y - 30.
                            canvas.drawTextureScaled(gl, numberGlyphs[monthTens], x, y - numberGlyphs[monthTens].getHeight() * getDensity() / 2, getDensity(), getDensity());
                            x += dateStyle.getSpace() + numberGlyphs[monthTens].getWidth() * getDensity();
                        }
                        canvas.drawTextureScaled(gl, numberGlyphs[monthOnes], x, y - numberGlyphs[monthOnes].getHeight() * getDensity() / 2, getDensity(), getDensity());
                        x += dateStyle.getMonthFontToMonthSpace() + numberGlyphs[monthOnes].getWidth() * getDensity();
                        canvas.drawTextureScaled(gl, monthGlyph, x, y - monthGlyph.getHeight() * getDensity() / 2, getDensity(), getDensity());
                        x += dateStyle.getDayToMonthFontSpace() + monthGlyph.getWidth() * getDensity();

                        if (dayTens != 0) {
                            canvas.drawTextureScaled(gl, numberGlyphs[dayTens], x, y - numberGlyphs[dayTens].getHeight() * getDensity() / 2, getDensity(), getDensity());
                            x += dateStyle.getSpace() + numberGlyphs[dayTens].getWidth() * getDensity();
                        }
                        canvas.drawTextureScaled(gl, numberGlyphs[dayOnes], x, y - numberGlyphs[dayOnes].getHeight() * getDensity() / 2, getDensity(), getDensity());
                        x += dateStyle.getDayFontToDaySpace() + numberGlyphs[dayOnes].getWidth() * getDensity();
                        canvas.drawTextureScaled(gl, dayGlyph, x, y - dayGlyph.getHeight() * getDensity() / 2, getDensity(), getDensity());
                        x += dateStyle.getWeekToDayFontSpace() + dayGlyph.getWidth() * getDensity();

                        // week glyphs start on Monday; Sunday is the last one
                        int weekday = time.weekDay - 1;
                        // Example: Monday (1) becomes index 0; Sunday (0) gives -1, which wraps to
                        // 6.
                        if (weekday < 0) {
                            weekday = 6;
                        }
                        canvas.drawTextureScaled(gl, weekGlyphs[weekday], x, y - weekGlyphs[weekday].getHeight() * getDensity() / 2, getDensity(), getDensity());
                    }
                }
            }

            if (!weatherGone) {
                drawWeather(gl, canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when the priority is unchanged, so the styles are not rebuilt. Otherwise the
     * new priority is stored, and the styles are rebuilt only when both the date and the weather
     * style arrays have an entry at that index; if not, the earlier styles stay.
     */
    @Override
    public final void setSortPriority(int drawPriority) {
        if (getPriority() == drawPriority) {
            return;
        }
        super.setSortPriority(drawPriority);
        if (weatherConfig != null) {
            if (null != weatherConfig.getDateStyle() && weatherConfig.getDateStyle().length != 0 && drawPriority >= 0 && drawPriority < weatherConfig.getDateStyle().length) {
                if (null != weatherConfig.getWeatherMsgBean() && weatherConfig.getWeatherMsgBean().length != 0 && drawPriority >= 0 && drawPriority < weatherConfig.getWeatherMsgBean().length) {
                    applyStyle(weatherConfig, drawPriority);
                }

            }
        }
    }

    /**
     * The new labels start empty. onDraw and drawWeather set their text on every frame before they
     * measure widths.
     */
    @Override
    public final void onPreDraw() {
        // Releases every text label and creates fresh ones, so that the text is drawn again.
        releaseLabels();
        locationRenderer = new TextLabel();
        summaryRenderer = new TextLabel();
        temperatureRenderer = new TextLabel();
        windRenderer = new TextLabel();
        yearRenderer = new TextLabel();
        monthRenderer = new TextLabel();
        monthSuffixRenderer = new TextLabel();
        daySuffixRenderer = new TextLabel();
        weekdayRenderer = new TextLabel();
        dayTensRenderer = new TextLabel();
        dayOnesRenderer = new TextLabel();
    }

    /**
     * Each text part has its own label. The weather strings come from WeatherPrefs and are
     * replaced only in the constructor and in refreshData's reload.
     */
    TextLabel locationRenderer;
    String locationText;
    TextLabel summaryRenderer;
    String weatherText;
    TextLabel temperatureRenderer;
    String temperatureText;
    TextLabel windRenderer;
    String windText;
    TextLabel yearRenderer;

    TextLabel monthRenderer;

    TextLabel monthSuffixRenderer;
    TextLabel daySuffixRenderer;
    TextLabel weekdayRenderer;
    TextLabel dayTensRenderer;
    TextLabel dayOnesRenderer;

    /**
     * Frees what this element holds after the base class releases its own part: time and style
     * state, all labels, all glyph textures and the paints. Unregistering is wrapped because
     * Android throws when the receiver is not registered. Setting timeReceiver to null afterwards
     * makes a second call skip the unregister.
     */
    @Override
    public final void releaseAll() {
        super.releaseAll();
        currentDate = null;
        time = null;
        weatherConfig = null;
        dateStyle = null;
        weatherStyle = null;
        if (dateFormat != null) {
            dateFormat = null;
        }
        releaseLabels();
        // Each glyph array is released slot by slot and then dropped, so a later applyStyle call
        // would allocate new arrays.
        releaseGlyphs(numberGlyphs);
        numberGlyphs = null;
        releaseGlyphs(weekGlyphs);
        weekGlyphs = null;
        if (dayGlyph != null) {
            dayGlyph.release();
        }
        dayGlyph = null;
        if (monthGlyph != null) {
            monthGlyph.release();
        }
        monthGlyph = null;
        datePaint = null;
        weatherPaint = null;
        dateStrokePaint = null;
        weatherStrokePaint = null;
        if (timeReceiver != null) {
            try {
                FLockerApp.appContext.unregisterReceiver(timeReceiver);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        timeReceiver = null;
    }
}
