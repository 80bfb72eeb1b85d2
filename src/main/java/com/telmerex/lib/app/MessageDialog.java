/*
 * A CustomDialog in the CustomDialog style. Its factory builds it through ProgressDialogBuilder
 * with no title or icon, shows it and returns it. The cast works because that builder's
 * createDialog makes a MessageDialog.
 */
package com.telmerex.lib.app;

import android.content.Context;

import com.telmerex.lib.R;

public final class MessageDialog extends CustomDialog {

	public MessageDialog(Context context) {
		this(context, R.style.CustomDialog);
	}

	private MessageDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 显示小型ProgressDialog
	 */
	public static MessageDialog createMessageDialog(
			Context context, CharSequence message, boolean canceledOnTouchOutside) {
		CustomDialogBuilder builder = new ProgressDialogBuilder(context)
				.setMessage(message)
				.setCancelable(canceledOnTouchOutside)
				.setTitle((CharSequence) null);
		builder.icon = null;
		return (MessageDialog) builder.show();
	}
}
