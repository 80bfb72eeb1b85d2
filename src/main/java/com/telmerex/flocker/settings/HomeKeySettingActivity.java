/*
 * Drives the three-step "set Home key" preference screen and manages the companion Home app that
 * ships inside this APK. onResume reads the launch extras and either prompts about installing,
 * upgrading or uninstalling the Home app, or copies the bundled APK to private storage and opens
 * the system installer. A PackageAddedReceiver is registered at most once while an install is
 * pending and is unregistered in onDestroy. The installInProgress flag stops onResume from
 * prompting again when the user comes back from the installer. The preference steps use
 * getCurrentHomePackage to decide between asking the user to clear the current default launcher,
 * confirming that one is already set, or offering a chooser of other home activities.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;

import com.brilezo.lock.R;
import com.brilezo.lock.n.SceneItemBean;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.settings.function.DialogHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

public class HomeKeySettingActivity extends BasePreferenceActivity {
    /**
     * Package-private and set through markInstallInProgress, so the dialog listener classes can
     * mark an install as started.
     */
    boolean installInProgress;
    private boolean fromGuide;
    private boolean forceUpgrade;
    private boolean installPrompt = true;

    private void showHomeChooser(Vector<ResolveInfo> vector) {
        String title = getString(R.string.homekey_dialogtitle_setuseing);
        // The four arrays are filled index by index from the same ResolveInfo, so position i in
        // each one describes the same home activity.
        String[] names = new String[vector.size()];
        String[] brandLabels = new String[vector.size()];
        String[] packageNames = new String[vector.size()];
        Drawable[] drawables = new Drawable[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            ResolveInfo resolveInfo = vector.elementAt(i);
            names[i] = resolveInfo.activityInfo.name;  
            packageNames[i] = resolveInfo.activityInfo.packageName;
            brandLabels[i] = AppUtils.getLabel(this, resolveInfo);
            drawables[i] = resolveInfo.loadIcon(getPackageManager());
        }
        // Passes -1 as the checked index and hands the component names, package names and labels
        // to HomeChooserListener for the chosen row.
        DialogHelper.showListDialog(this, title, brandLabels,
                drawables, -1, new HomeChooserListener(this, names, packageNames, brandLabels));
    }

    static boolean markInstallInProgress(HomeKeySettingActivity activity) {
        // Always returns true, whatever the previous state of the flag.
        activity.installInProgress = true;
        return true;
    }
    
    private void installPrompt() {
        PackageInfo packageInfo = PackageUtils.getPackageInfo(this, "com.telmerex.flocker.home");
        // No Home package installed leads to the install prompt, with the version text "1.5"
        // passed as the format argument for the prompt string.
        if (packageInfo == null) {
            DialogHelper.showDialog(this, getString(R.string.agreetitle),
                    String.format(getString(R.string.prompt_install_home, "1.5")), getString(R.string.confirm),
                    getString(R.string.cancel), null,
                    new InstallPromptListener(this), false);
        } else {
            String version = packageInfo.versionName;
            boolean outdated = false;
            boolean installed = true;
            // A versionCode below 5 is outdated. Within that range, exactly 1 is treated as not a
            // real install and gets the uninstall prompt. For example, versionCode 3 gets the
            // upgrade prompt with its versionName, while versionCode 5 or higher gets no dialog at
            // all.
            if (5 > packageInfo.versionCode) {
                // out of date
                outdated = true;
                if (1 == packageInfo.versionCode) {
                    installed = false;
                }
            }
            if (outdated) {
                if (installed) {
                    DialogHelper.showDialog(this, getString(R.string.agreetitle),
                            String.format(getString(R.string.prompt_upgrade_home), version), getString(R.string.confirm),
                            getString(R.string.cancel), null,
                            new UpgradePromptListener(this), false);
                } else {
                    DialogHelper.showDialog(this, getString(R.string.agreetitle),
                            String.format(getString(R.string.prompt_uninstall_home), version), getString(R.string.confirm),
                            getString(R.string.cancel), null,
                            new UninstallPromptListener(this), false);
                }
            }
        }
    }

    /**
     * Listens for package installs while the bundled Home APK is being installed. It is created
     * lazily and released in onDestroy.
     */
    private BroadcastReceiver packageReceiver;

    final boolean installHomeApk() {
        // Cleared first, so any failure below leaves the flag false and the next onResume prompts
        // again.
        installInProgress = false;
        // The null check keeps the receiver from being registered twice when installHomeApk runs
        // more than once.
        if (packageReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            packageReceiver = new PackageAddedReceiver(this);
            registerReceiver(packageReceiver, filter);
        }
        AssetManager am = getAssets();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = am.open("apk/Home.apk");
            // The copy goes into this app's files directory under the same name that the File on
            // the next line points at.
            outputStream = openFileOutput("Home.apk", Context.MODE_WORLD_READABLE);
            File file = new File(getFilesDir(), "Home.apk");
            byte[] buffer = new byte[1024];
            int count = -1;
            // Copies the asset in chunks of up to 1024 bytes until read reports end of stream.
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            // The streams are closed before the installer is started, so the APK file is complete
            // when it is read. The finally block closes them quietly on the error path as well.
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
            // true is returned only after the installer activity has been launched.
            installInProgress = true;
            return true;
        } catch (Exception e) {
            Log.e("FLocker.App", "Failed to install Home.apk: ", e);
            DialogHelper.showToast(this, R.string.onelockcopyfail);
        } finally {
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(outputStream);
        }
        return false;
    }

    /**
     * Opens the system launcher chooser so a default home can be picked, then notifies the Home app.
     */
    static void showDefaultHomeChooser(HomeKeySettingActivity activity) {
        DialogHelper.showToast(activity, R.string.homekey_tip_setdefault);
        try {
            Intent intent = AppUtils.getHomeIntent();
            // First tries the platform resolver activity directly. If that launch throws, the
            // catch block falls back to a plain MAIN/HOME intent.
            intent.setClassName("android", "com.android.internal.app.ResolverActivity");
            intent.putExtra("disableHomeGoTo", true);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("FLocker.App", "Failed to launch ResolverActivity: ", e);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.putExtra("disableHomeGoTo", true);
            activity.startActivity(intent);
        }
        // After the chooser, this tells the Home app that the lock screen is off and finished by
        // itself. FLAG_INCLUDE_STOPPED_PACKAGES lets both broadcasts reach it even when it is in
        // the stopped state.
        activity.sendBroadcast(new Intent("com.telmerex.flocker.home.UPDATE_LOCKSCREEN_STATE")
                .putExtra("com.telmerex.flocker.home.EXTRA_LOCKSCREEN_ON", false)
                .putExtra("com.telmerex.flocker.home.EXTRA_LOCKSCREEN_SELF_FINISHED", true)
                .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
        // Tells the Home app which package provides the lock screen, namely this app.
        activity.sendBroadcast(new Intent("com.telmerex.flocker.home.UPDATE_LOCKSCREEN_PACKAGE")
                .putExtra("com.telmerex.flocker.home.EXTRA_PACKAGE_NAME", activity.getPackageName())
                .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
    }

    private String getCurrentHomePackage() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo homeResolve = getPackageManager().resolveActivity(intent, 0);
        // A home intent that resolves to the "android" package means no default is set, so null is
        // returned.
        if (homeResolve.activityInfo != null && !homeResolve.activityInfo.packageName.equals("android")) {
            // When Build.BRAND equals the checked value, that brand's stock launcher package is
            // also reported as null, the same as having no default.
            if (!Build.BRAND.equals("Xiaomi") || !homeResolve.activityInfo.packageName.equals("com.miui.home")) {
                return homeResolve.activityInfo.packageName;
            }
        }
        return null;
    }

    @Override
    protected final int getPreferenceXml() {
        getIntent().getAction();
        // Stores the id in the inherited xmlResId field as well as returning it.
        xmlResId = R.xml.preferences_home_key;
        return xmlResId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while an install is pending, so returning from the system installer does not
        // show the prompt again.
        if (!installInProgress) {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                fromGuide = intent.getExtras().getBoolean("fromguide");
                forceUpgrade = intent.getExtras().getBoolean("forceUpgrade");
                // installPrompt defaults to true when the extra is absent. fromGuide and
                // forceUpgrade default to false.
                installPrompt = intent.getExtras().getBoolean("installPrompt", true);
                if (fromGuide) {
                    // Result code 10 is set only when the screen was opened from the guide.
                    setResult(10);
                }
            }
            // With installPrompt false or forceUpgrade true, the APK is installed directly without
            // a dialog.
            if (installPrompt && !forceUpgrade) {
                installPrompt();
            } else {
                installHomeApk();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
    }

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		boolean handled = false;
		try{
			
			// A null preference key throws here; the catch below logs it and the method returns
			// false.
			if(preference.getKey().equals("prefs_homekey.step1")){
				String defhome = getCurrentHomePackage();
	            if (!TextUtils.isEmpty(defhome)) {
				// A default launcher exists, so the user is asked to clear it.
				// ClearDefaultListener receives that package name.
				DialogHelper.showDialog(
						HomeKeySettingActivity.this,
						getString(R.string.homekey_dialogtitle_cleardefault),
						getString(R.string.homekey_dialogtext_cleardefault),
						getString(R.string.confirm),
						getString(R.string.cancel), 
						getResources().getDrawable(R.drawable.dialog_tip1),
					new ClearDefaultListener(HomeKeySettingActivity.this, defhome),
					false);
	            } else {
	                 // With no default launcher, the stored default and last-config scene paths
	                 // are reset to null, and a toast reports that the default is already cleared.
	                 SceneItemBean helper = new SceneItemBean(getApplicationContext());
	                 helper.putDefaultScenePath(null);
	                 helper.putLastConfigPath(null);
	                 DialogHelper.showToast(HomeKeySettingActivity.this, R.string.homekey_tip_hasclear);
	            }
			}else if(preference.getKey().equals("prefs_homekey.step2")){
				String defhome = getCurrentHomePackage();
                if (!TextUtils.isEmpty(defhome)) {
                    // A default that is neither the Home app nor this app must be cleared first.
                    // Otherwise the toast reports that the default is already set.
                    if (!defhome.equals("com.telmerex.flocker.home")
                            && !defhome.equals(this.getPackageName())) {
                        DialogHelper.showToast(HomeKeySettingActivity.this,
                                R.string.homekey_tip_clearfirst);
                    } else {
                        DialogHelper.showToast(HomeKeySettingActivity.this, R.string.homekey_tip_hasset);
                    }
                } else {
                    // With no default launcher, a confirmation dialog is shown whose
                    // SetDefaultListener continues the setup.
                    DialogHelper.showDialog(HomeKeySettingActivity.this,
                            getString(R.string.homekey_dialogtitle_sethome),
                            getString(R.string.homekey_dialogtext_sethome),
                            getString(R.string.confirm),
                            getString(R.string.cancel),
                            getResources().getDrawable(R.drawable.dialog_tip2),
                            new SetDefaultListener(HomeKeySettingActivity.this), false);
                }
			}else if(preference.getKey().equals("prefs_homekey.step3")){
                Intent prompt = new Intent();
	            prompt.setAction("android.intent.action.MAIN");
	            prompt.addCategory("android.intent.category.HOME");

				PackageManager man = getPackageManager();
				List<ResolveInfo> list = man.queryIntentActivities(prompt,
						PackageManager.GET_INTENT_FILTERS);
				Vector<ResolveInfo> homeActivities = new Vector<ResolveInfo>();
				if (list != null) {
					for (ResolveInfo resolveInfo : list) {
						// Leaves out this app and the Home app, so the chooser lists only other
						// launchers.
						if (resolveInfo != null
								&& !getPackageName().equals(
										resolveInfo.activityInfo.packageName)
								&& !"com.telmerex.flocker.home".equals(resolveInfo.activityInfo.packageName)) {
							
							homeActivities.add(resolveInfo);
						}
					}
				}
				// The chooser is skipped when no other home activity remains.
				if (homeActivities.size() > 0) {
					showHomeChooser(homeActivities);
				}
			}
			// Reached after every branch, so the superclass still handles the click. Any exception
			// leaves handled as false.
			handled = super.onPreferenceTreeClick(preferenceScreen, preference);
		}catch (Exception e) {
			Log.e("FLocker.App", "Failed to handle preference click: ", e);
		}
		return handled;
	}
}
