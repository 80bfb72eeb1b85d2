/*
 * Acts on the item chosen in the unlock-button dialog by its index, then always dismisses the
 * dialog and finishes the activity, whatever the index.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.text.TextUtils;

final class DiyUnlockDialogClickListener implements DialogInterface.OnClickListener {

    final DiyUnlockButtonDialogActivity activity;

    DiyUnlockDialogClickListener(DiyUnlockButtonDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                DiyUnlockButtonDialogActivity.openDiyMask(activity);
                break;
            case 1:
                // Item 1 refreshes the button when a picture exists. Without a picture, it applies
                // the share word only if one is set; otherwise it does nothing.
                if (activity.havePic) {
                    DiyUnlockButtonDialogActivity.refreshUnlockButton(activity);
                } else {
                    if (!TextUtils.isEmpty(activity.word)) { // 尝试载入分享口令
                        DiyUnlockButtonDialogActivity.applyUnlockWord(activity);
                    }
                }
                break;
            case 2:
                // Item 2 does nothing without a picture. With one, an empty word resets the button
                // and a non-empty word is applied.
                if (activity.havePic) {
                    if (TextUtils.isEmpty(activity.word)) {
                        DiyUnlockButtonDialogActivity.resetUnlockButton(activity);
                    } else {
                        DiyUnlockButtonDialogActivity.applyUnlockWord(activity);
                    }
                }
                break;
            case 3:
                DiyUnlockButtonDialogActivity.resetUnlockButton(activity);
                break;
            // Unknown indexes still reach the dismiss and finish below.
            default:
                break;
        }
        dialog.dismiss();
        activity.finish();
    }

}
