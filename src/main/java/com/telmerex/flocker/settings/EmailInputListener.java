/*
 * Handles the email dialog for a newly set code. A button other than positive skips the email,
 * resets the activity and shows the set-success toast. A valid address is saved and the code is
 * mailed to it, while an invalid one only shows a toast and does not dismiss the dialog. Mode 2
 * mails the shifted digits of defaultValue together with the image from saveCodeImage; any other
 * mode mails defaultValue as it is.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.content.DialogInterface;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.EditDialogListener;

final class EmailInputListener implements EditDialogListener {
    final CodeSettingActivity activity;
    final int mode;
    final String defaultValue;

    EmailInputListener(CodeSettingActivity activity, int mode, String defaultValue) {
        this.activity = activity;
        this.mode = mode;
        this.defaultValue = defaultValue;
    }

    @Override
    public final void onTextEntered(DialogInterface dialog, int button, String text) {
        if (button != DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            this.activity.onReset();
            DialogHelper.showToastResource(this.activity, R.string.tip_pwd_setok);
        } else if (CodeSettingActivity.isValidEmail(text)) {
            dialog.dismiss();
            // commit writes synchronously, so the address is stored before the mail intent is
            // built.
            this.activity.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit().putString("pref_user_email_address", text).commit();
            String[] emails = {text};
            String result = this.activity.getString(R.string.code_email_title);
            String content = null;
            if (this.mode == 2) {
                char[] chars = this.defaultValue.toCharArray();
                try {
                    // each character is shown as its code shifted down by 47
                    StringBuilder builder = new StringBuilder();
                    for (char c : chars) {
                        // The value appended is an int, so '1' (49) becomes "2" and ':' (58)
                        // becomes "11", and the text can be longer than the input.
                        builder.append(c - '/');
                    }
                    content = this.activity.getString(R.string.code_email_picture_content, builder.toString());
                } catch (Exception e) {
                    content = this.activity.getString(R.string.code_email_picture_content, defaultValue);
                }
            } else {
                content = this.activity.getString(R.string.code_email_number_content, defaultValue);
            }
            CodeSettingActivity.sendMail(this.activity, emails, result, content, this.mode == 2 ? this.activity.saveCodeImage() : null);
            this.activity.onReset();
        } else {
            DialogHelper.showToastResource(this.activity, R.string.code_email_not_available);
        }
    }
}
