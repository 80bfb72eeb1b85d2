package com.brilezo.lock.object.functional.waterfallsflow;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.music.DrawUtil;
import com.taltenia.text.TextLabel;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

/**
 * Title line above the unread block of the feed panel. The title is drawn while countEnabled is
 * set; a refresh of the panel clears it.
 */
final class FlowCountHeader extends WaterfallItem {
    boolean countEnabled;
    private TextLabel title;

    FlowCountHeader(float scale, boolean countEnabled) {
        this.scale = scale;
        this.countEnabled = countEnabled;
        height = 40f * scale;
        defaultHeight = height;
        visible = true;
        enabled = true;
        title = new TextLabel();
        title.setText(FLockerApp.appContext.getString(R.string.flow_count_header),
                DrawUtil.createPaint(18f * scale, 0xB3FFFFFF));
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        if (hidden || !countEnabled || title == null) {
            return;
        }
        title.draw(gl, canvas, GlobalParam.minScreenSize / 2, getTop() + height / 2, 3);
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
        if (title != null) {
            title.release();
            title = null;
        }
    }
}
