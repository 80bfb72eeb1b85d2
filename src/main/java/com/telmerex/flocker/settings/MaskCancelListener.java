/*
 * When the mask progress dialog is cancelled, dismisses it and stops compositing. It then clears
 * the picture and shows the toolbar again in place of the loading view.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.view.View;

final class MaskCancelListener implements DialogInterface.OnCancelListener {


    final DiyMaskActivity activity;

    MaskCancelListener(DiyMaskActivity diyMaskActivity) {
        activity = diyMaskActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        // A NullPointerException from any missing field ends the remaining steps and is swallowed.
        try {
            activity.progressDialog.dismiss();

            activity.cancelComposite();

            activity.pictureView.setImageBitmap(null);
            activity.toolbarView.setVisibility(View.VISIBLE);
            activity.loadingView.setVisibility(View.GONE);

        } catch (NullPointerException e) {
        }
    }
}
