/*
 * Base activity that, when AppFeatures.restrictedA is set, lets its window show over the lock
 * screen and dismiss the keyguard. It registers a BaseExitReceiver for the exit_activity broadcast
 * in onCreate and unregisters it in onDestroy.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.telmerex.flocker.common.AppFeatures;

public class BaseActivity extends Activity {
    BroadcastReceiver exitReceiver = null ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AppFeatures.restrictedA){
            getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        exitReceiver =  new BaseExitReceiver(this);
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction("com.brilezo.lock.exit_activity");
        registerReceiver(exitReceiver, exitFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped because the platform throws when the receiver is not
        // registered.
        try {
            if (exitReceiver != null) {
                unregisterReceiver(exitReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
