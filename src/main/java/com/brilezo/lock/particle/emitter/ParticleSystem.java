package com.brilezo.lock.particle.emitter;

import com.taltenia.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;

import javax.microedition.khronos.opengles.GL10;

public class ParticleSystem extends ParticleBase {

	Sprite texture;
	float originX;
	float originY;

	int areaWidth;
	int areaHeight;

	int count;

	float velocityX;
	float velocityY;
	float scale;

	/**
	 * Creates a new emitter with particle texture to use.
	 */
	public ParticleSystem(Sprite texture) {
		// Take a reference on the texture
		if (texture != null) {
			// Each acquire here is matched by one release in dispose; a null texture is neither
			// acquired nor stored.
			texture.retain();
			this.texture = texture;
		}
	}

	/**
	 * set velocity
	 */
	public final void setVelocity(float x, float y, float s) {
		// Subclasses read x as the start fall speed, y as the fall acceleration, and s as the rain
		// tilt in degrees or the spark jitter.
		this.velocityX = x;
		this.velocityY = y;
		scale = s;
	}

	/**
	 * Configures the emitter to create particles
	 */
	public final void configure(float y, int w, int h, int count) {
		// originX is always reset to 0.
		originX = 0;
		originY = y;
		areaWidth = w;
		areaHeight = h;
		this.count = count;
	}

	/**
	 * The main method. Overide this method to specify how to handle (e.g.
	 * animate) and how to draw the particles.
	 * 
	 * @param gl
	 *            the GL graphics object to draw
	 */
	public void draw(GL10 gl, GlCanvas canvas) {}

	/**
	 * Overide this method to recycle your own particles, currently no-op.
	 */
	public void recycle(){}

	/**
	 * Releases the texture when the system will be destroyed.
	 */
	public void dispose() {
		if (texture != null) {
			texture.release();
		}
	}

}
