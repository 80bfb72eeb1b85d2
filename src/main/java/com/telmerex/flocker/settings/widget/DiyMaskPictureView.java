package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo under the shape of a DIY element: the user drags the photo with one finger and
 * zooms it with two, while the mask window stays centred. getBitmap cuts the part of the photo
 * under the window out through the mask.
 */
public class DiyMaskPictureView extends ImageView {
    private final Matrix currentMatrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private Bitmap maskBitmap;
    private Bitmap frameBitmap;
    /** Display size of the mask: its pixel size times this scale. */
    private float maskScale = 1f;
    /** Local path of the photo shown, as LoadMaskBitmapsTask found it. */
    private String imagePath;

    private float startX, startY;
    private float startDistance;
    private boolean zooming;

    public DiyMaskPictureView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public DiyMaskPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * @param mask  the shape; only its alpha is used
     * @param frame the picture drawn over the window, the same size as the mask
     * @param scale display scale of both
     * @param path  local path of the photo
     */
    public final void setMaskBitmaps(Bitmap mask, Bitmap frame, float scale, String path) {
        maskBitmap = mask;
        frameBitmap = frame;
        maskScale = scale > 0 ? scale : 1f;
        imagePath = path;
        currentMatrix.reset();
        setImageMatrix(currentMatrix);
    }

    public final Matrix getCurrentMatrix() {
        return new Matrix(currentMatrix);
    }

    public final void setCurrentMatrix(Matrix matrix) {
        currentMatrix.set(matrix);
    }

    /** The mask window in view coordinates, centred in the view. */
    private RectF windowRect() {
        float w = maskBitmap.getWidth() * maskScale;
        float h = maskBitmap.getHeight() * maskScale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    /** The photo's bounds in view coordinates, or null without a photo. */
    private RectF photoRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        currentMatrix.mapRect(rect);
        return rect;
    }

    /**
     * True when a photo and a mask are set and the photo covers the whole mask window.
     */
    public final boolean isSelectionValid() {
        if (maskBitmap == null || maskBitmap.isRecycled()) {
            return false;
        }
        RectF photo = photoRect();
        return photo != null && photo.contains(windowRect());
    }

    /**
     * The part of the photo under the mask window at the mask's own size, cut out through the
     * mask, with the frame drawn over it; null without a photo or a mask.
     */
    public final Bitmap getBitmap() {
        Drawable d = getDrawable();
        if (d == null || maskBitmap == null || maskBitmap.isRecycled()) {
            return null;
        }
        RectF window = windowRect();
        Bitmap out = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // View coordinates to mask pixels: move the window to the origin, then undo the scale.
        canvas.scale(1f / maskScale, 1f / maskScale);
        canvas.translate(-window.left, -window.top);
        canvas.concat(currentMatrix);
        d.draw(canvas);
        canvas.setMatrix(null);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            canvas.drawBitmap(frameBitmap, null, new RectF(0, 0, out.getWidth(), out.getHeight()), paint);
        }
        return out;
    }

    /** Drops the pictures; the activity that decoded them recycles them. */
    public final void release() {
        setImageBitmap(null);
        maskBitmap = null;
        frameBitmap = null;
        imagePath = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameBitmap != null && !frameBitmap.isRecycled() && maskBitmap != null) {
            canvas.drawBitmap(frameBitmap, null, windowRect(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startMatrix.set(currentMatrix);
                startX = event.getX();
                startY = event.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                if (startDistance > 10f) {
                    startMatrix.set(currentMatrix);
                    zooming = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                currentMatrix.set(startMatrix);
                if (zooming && event.getPointerCount() > 1) {
                    float factor = distance(event) / startDistance;
                    currentMatrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2f,
                            (event.getY(0) + event.getY(1)) / 2f);
                } else if (!zooming) {
                    currentMatrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                setImageMatrix(currentMatrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // A lifted finger ends the zoom; the next move starts from where the photo is.
                zooming = false;
                startMatrix.set(currentMatrix);
                int stays = event.getActionIndex() == 0 && event.getPointerCount() > 1 ? 1 : 0;
                startX = event.getX(stays);
                startY = event.getY(stays);
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
