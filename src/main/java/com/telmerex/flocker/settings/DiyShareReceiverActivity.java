/*
 * Handles a shared DIY link. It reads the code query parameter from the intent's data URI and,
 * when that is non-empty, opens ScenesGridActivity with it as diy_share_code and finishes; with an
 * empty code it stays open.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class DiyShareReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String code = getIntent().getData().getQueryParameter("code");
        if (!TextUtils.isEmpty(code)) {
            final Intent intent = new Intent(this, ScenesGridActivity.class).putExtra("diy_share_code", code);
            startActivity(intent);
            finish();
        }
    }

}
