package com.telmerex.flocker.settings.widget;

import android.graphics.Canvas;
import android.widget.EditText;

public class SuggestionEditTextView extends EditText{
	protected SuggestionEditTextView() {
		super(null);
	}
	/**
	 * This only delegates to EditText and adds no drawing of its own.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
