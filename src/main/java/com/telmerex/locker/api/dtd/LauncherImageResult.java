package com.telmerex.locker.api.dtd;

/**
 * The image shown when the app starts. Read with Gson.
 */
public class LauncherImageResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private LauncherImageData launcherImage;

	public LauncherImageData getLauncherImage() {
		return launcherImage;
	}
}
