package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * The lock password editor of the code settings: a full-screen number pad or pattern grid. A new
 * code is entered twice; changing or turning off an existing code first asks for that code. The
 * pads are plain drawing helpers that this view draws and feeds with touches.
 */
public class MyCodeView extends View {
    /** Screen metrics the pads lay themselves out with; set by the first view made. */
    public static int screenWidth;
    public static int screenHeight;
    /** Screen width over the 720-pixel design width. */
    public static float scale;
    /** Screen height over the 1280-pixel design height. */
    public static float heightScale;
    /** Size of the saved code picture: the width, cut square from the middle of the height. */
    public static int codeSize;
    public static int codeHeight;

    StatusListener statusListener;
    NumberPadView numberView;
    PatternLockView patternView;
    /** True while the user has to enter the saved code before changing it. */
    boolean verifying;
    /** Pad on screen and pad the new code is entered on: 0 number, 1 pattern. */
    int currentMode;
    int targetMode;
    /** 0 while the new code is entered the first time, 1 for the repeat. */
    int inputStep;
    String firstInput;

    /** Type being set up: 1 number code, 2 figure (pattern) code. */
    private int codeType = 1;
    private String savedCode;
    private boolean showLine = true;
    private final CodeInputListener inputListener = new CodeViewListenerAdapter(this);

    public MyCodeView(Context context) {
        super(context);
        initMetrics(context);
    }

    public MyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetrics(context);
    }

    private static void initMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        scale = screenWidth / 720f;
        heightScale = screenHeight / 1280f;
        codeSize = screenWidth;
        codeHeight = screenHeight;
    }

    public final void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /** The code saved now, which a change has to be confirmed with. */
    public final void setCode(String code) {
        savedCode = code;
    }

    /** @param type 1 sets up a number code, 2 a figure code */
    public final void setCodeType(int type) {
        codeType = type;
    }

    public final void setShowLine(boolean show) {
        showLine = show;
        if (patternView != null) {
            patternView.setShowLines(show);
        }
    }

    /**
     * Shows the number pad. With verify the saved number code is asked for first; then the new
     * code is entered on the pad of the type being set up, or, for the same type, the code is
     * turned off.
     */
    public final void showNumberCode(boolean verify) {
        targetMode = codeType == 2 ? 1 : 0;
        showNumberInput(verify);
    }

    /** As showNumberCode, with the saved code entered as a pattern. */
    public final void showFigureCode(boolean verify) {
        targetMode = codeType == 1 ? 0 : 1;
        showPatternInput(verify);
    }

    final void showNumberInput(boolean verify) {
        startInput(0, verify);
        if (numberView == null) {
            numberView = new NumberPadView(getContext());
            numberView.setListener(inputListener);
        }
        numberView.reset();
        numberView.clearAlphas();
        if (patternView != null) {
            patternView.setActive(false);
        }
        invalidate();
    }

    final void showPatternInput(boolean verify) {
        startInput(1, verify);
        if (patternView == null) {
            patternView = new PatternLockView(getContext());
            patternView.setListener(inputListener);
        }
        patternView.reset();
        patternView.setActive(true);
        patternView.setShowLines(showLine);
        invalidate();
    }

    private void startInput(int mode, boolean verify) {
        currentMode = mode;
        verifying = verify;
        inputStep = 0;
        firstInput = null;
    }

    final boolean matchesSavedCode(String input) {
        return savedCode != null && savedCode.equals(input);
    }

    /**
     * Ends the input and hands the code to the listener with its type (1 number, 2 figure, from
     * the pad it was entered on); an empty code turns the code off.
     */
    final void saveCode(String code) {
        savedCode = code;
        verifying = false;
        inputStep = 0;
        if (statusListener != null) {
            statusListener.onResult(currentMode == 1 ? 2 : 1, code);
        }
    }

    /** Frees the pads' pictures; the view draws nothing afterwards. */
    public final void release() {
        if (numberView != null) {
            numberView.release();
            numberView = null;
        }
        if (patternView != null) {
            patternView.release();
            patternView = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentMode == 1 ? patternView != null : numberView != null) {
            if (currentMode == 1) {
                patternView.draw(canvas);
            } else {
                numberView.draw(canvas);
            }
            // The pads animate and the number pad submits a full entry a few frames later, so
            // drawing goes on while the view is shown.
            if (getVisibility() == VISIBLE) {
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if (currentMode == 1 && patternView != null) {
            handled = patternView.onTouchEvent(event);
        } else if (currentMode == 0 && numberView != null) {
            handled = numberView.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
        invalidate();
        return handled;
    }
}
