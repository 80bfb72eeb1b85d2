/*
 * Runs off the UI thread to load the number-lock button scene with mode byte 0 and offset it by
 * the host height; host.loading stays true meanwhile, so draw shows the loading animation.
 */
package com.brilezo.lock.diy;

final class DiyNumberLockInitTask implements Runnable {
	final DiyNumberLockMode host;

	DiyNumberLockInitTask(DiyNumberLockMode host) {
		this.host = host;
	}

	@Override
	public final void run() {
		try {
			host.loading=true;
			if (host.numberLock != null) {
				host.numberLock.loadScene(host.binName, "210000", -1, host.channelId, true, (byte)0);
				host.numberLock.setOffsetY(host.height);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			host.loading=false;
		}
	}
}
