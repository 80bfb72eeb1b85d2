/*
 * Handles BATTERY_CHANGED for its BatteryIndicator, writing the owner's level, charging flag and
 * frame fields directly and then laying its numbers out again. Digits of the new level are
 * retained before those of the old level are released, so a digit shared by both, like the 5 going
 * from 57 to 58, never drops to zero references and is not reloaded. Any exception is printed and
 * that broadcast is ignored.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Updates the battery indicator when the battery level changes
 */
final class BatteryIndicatorReceiver extends BroadcastReceiver {
    final BatteryIndicator owner;

    BatteryIndicatorReceiver(BatteryIndicator owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                if (this.owner.levelReceived) {
                    // An unchanged level retains and releases nothing.
                    if (level != this.owner.batteryLevel) {
                        this.owner.loadDigits(level);
                        this.owner.releaseDigits(this.owner.batteryLevel);
                    }
                } else {
                    // On the first broadcast no earlier digits are held, so only the new ones are
                    // retained.
                    this.owner.loadDigits(level);
                }
                this.owner.batteryLevel = level;
                this.owner.levelReceived = true;
                // Only BATTERY_STATUS_CHARGING counts; a full or unknown status shows the
                // non-charging parts.
                this.owner.charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
                this.owner.batteryFrame = (int) (this.owner.batteryStep * ((float) this.owner.batteryLevel));
                this.owner.chargingFrame = (int) (this.owner.chargingStep * ((float) this.owner.batteryLevel));
                BatteryIndicator batteryIndicator = this.owner;
                // One is subtracted to turn step * level into a frame index, clamped at 0: 20
                // frames at level 100 give 20, so frame 19, the last; level 3 gives 0.6, cast to
                // 0, and stays 0.
                batteryIndicator.batteryFrame = batteryIndicator.batteryFrame - 1 < 0 ? 0 : this.owner.batteryFrame - 1;
                batteryIndicator = this.owner;
                batteryIndicator.chargingFrame = batteryIndicator.chargingFrame - 1 < 0 ? 0 : this.owner.chargingFrame - 1;
                if (this.owner.batterySprite != null) {
                    if (this.owner.batteryAnimated) {
                        // Animated strips get level / stepPercent as target, capped at the last
                        // frame: 10 frames, step 10, level 100 gives 10, capped to 9.
                        level = this.owner.batteryLevel / this.owner.batteryStepPercent;
                        if (level >= this.owner.batterySprite.getFrameCount()) {
                            level = this.owner.batterySprite.getFrameCount() - 1;
                        }
                        this.owner.batterySprite.setTargetFrame(level);
                    } else {
                        this.owner.batterySprite.setFrame(this.owner.batteryFrame);
                    }
                }
                this.owner.layoutDigits(this.owner.batteryLevel);
                // The charging target is only moved while charging and only for a level-animated
                // charging sprite.
                if (this.owner.charging && this.owner.chargingAnimated && this.owner.chargingSprite != null) {
                    level = this.owner.batteryLevel / this.owner.chargingStepPercent;
                    if (level >= this.owner.chargingSprite.getFrameCount()) {
                        level = this.owner.chargingSprite.getFrameCount() - 1;
                    }
                    this.owner.chargingSprite.setTargetFrame(level);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
