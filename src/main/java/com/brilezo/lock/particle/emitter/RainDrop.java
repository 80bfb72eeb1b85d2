/*
 * Per-drop state for RainEmitter: position, velocity, acceleration, tilt angle, size, speed factor
 * and alpha, plus the owning emitter; a new drop starts dead until its emitter fills it in.
 */
package com.brilezo.lock.particle.emitter;

//////////////////////////////////////////////////////
//	Rain drop class
//////////////////////////////////////////////////////
final class RainDrop {

	float posX;
	float posY;
	float velocityY;
	float velocityX, accelerationY, accelerationX;
	float angle;
	float size;
	float speed;
	float baseX;
	float alpha;
	final RainEmitter owner;
	boolean dead;

	// constructor
	private RainDrop(RainEmitter owner) {
		this.owner = owner;
		dead = true;
	}

	RainDrop(RainEmitter owner, byte unused) {
		this(owner);
	}

}
