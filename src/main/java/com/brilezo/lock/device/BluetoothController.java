package com.brilezo.lock.device;

import android.bluetooth.BluetoothAdapter;

/**
 * Switches the device's Bluetooth adapter on and off for the quick-toggle panel, and reports its
 * state.
 */
public final class BluetoothController {

	private BluetoothController() {
	}

	/** Turns the adapter on; does nothing on a device without Bluetooth. */
	public static void enableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && !adapter.isEnabled()) {
			adapter.enable();
		}
	}

	/** Turns the adapter off; does nothing on a device without Bluetooth. */
	public static void disableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled()) {
			adapter.disable();
		}
	}

	/** Reports whether the adapter is on (false without Bluetooth) through listener.onToggle. */
	public static void queryState(ValueListener listener) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		listener.onToggle(adapter != null && adapter.isEnabled());
	}
}
