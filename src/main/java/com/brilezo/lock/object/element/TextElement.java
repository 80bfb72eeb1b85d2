package com.brilezo.lock.object.element;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brilezo.lock.resource2.SceneResources;
import com.taltenia.text.TextLabel;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.TimeDateWeekDiyEleExpBean;

import java.util.Calendar;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * A value of the clock as text: 1 hour, 2 minute, 3 day of month, 4 month, 5 year, 6 weekday
 * (0 is Sunday), 10 AM/PM (0 AM, 1 PM). The text takes the group's font, colour and scale; its
 * size is the item's height in the bin.
 */
final class TextElement extends WidgetElement {
    /** -1 until the first value is set. */
    int value = -1;
    private String text = "";
    private float textSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextLabel label;
    private boolean textChanged = true;

    TextElement(TimeDateWeekGroup owner, byte unused) {
        super(owner);
    }

    @Override
    void loadConfig(TimeDateWeekDiyEleExpBean bean) {
        super.loadConfig(bean);
        textSize = bean.getHeight() * owner.getDensity();
    }

    final synchronized void setValue(int value) {
        this.value = value;
        text = format(type, value);
        textChanged = true;
        dirty = true;
        owner.requestRefresh();
    }

    static String format(int type, int value) {
        switch (type) {
            case 1:
            case 2:
                return String.format(Locale.US, "%02d", value);
            case 6:
                return DateUtils.getDayOfWeekString(Calendar.SUNDAY + value, DateUtils.LENGTH_LONG);
            case 10:
                return DateUtils.getAMPMString(value == 0 ? Calendar.AM : Calendar.PM);
            default:
                return String.valueOf(value);
        }
    }

    @Override
    final synchronized void prepare() {
        Typeface face = TextUtils.isEmpty(owner.fontName) ? null : SceneResources.loadDiyTypeface(owner.fontName);
        paint.setTypeface(face);
        // The stored colour is an ARGB value; -1 (nothing chosen) is white.
        paint.setColor(owner.colorIndex == -1 ? Color.WHITE : owner.colorIndex);
        paint.setTextSize(textSize * owner.scale);
        textChanged = true;
    }

    @Override
    final synchronized void measure() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        width = paint.measureText(text);
        height = fm.descent - fm.ascent;
    }

    @Override
    final void draw(GL10 gl, GlCanvas canvas) {
        synchronized (this) {
            if (dirty) {
                measure();
                dirty = false;
            }
            if (label == null) {
                label = new TextLabel();
                textChanged = true;
            }
            if (textChanged) {
                label.setText(text, paint);
                textChanged = false;
            }
        }
        if (type == 10 && !owner.use12Hour && !forceShow) {
            return;
        }
        label.draw(gl, canvas, owner.getOffsetX() + getLeft(), owner.getOffsetY() + getTop());
    }

    @Override
    final synchronized void release() {
        if (label != null) {
            label.release();
            label = null;
        }
    }
}
