package com.brilezo.lock.object.element;

import android.text.format.DateFormat;
import android.text.format.Time;

import com.taltenia.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.TimeDateWeekContainerBean;
import com.telmerex.lib.locker.object.json.TimeDateWeekEleExpBean;
import com.telmerex.lib.locker.object.json.TimeDateWeekGroupBean;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The time and date widget of the older scenes (element type 1011). Its bin, a
 * TimeDateWeekGroupBean, lists number, image and animation elements and the groups that lay them
 * out in rows or columns. Number elements show the time: 1 hour, 2 minute, 3 day of month, 4
 * month, 5 year, 6 weekday, 10 am/pm (shown with the 12-hour clock only).
 */
public final class ScreenRenderer extends LockElement {
    /** Frames between two looks at the clock. */
    private static final int CLOCK_FRAMES = 5;

    List<LayoutGroup> groups;
    private List<BaseElement> elements;
    /** Whether the am/pm elements (type 10) are shown: true with the 12-hour clock. */
    boolean optionalVisible;
    /** Scratch space of NumberElement: the width of each digit of the number it draws. */
    float[] digitWidths = new float[8];
    private float scale;
    private boolean scaleReady;
    private final Time time = new Time();
    private int clockCountdown;
    private int liveNumbers;

    public ScreenRenderer(String bin) {
        super(bin);
    }

    /**
     * @return the factor from the bin's design units to screen pixels
     */
    float getScale() {
        return scaleReady ? scale : getDensity();
    }

    boolean isScaleReady() {
        return scaleReady;
    }

    BaseElement findElement(int id) {
        if (elements != null) {
            for (BaseElement e : elements) {
                if (e.id == id) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Called by each number element once it let its textures go; after the last one the element
     * lists are dropped.
     */
    void onElementReleased() {
        if (--liveNumbers <= 0) {
            elements = null;
            groups = null;
        }
    }

    @Override
    public void onLoad(GL10 gl10) {
        super.onLoad(gl10);
        try {
            TimeDateWeekGroupBean bean = loadBin(TimeDateWeekGroupBean.class);
            if (bean == null) {
                return;
            }
            applyBean(bean);
            scale = getDensity();
            scaleReady = true;
            setWidth(bean.getWidth() * scale);
            setHeight(bean.getHeight() * scale);
            optionalVisible = !DateFormat.is24HourFormat(FLockerApp.appContext);
            // Groups come first: each element looks its group up while it loads.
            groups = new ArrayList<LayoutGroup>();
            if (bean.getmContainerList() != null) {
                for (TimeDateWeekContainerBean containerBean : bean.getmContainerList()) {
                    LayoutGroup group = new LayoutGroup(this, (byte) 0);
                    group.loadFromBean(containerBean);
                    groups.add(group);
                }
            }
            elements = new ArrayList<BaseElement>();
            liveNumbers = 0;
            if (bean.getmEleList() != null) {
                for (TimeDateWeekEleExpBean elementBean : bean.getmEleList()) {
                    BaseElement element;
                    switch (elementBean.getType()) {
                        case 7:
                        case 9:
                            element = new ImageElement(this, (byte) 0);
                            break;
                        case 8:
                            element = new AnimationElement(this, (byte) 0);
                            break;
                        default:
                            element = new NumberElement(this, (byte) 0);
                            liveNumbers++;
                            break;
                    }
                    element.loadFromBean(elementBean);
                    elements.add(element);
                }
            }
            for (LayoutGroup group : groups) {
                group.resolveElements();
            }
            showTime();
        } catch (Exception e) {
            FileLogger.error("ScreenRenderer", "onLoad " + getBinFile(), e);
        }
    }

    /**
     * Gives each number element its value of the current time, when it changed.
     */
    private void showTime() {
        time.setToNow();
        int hour = time.hour;
        for (BaseElement e : elements) {
            if (!(e instanceof NumberElement)) {
                continue;
            }
            int value;
            switch (e.type) {
                case 1:
                    // 12-hour clock: 0 shows as 12 and 13 to 23 as 1 to 11.
                    value = !optionalVisible ? hour : (hour == 0 ? 12 : (hour > 12 ? hour - 12 : hour));
                    break;
                case 2:
                    value = time.minute;
                    break;
                case 3:
                    value = time.monthDay;
                    break;
                case 4:
                    value = time.month + 1;
                    break;
                case 5:
                    value = time.year;
                    break;
                case 6:
                    value = time.weekDay;
                    break;
                case 10:
                    value = hour < 12 ? 0 : 1;
                    break;
                default:
                    continue;
            }
            NumberElement number = (NumberElement) e;
            if (number.currentValue != value) {
                number.retainValue(value);
            }
        }
    }

    @Override
    public void onDraw(GL10 gl10, GlCanvas canvas) {
        super.onDraw(gl10, canvas);
        if (elements == null) {
            return;
        }
        try {
            if (--clockCountdown <= 0) {
                clockCountdown = CLOCK_FRAMES;
                showTime();
            }
            for (BaseElement e : elements) {
                e.update();
                e.draw(gl10, canvas);
            }
        } catch (Exception e) {
            FileLogger.warn("ScreenRenderer", "onDraw", e);
        }
    }

    @Override
    public void releaseAll() {
        List<BaseElement> list = elements;
        List<LayoutGroup> layoutGroups = groups;
        if (list != null) {
            for (BaseElement e : list) {
                e.release();
            }
        }
        if (layoutGroups != null) {
            for (LayoutGroup group : layoutGroups) {
                group.release();
            }
        }
        elements = null;
        groups = null;
        super.releaseAll();
    }
}
