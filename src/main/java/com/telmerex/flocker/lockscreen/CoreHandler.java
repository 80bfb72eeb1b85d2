package com.telmerex.flocker.lockscreen;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brilezo.lock.recent.ChickPhonAndSms;
import com.brilezo.lock.recent.PendingNotice;
import com.brilezo.lock.service.CameraService;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.notification.NotificationCenter;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.ProcessChecker;

import java.io.File;
import java.util.HashMap;

/**
 * Runs CoreService's work on its thread. The lock scene sends the actions to take once the
 * lockscreen has been passed (8 call log, 9 and 196612 messages, 196609 camera, 196611 share,
 * 196613 dialer, 196616 a notification, 196624 QQ Music, 196625 the QQ Music installer); the
 * service itself sends 196614 and 196615 (SMS and call log changed), 196626 (Home pressed over
 * the lockscreen), 262145 (screen off) and 327681/327682 (check the lockscreen later or now).
 */
final class CoreHandler extends Handler {
    private CoreService service;

    CoreHandler(CoreService service) {
        this.service = service;
    }

    /**
     * Drops every pending message and the service; later messages do nothing.
     */
    final void release() {
        removeCallbacksAndMessages(null);
        service = null;
    }

    private void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            service.startActivity(intent);
        } catch (Exception e) {
            FileLogger.warn("FL.Core", "No activity for " + intent, e);
        }
    }

    private void openNotification(Intent intent) {
        final HashMap<String, Object> notifications = NotificationCenter.getNotifications();
        final String pkg = intent.getStringExtra("packageName");
        if (notifications == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        final PendingNotice notice = (PendingNotice) notifications.get(pkg);
        if (notice == null) {
            return;
        }
        final PendingIntent contentIntent = notice.getContentIntent();
        try {
            if (contentIntent != null) {
                contentIntent.send();
            } else {
                startActivity(service.getPackageManager().getLaunchIntentForPackage(pkg));
            }
        } catch (Exception e) {
            FileLogger.warn("FL.Core", "Failed to open the notification of " + pkg, e);
        }
        NotificationCenter.removeNotification(pkg);
    }

    private void checkLockscreen() {
        if (service.mode != 0 || CoreService.isLockscreenOn()) {
            return;
        }
        if (ProcessChecker.isPhoneAppOnTop(service, 0)) {
            // still in the phone app: look again later
            CoreService.scheduleCheck();
        } else if (!CoreService.isScreenOn() || !CoreService.isSelfFinished()) {
            LockscreenActivity.startWithReason(service, "check");
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        if (service == null) {
            return;
        }
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.Core", "CoreHandler message " + msg.what);
        }
        final Intent intent = msg.obj instanceof Intent ? (Intent) msg.obj : new Intent();
        switch (msg.what) {
            case 8:
                startActivity(new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI));
                break;
            case 9:
            case 196612:
                startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                        Intent.CATEGORY_APP_MESSAGING));
                break;
            case 196609:
                service.startService(new Intent(service, CameraService.class));
                startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
                break;
            case 196611:
                FlockerFunction.openShareSceneImage(service, SceneDatabase.getSelectedSceneId(service),
                        intent.getStringExtra("shareMessage"), intent.getStringExtra("shareImage"));
                break;
            case 196613:
                startActivity(new Intent(Intent.ACTION_DIAL));
                break;
            case 196614:
                ChickPhonAndSms.requestSmsChick();
                break;
            case 196615:
                ChickPhonAndSms.requestPhoneChick();
                break;
            case 196616:
                openNotification(intent);
                break;
            case 196624:
                startActivity(new Intent("com.tencent.qqmusic.forthird.activity.MY_MUSIC"));
                break;
            case 196625: {
                final File apk = new File(FlockerUtils.getQQUpdatePath());
                if (apk.exists()) {
                    startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk),
                            "application/vnd.android.package-archive"));
                }
                break;
            }
            case 196626:
                // Home was pressed over the lockscreen: show it again unless it finished meanwhile
                if (!CoreService.isSelfFinished()) {
                    LockscreenActivity.startWithReason(service, "homekey");
                }
                break;
            case 262145:
                // the screen went off: a pending Home-key restart is no longer needed
                service.startedFlag = true;
                service.cancelPendingRunnable();
                break;
            case 327681:
            case 327682:
                checkLockscreen();
                break;
        }
    }
}
