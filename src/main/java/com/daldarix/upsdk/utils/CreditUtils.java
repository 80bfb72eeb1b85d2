package com.daldarix.upsdk.utils;

import android.content.Context;
import android.content.Intent;

import com.daldarix.upsdk.ui.UpsBrowserActivity;

/**
 * Opens the points mall page the server gave after its login.
 */
public class CreditUtils {

    public static void openCreditPage(Context context, String url, String title) {
        Intent intent = new Intent(context, UpsBrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
