/*
 * Hosts a single dialog. onCreate reads the extra and builds either a yes/no guide dialog or a
 * list of other home activities. Both dialogs send cancel to onCancel, and choosing a launcher
 * also finishes, so the activity closes together with its dialog.
 */
package com.telmerex.flocker.settings;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.PackageUtils;

import java.util.List;
import java.util.Vector;

/**
 * Dialog-only activity driven by the int extra "key". A value of 1 shows the blowing guide
 * (BlowUnlockGuideClickListener), and 2 offers a home app chooser. It finishes on cancel, on a
 * choice, when there are no extras, when there is nothing to show, or on NullPointerException.
 */
public class LockScreenDialogActivity extends BaseSettingActivity implements DialogInterface.OnCancelListener {

    /**
     * Builds class, package, label and icon arrays in appList order, so which indexes the same
     * launcher in every array.
     */
    private void showAppChooser(Vector<ResolveInfo> appList) {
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
        // The returned dialog gets this activity as its cancel listener, so dismissing it by
        // cancel finishes the activity.
        DialogHelper.createListDialog(this, title, names, icons, -1,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any application that want to handle ACTION_HOME should have
                // a CATEGORY_HOME intent filter.
                Intent selectIntent = new Intent(Intent.ACTION_MAIN);
                selectIntent.addCategory(Intent.CATEGORY_HOME);
                selectIntent.setComponent(new ComponentName(pkgnames[which], clsnames[which]));
                startActivity(selectIntent);
                
                dialog.dismiss();
                // Finishes after starting the chosen home, since the activity has nothing else to
                // show.
                finish();
            }
        }).setOnCancelListener(this);
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getIntent().getExtras();
            if (null != bundle) {
                // getInt returns 0 when the key is absent, which falls to the final else and
                // finishes.
                int key = bundle.getInt("key");
                if (1 == key) {
                    // The blowing guide, which a blow unlock opens when the microphone heard
                    // nothing.
                    DialogHelper.createButtonDialog(this, getString(R.string.blow_unlock_guide_title),
                            getString(R.string.blow_unlock_guide_message), getString(R.string.yes),
                            getString(R.string.no), null, new BlowUnlockGuideClickListener(this), -1)
                            .setOnCancelListener(this);
                } else if (2 == key) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent,
                            PackageManager.GET_INTENT_FILTERS);
                    Vector<ResolveInfo> newHomeInfo = new Vector<ResolveInfo>();
                    if (null != appList) {
                        for (ResolveInfo info : appList) {
                            // Skips this app's own package and the helper home package, so only
                            // other launchers are offered.
                            if ((info == null) || getPackageName().equals(info.activityInfo.packageName)
                                    || "com.telmerex.flocker.home".equals(info.activityInfo.packageName)) {
                                continue;
                            } else {
                                newHomeInfo.add(info);
                            }
                        }
                    }
                    if (newHomeInfo.size() > 0) {
                        showAppChooser(newHomeInfo);
                    } else {
                        // With no other launcher installed there is nothing to choose, so the
                        // activity closes without a dialog.
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (NullPointerException e) {
            finish();
        }
    }
}
