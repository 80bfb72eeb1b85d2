/*
 * Drives a timed polling loop for CameraService: each message code checks the top package and
 * either reposts a delayed message to service.handler or ends the loop. Code 200 stores the top
 * package in ownPackage and leads to code 100, which polls every 600 ms until isAllowedAppOnTop()
 * is false, then launches LockscreenActivity and hands over to code 300. Code 300 relaunches every
 * 500 ms until isLockPackageOnTop() holds, then stops the service and releases the flash. Code 500
 * is a separate watch that either returns to code 200 or finishes. The loop shares ownPackage and
 * handler with the service.
 */
package com.brilezo.lock.service;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilezo.lock.R;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.device.FlashController;

final class CameraServiceHandler implements Handler.Callback {

    final CameraService service;

    CameraServiceHandler(CameraService cameraService) {
        service = cameraService;
    }

    @Override
    public final boolean handleMessage(Message message) {
        try {
            // A null handler drops the message without reposting, which ends every loop below.
            if (service.handler != null) {
                switch (message.what) {
                    case 500:
                        if (service.isCameraAppOnTop()) {
                            service.handler.sendEmptyMessageDelayed(200, 500);
                        } else {
                            service.ownPackage = service.getTopPackage();
                            // A null top package throws here; the catch below logs it and nothing
                            // is reposted, so the watch stops.
                            if (service.ownPackage.equals(service.lockPackage)) {
                                service.stopSelf();
                                FlashController.releaseFlash();
                            } else if (service.isHomeOnTop()) {
                                LockscreenActivity.startWithReason(service.getApplicationContext(), "CameraService");
                                service.stopSelf();
                                FlashController.releaseFlash();
                                if (FLockerApp.appContext != null)
                                    Toast.makeText(service.getApplicationContext(), FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.show_lock_screen), Toast.LENGTH_SHORT).show();
                            } else {
                                service.handler.sendEmptyMessageDelayed(500, 500);
                            }
                        }
                        break;

                    case 100:
                        if (!service.isAllowedAppOnTop()) {
                            LockscreenActivity.startWithReason(service.getApplicationContext(), "CameraService");
                            // The 1000 ms delay lets the lock screen come up before code 300
                            // starts checking for it.
                            service.handler.sendEmptyMessageDelayed(300, 1000);
                            if (!service.isLockPackageOnTop() && FLockerApp.appContext != null)
                                Toast.makeText(service.getApplicationContext(), FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.show_lock_screen), Toast.LENGTH_SHORT).show();
                        } else {
                            service.handler.sendEmptyMessageDelayed(100, 600);
                        }
                        break;

                    case 200:
                        service.ownPackage = service.getTopPackage();
                        service.handler.sendEmptyMessageDelayed(100, 500);
                        break;

                    case 300:
                        if (!service.isLockPackageOnTop()) {
                            LockscreenActivity.startWithReason(service.getApplicationContext(), "CameraService");
                            service.handler.sendEmptyMessageDelayed(300, 500);
                        } else {
                            service.stopSelf();
                            FlashController.releaseFlash();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }
        // Returning true marks every message handled, including ones that threw.
        return true;
    }
}
