/*
 * Runs off the UI thread when the view resumes: it reloads the number-lock button scene with mode
 * byte 1 and offsets it by the host height, keeping host.loading true meanwhile.
 */
package com.brilezo.lock.diy;

final class DiyNumberLockShowTask implements Runnable {
	final DiyNumberLockMode host;

	DiyNumberLockShowTask(DiyNumberLockMode host) {
		this.host = host;
	}

	@Override
	public final void run() {
		try {
			host.loading=true;
			if (host.numberLock != null) {
				host.numberLock.loadScene(host.binName, "210000", -1, host.channelId, true, (byte)1);
				host.numberLock.setOffsetY(host.height);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			host.loading=false;
		}
	}
}
