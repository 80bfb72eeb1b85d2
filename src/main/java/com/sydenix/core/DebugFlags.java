package com.sydenix.core;

/**
 * Switches the SDK's debug logging.
 */
final class DebugFlags {

	/** Whether the SDK writes its debug log lines. */
	static boolean enabled = false;

	private DebugFlags() {
	}
}
