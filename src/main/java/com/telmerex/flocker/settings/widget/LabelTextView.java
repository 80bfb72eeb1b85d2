/*
 * A TextView that paints a tag-shaped background behind its text: a rectangle with a triangular
 * point on its right edge. The shape is filled with the colour from setColor, drawn before the
 * text.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

public class LabelTextView extends TextView {


    private Path path;
    private int color;
    private Paint paint;

    public LabelTextView(Context context) {
        super(context);
        init();
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public final void setColor(int c) {
        color = c;
        paint.setColor(color);
        // Setting the alpha after the colour replaces any alpha the colour had, making the fill
        // 240/255 opaque.
        paint.setAlpha(240);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }
        // Integer maths: a height of 50 gives 10 × 3 = 30, and so does 52. The rectangle then ends
        // 30 px before the right edge, and the triangle fills from (w−30, 0) to (w, 0) to (w−30,
        // h).
        int size = getHeight() / 5 * 3;
        path.moveTo(getWidth() - size, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - size, getHeight());
        path.close();
        canvas.drawRect(0, 0, getWidth() - size, getMeasuredHeight(), paint);
        canvas.drawPath(path, paint);
        // The text is drawn after the shape so it sits on top.
        super.onDraw(canvas);
    }
}
