/*
 * A full-view popup with a close cross and an action button, positioned around the screen centre
 * using GlobalParam's screen size. Switching to VISIBLE decodes the bitmaps and builds the
 * rectangles that onDraw and onTouchEvent read. The view therefore has to become visible through
 * setVisibility before it is drawn or touched. A touch down records whether the cross or the
 * button was hit. A release acts only if it lands on that same element: the cross hides the popup,
 * and the button notifies the listener and then hides it.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;

public class MoneyTipView extends View {
    /**
     * These values track which element the finger went down on, so the release can act only on
     * that same element.
     */
    private static final int TOUCH_TARGET_NONE = -1;

    private static final int TOUCH_TARGET_CHAZI = 1;

    private static final int TOUCH_TARGET_BUTTON = 2;

    private int backgroundColor;
    private int touchTarget = TOUCH_TARGET_NONE;

    private Bitmap chaziBitmap;
    private Bitmap popupBitmap;
    private Bitmap buttonBitmap;
    private Bitmap buttonPressedBitmap;

    private RectF crossRect;
    private RectF popupRect;
    private RectF buttonRect;

    private OnMoneyTipListener listener;

    public MoneyTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MoneyTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyTipView(Context context) {
        super(context);
    }

    public final void setListener(OnMoneyTipListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // background
        canvas.drawColor(backgroundColor);
        // The filter turns on anti-aliasing and bitmap filtering for the bitmaps below.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // popup
        canvas.drawBitmap(popupBitmap, null, popupRect, null);
        // button
        canvas.drawBitmap(touchTarget == TOUCH_TARGET_BUTTON ? buttonPressedBitmap : buttonBitmap,
                null, buttonRect, null);
        // The cross is drawn last so it appears on top of the popup image.
        canvas.drawBitmap(chaziBitmap, null, crossRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The cross is tested first, so it wins where the two rectangles overlap. A down
            // outside both leaves the target at none.
            if (crossRect.contains(event.getX(), event.getY())) {
                touchTarget = TOUCH_TARGET_CHAZI;
            } else if (buttonRect.contains(event.getX(), event.getY())) {
                touchTarget = TOUCH_TARGET_BUTTON;
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // Lifting the finger away from the element that was pressed does nothing.
            if (touchTarget == TOUCH_TARGET_CHAZI && crossRect.contains(event.getX(), event.getY())) {
                setVisibility(View.GONE);
            } else if (touchTarget == TOUCH_TARGET_BUTTON && buttonRect.contains(event.getX(), event.getY())) {
                // click button
                if (listener != null) {
                    listener.onButtonClick();
                }
                setVisibility(View.GONE);
            }
            // The target is reset after every release so the next gesture starts fresh.
            touchTarget = TOUCH_TARGET_NONE;
            invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
            touchTarget = TOUCH_TARGET_NONE;
            invalidate();
            break;
        default:
            break;
        }
        // Every event is consumed, so touches never reach views behind the popup.
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every VISIBLE call decodes fresh bitmaps and recomputes the rects from GlobalParam;
        // hiding keeps the current ones.
        if (visibility == View.VISIBLE) {
            backgroundColor = getResources().getColor(R.color.scenestatus_ui_black);
            chaziBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chazi);
            popupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hongbaotanchuang);
            buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.anniu);
            buttonPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.anniudianji);

            // The cross bitmap's height is used as the spacing unit for the whole layout.
            int margin = chaziBitmap.getHeight();
            // The popup is centred and then raised by three margins. For a 720x1280 screen, a
            // 600x400 popup and a margin of 40, this gives left 60, top 320, right 660 and bottom
            // 720.
            popupRect = new RectF((GlobalParam.screenWidth - popupBitmap.getWidth()) / 2,
                    (GlobalParam.screenHeight - popupBitmap.getHeight()) / 2 - margin * 3,
                    (GlobalParam.screenWidth + popupBitmap.getWidth()) / 2,
                    (GlobalParam.screenHeight + popupBitmap.getHeight()) / 2 - margin * 3);

            // The button is centred horizontally two margins below the popup. A 300x80 button in
            // the example above spans 210..510 horizontally and 800..880 vertically.
            buttonRect = new RectF((GlobalParam.screenWidth - buttonBitmap.getWidth()) / 2,
                    popupRect.bottom + margin * 2,
                    (GlobalParam.screenWidth + buttonBitmap.getWidth()) / 2,
                    popupRect.bottom + buttonBitmap.getHeight() + margin * 2);
            // The cross sits two margins in from the popup's right edge and three margins down
            // from its top. With a 40x40 cross in the example above, that gives x 540..580 and y
            // 440..480.
            crossRect = new RectF(popupRect.right - chaziBitmap.getWidth() - margin * 2, popupRect.top + margin * 3,
                    popupRect.right - margin * 2, popupRect.top + chaziBitmap.getHeight() + margin * 3);
            Log.w("Zero", "sw:" + GlobalParam.screenWidth + ",sh:" + GlobalParam.screenHeight + ",w:"
                    + popupBitmap.getWidth() + "h:" + popupBitmap.getHeight());
        }
    }

}
