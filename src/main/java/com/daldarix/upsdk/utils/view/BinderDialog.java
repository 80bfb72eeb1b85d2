package com.daldarix.upsdk.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question dialog: the body and two buttons; the first runs the given listener, the second
 * only closes the dialog.
 */
public class BinderDialog extends Dialog {

    public BinderDialog(Context context, View.OnClickListener onPositive, int theme, String body,
            String positiveText, String negativeText) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setText(body);
        layout.addView(text);
        LinearLayout buttons = new LinearLayout(context);
        Button positive = new Button(context);
        positive.setText(positiveText);
        positive.setOnClickListener(onPositive);
        buttons.addView(positive, new LinearLayout.LayoutParams(0, -2, 1));
        Button negative = new Button(context);
        negative.setText(negativeText);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(negative, new LinearLayout.LayoutParams(0, -2, 1));
        layout.addView(buttons);
        setContentView(layout);
    }
}
