package com.telmerex.lib.app;

import android.content.DialogInterface;

/**
 * One callback serves every button, so implementations must check which before using enteredText.
 */
public interface EditDialogListener {

	/**
	 * Called when a button of the dialog is clicked.
	 * 
	 * @param dialog The {@link DialogInterface} that received the click.
	 * @param which The button that was clicked (e.g.
	 *            {@link DialogInterface#BUTTON1}).
	 * @param enteredText The String that user entered.
	 */
	void onTextEntered(DialogInterface dialog, int which, String enteredText);

}
