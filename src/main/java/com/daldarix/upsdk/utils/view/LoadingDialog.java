package com.daldarix.upsdk.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner and a message, shown while a request runs.
 */
public class LoadingDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        layout.addView(text);
        Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        return dialog;
    }
}
