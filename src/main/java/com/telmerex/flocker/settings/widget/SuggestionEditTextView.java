/*
 * An EditText subclass that adds no behavior: each constructor forwards to the matching EditText
 * one and onDraw only delegates to the parent.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

public class SuggestionEditTextView extends EditText{
	/**
	 * Hands EditText a null Context; being protected, only subclasses and this package can call
	 * it.
	 */
	protected SuggestionEditTextView() {
		super(null);
	}

	public SuggestionEditTextView(Context context) {
		super(context);
	}

	public SuggestionEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuggestionEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
