/*
 * Shows a splash logo for two seconds. It uses a downloaded launcher image when a stored,
 * unexpired logo exists, and the bundled splash drawable otherwise. When the device is online it
 * first asks LauncherImageManager to request a new image, and a failed layout inflation finishes
 * the activity at once.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telmerex.flocker.R;
import com.brilezo.lock.sync.LauncherImageManager;
import com.brilezo.lock.prefs.LogoStore;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.util.AppUtils;

public class LogoScreenActivity extends BaseActivity {
    private ImageView logoView;
    private Handler splashHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isOnline = AppUtils.isOnline(getApplicationContext());
        if (isOnline) {
            LauncherImageManager.getInstance().requestLauncherImage();
        }
        try {
            setContentView(R.layout.splash_layout);
        } catch (Throwable t) {
            finish();
            return;
        }

        logoView = (ImageView) this.findViewById(R.id.logo);

        LogoStore store = new LogoStore(this);
        String logoPath = store.getLogoPath();
        long time = store.getLogoTime();
        // Path and time are read before the store is closed; nothing later uses it.
        store.close();

        Bitmap bitmap = null;
        // The custom logo needs a stored path and a nonzero time that is not earlier than now. For
        // example, a time one hour ahead uses it, while a past time falls back to the splash
        // drawable.
        if (!TextUtils.isEmpty(logoPath) && time != 0
                && (time == 0 || time >= System.currentTimeMillis())) {
            try {
                bitmap = LauncherImageManager.loadLauncherImage(
                        ((FLockerApp) getApplication()).getLockManager());
            } catch (OutOfMemoryError e) {
                bitmap = null;
            }
        }
        // A recycled bitmap cannot be drawn, so it falls back just like a missing one.
        if (null == bitmap || bitmap.isRecycled()) {
            logoView.setImageResource(R.drawable.splash);
        } else {
            logoView.setImageBitmap(bitmap);
        }

        splashHandler = new LogoHandler(this);
        // LogoHandler receives message 1 after 2000 ms.
        splashHandler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    protected void onDestroy() {
        if (splashHandler != null) {
            // Drops the pending splash message so it does not reach a destroyed activity.
            splashHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
