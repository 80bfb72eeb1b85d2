/*
 * Serializable record tying a scene code to its name, author, keys string and two version numbers,
 * lowestKernel and currVersion, with a toString that prints them all.
 */
package com.telmerex.locker.api.dtd.scene;

import java.io.Serializable;

public class SceneKeywordData implements Serializable {

	private static final long serialVersionUID = -3932151980363594691L;

	private long sceneCode;
	private String sceneName;
	private String sceneAuthor;
	/**
	 * Kept as one raw string; this class does not split it into separate keys.
	 */
	private String sceneKeys;
	/**
	 * Both version fields are primitive longs defaulting to 0, and nothing here compares them or
	 * checks that currVersion is at least lowestKernel.
	 */
	private long lowestKernel;
	private long currVersion;

	public long getCurrVersion() {
		return currVersion;
	}

	public long getLowestKernel() {
		return lowestKernel;
	}

	public String getSceneAuthor() {
		return sceneAuthor;
	}

	public long getSceneCode() {
		return sceneCode;
	}

	public String getSceneKeys() {
		return sceneKeys;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setCurrVersion(long currVersion) {
		this.currVersion = currVersion;
	}

	public void setLowestKernel(long lowestKernel) {
		this.lowestKernel = lowestKernel;
	}

	public void setSceneAuthor(String sceneAuthor) {
		this.sceneAuthor = sceneAuthor;
	}

	public void setSceneCode(long sceneCode) {
		this.sceneCode = sceneCode;
	}

	public void setSceneKeys(String sceneKeys) {
		this.sceneKeys = sceneKeys;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	@Override
	public String toString() {
		// Output ends with a space before the closing bracket, e.g. SceneKeywordData : [sceneCode
		// = 0, ... currVersion = 0 ].
		return new StringBuilder("SceneKeywordData : [sceneCode = ").append(
				sceneCode).append(", sceneName = ").append(sceneName).append(
				", sceneAuthor = ").append(sceneAuthor).append(
				", sceneKeys = ").append(sceneKeys).append(
				", lowestKernel = ").append(lowestKernel).append(
				", currVersion = ").append(currVersion).append(" ]").toString();
	}
}
