/*
 * Initialises UpsHelper and starts it with 1 on creation, then finishes as soon as its window
 * gains focus, so it stays on screen only long enough to trigger that start.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.os.Bundle;

import com.telmerex.flocker.common.UpsHelper;

public class UPSStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpsHelper.init(this);
        UpsHelper.start(this, 1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            finish();
        }
    }
}
