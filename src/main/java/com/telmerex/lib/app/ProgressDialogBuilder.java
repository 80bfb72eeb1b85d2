/*
 * Builds MessageDialog instances whose content is a progress layout showing the builder's message.
 * The message color comes from the theme's customDialogStyle attributes, with a library color as
 * the fallback.
 */
package com.telmerex.lib.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

import com.telmerex.lib.R;

public final class ProgressDialogBuilder extends CustomDialogBuilder {
	public ProgressDialogBuilder(Context context) {
		super(context);
	}

	@Override
	protected final CustomDialog createDialog() {
		return new MessageDialog(context);
	}

	@Override
	protected final View createContentView() {
		int defaultMessageColor = context.getResources().getColor(R.color.custom_dialog_message_text_color_default);
		TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.CustomDialog, R.attr.customDialogStyle, 0);
		// Reads the color at index 3 of the CustomDialog styleable; if the theme does not set it,
		// the default color is used.
		int messageColor = a.getColor(3, defaultMessageColor);
		a.recycle();
		View content = inflater.inflate(R.layout.custom_dialog_progress, null, false);
		TextView messageTextView = (TextView) content.findViewById(R.id.custom_dialog_message);
		messageTextView.setTextColor(messageColor);
		messageTextView.setText(message);
		// Clear fields
		message = null;
		setView(content);
		return super.createContentView();
	}
}
