/*
 * Dialog whose window background comes from the customDialogStyle attribute of the given context's
 * theme. It adds lookups for three standard buttons and a dismiss that catches its own failures.
 */
package com.telmerex.lib.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.R;
import com.telmerex.lib.log.FileLogger;

/**
 * 自定义的对话框
 */
public class CustomDialog extends Dialog {
    static final String TAG = LibConfig.logTagPrefix + "CustomDialog";

    private final Context context;
    private Window window;
    /**
     * Package-visible; when it is set, dismiss removes its pending messages whose what value is 1.
     */
    Handler handler;

    public CustomDialog(Context context) {
        this(context, R.style.CustomDialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        TypedArray a = null;

        this.context = context;
        this.window = getWindow();

        try {
            int[] attrs = R.styleable.CustomDialog;
            // Resolved against the context's theme rather than the dialog theme; any failure
            // leaves the default background, and the TypedArray is recycled whenever it was
            // obtained.
            a = this.context.getTheme().obtainStyledAttributes(/* set */null, attrs,
                    R.attr.customDialogStyle, 0);
            this.window.setBackgroundDrawable(a.getDrawable(0));
        } catch (Throwable e) {
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /** 点击后关闭对话框 */
    public static final DialogInterface.OnClickListener DISMISS_LISTENER = new DismissOnClickListener();

    protected final Button getPositiveButton() {
        // Null when there is no window or when the layout has no such button.
        return window != null ? (Button) window.findViewById(R.id.custom_dialog_positive_button) : null;
    }

    protected final Button getNegativeButton() {
        return window != null ? (Button) window.findViewById(R.id.custom_dialog_negative_button) : null;
    }

    protected final Button getNeutralButton() {
        return window != null ? (Button) window.findViewById(R.id.custom_dialog_neutral_button) : null;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
            FileLogger.warn(TAG, "Could not dismiss this dialog", e);
        }
        if (handler != null) {
            handler.removeMessages(1);
        }
    }
}
