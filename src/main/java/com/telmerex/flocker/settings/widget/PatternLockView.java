/*
 * Draws a 3 × 3 pattern grid onto a supplied canvas and records the dots a drag passes through.
 * Move events go through handleMove, which hit-tests the finger against each dot and appends new
 * dots to the ordered selected list. When a move jumps over a dot between two chosen ones, that
 * dot is filled in. draw renders the dots, connecting lines, a trailing line to the finger and a
 * fading focus circle. On lift, the dot indices are joined into a code string for the
 * CodeInputListener.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.BitmapUtils;

import java.util.ArrayList;

public final class PatternLockView {

    private Paint dotPaint;

    private Paint linePaint;

    private Context context;

    private String hintText = "";

    float touchX;

    float touchY;

    float pendingX;

    float pendingY;

    private Paint textPaint = null;

    private Bitmap normalDot;

    private Bitmap selectedDot;

    private float normalDotWidth;

    private float selectedDotWidth;

    private RectF[] dotBounds = null;

    private RectF textBounds = null;

    // 聚焦动画
    private int activeIndex = -1;

    /**
     * Focus-circle alpha for each dot, stepped once per draw.
     */
    private int[] dotAlphas = null;
    
    private boolean active;
    
    private final int textSize = 29;
    
    private final int lineColor = 0x7f6bb712;

    // 3*3的点，记载依次经过的点
    private ArrayList<Integer> selected = null;

    // 行颗粒度
    private final int lineStep = 10;

    /**
     * Highest focus alpha, 76.
     */
    private final int maxAlpha = 0x4c;

    // 显示辅助线
    private boolean showLines = true;
    
    private final byte gridRows = 3;

    private final byte gridCols = 3;
    
    private final int dotShadowColor = 0xcc000000;

    private float scale = 0;

    private float heightScale = 0;

    private int viewWidth;

    private int viewHeight;
    
    /**
     * Bitmap scale, two thirds of scale.
     */
    private float scaledStep = 0;

    /**
     * Half-width of the square touch target around each dot centre, 40 × scale.
     */
    private float hitRadius = 0;

    private Matrix matrix;
    
    private CodeInputListener listener;
    
    Paint scratchPaint = new Paint();
    
    /**
     * 屏幕被按下
     */
    boolean touching = false;

    public PatternLockView(Context context) {
        this.context = context;
        viewWidth = MyCodeView.screenWidth;
        viewHeight = MyCodeView.screenHeight;
        scale = MyCodeView.scale;
        heightScale = MyCodeView.heightScale;
        hitRadius = 40 * scale;
        scaledStep = scale;
        scaledStep *= 0.6666667f;
        hitRadius = 40 * scale;
        normalDot = BitmapUtils.loadResourceBitmap(context, R.drawable.ic_dot_normal);
        selectedDot = BitmapUtils.loadResourceBitmap(context, R.drawable.ic_dot_selected);
        // normalDot's width sizes every dot cell and hit area, so this bitmap has to be present.
        normalDotWidth = normalDot.getWidth() * scaledStep;
        selectedDotWidth = selectedDot.getWidth() * scaledStep;
        matrix = new Matrix();
        matrix.postScale(scale, scale);
        // initDots reads normalDotWidth, so it runs after the widths are set.
        initDots();
        reset();
    }
    
    private void selectDot(int newIndex) {
        // An empty selection takes the dot directly. A dot already chosen is ignored, so each
        // index appears at most once.
        if (selected.size() == 0) {
            selected.add(newIndex);
            return;
        }
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i) == newIndex) {
                return;
            }
        }
        int oldIndex = (selected.size() > 0) ? selected.get(selected.size() - 1) : -1;
        if (oldIndex != -1) {
            // 两点间距离
            float x = dotBounds[newIndex].centerX() - dotBounds[oldIndex].centerX();
            float y = dotBounds[newIndex].centerY() - dotBounds[oldIndex].centerY();
            if (Math.abs(x) > normalDotWidth || Math.abs(y) > normalDotWidth) {
                // The loop ends with oldIndex set to the first dot whose target holds the
                // midpoint, or -1 if none does.
                for (int i = 0; i < dotBounds.length; i++) {
                    if (hitTest(dotBounds[i], new PointF(dotBounds[newIndex].centerX() - x / 2, dotBounds[newIndex].centerY() - y / 2))) {
                        oldIndex = i;
                        break;
                    }
                    oldIndex = -1;
                }
                if (oldIndex != -1) {
                    selectDot(oldIndex);
                }
            }
        }
        selected.add(newIndex);
    }
    
    private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        // Copies style and colour into scratchPaint, with stroke width times scale; for example,
        // the 10-unit line at scale 2 is drawn 20 wide.
        Paint scaledPaint = paint;
        if (scaledPaint != null) {
            scaledPaint = scratchPaint;
            scaledPaint.reset();
            scaledPaint.setStyle(paint.getStyle());
            scaledPaint.setColor(paint.getColor());
            scaledPaint.setStrokeWidth(paint.getStrokeWidth() * scale);
            scaledPaint.setAntiAlias(true);
        }
        canvas.drawLine(x1, y1, x2, y2, scaledPaint);
    }

    // 画出bitmap
    // x,y左上角开始画的位置
    private void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y) {
        if (matrix == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        matrix.reset();
        // Scales first, then translates, so x and y are unscaled canvas coordinates.
        matrix.postScale(scaledStep, scaledStep);
        matrix.postTranslate(x, y);
        canvas.drawBitmap(bitmap, matrix, null);
    }
    
    /**
     * 触屏是否落在给定的块中
     * 
     * @param outterRect block
     * @param p 触屏点
     * @return boolean
     */
    private boolean hitTest(RectF outterRect, PointF p) {
        // Strict test against a square 2 × hitRadius wide, centred on the cell, independent of the
        // bitmap size.
        return (p.x > (outterRect.centerX() - hitRadius) && p.x < (outterRect.centerX() + hitRadius)
                && p.y > (outterRect.centerY() - hitRadius) && p.y < (outterRect.centerY() + hitRadius));
    }
    
    // 压力点
    private void onDotTouched(int index) {
        // -1 means no dot was hit.
        switch (index) {
            case -1:
                break;
            default:
                selectDot(index);
        }
    }
    
    private void handleMove(MotionEvent event) {
        touching = true;
        touchX = event.getX();
        touchY = event.getY();
        // Only the first dot hit per move is taken, and it also becomes the focus target.
        for (int i = 0; i < dotBounds.length; i++) {
            int j = 0;
            for (; j < selected.size(); j++) {
                if (selected.get(j) == i) {
                    break;
                }
            }
            if (hitTest(dotBounds[i], new PointF(touchX, touchY))) {
                activeIndex = i;
                onDotTouched(i);
                break;
            }
        }
    }
    
    private void initDots() {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.FILL);
        // lineStep serves as the unscaled stroke width here and as the per-frame alpha step in
        // draw.
        linePaint.setStrokeWidth(lineStep);
        dotPaint = new Paint();
        dotPaint.setColor(dotShadowColor);
        dotPaint.setStyle(Paint.Style.FILL);
        dotBounds = new RectF[gridRows * gridCols];
        dotAlphas = new int[dotBounds.length];
        for (int i = 0; i < dotBounds.length; i++) {
            dotBounds[i] = new RectF();
            // Offsets i % 3 - 1 and i / 3 - 1 are -1, 0 or 1. Dot 4 is centred on the screen, and
            // neighbouring dots are normalDotWidth + 45 × scale apart.
            dotBounds[i].left = (viewWidth - normalDotWidth) / 2 + (normalDotWidth + 45 * scale)
                    * (i % gridCols - 1);
            dotBounds[i].top = (viewHeight - normalDotWidth) / 2 + (normalDotWidth + 45 * scale)
                    * (i / gridRows - 1);
            dotBounds[i].right = dotBounds[i].left + normalDotWidth;
            dotBounds[i].bottom = dotBounds[i].top + normalDotWidth;
        }
        textBounds = new RectF();
        // The hint band is 15 × heightScale tall and ends halfway between the screen top and the
        // first dot row.
        textBounds.top = dotBounds[0].top / 2 - 15 * heightScale;
        textBounds.left = 0;
        textBounds.right = viewWidth;
        textBounds.bottom = dotBounds[0].top / 2;
    }

    public final void reset() {
        // Clears the path and restores the first-entry hint.
        if (null != selected) {
            selected.clear();
        } else {
            selected = new ArrayList<Integer>();
        }
        if (null != context) {
            hintText = FlockerUtils.getStringSafe(context, R.string.password_draw_hint);
        }
    }

    public final void draw(Canvas canvas) {
        canvas.drawColor(dotShadowColor);
        for (int i = 0; i < dotBounds.length; i++) {
            boolean isSelected = false;
            if (selected.size() != 0) {
                for (int j = 0; j < selected.size(); j++) {
                    if (selected.get(j) == i) {
                        isSelected = true;
                        break;
                    }
                }
            }
            // Selected dots use the selected bitmap only while lines are shown. Both bitmaps are
            // centred on the cell.
            if (isSelected && showLines) {
                float sdx = selectedDotWidth / 2;
                float sdy = selectedDotWidth / 2;
                drawBitmap(canvas, selectedDot, dotBounds[i].centerX() - sdx, dotBounds[i].centerY() - sdy);
            } else {
                float ndx = normalDotWidth / 2;
                float ndy = normalDotWidth / 2;
                drawBitmap(canvas, normalDot, dotBounds[i].centerX() - ndx, dotBounds[i].centerY() - ndy);
            }
            
            // A dark circle with the focus alpha is drawn over each dot.
            dotPaint.setAlpha(dotAlphas[i]);
            canvas.drawCircle(dotBounds[i].centerX(), dotBounds[i].centerY(), dotBounds[i].width() / 2, dotPaint);
        }

        if (showLines) {
            for (int i = 0; i < selected.size(); i++) {
                // Joins each selected dot to the next one, and the last dot pairs with itself. For
                // example, 0, 4, 8 draws 0–4, 4–8 and a zero-length 8–8.
                int j = i + 1 > selected.size() - 1 ? selected.size() - 1 : i + 1;
                drawLine(canvas, dotBounds[selected.get(i)].centerX(), dotBounds[selected.get(i)].centerY(),
                        dotBounds[selected.get(j)].centerX(), dotBounds[selected.get(j)].centerY(), linePaint);
            }
            if (touching) {
                // The trailing line's end is clamped vertically between the top of row 0 and the
                // bottom of row 2 (cell 6). x is not clamped.
                float temp = touchY;
                if (temp < dotBounds[0].top) {
                    temp = dotBounds[0].top;
                } else if (temp > dotBounds[6].bottom) {
                    temp = dotBounds[6].bottom;
                }
                if (selected.size() > 0) {
                    drawLine(canvas, dotBounds[selected.get(selected.size() - 1)].centerX(),
                            dotBounds[selected.get(selected.size() - 1)].centerY(), touchX, temp, linePaint);
                } else {
                    // Before any dot is chosen, this draws a zero-length segment at the finger.
                    drawLine(canvas, touchX, temp, touchX, temp, linePaint);
                }
            }
        }
        float textX = textBounds.centerX();
        float textY = textBounds.centerY();
        // Scales the hint text the same way the number pad does, leaving textPaint unscaled.
        if (scale != 1) {
            Paint pEdited = this.scratchPaint;
            pEdited.reset();
            pEdited.setStyle(textPaint.getStyle());
            pEdited.setColor(textPaint.getColor());
            pEdited.setStrokeWidth(textPaint.getStrokeWidth() * scale);
            pEdited.setTextSize(textPaint.getTextSize() * scale);
            pEdited.setTextAlign(textPaint.getTextAlign());
            pEdited.setAntiAlias(true);
            canvas.drawText(hintText, textX, textY, pEdited);
        } else {
            textPaint.setAntiAlias(true);
            canvas.drawText(hintText, textX, textY, textPaint);
        }

        // 聚焦动画
        if (activeIndex != -1) {
            // The focus alpha rises by 10 per frame to 76, briefly reaching 80 before the clamp.
            // Every other dot fades by 10 down to 0.
            if (dotAlphas[activeIndex] < maxAlpha)
            dotAlphas[activeIndex] += lineStep;
            else
                dotAlphas[activeIndex] = maxAlpha;
        }
        for (int i = 0; i < dotAlphas.length; i++) {
            if (activeIndex != i && dotAlphas[i] > 0) {
                dotAlphas[i] -= lineStep;
                dotAlphas[i] = (dotAlphas[i] < 0 ? 0 : dotAlphas[i]);
            }
        }

    }

    public final void setListener(CodeInputListener listener) {
        this.listener = listener;
    }
    
    /**
     * Turning the view inactive forces lines back on.
     */
    public final void setActive(boolean active) {
        this.active = active;
        if (!this.active) {
            showLines = true;
        }
    }

    public final boolean onTouchEvent(MotionEvent event) {
        // Down only clears the previous path; touching is set by the first move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            selected.clear();
            return true;
        }

        // Up clears the touch state and, if any dot was chosen, sends the indices in order; for
        // example, the path 0, 4, 8, 5 gives "0485". The path stays drawn until the next down or
        // reset.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            touchX = -1;
            touchY = -1;
            pendingX = -1;
            pendingY = -1;
            activeIndex = -1;
            if (selected.size() > 0) {
                String codeString = "";
                for (int i = 0; i < selected.size(); i++) {
                    codeString += selected.get(i);
                }
                listener.onInput(codeString);
            }
            return true;
        }
        
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            handleMove(event);
        
            return true;
        }
        return false;
    }

    /**
     * Same as reset but shows the retry hint. The adapter calls it after the first pattern of a
     * new code.
     */
    public final void resetWithRetry() {
        reset();
        if (context != null) {
            hintText = FlockerUtils.getStringSafe(context, R.string.password_draw_hint_retry);
        }
    }

    /**
     * When false, selected dots are drawn as normal dots and no lines are drawn.
     */
    public final void setShowLines(boolean show) {
        showLines = show;
    }
    
    /**
     * Zeroes every focus alpha at once instead of letting them fade.
     */
    public final void clearAlphas() {
        if (dotAlphas != null) {
            for (int i = 0; i < dotAlphas.length; i++) {
                dotAlphas[i] = 0;
            }
        }
    }

    /**
     * Recycles and drops both dot bitmaps and the layout. drawBitmap returns early once matrix is
     * null.
     */
    public final void release() {
        listener = null;
        dotBounds = null;
        textBounds = null;
        matrix = null;
        if (selectedDot != null) {
            selectedDot.recycle();
            selectedDot = null;
        }
        if (normalDot != null) {
            normalDot.recycle();
            normalDot = null;
        }
    }
}
