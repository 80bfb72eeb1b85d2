/*
 * Empty device admin receiver; OneKeyLockActivity names this class when requesting, checking and
 * removing device admin rights.
 */
package com.brilezo.lock;

import android.app.admin.DeviceAdminReceiver;

public class DeviceAdmin extends DeviceAdminReceiver {

	public DeviceAdmin() {
	}
}
