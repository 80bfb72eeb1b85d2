/*
 * Per-spark state for SparkEmitter; maxAlpha caps fading in and also scales vertical speed,
 * counter counts frames to the next sideways jitter, and baseX is the column index.
 */
package com.brilezo.lock.particle.emitter;

//////////////////////////////////////////////////////
//	Spark class
//////////////////////////////////////////////////////
final class Spark {

	float posX;
	float posY;
	float velocityY;
	float velocityX;
	float accelerationY;
	float size;
	float alpha;
	final SparkEmitter owner;
	boolean dead;
	float maxAlpha;
	int counter;
	float baseX;

	// constructor
	private Spark(SparkEmitter owner) {
		this.owner = owner;
		dead = true;
	}

	Spark(SparkEmitter owner, byte unused) {
		this(owner);
	}

}
