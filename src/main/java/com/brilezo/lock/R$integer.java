/*
 * Holds integer resource IDs; Resources.getInteger turns each into its configured value.
 */
package com.brilezo.lock;

public final class R$integer {
	public static final int abc_max_action_buttons = 0x7f0c0000;
	public static final int custom_dialog_message_text_min_lines_default = 0x7f0c0001;

}
