/*
 * Draws a four-digit keypad onto a supplied canvas and turns touches into an entered code. The
 * constructor loads the bitmaps. Then initLayout sizes the twelve key cells from the background
 * bitmap, and reset fills the digit list and labels that draw reads. The owner calls onTouchEvent,
 * which records the pressed cell on down and edits the digit list on up. It also calls draw once
 * per frame, which steps the press-highlight alphas and, a few frames after the fourth digit,
 * hands the joined code to the CodeInputListener. release recycles the bitmaps when the pad is
 * done.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class NumberPadView {

    private Context context;

    private String[] keyLabels;

    private String hintText = "";

    /**
     * Key rows. Multiplied by gridCols this gives 4 × 3 = 12 key cells.
     */
    final byte keyCount = 4;

    final byte gridCols = 3;

    private Paint textPaint = null;

    private Paint dotPaint = null;

    private StringBuffer joinBuffer;

    private Bitmap dotBackground;

    private Bitmap filledDot;

    private Bitmap emptyDot;

    private Bitmap[] digitImages;

    private Bitmap currentDigit;

    private RectF[] keyBounds = null;

    private RectF textBounds = null;

    // 按键触摸动画
    private int[] alphas = null;
    /**
     * Cell under the current press, or -1 (noneIndex) when there is none. Cells 0–8 are digits
     * 1–9, cells 9 and 11 are the bottom-corner text keys, and cell 10 is digit 0.
     */
    private int pressedIndex = -1;
    private final byte leftSpecialIndex = 9;
    private final byte zeroIndex = 10;
    private final byte rightSpecialIndex = 11;
    
    /**
     * 3 * 3 keypad + 3 special fields
     */
    private final byte gridRows = 4;

    /**
     * Per-frame change applied to a key's alpha.
     */
    private final int alphaStep = 10;

    /**
     * Highest highlight alpha for a pressed digit key, 76.
     */
    private final int alphaCap = 0x4c;

    /**
     * Lowest label alpha for a pressed corner key, 127, so the label dims but stays visible.
     */
    private final int specialAlphaFloor = 0x7f;

    // 已输入的数字
    private ArrayList<String> digits = null;

    /**
     * Count of entered digits. It is kept equal to digits.size() and used as the insert and remove
     * position.
     */
    int inputCount = 0;

    private float touchX;

    private float touchY;

    private int keyTextSize = 40;

    private int specialTextSize = 29;

    /**
     * 有新数字输入
     */
    boolean changed = false;

    private final int noneIndex = -1;

    /**
     * Translucent black painted over the whole canvas at the start of each frame.
     */
    private final int overlayColor = 0xcc000000;

    private float scale = 0;

    private float heightScale = 0;

    private float dotWidth;

    private float dotHeight;

    /**
     * Scale for bitmaps and text height, set to two thirds of scale in the constructor.
     */
    private float dotScale = 0;

    private int viewWidth;

    private int viewHeight;

    private Matrix matrix;

    private CodeInputListener listener;

    Paint scratchPaint = new Paint();

    int inputTick = 0;

    /**
     * 屏幕被按下
     */
    boolean touching = false;

    private DrawFilter drawFilter;

    /**
     * Frame countdown before auto-submit. It is 5 while fewer than four digits are entered, counts
     * down in draw, and is -2 once the code has been sent.
     */
    private int autoSubmitTimer = 0;

    public NumberPadView(Context context) {
        this.context = context;
        viewWidth = MyCodeView.screenWidth;
        viewHeight = MyCodeView.screenHeight;
        scale = MyCodeView.scale;
        heightScale = MyCodeView.heightScale;
        // Bitmaps are drawn at two thirds of the global scale; for example, scale 1.5 gives 1.0.
        dotScale = scale;
        dotScale *= 0.6666667f;
        dotBackground = BitmapUtils.loadResourceBitmap(context, R.drawable.bg_pass_setting);
        filledDot = BitmapUtils.loadResourceBitmap(context, R.drawable.passcode_input_full);
        emptyDot = BitmapUtils.loadResourceBitmap(context, R.drawable.passcode_input_null);
        digitImages = new Bitmap[10];
        AssetManager asm = this.context.getAssets();
        InputStream is;
        try {
            // Digit images 0–9 come from assets, and each stream is closed in finally. An
            // IOException ends the loop, so any later digits stay null.
            for (int i = 0; i < digitImages.length; i++) {
                is = asm.open("ui_hdpi/" + i + ".png");
                try {
                    digitImages[i] = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        matrix = new Matrix();
        // Any scale set here is replaced, because drawBitmap resets the matrix before each use.
        matrix.postScale(scale, scale);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // initLayout reads dotBackground and dotScale, so it runs after they are set. reset then
        // builds the labels that draw uses.
        initLayout();
        reset();
    }

    private float textHeight(String text, Paint paint) {
        // Approximates text height as the paint's text size times dotScale. Null or empty text
        // counts as zero height.
        return (text != null && !text.equals("")) ? paint.getTextSize() * dotScale : 0;
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y) {
        if (matrix == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The shared matrix is rebuilt for each bitmap: scale first, then translate. That way x
        // and y stay unscaled canvas coordinates of the top-left corner.
        matrix.reset();
        matrix.postScale(dotScale, dotScale);
        matrix.postTranslate(x, y);
        // Turns on anti-aliasing and bitmap filtering for the scaled draw.
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bitmap, matrix, null);
    }

    private void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        // When scale is not 1, the text is drawn with scratchPaint, a copy whose text size and
        // stroke width are multiplied by scale. The caller's paint keeps its unscaled values; for
        // example, size 40 at scale 1.5 is drawn at 60.
        Paint pEdited = paint;
        if (scale != 1) {
            pEdited = scratchPaint;
            pEdited.reset();
            pEdited.setStyle(paint.getStyle());
            pEdited.setColor(paint.getColor());
            pEdited.setStrokeWidth(paint.getStrokeWidth() * scale);
            pEdited.setTextSize(paint.getTextSize() * scale);
            pEdited.setTextAlign(paint.getTextAlign());
            pEdited.setAntiAlias(true);
            canvas.drawText(text, x, y, pEdited);
        } else {
            paint.setAntiAlias(true);
            canvas.drawText(text, x, y, paint);
        }
    }

    private void initLayout() {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(keyTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        keyTextSize = 40;
        specialTextSize = 29;
        dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
        // Without the background bitmap, each cell falls back to 150 units times dotScale.
        if (dotBackground == null) {
            dotWidth = 150 * dotScale;
            dotHeight = 150 * dotScale;
        } else {
            dotWidth = dotBackground.getWidth() * dotScale;
            dotHeight = dotBackground.getHeight() * dotScale;
        }
        keyBounds = new RectF[keyCount * gridCols];
        alphas = new int[keyBounds.length];
        for (int i = 0; i < keyBounds.length; i++) {
            keyBounds[i] = new RectF();
            // Column offset i % 3 - 1 and row offset i / 3 - 1 put cell 4 (digit 5) at the screen
            // centre, with rows at offsets -1, 0, 1 and 2. For example, cell 10 sits in the middle
            // column, two rows below centre.
            keyBounds[i].left = (viewWidth - dotWidth) / 2 + (dotWidth + 30 * scale) * (i % gridCols - 1);
            keyBounds[i].top = (viewHeight - dotHeight) / 2 + (dotHeight + 17 * scale) * (i / gridCols - 1);
            // The two text keys leave the grid and move to the bottom-left and bottom-right
            // corners, inset 5 × scale from the side.
            if (i == leftSpecialIndex) {
                keyBounds[i].left = 5 * scale;
                keyBounds[i].top = viewHeight - dotHeight + 5 * scale;
            }  else  if (i == rightSpecialIndex) {
                keyBounds[i].left = viewWidth - dotWidth - 5 * scale;
                keyBounds[i].top = viewHeight - dotHeight + 5 * scale;
            }
            keyBounds[i].right = keyBounds[i].left + dotWidth;
            keyBounds[i].bottom = keyBounds[i].top + dotHeight;
        }
        textBounds = new RectF();
        // The hint band is 15 × heightScale tall and ends halfway between the screen top and the
        // first key row.
        textBounds.top = keyBounds[0].top / 2 - 15 * heightScale;
        textBounds.left = 0;
        textBounds.right = viewWidth;
        textBounds.bottom = keyBounds[0].top / 2;
    }

    private String joinInput() {
        // Concatenates the entered digits in order; for example, 1, 2, 3 gives "123". A fresh
        // buffer is built on every call, and draw calls it several times per frame.
        joinBuffer = new StringBuffer();
        if (digits.size() > 0) {
            for (int i = 0; i < digits.size(); i++) {
                joinBuffer.append(digits.get(i));
            }
        }
        return joinBuffer.toString();
    }

    public final void reset() {
        // The digit list is reused when present. The labels are indexed like keyBounds, so entry 9
        // is the left corner key and entry 11 the right.
        if (null != digits) {
            digits.clear();
        } else {
            digits = new ArrayList<String>();
        }
        inputCount = 0;
        if (null != context) {
            hintText = FlockerUtils.getStringSafe(context, R.string.password_number_hint);
            keyLabels = new String[] {
                    "1", "2", "3", "4", "5",
                    "6", "7", "8", "9", FlockerUtils.getStringSafe(context, R.string.note_clear_all),
                    "0", FlockerUtils.getStringSafe(context, R.string.note_clear_index)
            };
        }
    }

    public final void draw(Canvas canvas) {
        // Frame order is overlay, hint, four input dots, keys, then the alpha animation and
        // auto-submit step for the next frame.
        canvas.drawColor(overlayColor);

        String text = hintText;
        textPaint.setAlpha(0xff);
        textPaint.setTextSize(keyTextSize);
        drawText(canvas, text, textBounds.centerX(), textBounds.centerY()
                + textHeight(text, textPaint) / 3 - 15 * heightScale, textPaint);

        // Draws four dot slots, filled for each entered digit. The x offsets (i - 1) × 40 - 20
        // give -60, -20, 20 and 60 × scale around the centre.
        for (int i = 0; i < 4; i++) {
            // 输入的点
            Bitmap fdot = (i < joinInput().length()) ? filledDot : emptyDot;
            drawBitmap(canvas, fdot, textBounds.centerX() + ((i + 1 - 2) * 40) * scale - 20 * scale
                    - filledDot.getWidth() * dotScale / 2, textBounds.centerY()
                    + (filledDot.getHeight() * dotScale / 2)
                            + 30 * heightScale);
        }

        for (int i = 0; i < keyBounds.length; i++) {
            // Digit cells draw the background, then a white highlight circle at alphas[i], then
            // the digit image. Cells 0–8 show image i + 1 and cell 10 shows image 0.
            if (i != rightSpecialIndex && i != leftSpecialIndex) {
                textPaint.setAlpha(0xff);
                textPaint.setTextSize(keyTextSize);
                drawBitmap(canvas, dotBackground, keyBounds[i].left, keyBounds[i].top);

                // 触摸点高亮
                dotPaint.setAlpha(alphas[i]);
                canvas.drawCircle(keyBounds[i].centerX(), keyBounds[i].centerY(), keyBounds[i].width() / 2, dotPaint);

                if (i != zeroIndex) {
                    currentDigit = digitImages[i + 1];
                } else {
                    currentDigit = digitImages[0];
                }
                drawBitmap(canvas, 
                        currentDigit,
                        keyBounds[i].centerX() - (currentDigit.getWidth() / 2) * dotScale,
                        keyBounds[i].centerY() - (currentDigit.getHeight() / 2) * dotScale);
            } else {
                // Corner keys draw their text label with alphas[i] as opacity, so their fade runs
                // opposite to the digit highlight.
                textPaint.setTextSize(specialTextSize);
                textPaint.setAlpha(alphas[i]);
                drawText(canvas,
                        keyLabels[i],
                        keyBounds[i].centerX(),
                        keyBounds[i].centerY() + (textHeight(keyLabels[i], textPaint) / 4) + 2 * dotScale,
                        textPaint);
            }
        }

        // A pressed digit key brightens by 10 per frame up to 76: 0, 10, …, 70, 80, then clamped
        // to 76. A pressed corner key dims toward 127 the same way.
        if (pressedIndex != noneIndex) {
            if (!(pressedIndex == rightSpecialIndex || pressedIndex == leftSpecialIndex)) {
                if (alphas[pressedIndex] < alphaCap) {
                    alphas[pressedIndex] += alphaStep;
                } else {
                    alphas[pressedIndex] = alphaCap;
                }
            } else {
                if (alphas[pressedIndex] > specialAlphaFloor) {
                    alphas[pressedIndex] -= alphaStep;
                } else {
                    alphas[pressedIndex] = specialAlphaFloor;
                }
            }
        }

        // Released keys drift back by 10 per frame: corner labels rise toward 255 and digit
        // highlights fall toward 0. Because alphas start at 0, corner labels take 26 frames to
        // fade in after construction or clearAlphas.
        for (int i = 0; i < alphas.length; i++) {
            if (pressedIndex != i) {
                if (i == rightSpecialIndex || i == leftSpecialIndex) {
                    if (alphas[i] < 0xff) {
                        alphas[i] += alphaStep;
                        alphas[i] = (alphas[i] > 0xff ? 0xff : alphas[i]);
                    }
                } else {
                    if (alphas[i] > 0) {
                        alphas[i] -= alphaStep;
                        alphas[i] = (alphas[i] < 0 ? 0 : alphas[i]);
                    }
                }
            }
        }
        // With four digits, the timer counts from 5 down to -1 over six frames, and the seventh
        // frame sets -2 and sends the code once. Fewer digits re-arm it at 5, so deleting a digit
        // and re-entering it submits again.
        if (digits != null && digits.size() == 4) {
            if (autoSubmitTimer >= 0) {
                autoSubmitTimer--;
            } else if (autoSubmitTimer == -1) {
                autoSubmitTimer = -2;
                if (listener != null) {
                    listener.onInput(joinInput());
                }
            }
        } else {
            autoSubmitTimer = 5;
        }
    }

    public final void setListener(CodeInputListener listener) {
        this.listener = listener;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        // Down records the first cell whose interior strictly contains the point. A miss leaves
        // pressedIndex unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            touchX = event.getX();
            touchY = event.getY();
            boolean keyHit = false;
            int i = 0;
            for (; i < keyBounds.length; i++) {
                RectF temp = keyBounds[i];
                keyHit = ((touchX > temp.left && touchX < temp.right) && (touchY > temp.top && touchY < temp.bottom));
                if (keyHit) {
                    break;
                }
            }
            if (keyHit) {
                pressedIndex = i;
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Up acts only after a down, and the key comes from the cell recorded on down, not
            // from where the finger lifts.
            if (touching) {
                touching = false;
                touchX = -1;
                touchY = -1;
                // Below four digits, each digit cell appends its digit (cell i gives i + 1) and
                // cell 10 appends 0. The left corner calls onClear, the right corner removes the
                // last digit, and -1 does nothing.
                if (digits.size() < 4) {
                    switch (pressedIndex) {
                        default: {
                            if (digits.size() < 4) {
                                if (pressedIndex == zeroIndex) {
                                    digits.add(inputCount, "0");
                                } else {
                                    digits.add(inputCount, String.valueOf(pressedIndex + 1));
                                }
                                inputTick = 0;
                                changed = true;
                                inputCount++;
                            }
                            break;
                        }
                        case zeroIndex: {
                            if (digits.size() < 4) {
                                digits.add(inputCount, "0");
                                inputTick = 0;
                                changed = true;
                                inputCount++;
                            }
                            break;
                        }
                        case leftSpecialIndex: {
                            if (listener != null) {
                                listener.onClear();
                            }
                            break;
                        }
                        case rightSpecialIndex: {
                            if (inputCount != 0 && digits.size() > 0) {
                                digits.remove(inputCount - 1);
                                inputCount--;
                            }
                            break;
                        }
                        case noneIndex: {
                            break;
                        }
                    }
                } else {
                    // With four digits, only removing the last digit or clearing still works;
                    // digit presses are ignored.
                    switch (pressedIndex) {
                        case rightSpecialIndex: {
                            if (inputCount != 0 && digits.size() > 0) {
                                digits.remove(inputCount - 1);
                                inputCount--;
                            }
                            break;
                        }
                        case leftSpecialIndex: {
                            if (listener != null) {
                                listener.onClear();
                            }
                            break;
                        }
                    }
                }
                // Dropping the press lets its highlight fade back in the following draw calls.
                pressedIndex = noneIndex;
            }
            return true;
        }
        return false;
    }

    /**
     * Zeroes every alpha. This hides digit highlights and also the corner labels until draw fades
     * them back in.
     */
    public final void clearAlphas() {
        if (alphas != null) {
            for (int i = 0; i < alphas.length; i++) {
                alphas[i] = 0;
            }
        }
    }

    /**
     * Same as reset but shows the retry hint. The adapter calls it after the first entry of a new
     * code.
     */
    public final void resetWithRetry() {
        reset();
        if (context != null) {
            hintText = FlockerUtils.getStringSafe(context, R.string.password_number_hint_retry);
        }
    }

    /**
     * Recycles the bitmaps and drops the listener and layout. drawBitmap skips recycled bitmaps,
     * but keyBounds is null afterwards, so the pad is not drawn or touched again.
     */
    public final void release() {
        listener = null;
        keyBounds = null;
        textBounds = null;
        if (dotBackground != null) {
            dotBackground.recycle();
        }
        if (filledDot != null) {
            filledDot.recycle();
        }
        if (emptyDot != null) {
            emptyDot.recycle();
        }
        if (digitImages != null) {
            for (Bitmap digit : digitImages) {
                if (digit != null) {
                    digit.recycle();
                }
            }
            digitImages = null;
        }
    }
}
