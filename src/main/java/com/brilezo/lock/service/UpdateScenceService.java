/*
 * Decides at creation whether to listen for screen-off and exit broadcasts or to run a theme
 * update check now, using the time since a stored start time and whether WiFi is connected.
 * checkSceneUpdates collects scenes in status 2, gives their ids to the SceneUpdateManager
 * singleton, and, if auto-update is on, starts the update over WiFi or otherwise starts
 * TaskLifeService.
 */
package com.brilezo.lock.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.brilezo.lock.callback.UpdateCallback;
import com.brilezo.lock.config.AppConstants;
import com.brilezo.lock.prefs.AppPrefs;
import com.brilezo.lock.prefs.SyncPrefs;
import com.brilezo.lock.update.SceneUpdateManager;
import com.brilezo.lock.util.NetworkUtils;
import com.telmerex.flocker.common.PrefUtils;
import com.telmerex.flocker.settings.db.SceneStore;
import com.telmerex.flocker.settings.model.SceneInfo;

import java.util.ArrayList;
import java.util.List;

public class UpdateScenceService extends Service {

    BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
    boolean receiverFlag;

    private UpdateCallback updateListener = new UpdateListenerImpl(this);

    /**
     * 注册灭屏及退出服务的广播监听器
     */
    private void registerScreenReceiver() {
        // One receiver handles both the system screen-off action and the app's own exit action.
        IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        localIntentFilter.addAction("com.brilezo.lock.exit_service");
        registerReceiver(this.screenOffReceiver, localIntentFilter);
    }

    /**
     * 请求更新主题的检测
     */
    private void startUpdateCheck() {
        // The checker is a shared static field; when it is unset, no check runs and the listener
        // is never called.
        if (AppConstants.updateChecker != null) {
            AppConstants.updateChecker.checkUpdate(null, updateListener);
        }
    }

    /**
     * 收集状态为可更新的场景，开启WiFi自动更新时开始更新
     */
    void checkSceneUpdates() {
        // Auto-update defaults to off, so without this preference neither update path starts.
        boolean wifiAutoUpdate = PrefUtils.getPrefs(this).getBoolean("prefs_wifiautoupdate_enabled", false);
        List<SceneInfo> scenes = SceneStore.getLocalScenes();
        if (scenes != null && scenes.size() > 0) {
            ArrayList<Integer> updatableIds = new ArrayList<>();
            for (SceneInfo scene : scenes) {
                if (2 == scene.status) {
                    updatableIds.add(Integer.valueOf(scene.id));
                }
            }
            SceneUpdateManager.getInstance().setUpdateIds(updatableIds);
            if (updatableIds.size() > 0) {
                if (wifiAutoUpdate && NetworkUtils.isWifiConnected(this)) {
                    SceneUpdateManager.getInstance().startUpdate();
                } else if (wifiAutoUpdate && TaskLifeService.shouldStart()) {
                    TaskLifeService.start(this);
                }
            }
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.screenOffReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver was never registered, which happens
                // whenever onCreate took the update-check path; the exception is ignored, and the
                // field is cleared so later calls skip this.
                unregisterReceiver(this.screenOffReceiver);
            } catch (Exception e) {
            }
            this.screenOffReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();

//          距首次运行超过5天（网络可用时）或21天（否则）则注册广播，未到则检测更新
            SyncPrefs sp = new SyncPrefs(getApplicationContext());
            long startTime = sp.getStartTime();
            long endTime = System.currentTimeMillis();
            // With no recorded start time, interval equals the current epoch millis, far above
            // both thresholds, so the receiver gets registered.
            long interval = endTime - sp.getStartTime();
            int versionCode = 0;

            AppPrefs setting = new AppPrefs(AppConstants.appContext);
            versionCode = setting.getVersionCode();

            // The start time is recorded here only on a first run with stored version code 115.
            if (versionCode == 115 && startTime == 0) {
                sp.setStartTime(System.currentTimeMillis());
                registerScreenReceiver();
            } else if (NetworkUtils.isWifiConnected(getApplicationContext())) {
                // 432000000 ms is 5 × 86400000, that is 5 days; 1814400000 ms below is 21 days.
                if (interval > 432000000L) {
                    registerScreenReceiver();
                } else {
                    startUpdateCheck();
                }
            } else if (interval > 1814400000L) {
                registerScreenReceiver();
            } else {
                startUpdateCheck();
            }
            sp.commit();
            setting.commit();
        } catch (Exception e) {
            // Any exception during setup stops the service.
            stopSelf();
        }
    }

}
