package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The download button of a task: status 0 shows the button text; status 1 shows the progress
 * text with the percentage and fills the button from the bottom up to the progress level
 * (in pixels, half the height at 100%, mirrored upward).
 */
public class DownloadProgress extends TextView {
    private final Paint fill = new Paint();
    private int status;
    private String buttonText = "";
    private float level;

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        fill.setColor(0x66E75735);
    }

    public void setStatus(int status) {
        this.status = status;
        if (status == 0) {
            setText(buttonText);
        }
    }

    public void setButtonText(String text) {
        buttonText = text;
        if (status == 0) {
            setText(text);
        }
    }

    public void setProgressText(String text, float progress) {
        if (status == 1) {
            setText(text + (int) progress + "%");
        }
    }

    public void setProgressLevel(float level) {
        this.level = level;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (status == 1 && level > 0) {
            canvas.drawRect(0, getHeight() - level * 2, getWidth(), getHeight(), fill);
        }
        super.onDraw(canvas);
    }
}
