/*
 * Acts as the app's launch entry point and always ends by finishing itself. On creation it makes
 * sure the shared daemon pool exists, announces its package, starts an init thread and registers a
 * receiver for the exit action. Unless the limited flag is set, it then updates scene data, stops
 * other lockers and starts the scene-copy service. Finally it starts the settings service and
 * opens the agreement, logo or settings screen, with the stored first-run flag choosing the route.
 * On destroy it unregisters the receiver and, if exitSoon is set, asks services to exit and kills
 * its own process.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.daemon.DaemonPool;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.service.FastAppService;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.lockscreen.LockscreenReceiver;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.log.FileLogger;

import java.io.File;

public class MainActivity extends Activity {
    private final static String[] lockPackageNames = {"com.brilezo.lock",
            "com.brilezo.lock.senlin",
            "com.brilezo.lock.doudou",
            "com.brilezo.lock.dota",
            "com.brilezo.lock.xuanche",
            "com.brilezo.lock.style",
            "com.brilezo.lock.christmas",
            "com.brilezo.lock.mori",
                "com.brilezo.lock.lvdou"};
    /**
     * Checked in onDestroy: when true, the exit-service action is broadcast and this process is
     * killed.
     */
    boolean exitSoon = false;
    private int pendingState = -1;

    // Deletes the app's root directory on external storage
    static void deleteRootDir() {
        FlockerUtils.deleteDir(FlockerUtils.getOrCreateDir("/DockLock_Full/"));
    }

    // The app has been launched: the lock-screen receiver counts the system as started from now
    // on, as it does when it gets the launch broadcast.
    static void setupLaunchState() {
        LockscreenReceiver.booted = true;
    }

    // Copies the settings of the old preference file into the current preferences
    static void importLegacyPreferences(MainActivity activity) {
        if (AppFeatures.debugLog) {
            FileLogger.info("FL.App", "Importing preference data ...");
        }
        // All values are staged on one editor and written together by the commit at the end, so
        // nothing reaches the current preferences until every key has been read.
        SharedPreferences.Editor editor = FlockerUtils.getPrefs(activity).edit();
        // The legacy file keeps settings under numeric string keys, and each read has a default
        // for a missing key; for example, sound and vibration default to on, and the network and
        // wifi options default to off.
        SharedPreferences oldPrefs = activity.getSharedPreferences("qigm_lock@v02", Context.MODE_PRIVATE);
        editor.putBoolean("prefs_sound_enabled", oldPrefs.getBoolean("9001", true));
        editor.putBoolean("prefs_vibrate_enabled", oldPrefs.getBoolean("9002", true));
        editor.putBoolean("prefs_emeryunlock_enabled", oldPrefs.getBoolean("7403", true));
        // This value is inverted: a legacy true, or a missing key with its default of true, is
        // stored as false.
        editor.putBoolean("prefs_showreadsms_enabled", !oldPrefs.getBoolean("11000", true));
        editor.putBoolean("prefs_closetnet_enabled", oldPrefs.getBoolean("23000", false));
        editor.putBoolean("prefs_closetsound_enabled", oldPrefs.getBoolean("23001", false));
        editor.putBoolean("prefs_connbywifi_enabled", oldPrefs.getBoolean("21000", false));
        editor.putBoolean("prefs_wifiautoupdate_enabled", oldPrefs.getBoolean("21001", false));
        boolean deepNight = oldPrefs.getBoolean("7501", false);
        editor.putBoolean("prefs_deepnight_enabled", deepNight);
        // Night times are copied only when the mode was on, each as "hour,minute"; missing keys
        // give a start of "23,0" and an end of "8,0".
        if (deepNight) {
            editor.putString("prefs_night_starttime",
                    oldPrefs.getInt("9010", 23) + "," + oldPrefs.getInt("9011", 0));
            editor.putString("prefs_night_endtime",
                    oldPrefs.getInt("9012", 8) + "," + oldPrefs.getInt("9013", 0));
        }
        editor.putInt("prefs_music_player_widget_id", oldPrefs.getInt("650003", 0));
        boolean deskSprite = oldPrefs.getBoolean("7301", false);
        editor.putBoolean("prefs_desksprite_enabled", deskSprite);
        if (deskSprite) {
            // The legacy int choice becomes its decimal string, for example 0 becomes "0"; the
            // show type maps true to "1" and false or missing to "2".
            editor.putString("prefs_desksprite_choice_list", String.valueOf(oldPrefs.getInt("17000", 0)));
            editor.putString("prefs_desksprite_showtype_list", oldPrefs.getBoolean("7302", false) ? "1" : "2");
        }
        // The legacy code type picks what to migrate: 1 enables the number code from key 2002, 2
        // enables the figure code from key 2003 plus its line flag, and any other value, including
        // the default 0, migrates no code.
        int codeType = oldPrefs.getInt("2001", 0);
        if (1 == codeType) {
            editor.putBoolean("prefs_numbercode_enabled", true);
            editor.putString("prefs_code_setting", oldPrefs.getString("2002", ""));
        } else if (2 == codeType) {
            editor.putBoolean("prefs_figurecode_enabled", true);
            editor.putString("prefs_code_setting", oldPrefs.getString("2003", ""));
            editor.putString("prefs_figure_showline_list", oldPrefs.getBoolean("2004", false) ? "1" : "2");
        }
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Wraps the activity in a SendUpdateBroadcastRunnable and queues it on the main looper, so it
     * runs on the UI thread whichever thread calls this.
     */
    static void postToMainThread(MainActivity activity) {
        SendUpdateBroadcastRunnable runnable = new SendUpdateBroadcastRunnable(activity);
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Whatever activity returns a result, this one closes itself; neither the request code nor the
     * result code is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The pool is a static field in GlobalParam, so it is built once with arguments 2 and
            // 128 and reused by later launches in the same process.
            if (GlobalParam.mainPool == null) {
                GlobalParam.mainPool = new DaemonPool(2, 128);
            }
            // Tells receivers which package now provides the lock screen;
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach apps in the stopped
            // state.
            sendBroadcast(new Intent("com.telmerex.flocker.home.UPDATE_LOCKSCREEN_PACKAGE")
                    .putExtra("com.telmerex.flocker.home.EXTRA_PACKAGE_NAME", getPackageName()).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES));

            getApplicationContext();
            // The init work runs on its own thread so onCreate is not held up; it gets this
            // activity as its reference.
            new InitThread(this).start();

            // The receiver is built once per instance and registered for the exit action;
            // onDestroy must unregister it, or the activity's receiver registration is leaked.
            if (exitReceiver == null) {
                exitReceiver = new ExitBroadcastReceiver(this);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brilezo.lock.exit_activity");
            registerReceiver(exitReceiver, filter);

            final SharedPreferences prefs = FlockerUtils.getPrefs(this);
            // A missing key counts as the first run; the first-run branch below stores false.
            boolean firstRun = prefs.getBoolean("prefs_first_run", true);

            // Limited builds skip the scene database work, the package-targeted start broadcast
            // and the exit broadcast to other lockers.
            if (!AppFeatures.isLimited) {
                SceneDatabaseUpdater updater = new SceneDatabaseUpdater(this);
                // The updater is marked as not exited before the first-run scene selection, and it
                // is flushed only after the start broadcast.
                updater.setExited(false);
                if (firstRun) {
                    // On the first run a fixed scene is selected, and a text label records the
                    // reason.
                    SceneDatabase.selectSceneAndNotify(this, 324, "MainActivity first start");
                }

                // The start action goes only to the one named lock package, and only while the
                // locker is enabled.
                if (FlockerPreferences.isFlockerEnabled()) {
                    FileLogger.info("lock", "AAAAAA CoreService启动 ");
                    sendBroadcast(new Intent("com.brilezo.main.activity.start")
                            .setPackage("com.brilezo.lock"));
                }
                updater.flush();
                // Other lockers are told to exit only after the updater has been flushed.
                FlockerUtils.sendExitBroadcast(getApplicationContext(), "MainAcvivity kill other locker.");
            }

            // The same start action is sent again here with no package restriction, in every
            // build.
            sendBroadcast(new Intent("com.brilezo.main.activity.start"));

            if (!AppFeatures.isLimited) {
                // The copy service receives the first-run flag and scene type 3.
                Intent serviceIntent = new Intent(this, CopySceneService.class);
                serviceIntent.putExtra("firstrun", firstRun);
                serviceIntent.putExtra("sceneType", 3);
                startService(serviceIntent);
            }

            /**快捷入口*/

            Intent intent = null;
            // FastAppService starts only when the desk sprite option is on, while SettingsService
            // below starts in every case.
            if (FlockerPreferences.isDeskspriteEnabled()) {
                final Context context = getApplicationContext();
                intent = new Intent(context, FastAppService.class);
                startService(intent);
            }

            final Context context = getApplicationContext();

            intent = new Intent(context, SettingsService.class);
            startService(intent);

            // First run: delete a stale scene list file, store the pull-down menu value on
            // restricted-D builds, target the agreement screen, clear the first-run flag and,
            // unless restricted-B is set, show the lock screen.
            if (firstRun) {
                try {
                    // The file access is guarded by the storage check, and any exception is only
                    // printed, so the rest of the first run still goes ahead.
                    if (FlockerUtils.isStorageAvailable()) {
                        File file = FlockerUtils.getOrCreateDir("/DockLock_Full/Data/");
                        File sceneFile = new File(file, "scene.txt");
                        if (sceneFile.exists()) {
                            sceneFile.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (AppFeatures.restrictedD) {
                    FlockerPreferences.getInstance(FLockerApp.appContext).edit()
                            .putString("prefs_pulldown_menu_list", AppFeatures.systemUiVisibility)
                            .commit();
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("FL.Database", "SystemUI visibility: "
                                + AppFeatures.systemUiVisibility);
                    }
                }

                intent = new Intent(this, AgreementActivity.class);

                // The flag is committed before the agreement screen is started, so the next launch
                // takes the other branches even if the user leaves that screen.
                FlockerPreferences.getInstance(this).edit().putBoolean(
                        "prefs_first_run", false).commit();
                if (!AppFeatures.restrictedB) {
                    LockscreenActivity.start(FLockerApp.appContext);
                }
            } else if (!getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).getBoolean("prefs_agreement", false)) {
                //如果第一次运行没有同意协议
                intent = new Intent(this, AgreementActivity.class);
            } else {
                // Reached only after a first run in which prefs_agreement in default_shared_prefs
                // was set to true; standard builds go to the logo screen and all others straight
                // to settings.
                Class mainClass = AppFeatures.isStandard ? LogoScreenActivity.class : SettingsActivity.class;
                intent = new Intent(this, mainClass);
            }


            // A failing startActivity is swallowed, and any exception elsewhere in onCreate is
            // caught by the outer handler, so every path ends in finish.
            try {
                startActivity(intent);
            } catch (Exception ignore) {
            }

            finish();
        } catch (Exception ignore) {
            finish();
        }
    }

    /**
     * Null until onCreate builds it, and set back to null in onDestroy after unregistering.
     */
    BroadcastReceiver exitReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLogger.debug("lock", "****MainActivity onDestroy start:" + getPackageName());
        // unregisterReceiver throws if the receiver is not registered; that exception is caught
        // and ignored.
        try {
            if (exitReceiver != null) {
                unregisterReceiver(exitReceiver);
            }
            exitReceiver = null;
        } catch (Exception e) {
        }

        FileLogger.debug("lock", "****MainActivity onDestroy end exitsoon:" + exitSoon);

        // The exit broadcast carries this package name, and the thread sleeps 200 ms before
        // killing the process so the broadcast has time to go out.
        if (exitSoon) {
            sendBroadcast(new Intent("com.brilezo.lock.exit_service").putExtra("pack", getApplicationInfo().packageName));
            try{Thread.sleep(200);}catch (InterruptedException e){}
            Process.killProcess(Process.myPid());
        }

    }

}
