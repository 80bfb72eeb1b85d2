/*
 * Text field with a fixed light fill, black text and a rounded 3 px border whose color depends on
 * focus.
 */
package com.brilezo.lock.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextView extends EditText {

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setTextColor(0xff000000);
	}
	
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xfff2eee8);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
		
		if (isFocused()) {
			paint.setColor(Color.parseColor("#eb7467"));  
		} else {
			paint.setColor(Color.GRAY);    
		}
		
		// Shifted by the scroll offsets so the border stays on the visible bounds while the text
		// scrolls, and drawn before super.onDraw so the text lands on top.
		canvas.drawRoundRect(new RectF(this.getScrollX(),
				this.getScrollY(), 
				this.getWidth() + this.getScrollX(),
				this.getHeight() + this.getScrollY()), 3, 3, 
				paint);
		super.onDraw(canvas);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
