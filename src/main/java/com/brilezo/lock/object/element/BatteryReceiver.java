/*
 * Listens for battery-change broadcasts and writes level, scale and charging state straight into
 * its BatteryObject through the owner's package-private fields. It also keeps the owner's textures
 * in step with the new state: the lightning icon is loaded or freed by charging, the bottom
 * switches between green and red at 10%, and levelImage holds yellow or red below 25%.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.TextUtils;

/**
 * 电池状态改变接收器
 */
/* package */final class BatteryReceiver extends BroadcastReceiver {
    final BatteryObject owner;

    BatteryReceiver(BatteryObject owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                owner.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                owner.maxLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                owner.charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
                float current = owner.level / owner.maxLevel;
                // Each broadcast while charging restarts the fill animation from the real
                // fraction.
                if (owner.charging) {
                    owner.levelRatio = current;
                    if (owner.lightningImage == null && !TextUtils.isEmpty(owner.lightningFile)) {
                        owner.lightningImage = owner.replaceTexture(owner.lightningImage,
                                owner.loadSimpleTexture(owner.lightningFile));
                    }
                } else {
                    if (owner.lightningImage != null) {
                        owner.lightningImage.release();
                        owner.lightningImage = null;
                    }
                }
                // 电量大于10%用绿色底图, 否则用红色底图
                String fileName = (current > 0.1f ? owner.bottomGreenFile
                        : owner.bottomRedFile);
                // With no file name for the chosen bottom, neither the bottom nor levelImage is
                // changed.
                if (!TextUtils.isEmpty(fileName)) {
                    boolean bmpOk = owner.bottomImage == null
                            || !owner.bottomImage.getName().equals(fileName);
                    if (bmpOk) {
                        owner.bottomImage = owner.replaceTexture(owner.bottomImage,
                                owner.loadSimpleTexture(fileName));
                    }
                    if (current > 0.25) {
                        if (owner.levelImage != null) {
                            owner.levelImage.release();
                            owner.levelImage = null;
                        }
                    } else if (current > 0.1) {
                        owner.levelImage = owner.replaceTexture(owner.levelImage,
                                owner.loadSimpleTexture(owner.colorYellowFile));
                    } else {
                        owner.levelImage = owner.replaceTexture(owner.levelImage,
                                owner.loadSimpleTexture(owner.colorRedFile));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
