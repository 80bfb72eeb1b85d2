/*
 * Runnable that deletes one scene's upload directory, identified by scene code, when an executor
 * runs it.
 */
package com.telmerex.flocker.settings.diydown;

final class DownloadRemoveTask implements Runnable {

	final String sceneCode;

	DownloadRemoveTask(String sceneCode) {
		this.sceneCode = sceneCode;
	}

	@Override
	public void run() {
		ShareDiyUploader.deleteUploadDir(sceneCode);
	}
	
}
