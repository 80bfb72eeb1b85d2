/*
 * Shows the user agreement with a check box and an agree button. The button is clickable only
 * while the box is checked, and the box starts checked. Agreeing stores prefs_agreement, opens the
 * next screen and finishes. The next screen depends on the feature flags. Outside device type 22,
 * a home guide opens unless the home package is installed at version 11 or later and is the
 * default home handler. Each click branch and the layout inflation catch exceptions, so the screen
 * moves on or stays open instead of crashing.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brilezo.lock.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.PackageUtils;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    private ImageView agreeButton;
    private ImageView checkBox;
    /**
     * Starts true, so the agree button is active until the user unchecks the box.
     */
    private boolean agreed = true;

    private void updateCheckState() {
        checkBox.setImageResource(agreed ? R.drawable.check_on : R.drawable.check_off);
        // Keeps the button's clickability tied to the check state.
        agreeButton.setClickable(agreed);
    }

    //检测桌面的版本 判断是否需要进行提示
    private boolean isOldHomeVersion() {
        // A missing package counts as not old, so the default-home check decides. For example,
        // versionCode 10 gives true and 11 gives false.
        boolean result = false;
        try {
            PackageManager packageMgr = getPackageManager();
            PackageInfo homePkg = packageMgr.getPackageInfo("com.telmerex.flocker.home", 0);
            if (homePkg.versionCode < 11) {
                result = true;
            }
        } catch (NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    private void openNextScreen() {
        SharedPreferences globalSettings = getSharedPreferences("default_shared_prefs", MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the next activity starts.
        globalSettings.edit().putBoolean("prefs_agreement", true).commit();
        // On device type 22 the home-version and default-home checks are skipped entirely.
        if (AppFeatures.isDeviceType22) {
            startActivity(new Intent(this, AppFeatures.isStandard ? LogoScreenActivity.class : SettingsActivity.class));
        } else {
            //如果桌面版本号低于11或者不是默认桌面 弹出Home介绍的提示
            boolean needToShowHomeAdvise = false;
            if (isOldHomeVersion()) {
                needToShowHomeAdvise = true;
            } else {
                // Resolves which activity handles the home intent; the guide is skipped only when
                // that activity belongs to the home package.
                ResolveInfo resInfo = getPackageManager().resolveActivity(PackageUtils.createHomeIntent(), 0);
                if (resInfo.activityInfo != null && "com.telmerex.flocker.home".equals(resInfo.activityInfo.packageName)) {
                    needToShowHomeAdvise = false;
                } else {
                    needToShowHomeAdvise = true;
                }
            }
            if (!needToShowHomeAdvise) {
                startActivity(new Intent(this,AppFeatures.isStandard ? LogoScreenActivity.class : SettingsActivity.class));
            } else {
                // The isGuide extra is set to true for the guide screen.
                startActivity(new Intent(this, HomeGuideScreenActivity.class).putExtra("isGuide", true));
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_button:
                try {
                    // finally closes this screen even when opening the next one throws, so the
                    // agreement screen does not stay behind after agreeing.
                    openNextScreen();
                } catch (Exception e) {
                    // 防止此界面因内存不足等问题导致闪退
                } finally {
                    finish();
                }
                break;
            case R.id.iv_check:
            case R.id.tv_agree_check:
                try {
                    // Tapping either the image or its text toggles the state.
                    agreed = !agreed;
                    updateCheckState();
                } catch (Exception e) {
                    // 防止此界面因内存不足等问题导致闪退
                }
                break;
            case R.id.tv_agree_content:
                try {
                    // Opens the bundled agreement page from the app assets with a localized title.
                    startActivity(new Intent(this, FaqSettingActivity.class)
                            .putExtra("url", "file:///android_asset/help/yhxy.htm")
                            .putExtra("title", getString(R.string.desc_user_agreement)));
                } catch (Exception e) {
                    // 防止此界面因内存不足等问题导致闪退
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_agreement);
        } catch (Exception e) {
            // 防止此界面因内存不足等问题导致闪退
            openNextScreen();
            finish();
            return;
        }
        agreeButton = (ImageView) findViewById(R.id.agree_button);
        agreeButton.setOnClickListener(this);
        agreeButton.setVisibility(View.VISIBLE);
        checkBox = (ImageView)findViewById(R.id.iv_check);
        checkBox.setOnClickListener(this);
        findViewById(R.id.tv_agree_check).setOnClickListener(this);
        findViewById(R.id.tv_agree_content).setOnClickListener(this);
        // Applies the initial agreed value to the check image and the button.
        updateCheckState();
    }
}
