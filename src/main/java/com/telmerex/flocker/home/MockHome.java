/*
 * Runs each time this activity is resumed as a home screen, decides where the user goes next, then
 * backgrounds or finishes itself. onResume first honours an extra that sends the user to the guide
 * screen. Otherwise it reads the static systemReady flag and CoreService's lockscreen flags, and
 * either brings the lockscreen back or calls launchHome. launchHome prefers the home component
 * saved in preferences and forgets it once it no longer resolves. Failing that, it opens a chooser
 * dialog when other homes compete, or starts the first home activity from another package.
 * onNewIntent keeps getIntent current, because an existing instance can receive new intents.
 */
package com.telmerex.flocker.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.HomeGuideScreenActivity;
import com.telmerex.flocker.settings.LockScreenDialogActivity;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.util.List;

/**
 * Stand-in home activity. Depending on the lockscreen state it brings the
 * lockscreen back to front or launches the real home, then closes itself.
 */
public class MockHome extends Activity {
    /**
     * Evaluated once when the class loads: true for a matching brand from KitKat up, or for one
     * model string. On these devices closeHomeActivity always finishes instead of moving the task
     * back, and the guide path in onResume goes through closeHomeActivity rather than finish.
     */
    private static final boolean isHuaweiDevice = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.BRAND.equals("Huawei"))
            || Build.MODEL.equals("E601M");
    /**
     * moveTaskToBack(false) returns false when this activity is not the root of its task; then,
     * and always on the flagged devices, the activity is finished instead.
     */
    private void closeHomeActivity() {
        if (isHuaweiDevice || !moveTaskToBack(false)) {
            finish();
        }
    }

    /**
     * Tries three things in order: the home saved in preferences, a chooser dialog when several
     * homes exist, then the first home activity from another package. Each startActivity failure
     * is caught; a failed direct launch shows a short toast with the home's label.
     */
    private void launchHome() {
        final PackageManager pm = getPackageManager();
        final SharedPreferences sp = FlockerPreferences.getInstance(this);
        String homePackage = sp.getString("pref_home_package_name", null);
        String homeClass = sp.getString("pref_home_class_name", null);
        // Both keys must be non-empty; a half-saved pair skips straight to the system query below.
        if (!TextUtils.isEmpty(homePackage) && ! TextUtils.isEmpty(homeClass)) {
            Intent homeIntent = PackageUtils.createLaunchIntent(homePackage, homeClass);
            // Resolving the explicit intent shows whether the saved component is still installed;
            // an empty result means it is gone.
            List<ResolveInfo> applist = pm.queryIntentActivities(homeIntent, 0);
            // home favorite is preset
            if (applist != null && applist.size() > 0) {
                FileLogger.info("FL.MockHome", "Launching your favorite home: " + homePackage + "/" + homeClass);
                try {
                    startActivity(homeIntent);
                } catch (Exception e) {
                    // The application context is used because this activity is closed right after
                    // launchHome returns.
                    Toast.makeText(FLockerApp.appContext,
                            String.format(getString(R.string.home_no_longer_exist),
                            applist.get(0).loadLabel(pm)),
                            Toast.LENGTH_SHORT).show();
                }
                // Returns even when startActivity threw, so a failing saved home does not fall
                // back to another home on this press.
                return;
            } else {
                // home favorite is set but not available
                SharedPreferences.Editor e = sp.edit();
                // Both keys are cleared and committed synchronously, so the next call goes
                // straight to the system query.
                e.remove("pref_home_package_name");
                e.remove("pref_home_class_name");
                e.commit();
            }
        }

        boolean homePresent = false;
        Intent homeIntent = PackageUtils.createHomeIntent();
        List<ResolveInfo> list = pm.queryIntentActivities(homeIntent, 0);
        // more than two home activities, ourselves included
        if (list.size() > 2) {
            try {
                Intent intent = new Intent(this, LockScreenDialogActivity.class);
                intent.putExtra("key", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Set only if startActivity did not throw; a failure falls through to the direct
                // launch below.
                homePresent = true;
            } catch (Exception e) {
            }
            if (homePresent) {
                return;
            }
        }

        String selfPck = getPackageName();
        ResolveInfo ri = null;
        // Takes the first entry, in query order, from another package; setClassName makes the home
        // intent explicit for that component.
        for (ResolveInfo info : list) {
            if (!selfPck.equals(info.activityInfo.packageName)) {
                ri = info;
                FileLogger.info("FL.MockHome", "Launching your favorite home: " + ri.activityInfo.packageName + "/" + ri.activityInfo.name);
                homeIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                break;
            }
        }

        if (ri != null) {
            try {
                startActivity(homeIntent);
            } catch (Exception e) {
                Toast.makeText(FLockerApp.appContext,
                        String.format(getString(R.string.home_no_longer_exist),
                        ri.loadLabel(pm)),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when every resolved home activity belongs to this app, or none resolved.
            FileLogger.error("FL.MockHome", "Panic! No Launcher found on your device. How could this have happened!!!");
        }
    }

    /**
     * Static so it outlives this activity; CoreService sets it to true the first time it schedules
     * a lockscreen alarm, and until then onResume goes straight home.
     */
    public static boolean systemReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.MockHome", "MockHome.onCreate");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Needed because getIntent otherwise keeps returning the first intent, while onResume
        // reads the extras of every new one.
        super.onNewIntent(intent);

        // update our intent field (instance of myself remains on top of the back stack)
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.MockHome", "MockHome.onResume flag: 0x" + Integer.toHexString(getIntent().getFlags()));
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Starts at true, so if reading the extra throws, the guide path below still runs;
            // only a successful read of false lets the normal flow continue.
            boolean doNot = true;
            try {
                doNot = extras.getBoolean("extra_do_not_launch_home", false);
            } catch (Throwable e) {
                FileLogger.warn("FL.MockHome", "Bundle.getBoolean failed", e);
            }
            // The activity is closed before the guide starts, and the method returns, so no home
            // or lockscreen is launched.
            if (doNot) {
                if (isHuaweiDevice) {
                    closeHomeActivity();
                } else {
                    finish();
                }
                startActivity(new Intent(this, HomeGuideScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                return;
            }
        }

        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.MockHome", "system ready: " + systemReady + "; lockscreen on: " + CoreService.isLockscreenOn() + "; lockscreen self finished: " + CoreService.isSelfFinished());
        }
        // Until the service has marked the system ready, the lockscreen flags are not consulted at
        // all.
        if (!systemReady) {
            launchHome();
            closeHomeActivity();
        } else {
            // With the lockscreen flagged on, it is brought back to front instead of any home.
            if (CoreService.isLockscreenOn()) {
                FileLogger.info("FL.MockHome", "Lockscreen is showing, not going anywhere");
                // lockscreen has been started, bring it back to front
                LockscreenActivity.startWithReason(this, "mockhome");
                // only close ourselves now
                closeHomeActivity();
            } else if (!CoreService.isSelfFinished()) {
                // Not on but not self-finished either, meaning it was hidden without being
                // dismissed, so it is brought back too; only once it finished itself does a home
                // launch.
                FileLogger.info("FL.MockHome", "Lockscreen is hidden, bring lockscreen back to front");
                // lockscreen is in fact in inactive mode, push it back to front
                LockscreenActivity.startWithReason(this, "mockhome");
                closeHomeActivity();
            } else { // in this branch, lockscreen should be removed
                if (AppFeatures.debugLog) {
                    FileLogger.debug("FL.MockHome", "Lockscreen is NOT showing, launching your favorite home ...");
                }
                launchHome();
                // only close ourselves now
                closeHomeActivity();
            }
        }
    }
}
