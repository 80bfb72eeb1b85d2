/*
 * Plain holder for one DiyButtonScene slot: a file name, text-texture clips and a delay.
 */
package com.brilezo.lock.object.unlock;

import com.taltenia.TextTexture;

final class ElementConfig {
	final DiyButtonScene owner;

	private ElementConfig(DiyButtonScene scene) {
		owner = scene;
	}

	ElementConfig(DiyButtonScene scene, byte unused) {
		this(scene);
	}

	int slot;
	String fileName;
	TextTexture[] clips;
	float delay;
}
