package com.daldarix.upsdk.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * After a captcha was asked for, counts 60 seconds down on the "get code" view, which stays
 * disabled until the end.
 */
public class CaptchasDownTimer extends CountDownTimer {
    private final TextView view;
    private final CharSequence label;

    public CaptchasDownTimer(TextView view) {
        super(60000, 1000);
        this.view = view;
        this.label = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(label);
    }
}
