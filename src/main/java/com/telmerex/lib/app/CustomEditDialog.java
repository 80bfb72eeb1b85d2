/*
 * Builds a cancelable dialog around one EditText inflated from a layout, with an optional title,
 * message and positive and negative buttons. Both buttons route to onClick, which passes the
 * button pressed and the field's text at that moment to the EditDialogListener.
 */
package com.telmerex.lib.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;

import com.telmerex.lib.R;
import com.telmerex.lib.LibConfig;

public final class CustomEditDialog extends CustomDialog implements
		DialogInterface.OnClickListener {
	
	private static final String TAG = LibConfig.logTagPrefix
			+ "CustomEditDialog";
	
	private EditText editText;
	private EditDialogListener listener;

	/**
	 * A resource id is used only when it is above zero, so 0 leaves out that title, message or
	 * button. A maxLength or inputType of 0 keeps the layout's defaults, and a null or empty text
	 * leaves the field as inflated.
	 */
	public CustomEditDialog(Context context, EditDialogListener listener,
			int titleResId, int msgResId,
			int posResId, int negResId, String text, int maxLength, int inputType) {
		super(context);
		this.listener = listener;
		CustomDialogBuilder builder = new CustomDialogBuilder(context)
				.setCancelable(true);
		if (titleResId > 0)
			builder.setTitle(titleResId);
		if (msgResId > 0)
			builder.setMessage(msgResId);
		if (posResId > 0)
			builder.setPositiveButton(posResId, this);
		if (negResId > 0)
			builder.setNegativeButton(negResId, this);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		editText = (EditText) inflater.inflate(R.layout.custom_dialog_edit, null);

		// Resizes the window when the soft keyboard opens, so the field stays visible above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (maxLength > 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		if (!TextUtils.isEmpty(text)) {
			editText.setText(text);
		}
		if (inputType != 0) {
			editText.setInputType(inputType);
		}
		editText.setFocusable(true);
		builder.setView(editText);
		builder.apply(this);
	}

	public CustomEditDialog(Context context, EditDialogListener listener,
			String text) {
		// Uses the edit title and the confirm and cancel buttons, with no message, no length limit
		// and the layout's input type.
		this(context, listener, text, (byte) 0);
	}

	private CustomEditDialog(Context context, EditDialogListener listener,
			String text, byte pad) {
		this(
				context,
				listener,
				R.string.btn_edit,
				0,
				R.string.btn_confirm,
				R.string.btn_cancel,
				text, 0, 0);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			// which is the DialogInterface button constant, for example BUTTON_POSITIVE for
			// confirm.
			String text = (editText != null) ? editText.getText().toString() : null;
			listener.onTextEntered(this, which, text);
		}
	}

}
