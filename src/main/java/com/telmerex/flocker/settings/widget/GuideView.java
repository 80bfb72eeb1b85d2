/*
 * Draws a full-view overlay that marks a target rectangle with a circle bitmap, an arrow and a
 * text tip bitmap, animated in stages. show decodes the bitmaps and scales them by density =
 * screen width / 720. It places the arrow and tip on the side of the target chosen by direction,
 * then enters STATE_BEGIN. Each onDraw advances one frame and invalidates again: the circle fades
 * in, then the arrow fades in while sliding, then the tip fades in while sliding, then the view
 * goes idle. A touch release while idle hides the view, recycles the bitmaps and reports the tip
 * id to the listener.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.telmerex.lib.util.RandomUtils;

public class GuideView extends View {
    /**
     * Tip text drawables, indexed by tip id; -1 marks an unused slot.
     */
    private static final int[] TIP_DRAWABLES = new int[]{
        R.drawable.guide_text_element,
        R.drawable.guide_text_choose,
        R.drawable.guide_text_edit,
        R.drawable.guide_text_finish,
        R.drawable.guide_text_local,
        R.drawable.guide_text_plus,
        R.drawable.guide_text_recommend,
        R.drawable.guide_text_share_code,
        -1,
        -1,
        R.drawable.guide_text_system_set,
        R.drawable.guide_text_money,
    };

    /**
     * onDraw moves through states 1, 2, 3 and 4 in order. STATE_FINISH is entered only from
     * STATE_IDLE, by a touch release.
     */
    private static final int STATE_BEGIN = 1;

    private static final int STATE_ZOOM = 2;

    private static final int STATE_SHOW_TEXT = 3;

    private static final int STATE_IDLE = 4;

    private static final int STATE_FINISH = 5;

    /**
     * The circle bitmap is stretched to fill this rectangle.
     */
    private Rect targetRect;

    private int targetLeft;

    private int targetTop;

    private int targetWidth;

    private int targetHeight;

    private Paint tipPaint;

    private Paint circlePaint;

    private Paint arrowPaint;

    /**
     * Top-left corner of the tip bitmap in view pixels.
     */
    private int tipX;
    
    private int tipY;

    private Bitmap arrowBitmap;

    private Bitmap circleBitmap;

    private Bitmap tipBitmap;

    private Matrix arrowMatrix;
    
    /**
     * Per-frame slide of the arrow and tip: the scaled offset with its sign reversed, divided by
     * 17. Alpha climbs 0 to 255 in steps of 15, which takes 17 frames, so over one stage the arrow
     * travels back by the whole offset.
     */
    private float stepDx;
    
    private float stepDy;

    private int backgroundColor;

    /**
     * For example, a 1080-pixel-wide screen gives 1.5.
     */
    private float density;

    /**
     * Frame counter shared by all stages and reset to 0 between them; it also serves as the alpha
     * of the paint being faded.
     */
    private int alpha;

    private int state;

    private OnGuideFinishedListener listener;

    /**
     * Index into TIP_DRAWABLES, handed back to the listener when the guide ends.
     */
    private int tipId;

    public GuideView(Context context) {
        super(context);
        backgroundColor = 0;
        init();
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundColor = 0;
        init();
    }

    private void init() {
        density = RandomUtils.getScreenWidth(getContext()) / 720f;
        arrowMatrix = new Matrix();
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        arrowPaint = new Paint();
        tipPaint = new Paint();
        backgroundColor = getResources().getColor(R.color.scenestatus_ui_black);
    }

    /**
     * Nulling the fields after recycling lets onDraw's null checks skip the bitmaps.
     */
    private void recycleBitmaps() {
        if (arrowBitmap != null) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
        if (circleBitmap != null) {
            circleBitmap.recycle();
            circleBitmap = null;
        }
        if (tipBitmap != null) {
            tipBitmap.recycle();
            tipBitmap = null;
        }
    }

    public final void show(int direction, int index, int left, int top, int width, int height, int offsetX, int offsetY) {
        show(direction, index, left, top, width, height, offsetX, offsetY, 0);
    }

    /**
     * Only the upper bound of index is checked here.
     */
    public final void show(int direction, int index, int left, int top, int width, int height, int offsetX, int offsetY,
            int tipOffsetX) {
        if (index >= TIP_DRAWABLES.length) {
            Log.e("FL.Appwjy", "tip id must be < " + TIP_DRAWABLES.length);
            return;
        }
        tipId = index;
        targetLeft = left;
        targetTop = top;
        targetWidth = width;
        targetHeight = height;
        // Offsets are given in reference units. For example, offsetY 40 at density 1.5 gives dy 60
        // and stepDy -3.53.
        int dx = (int) (offsetX * density);
        int dy = (int) (offsetY * density);
        stepDx = -dx * 1f / 17;
        stepDy = -dy * 1f / 17;
        // All three paints start transparent, so nothing but the background shows until the stages
        // fade each part in.
        alpha = 0;
        circlePaint.setAlpha(alpha);
        arrowPaint.setAlpha(alpha);
        tipPaint.setAlpha(alpha);
        targetRect = new Rect(left, top, left + width, top + height);
        int w = 0;
        int h = 0;
        // On OutOfMemoryError, whatever was decoded is recycled and show returns before
        // STATE_BEGIN is set.
        try {
            circleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_circle);
            arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_arrow);
            tipBitmap = BitmapFactory.decodeResource(getResources(), TIP_DRAWABLES[index]);
            w = (int) (tipBitmap.getWidth() * density);
            h = (int) (tipBitmap.getHeight() * density);
            // Only the tip is rescaled here. The arrow is scaled through arrowMatrix, and the
            // circle is stretched into targetRect.
            if (density != 1f) {
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(tipBitmap, w, h, true);
                tipBitmap.recycle();
                tipBitmap = scaleBitmap;
            }
        } catch (OutOfMemoryError e) {
            recycleBitmaps();
            return;
        }
        // h holds the arrow's scaled width and w its scaled height. The translations use them to
        // bring the flipped or rotated bitmap back into place beside the target's horizontal
        // centre.
        h = (int) (arrowBitmap.getWidth() * density);
        w = (int) (arrowBitmap.getHeight() * density);
        arrowMatrix.reset();
        arrowMatrix.postScale(density, density);
        switch (direction) {
            // Direction 1 puts the arrow below the target, to the right of centre. Rotating 180°
            // moves the bitmap to negative coordinates, so adding h and w moves it back. Example:
            // a 100,200,80x80 target with a 40x60 arrow at density 1 places the arrow at x
            // 140..180, y 295..355, and the tip at (140, 370).
            case 1:
                arrowMatrix.postRotate(180);
                arrowMatrix.postTranslate(h + (targetLeft + targetWidth / 2) + dx, targetTop + targetHeight + w + w / 4 + dy);
                tipX = targetLeft + (targetWidth) / 2 + tipOffsetX;
                tipY = targetTop + targetHeight + w * 3 / 2 + dy + 0;
                break;
            case 2:
                // Direction 2 mirrors the arrow horizontally and puts it above the target, right
                // of centre. The tip is centred on the target horizontally and its bottom sits 1.5
                // arrow heights above the target.
                Matrix m1 = new Matrix();
                m1.setValues(new float[] {-1, 0, 0, 0, 1, 0, 0, 0, 1});
                arrowMatrix.postConcat(m1);
                arrowMatrix.postTranslate(h + (targetLeft + targetWidth / 2) + dx, targetTop - w - w / 4 + dy);
                tipX = targetLeft + (targetWidth) / 2 - tipBitmap.getWidth() / 2 + tipOffsetX;
                tipY = targetTop - w * 3 / 2 - tipBitmap.getHeight() + dy + 0;
                break;
            case 3:
                // Direction 3 mirrors and then rotates the arrow, putting it below the target left
                // of centre. The tip's right edge lines up with the target's centre.
                Matrix m2 = new Matrix();
                m2.setValues(new float[] {-1, 0, 0, 0, 1, 0, 0, 0, 1});
                arrowMatrix.postConcat(m2);
                arrowMatrix.postRotate(180);
                arrowMatrix.postTranslate(targetLeft + targetWidth / 2 - h + dx, targetTop + targetHeight + w + w / 4 + dy);
                tipX = targetLeft + (targetWidth) / 2 - tipBitmap.getWidth() + tipOffsetX;
                tipY = targetTop + targetHeight + w * 3 / 2 + dy + 0;
                break;
            case 4:
                // Direction 4 keeps the arrow unrotated above the target, left of centre, with the
                // tip to the left as in direction 3.
                arrowMatrix.postTranslate(targetLeft + targetWidth / 2 - h + dx, targetTop - w - w / 4 + dy);
                tipX = targetLeft + targetWidth / 2 - tipBitmap.getWidth() + tipOffsetX;
                tipY = targetTop - w * 3 / 2 - tipBitmap.getHeight() + dy + 0;
                break;
            // Any other direction leaves the arrow only scaled, at the view origin, and keeps the
            // previous tip position.
            default:
                break;
        }
        // The state is set last, so animation starts only once every bitmap and position is ready.
        state = STATE_BEGIN;
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public final void setListener(OnGuideFinishedListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole view is filled with the background colour on every frame.
        canvas.drawColor(backgroundColor);
        // The filter turns on anti-aliasing and bitmap filtering for every paint used below.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // target
        if (circleBitmap != null && !circleBitmap.isRecycled()) canvas.drawBitmap(circleBitmap, null, targetRect, circlePaint);
        if (arrowBitmap != null && !arrowBitmap.isRecycled()) canvas.drawBitmap(arrowBitmap, arrowMatrix, arrowPaint);
        if (tipBitmap != null && !tipBitmap.isRecycled()) canvas.drawBitmap(tipBitmap, tipX, tipY, tipPaint);
        switch (state) {
            case STATE_BEGIN:
                // The circle takes 17 frames to reach 255, and the 18th frame moves on to the
                // arrow stage with alpha reset.
                if (alpha < 255) {
                    alpha += 15;
                    circlePaint.setAlpha(alpha);
                } else {
                    circlePaint.setAlpha(255);
                    alpha = 0;
                    state = STATE_ZOOM;
                }
                invalidate();
                break;

            case STATE_ZOOM:
                if (alpha < 255) {
                    alpha += 15;
                    // The arrow starts displaced by (dx, dy) and slides one step back per frame.
                    arrowMatrix.postTranslate(stepDx, stepDy);
                    arrowPaint.setAlpha(alpha);
                } else {
                    arrowPaint.setAlpha(255);
                    alpha = 0;
                    state = STATE_SHOW_TEXT;
                }
                invalidate();
                break;

            case STATE_SHOW_TEXT:
                if (alpha < 255) {
                    alpha += 15;
                    // The tip slides only vertically. Because tipY is an int, each step is
                    // truncated, so the total may differ slightly from dy.
                    tipY += stepDy;
                    tipPaint.setAlpha(alpha);
                } else {
                    arrowPaint.setAlpha(255);
                    alpha = 0;
                    state = STATE_IDLE;
                }
                invalidate();
                break;

            case STATE_FINISH:
                // alpha is 0 when coming from STATE_IDLE, so the first FINISH frame goes straight
                // to the branch that hides the view.
                if (alpha > 0) {
                    alpha -= 15;
                    tipPaint.setAlpha(alpha);
                    circlePaint.setAlpha(alpha);
                    arrowPaint.setAlpha(alpha);
                    invalidate();
                } else {
                    alpha = 0;
                    setVisibility(GONE);
                    recycleBitmaps();
                    // The listener is told only after the bitmaps are recycled; GuideViewActivity
                    // responds by finishing.
                    if (listener != null) listener.onGuideFinished(tipId);
                }
                break;

            default:
                // In STATE_IDLE no new frame is requested, so the view stops redrawing until
                // touched.
                if (state != STATE_IDLE) invalidate();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event makes sure the view also receives the matching
                // up or cancel.
                if (state != STATE_IDLE) invalidate();
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release finishes the guide only once the intro stages are complete; earlier
                // releases fall through to the default View handling.
                if (state == STATE_IDLE) {
                    state = STATE_FINISH;
                    invalidate();
                    handled = true;
                    break;
                }
                // not idle yet: let the view handle it
            default:
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

}
