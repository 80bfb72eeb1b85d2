/*
 * Guides the user through setup: making this app's mock home the default home, turning off the
 * system lock screen, and opening per-brand help, security-app, developer or lock settings
 * screens. A tap on the desktop button sets homeStep and calls checkHomeApp. On the old API,
 * checkHomeApp first makes sure the helper home package is installed and recent enough, installing
 * it from assets if not. checkHomeSetting then reads the current default home and either asks to
 * disable the lock screen, shows a filtered launcher chooser, or hands off to resetHome. homeStep
 * is shared state: onResume re-enters checkHomeApp while it is zero or more, so the flow continues
 * each time the user returns from a system screen.
 */
package com.telmerex.flocker.settings;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.DeviceConstants;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.home.MockHome;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.app.CustomDialogBuilder;
import com.telmerex.lib.app.home.HomeResetActivity;
import com.telmerex.lib.device2.FileUtils;

import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

public class HomeGuideScreenActivity extends BaseActivity implements View.OnClickListener {
    
    /** Vendor guide articles, indexed by vendorIndex - 1. */
    private static final String[] articleUrls = new String[] {
        "http://mp.weixin.qq.com/s?__biz=MjM5NTgwMzAxMg==&mid=200050154&idx=1&sn=0d66950c0a9862e1cfed4383b33af343#rd",
        "http://mp.weixin.qq.com/s?__biz=MjM5NTgwMzAxMg==&mid=200050260&idx=1&sn=870d195432c4559e8128a7fed90e914b#rd",
        "http://mp.weixin.qq.com/s?__biz=MjM5NTgwMzAxMg==&mid=200050342&idx=1&sn=a4d116ca2c5c387463bf98f724c30df1#rd",
        "http://mp.weixin.qq.com/s?__biz=MjM5NTgwMzAxMg==&mid=200049690&idx=1&sn=8de749075543b10de87054757e12a509#rd",
        "http://mp.weixin.qq.com/s?__biz=MjM5NTgwMzAxMg==&mid=200050368&idx=1&sn=5dee2de99289ff41da8e51b431f2acbe#rd",
        "http://mp.weixin.qq.com/s?__biz=MjM5NTgwMzAxMg==&mid=200050446&idx=1&sn=d4a8883b2a5b87e120dbc731b6ee52af#rd",
    };
    
    /**
     * True when the screen is opened as part of the first-run guide; then the close button is
     * hidden and leaving the screen starts ScenesGridActivity.
     */
    private boolean isGuide;
    
    private Button tipButton;
    private Button appManagerButton;
    private ImageView closeButton;
    
    /**
     * Last chooser built by showHomeChooser; while it is still showing, further chooser requests
     * are ignored.
     */
    private CustomDialog dialog;
    
    /**
     * 0 means the device brand matched none of the substrings in onCreate; 1 to 6 select both the
     * vendor label and the guide article.
     */
    private int vendorIndex = 0;
    /**
     * Set once the new-API instruction prompt has been shown, so it appears at most once per
     * activity instance.
     */
    private boolean promptShown = false;
    
    /**
     * Step counter for the desktop flow: -1 is idle, 0 means the lock-screen dialog is due, and
     * higher values let onResume re-run the check. checkHomeSetting lowers it by one on each pass,
     * so a value of 2 allows passes at 2, 1 and 0 before it drops to -1.
     */
    int homeStep = -1;
    
    /**
     * Created and registered lazily by installHomeApk and unregistered in onDestroy.
     */
    private BroadcastReceiver packageAddedReceiver;
    /**
     * Reset to false at the start of each install attempt; once true, checkHomeApp skips the
     * old-API package check.
     */
    boolean packageAdded;
    
    /**
     * On the new API, first enables MockHome in the lock package if it is not already enabled,
     * using DONT_KILL_APP so the running process survives the change, then passes the mock home
     * component to HomeResetActivity.
     */
    private void resetHome(String defaultHome) {
        if (DeviceConstants.supportsNewApi) {
            ComponentName componentName = new ComponentName("com.brilezo.lock", MockHome.class.getName());
            PackageManager packageManager = getPackageManager();
            if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED != packageManager
                    .getComponentEnabledSetting(componentName)) {
                packageManager.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }
        // An empty or null default home only shows the chooser, with no package to restore.
        if (TextUtils.isEmpty(defaultHome)) {
            HomeResetActivity.showHomeChooser(this, getMockHomeComponent());
        } else {
            // Any non-empty name, including the "dummy" passed from the error path of
            // checkHomeSetting, goes to clearAndSetDefaultHome with the mock home component.
            HomeResetActivity.clearAndSetDefaultHome(this, defaultHome, getMockHomeComponent());
        }
    }
    
    /**
     * Builds class, package, label and icon arrays in appList order, so the index the list dialog
     * reports in which selects the same launcher in every array. Nothing happens while an earlier
     * chooser is still showing.
     */
    private void showHomeChooser(Vector<ResolveInfo> appList) {
        if ((null == dialog) || !dialog.isShowing()) {
            String title = getString(R.string.app_select);
            
            String[] clsnames = new String[appList.size()];
            String[] names = new String[appList.size()];
            String[] pkgnames = new String[appList.size()];
            Drawable[] icons = new Drawable[appList.size()];
            for (int i = 0; i < appList.size(); i++) {
                ResolveInfo info = appList.elementAt(i);
                clsnames[i] = info.activityInfo.name;
                pkgnames[i] = info.activityInfo.packageName;
                names[i] = PackageUtils.getAppLabel(this, info);
                icons[i] = PackageUtils.getAppIcon(this, info);
            }
            dialog = DialogHelper.createListDialog(this, title, names, icons, -1,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any application that wants to handle ACTION_HOME should have
                    // a CATEGORY_HOME intent filter.
                    Intent selectIntent = new Intent(Intent.ACTION_MAIN);
                    selectIntent.addCategory(Intent.CATEGORY_HOME);
                    // which is the tapped row, so pkgnames[which] and clsnames[which] name that
                    // row's home activity.
                    selectIntent.setComponent(new ComponentName(pkgnames[which], clsnames[which]));
                    startActivity(selectIntent);
                    
                    dialog.dismiss();
                }
            });
        }
    }
    
    /**
     * Copies the helper home APK bundled in assets to the app's files directory and starts the
     * system package installer on it. It returns false, after a toast, if any step throws. The
     * receiver registered here lets the flow resume on its own: when the helper package is added,
     * checkHomeApp runs again.
     */
    final boolean installHomeApk() {
        boolean result = true;
        // Cleared per attempt so an earlier install does not count for this one.
        packageAdded = false;
        // Registered only once per activity instance, so repeated install attempts share one
        // receiver.
        if (null == packageAddedReceiver) {
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package: data URI, so the filter needs this scheme to
            // match them.
            packageFilter.addDataScheme("package");
            packageAddedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                        Uri uri = intent.getData();
                        // The scheme-specific part of a package: URI is the package name.
                        String pkgName = uri != null ? uri.getSchemeSpecificPart() : null;
                        if ("com.telmerex.flocker.home".equals(pkgName)) {
                            packageAdded = true;
                        }
                        // Once set, the flag stays true until the next install attempt, so later
                        // package-added broadcasts of any package also call checkHomeApp.
                        if (packageAdded) {
                            checkHomeApp();
                        }
                    }
                }
            };
            registerReceiver(packageAddedReceiver, packageFilter);
        }
        
        AssetManager assets = getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = assets.open("apk/Home.apk");
            os = openFileOutput("Home.apk", Context.MODE_WORLD_READABLE);
            File file = new File(getFilesDir(), "Home.apk");
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks; read returns -1 at end of stream and i is the count
            // actually read, so a final partial chunk is written exactly.
            for (int i; (i = is.read(buffer)) != -1;) {
                os.write(buffer, 0, i);
            }
            is.close();
            os.flush();
            os.close();
            
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The package-archive MIME type makes ACTION_VIEW resolve to the system package
            // installer.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            Log.e("FL.App", "Failed to install Home.apk: ", e);
            DialogHelper.showToastResource(this, R.string.failed_to_install_apk);
            result = false;
        } finally {
            // Closing again here covers the failure path, where the closes above were skipped.
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(os);
        }
        return result;
    }
    
    /**
     * Picks the next step of the desktop flow. On the old API with no fresh install, it checks the
     * helper home package and offers an install when it is missing or its versionCode is below 11,
     * and otherwise goes to checkHomeSetting. On the new API with the helper package present, it
     * shows the instruction prompt once, and that prompt's button starts checkHomeSetting with
     * homeStep 0. Every other case goes straight to checkHomeSetting.
     */
    private void checkHomeApp() {
        if (!packageAdded && !DeviceConstants.supportsNewApi) {
            // check package existence
        PackageInfo packageInfo = PackageUtils.getPackageInfo(this, "com.telmerex.flocker.home");
        if (null == packageInfo) {
            DialogHelper.createButtonDialog(this, getString(R.string.app_name),
                    String.format(getString(R.string.message_home_update), "2.1"),
                    getString(R.string.ok), getString(R.string.cancel), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            installHomeApk();
                        }
                    }, -1);

        } else {
            boolean exists = true;
            boolean suport_guide_answerv = true;
            String ver = packageInfo.versionName;
            // versionCode below 11 counts as outdated, and versionCode 1 gets its own message. For
            // example, code 1 shows message_home_update_old, code 7 shows fl_guide_version, and
            // code 11 or more continues to checkHomeSetting.
            if (11 > packageInfo.versionCode) {
                exists = false;
                if (1 == packageInfo.versionCode) {
                    suport_guide_answerv = false;
                }
            }

            if (!exists) {
                if (!suport_guide_answerv) {
                    DialogHelper.createButtonDialog(this, getString(R.string.app_name), 
                            String.format(getString(R.string.message_home_update_old), ver),
                            getString(R.string.ok), getString(R.string.cancel), null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    installHomeApk();
                                }
                            }, -1);
                } else {
                    DialogHelper.showConfirmDialog(this, getString(R.string.app_name),
                            String.format(getString(R.string.fl_guide_version), ver),
                            getString(R.string.ok), getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    installHomeApk();
                                }
                            });
                }
            } else {
                // Start to check default home setting.
                checkHomeSetting();
            }
        }
        } else if (!promptShown && DeviceConstants.supportsNewApi 
                && PackageUtils.getPackageInfo(this, "com.telmerex.flocker.home") != null) {
            // Set before showing, so later calls skip this branch and go to checkHomeSetting.
            promptShown = true;
            DialogHelper.showConfirmDialog(this, getString(R.string.app_name),
                    getString(R.string.message_setting_instruction),
                            getString(R.string.go),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 0 makes checkHomeSetting show the lock-screen dialog.
                                    homeStep = 0;
                                    checkHomeSetting();
                                }
                            });
        } else {
            // Start to check default home setting.
            checkHomeSetting();
        }
    }
    
    /**
     * Resolves which activity currently answers ACTION_MAIN with CATEGORY_HOME and then acts on
     * homeStep. At 0 it asks the user to turn off the lock screen. If this app's own home is the
     * default, it shows a chooser of other launchers. Otherwise it calls resetHome with the
     * current default. Afterwards it lowers homeStep by one.
     */
    private void checkHomeSetting() {
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            final ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
            String defaultHome = null;
            // With no default set, the resolver reports the system package "android", and that
            // leaves defaultHome null, the same as having no default home.
            if (null != res.activityInfo && !res.activityInfo.packageName.equals("android")) {
                defaultHome = res.activityInfo.packageName;
            }
            
            if (homeStep == 0) {
                // init captures the default home found now, because the negative button uses it
                // later.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    
                    private String mPackageName;
                    
                    public DialogInterface.OnClickListener init(String packageName) {
                        mPackageName = packageName;
                        return this;
                    }
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel ends the flow and restores the home that was the default
                                // when the dialog opened.
                                homeStep = -1;
                                resetHome(mPackageName);
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                try {
                                    // 2 lets the next onResume calls run checkHomeApp again after
                                    // the user returns from the lock settings.
                                    homeStep = 2;
                                    Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    // If no activity handles the lock settings intent, 1 still
                                    // allows one more pass on resume.
                                    homeStep = 1;
                                    DialogHelper.showToastResource(HomeGuideScreenActivity.this, R.string.app_not_found);
                                }
                                break;
                        }
                    }
                    
                }.init(defaultHome);
                
                LayoutInflater inflater = LayoutInflater.from(this);
                View content = inflater.inflate(R.layout.dialog_content_icontext, null);
                ((ImageView) content.findViewById(R.id.icon)).setImageResource(R.drawable.setting_screen_lock);
                ((TextView) content.findViewById(R.id.text)).setText(R.string.message_disable_lock_screen);

                // Not cancelable, so the flow only moves on through one of the two buttons.
                new CustomDialogBuilder(this).setTitle(R.string.disable_lock_screen_title)
                        .setNegativeButton(R.string.cancel, listener).setPositiveButton(R.string.ok, listener)
                        .setCancelable(false).setView(content).show();
            } else if (!TextUtils.isEmpty(defaultHome) && ("com.telmerex.flocker.home".equals(defaultHome)
                    || "com.brilezo.lock".equals(defaultHome))) {
                // The default home is the helper home or the lock package itself, so the user is
                // asked to pick a real launcher.
                DialogHelper.showToastResource(this, R.string.message_choose_desktop);
                chooseHomeApp();
            } else {
                if (AppFeatures.debugLog) {
                    FileLogger.info("FL.App", "checkHomeSetting defaultDesktop:" + defaultHome);
                }
                resetHome(defaultHome);
            }
            // Runs right after the dialog or chooser is shown, before any button is pressed; for
            // homeStep 0 this gives -1 until a button sets it again.
            homeStep--;
        } catch (NullPointerException e) {
            // A missing resolve result lands here; the homeStep decrement is skipped, and
            // resetHome gets a non-empty name, so it takes the clearAndSetDefaultHome path.
            FileLogger.error("FL.App", "failed to checkHomeSetting", e);
            resetHome("dummy");
        }
    }
    
    /**
     * The old API uses the mock home in the separate helper home package; the new API uses
     * MockHome inside com.brilezo.lock.
     */
    private static ComponentName getMockHomeComponent() {
        if (DeviceConstants.supportsNewApi) {
            return new ComponentName("com.brilezo.lock", MockHome.class.getName());
        } else {
            return new ComponentName("com.telmerex.flocker.home", "com.telmerex.flocker.home.MockHome");
        }
    }
    
    /**
     * Lists every launcher except the two own home packages and one preset launcher package. If
     * that preset launcher was present, the first remaining launcher is recorded as the one to
     * use: by a broadcast to the helper home package on the old API, or in FlockerPreferences on
     * the new API. The chooser opens only when at least one launcher remains.
     */
    private void chooseHomeApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);
        Vector<ResolveInfo> newHomeInfo = new Vector<ResolveInfo>();
        // Set only by the preset launcher entry, which is also left out of the list.
        boolean hasPerset = false;
        if (null != appList) {
            for (ResolveInfo info : appList) {
                if (info == null) continue;
                String pkgName = info.activityInfo.packageName;
                if ("com.brilezo.lock".equals(pkgName)) {
                    continue;
                } else if ("com.telmerex.flocker.home".equals(pkgName)) {
                    continue;
                } else if ("cn.nubia.zbiglauncher.preset".equals(pkgName)) {
                    hasPerset = true;
                    continue;
                }
                newHomeInfo.add(info);
            }
        }
        if (newHomeInfo.size() > 0) {
            if (hasPerset) {
                if (!DeviceConstants.supportsNewApi) {
                    // notify com.telmerex.flocker.home of the launcher to use
                    Intent updateIntent = new Intent("com.telmerex.flocker.home.UPDATE_HOME_PACKAGE");
                    updateIntent.putExtra("com.telmerex.flocker.home.EXTRA_PACKAGE_NAME",
                            newHomeInfo.get(0).activityInfo.packageName);
                    updateIntent.putExtra("com.telmerex.flocker.home.EXTRA_CLASS_NAME",
                            newHomeInfo.get(0).activityInfo.name);
                    // Lets the broadcast reach the helper package even when it is in the stopped
                    // state.
                    updateIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    sendBroadcast(updateIntent);
                } else {
                    FlockerPreferences.getInstance(this).edit()
                            .putString("pref_home_package_name", 
                                    newHomeInfo.get(0).activityInfo.packageName)
                            .putString("pref_home_class_name", 
                                    newHomeInfo.get(0).activityInfo.name)
                            .commit();
                }
            }
            showHomeChooser(newHomeInfo);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Any exception from a button action, such as a settings screen the device lacks, is
        // caught and printed below.
        try {
            switch (v.getId()) {
                case R.id.finish:
                case R.id.titlebar_back:
                    // In guide mode, leaving the screen moves on to ScenesGridActivity.
                    if (isGuide) {
                        startActivity(new Intent(this, ScenesGridActivity.class));
                    }
                    finish();
                    break;
                case R.id.setting_desktop:
                    // 2 lets onResume repeat the check as the user comes back from system screens.
                    homeStep = 2;
                    checkHomeApp();
                    break;
                case R.id.tooltip:
                    // Reached only after onCreate set this listener, that is for vendorIndex 1 to
                    // 6; the check keeps the index inside articleUrls.
                    if (vendorIndex - 1 < articleUrls.length) {
                        PackageUtils.openUrl(this, articleUrls[vendorIndex - 1]);
                    }
                    break;
                case R.id.setting_appmanager:
                    Intent intent = new Intent(this, AppManagerScreenActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_developeroption:
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                    break;
                case R.id.setting_screen:
                    try {
                        Intent i = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(i);
                    } catch (Exception e) {
                        DialogHelper.showToastResource(HomeGuideScreenActivity.this, R.string.app_not_found);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen_view);
        
        tipButton = (Button) findViewById(R.id.tooltip);
        appManagerButton = (Button) findViewById(R.id.setting_appmanager);
        closeButton = (ImageView) findViewById(R.id.finish);
        
        try {
            // Defaults to true, so an intent without the extra opens in guide mode.
            isGuide = getIntent().getBooleanExtra("isGuide", true);
        } catch (NullPointerException e) {
            // ignore
        }
        if (isGuide) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setOnClickListener(this);
        }

        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            // The lowercased brand is matched by substring in a fixed order, and the first match
            // wins. For example, a brand containing the third substring gives vendorIndex 3,
            // vendor label index 2 and, further down, the developer-options button instead of the
            // screen-lock one.
            brand = brand.toLowerCase();
            if (brand.indexOf("lenovo") != -1) {
                vendorIndex = 1;
            } else if (brand.indexOf("oppo") != -1) {
                vendorIndex = 2;
            } else if (brand.indexOf("xiaomi") != -1) {
                vendorIndex = 3;
            } else if (brand.indexOf("huawei") != -1) {
                vendorIndex = 4;
            } else if (brand.indexOf("meizu") != -1) {
                vendorIndex = 5;
            } else if (brand.indexOf("vivo") != -1) {
                vendorIndex = 6;
            }
                
            if (0 != vendorIndex) {
                String vendor = getResources().getStringArray(R.array.vendor_string_array)[vendorIndex - 1];
                tipButton.setVisibility(View.VISIBLE);
                tipButton.setText(String.format(getString(R.string.tooltip_content), vendor));
                tipButton.setOnClickListener(this);
            }
        }
        
        boolean showTools = false;
        // The app manager button appears only if at least one listed security app is installed.
        String[] securityApps = AppFeatures.securityApps;
        for (String name : securityApps) {
            if (PackageUtils.isInstalled(this, name)) {
                showTools = true;
                break;
            }
        }
        if (showTools) {
            appManagerButton.setVisibility(View.VISIBLE);
            appManagerButton.setOnClickListener(this);
        }
        findViewById(R.id.setting_desktop).setOnClickListener(this);
        // Exactly one of the developer-options and screen-lock buttons is shown, chosen by whether
        // vendorIndex is 3.
        View button = findViewById(vendorIndex == 3 
                ? R.id.setting_developeroption : R.id.setting_screen);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
        findViewById(R.id.titlebar_back).setOnClickListener(this);
        
        // Startup check of the helper home package, with the same thresholds as checkHomeApp; here
        // OK only dismisses the dialog and no install is started.
        String versionName = "1.0";
        boolean outdated = false;
        boolean support_guide_answer = true;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.telmerex.flocker.home", 0);
            versionName = packageInfo.versionName;
            if (11 > packageInfo.versionCode) {
                outdated = true;
                if (1 == packageInfo.versionCode) {
                    support_guide_answer = false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: no update prompt here
        }
        if (outdated) {
            if (!support_guide_answer) {
                DialogHelper.showConfirmDialog(this, getString(R.string.app_name), 
                        String.format(getString(R.string.message_home_update_old), versionName),
                        getString(R.string.ok), getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
            } else {
                DialogHelper.showConfirmDialog(this, getString(R.string.app_name),
                        String.format(getString(R.string.fl_guide_version), versionName),
                        getString(R.string.ok), getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-null only if installHomeApk ran during this instance.
        if (null != packageAddedReceiver) {
            unregisterReceiver(packageAddedReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any homeStep of 0 or more continues the desktop flow when the user returns to this
        // screen.
        if (homeStep >= 0) {
            checkHomeApp();
        }
    }
    
}
