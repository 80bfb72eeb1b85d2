package com.brilezo.lock.object.functional;

import android.graphics.Paint;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.functional.waterfallsflow.WaterfallItem;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.recent.CallRecord;
import com.brilezo.lock.recent.SmsRecord;
import com.taltenia.text.TextLabel;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Top block of the feed panel: the unread SMS and missed calls waiting on the lock screen, one
 * line for each kind that has any ("3 new messages", "1 missed calls").
 */
public final class UnreadWaterfall extends WaterfallItem {
    private static final float LINE_HEIGHT = 48f;
    private static final float TEXT_SIZE = 20f;
    private final int smsCount;
    private final int callCount;
    private final float lineHeight;
    private TextLabel[] lines;

    public UnreadWaterfall(float scale, float sizeUnit, float width, List<?> pending) {
        this.scale = scale;
        this.width = width;
        int sms = 0;
        int calls = 0;
        if (pending != null) {
            for (Object record : pending) {
                if (record instanceof SmsRecord) {
                    sms++;
                } else if (record instanceof CallRecord) {
                    calls++;
                }
            }
        }
        smsCount = sms;
        callCount = calls;
        lineHeight = LINE_HEIGHT * scale;
        int lineCount = (sms > 0 ? 1 : 0) + (calls > 0 ? 1 : 0);
        height = lineHeight * lineCount;
        defaultHeight = height;
    }

    /** Makes the text lines; the item draws nothing before this. */
    public final void loadResources() {
        release();
        Paint paint = DrawUtil.createPaint(TEXT_SIZE * scale, 0xFFFFFFFF);
        lines = new TextLabel[(smsCount > 0 ? 1 : 0) + (callCount > 0 ? 1 : 0)];
        int i = 0;
        if (smsCount > 0) {
            lines[i] = new TextLabel();
            lines[i++].setText(FLockerApp.appContext.getString(R.string.flow_unread_sms, smsCount), paint);
        }
        if (callCount > 0) {
            lines[i] = new TextLabel();
            lines[i].setText(FLockerApp.appContext.getString(R.string.flow_missed_calls, callCount), paint);
        }
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        if (!visible || hidden || lines == null) {
            return;
        }
        float x = GlobalParam.minScreenSize / 2;
        for (int i = 0; i < lines.length; i++) {
            lines[i].draw(gl, canvas, x, getTop() + lineHeight * i + lineHeight / 2, 3);
        }
    }

    @Override
    public final boolean onTouch(TouchTracker tracker) {
        return false;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void release() {
        if (lines != null) {
            for (TextLabel line : lines) {
                if (line != null) {
                    line.release();
                }
            }
            lines = null;
        }
    }
}
