/*
 * Locks the screen through the device policy service, or gets device admin for DeviceAdmin first.
 * onCreate reads an optional "action" extra: one value toggles admin rights off or asks to turn
 * them on, another only stores the current admin state in LockSettings, and with neither the
 * screen is locked now or the enable dialog appears. Confirming the dialog starts the system
 * add-admin screen, and onActivityResult, if admin is now active, saves the setting, asks the
 * launcher to install a shortcut to this activity and may broadcast "com.brilezo.lock.start".
 */
package com.brilezo.lock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilezo.lock.common.AppContext;
import com.brilezo.lock.settings.LockSettings;
import com.brilezo.lock.ui.widget.ConfirmDialog;
import com.brilezo.lock.ui.widget.DialogBuilder;
import com.brilezo.lock.util.DebugLog;

public class OneKeyLockActivity extends Activity {
	/**
	 * Both fields are set in onCreate and nulled in onDestroy; isDeviceAdminActive needs them
	 * non-null.
	 */
	ComponentName adminComponent = null;
	DevicePolicyManager policyManager = null;
	private void lockScreenOrPrompt() {
        if (isDeviceAdminActive()) {
            // Device admin is active, lock the screen right away.
            policyManager.lockNow();
            finish();
        } else {
        	// ask the user to activate the device admin
        	showEnableDialog();
        }
    }

    /**
     * Already active: just finish. Otherwise open the system screen with the tip text; request
     * code 1 is not checked in onActivityResult.
     */
    private void requestDeviceAdmin() {
        DebugLog.info("lock", "OneKeyLockActivity Active:" + isDeviceAdminActive());
        if (isDeviceAdminActive()) {
            finish();
        } else {
            Intent intent = new Intent(
                    DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                    adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getResources().getString(R.string.onekeylock_tip));
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Returns whether the device admin receiver is currently active.
     */
    final boolean isDeviceAdminActive() {
        return policyManager.isAdminActive(adminComponent);
    }
    
    /**
     * The dialog cannot be cancelled, so the user must confirm, which starts the admin request, or
     * decline, which finishes.
     */
    private void showEnableDialog(){
    	final String message =AppContext.context.getString(R.string.onekeylock_tip);
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(AppContext.context.getString(R.string.setting_dialog_title_onekeyopen));
		
		
		builder.setMessage(message);
		builder.setPositiveButton(AppContext.context.getString(R.string.setting_dialog_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestDeviceAdmin();
			}
		});
		builder.setNegativeButton(AppContext.context.getString(R.string.setting_dialog_cancel),  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		ConfirmDialog dialog=builder.create();
		dialog.setCancelable(false);
		dialog.show();
		
    }
    /**
     * Set when the remove-or-activate action found admin inactive, so onActivityResult then skips
     * the start broadcast.
     */
    boolean isRemoving=false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored; the admin state is queried again instead.
		if (isDeviceAdminActive()) {
			LockSettings lockSettings = new LockSettings(getApplicationContext());
			lockSettings.setOneKeyLockEnabled(true);
			String shortcutName = AppContext.context.getString(R.string.onekey_name);
			String packageName = AppContext.context.getPackageName();	
			Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(OneKeyLockActivity.this,
					R.drawable.icon);
			Context applicationContext=AppContext.context;
			// Each missing piece is only logged and the shortcut is skipped; the settings are
			// still saved below.
			if (shortcutName == null) {
				DebugLog.log("快捷方式名称为空");
				
			} else if (shortcutIconResource == null) {
			
				DebugLog.log("图标为空");
				
			} else if (packageName == null) {
			
				DebugLog.log("包名为空");
				
			} else {
				Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(applicationContext,
								R.drawable.icon));
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						shortcutName);
				// The shortcut starts this class, named by package name plus
				// ".OneKeyLockActivity", as a launcher MAIN entry.
				ComponentName comp = new ComponentName(packageName, packageName
						+ ".OneKeyLockActivity");
				Intent intent = new Intent();
				intent.setComponent(comp);
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
						intent);
				// Asks the launcher not to add a second copy of the shortcut.
				shortcutIntent.putExtra("duplicate", false);
				applicationContext.sendBroadcast(shortcutIntent);
			}
			// Clears the pending start flag before broadcasting so a later admin grant does not
			// send it again.
			if(!isRemoving&&lockSettings.isStartPending()){
				lockSettings.setStartPending(false);
				getApplication().sendBroadcast(new Intent("com.brilezo.lock.start"));
			}
			lockSettings.save();
		}
		// Finishes after any result, granted or not.
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.info("lock","OneKeyLockActivity oncreate....");
		adminComponent = new ComponentName(OneKeyLockActivity.this, DeviceAdmin.class);
		policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Fallback needed because showEnableDialog and onActivityResult read strings through
		// AppContext.context.
		if(AppContext.context==null){
			AppContext.context=getApplicationContext();
		}
		if(policyManager!=null&&adminComponent!=null){
			String action=null;
			try {
				// Missing extras throw here and leave action null, which leads to the default lock
				// path.
				action = getIntent().getExtras().getString("action");
			} catch (Exception e) {
			}
			DebugLog.info("lock","action:"+action);
			if (!TextUtils.isEmpty(action)) {
				// Removes admin and stores the feature as off, or marks isRemoving and offers to
				// enable; the return keeps the lock path from running.
				if (action.equals("com.brilezo.lock.onekeylock.toremoveoractive")) {
					if (isDeviceAdminActive()) {
						try {
							policyManager.removeActiveAdmin(adminComponent);
							LockSettings lockSettings = new LockSettings(getApplicationContext());
							lockSettings.setOneKeyLockEnabled(false);
							lockSettings.save();
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						isRemoving=true;
						showEnableDialog();
					}
					return;
				}
				// Only syncs the stored setting with the current admin state, without locking.
				if (action.equals("com.brilezo.lock.onekeylock.isactive")) {
					LockSettings lockSettings = new LockSettings(getApplicationContext());
					lockSettings.setOneKeyLockEnabled(isDeviceAdminActive());
					lockSettings.save();
					finish();
					return;
				}
			}
			lockScreenOrPrompt();
		}else{
			// Reached when the policy service or component is null; the activity just closes.
			DebugLog.info("lock","移除权限失败,ComponentName或DevicePolicyManager为null");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		adminComponent=null;
		policyManager=null;
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
