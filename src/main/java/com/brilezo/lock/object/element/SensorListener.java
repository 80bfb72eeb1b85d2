/*
 * Filters accelerometer events into the owning GravitationView. An axis is accepted when it
 * differs from the stored value by more than 0.2, or by more than 0.1 while owner.sensorActive is
 * set, and the accepted value is clamped to [-10, 10]. Any accepted axis makes the event call
 * owner.onLoadStart once.
 */
package com.brilezo.lock.object.element;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class SensorListener implements SensorEventListener {

	final GravitationView owner;

	SensorListener(GravitationView owner) {
		this.owner = owner;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		try {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				boolean hasChanged = false;
				// 传感器激活时使用更小的变化阈值
				if ((Math.abs(x - owner.tiltX) > 0.2F) || ((owner.sensorActive)
						&& (Math.abs(x - owner.tiltX) > 0.1F))) {
					owner.tiltX = x;
					if (owner.tiltX > 10.0F) {
						owner.tiltX = 10.0F;
					} else if (owner.tiltX < -10.0F) {
						owner.tiltX = -10.0F;
					}
					hasChanged = true;
				}
				if ((Math.abs(y - owner.tiltY) > 0.2F) || ((owner.sensorActive)
						&& (Math.abs(y - owner.tiltY) > 0.1F))) {
					owner.tiltY = y;
					if (owner.tiltY > 10.0F) {
						owner.tiltY = 10.0F;
					} else if (owner.tiltY < -10.0F) {
						owner.tiltY = -10.0F;
					}
					// Uses upright as set by earlier events, because the z block below runs after
					// this one. When upright the result is 9 * (10 + tiltY), so a tiltY of 0 gives
					// 90; otherwise it is 180 + 9 * (10 - tiltY), so a tiltY of 0 gives 270.
					owner.rotationAngle = (owner.upright ? 0.0F : 180.0F) + 9.0F
							* ((owner.upright ? 10.0F : -10.0F) + owner.tiltY)
							* (owner.upright ? 1 : -1);
					hasChanged = true;
				}
				if ((Math.abs(z - owner.tiltZ) > 0.2F) || ((owner.sensorActive)
						&& (Math.abs(z - owner.tiltZ) > 0.1F))) {
					owner.tiltZ = z;
					if (owner.tiltZ > 10.0F) {
						owner.tiltZ = 10.0F;
					} else if (owner.tiltZ < -10.0F) {
						owner.tiltZ = -10.0F;
					}
					// A z reading of exactly 0 counts as upright.
					if (owner.tiltZ >= 0.0F) {
						owner.upright = true;
					} else {
						owner.upright = false;
					}
					hasChanged = true;
				}

			    if (hasChanged) {
                    owner.onLoadStart();
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
