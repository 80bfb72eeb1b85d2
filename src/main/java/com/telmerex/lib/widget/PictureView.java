package com.telmerex.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture that the user places on the screen: one finger drags it, two fingers pinch it,
 * and it can be turned and mirrored. {@link #getImage()} gives the screen-sized picture as placed.
 * The view lies {@code cropSize} pixels (the status bar) below the top of the screen.
 */
public class PictureView extends View {

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap image;
    private String imagePath;
    private boolean mirrored;
    private int screenWidth, screenHeight, cropSize;

    private float lastX, lastY, lastSpan;
    private boolean pinching;

    public PictureView(Context context) {
        super(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param cropSize height of the screen's top part that the view does not cover */
    public void setScreenSize(int width, int height, int cropSize) {
        screenWidth = width;
        screenHeight = height;
        this.cropSize = cropSize;
        fitImage();
    }

    /** Shows the picture so that it covers the screen, centred; null clears it. */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
        mirrored = false;
        fitImage();
        invalidate();
    }

    /** The file the picture was read from. */
    public void setImagePath(String path) {
        imagePath = path;
    }

    private void fitImage() {
        matrix.reset();
        if (image == null) {
            return;
        }
        float frameWidth = screenWidth > 0 ? screenWidth : getWidth();
        float frameHeight = screenHeight > 0 ? screenHeight : getHeight();
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        float scale = Math.max(frameWidth / image.getWidth(), frameHeight / image.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((frameWidth - image.getWidth() * scale) / 2f,
                (frameHeight - image.getHeight() * scale) / 2f - cropSize);
    }

    /** Turns the picture by {@code degrees} round the centre of the screen. */
    public void rotate(float degrees) {
        matrix.postRotate(degrees, centerX(), centerY());
        invalidate();
    }

    /** Mirrors the picture left to right, or back. */
    public void toggleMirror() {
        matrix.postScale(-1f, 1f, centerX(), centerY());
        mirrored = !mirrored;
        invalidate();
    }

    public boolean isMirrored() {
        return mirrored;
    }

    private float centerX() {
        return (screenWidth > 0 ? screenWidth : getWidth()) / 2f;
    }

    private float centerY() {
        return (screenHeight > 0 ? screenHeight : getHeight()) / 2f - cropSize;
    }

    /** @return the screen-sized picture as placed, or null when there is none */
    public Bitmap getImage() {
        if (image == null || image.isRecycled()) {
            return null;
        }
        int width = screenWidth > 0 ? screenWidth : getWidth();
        int height = screenHeight > 0 ? screenHeight : getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(0f, cropSize);
        canvas.drawBitmap(image, matrix, paint);
        return result;
    }

    /** Drops the picture and frees its memory. */
    public void release() {
        Bitmap old = image;
        image = null;
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (screenWidth <= 0 || screenHeight <= 0) {
            fitImage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    lastSpan = span(event);
                    lastX = (event.getX(0) + event.getX(1)) / 2f;
                    lastY = (event.getY(0) + event.getY(1)) / 2f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    float span = span(event);
                    matrix.postTranslate(midX - lastX, midY - lastY);
                    if (lastSpan > 0f && span > 0f) {
                        matrix.postScale(span / lastSpan, span / lastSpan, midX, midY);
                    }
                    lastSpan = span;
                    lastX = midX;
                    lastY = midY;
                } else if (!pinching) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The rest of the gesture is dropped until all fingers are up.
                lastSpan = 0f;
                break;
            default:
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
