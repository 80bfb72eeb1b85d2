/*
 * Draws a round plus button whose sizes are given in units of a 720-pixel-wide reference screen,
 * with a shadow bitmap below and above it. init derives scale = 720 / screen width and divides
 * each reference length by it. onMeasure fixes the view at 120 units square and sets the centre
 * and shadow bounds that onDraw reads. onTouchEvent toggles a pressed look that shrinks the circle
 * and cross, and clicks only when the release lands inside the square.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.telmerex.lib.util.RandomUtils;

public class CircleView extends View {
    private Paint fillPaint;

    private Paint strokePaint;

    public float radius;

    public float centerX;

    public float centerY;

    /**
     * Half-length of each cross arm in pixels.
     */
    private float crossLength = 0;

    /**
     * Vertical lift of the circle and cross above the view centre.
     */
    private float crossOffset = 0;

    /**
     * Amount the radius shrinks while pressed; the cross arms shrink by half of it.
     */
    private float pressedInset = 0;

    private boolean pressed = false;

    private float scale;

    private Bitmap shadowBitmap;

    private Rect bounds;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // With a 1080-pixel-wide screen, scale is 0.667, so the radius becomes 75 px, each arm 30
        // px and the stroke 9 px.
        scale = 720f / RandomUtils.getScreenWidth(getContext());
        crossLength = 20f / scale;
        crossOffset = 5f / scale;
        pressedInset = 3f / scale;
        radius = 50f / scale;
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(6f / scale);
        strokePaint.setColor(Color.WHITE);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getResources().getColor(R.color.diy_background));
        fillPaint.setStyle(Paint.Style.FILL);
        // The shadow may fail to decode; onDraw checks for null before using it.
        shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_shadow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // bounds covers the lower half of the view. Drawing it again rotated 180° about the centre
        // mirrors the shadow onto the upper half. Both draws rely on onMeasure having created
        // bounds.
        if (shadowBitmap != null && !shadowBitmap.isRecycled() && !pressed) {
            canvas.drawBitmap(shadowBitmap, null, bounds, null);
            canvas.save();
            canvas.rotate(180, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(shadowBitmap, null, bounds, null);
            canvas.restore();
        }
        // At scale 1 a press shrinks the radius from 50 to 47 and each arm from 20 to 18.5, which
        // gives the sunken look.
        canvas.drawCircle(centerX, centerY - crossOffset, radius - (pressed ? pressedInset : 0), fillPaint);
        float length = crossLength - (pressed ? pressedInset / 2 : 0);
        canvas.drawLine(centerX - length, centerY - crossOffset, centerX + length, centerY - crossOffset, strokePaint);
        canvas.drawLine(centerX, centerY - length - crossOffset, centerX, centerY + length - crossOffset, strokePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the size is always 120 reference units, for example
        // 180 px on a 1080-pixel-wide screen.
        setMeasuredDimension((int) (120f / scale), (int) (120f / scale));
        centerX = 60f / scale;// knob center
        centerY = 60f / scale;
        bounds = new Rect(0, (int) centerY, (int) (centerX * 2), (int) (centerY * 2));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                 pressed = true;
                 invalidate();
                 handled = true;
                 break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                // Only a release inside the square clicks. At scale 1, a release at x = 130 lies
                // outside the 0..120 range, so it only clears the pressed look.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() > 0 && event.getX() < centerX * 2 && event.getY() > 0 && event.getY() < centerY * 2) {
                    performClick();
                }
                invalidate();
                handled = true;
                break;
            default:
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    @Override
    public void setBackgroundColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }
}
