/*
 * Rain particle system. createParticles spreads count drops evenly across the area, draw renders
 * each live drop and then advances it one frame, and recycle restarts the drops that draw marked
 * dead. The inherited velocityX acts as each drop's starting vertical speed, velocityY as its
 * vertical acceleration and scale as a tilt in degrees, the first two multiplied by the drop's
 * random speed. configure and setVelocity must run before createParticles, because drops copy
 * those fields when they are built.
 */
package com.brilezo.lock.particle.emitter;

import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class RainEmitter extends ParticleSystem {

	/** 雨滴列表 */
	private ArrayList<RainDrop> drops = new ArrayList<RainDrop>();

	public RainEmitter(Sprite texture) {
		super(texture);
	}

	/**
	 * Creates the rain drops, one per particle slot.
	 */
	public final void createParticles() {
		for (int i = 0; i < count; i++) {
			RainDrop drop = new RainDrop(this, (byte) 0);
			drop.baseX = i * 1F;
			// Drops sit in evenly spaced columns: with count 10 and areaWidth 720, drop 3 starts
			// at originX + 216; count is nonzero here because the loop ran.
			drop.posX = drop.owner.originX + (drop.baseX * drop.owner.areaWidth / drop.owner.count);
			drop.posY = drop.owner.originY + PackageUtils.randomInt(drop.owner.areaHeight - 20);
			drop.size = 0.5f + ((float)PackageUtils.randomInt(51)) / 100f;
			drop.speed = 0.01f + ((float)PackageUtils.randomInt(50)) / 100f;
			drop.size *= GlobalParam.widthScale;
			drop.velocityY = drop.owner.velocityX * drop.speed;
			drop.accelerationY = drop.owner.velocityY * drop.speed;
			drop.angle = drop.owner.scale;
			drop.accelerationX = 0;
			drop.velocityX = 0;
			// Compute initial x-velocity
			if (drop.angle != 0) {
				double rad = drop.angle * Math.PI / 180.0f;
				// Tilting both x terms by tan(angle) keeps the path straight at that angle; at 30
				// degrees and velocityY 2, velocityX is about 1.15.
				drop.accelerationX = (float) (drop.accelerationY * Math.tan(rad));
				drop.velocityX = (float) (drop.velocityY * Math.tan(rad));
			}
			drop.dead = false;
			drop.alpha = 0;
			// Add to list
			drops.add(drop);
		}
	}

	/**
	 * Draws and moves the rain drops.
	 */
	@Override
	public final void draw(GL10 gl, GlCanvas canvas) {
		for (int i = 0; i < drops.size(); i++) {
			RainDrop age = drops.get(i);
			// Do not draw if he's dead..
			if (age.dead || age.dead)
				continue;
			// Draw rain drop
			canvas.drawTextureRotated(gl, age.owner.texture, age.posX, age.posY, 0, age.size, age.angle, age.alpha);
			// Adjust position
			age.posY += age.velocityY;
			age.velocityY += age.accelerationY;
			age.posX += age.velocityX;
			age.velocityX += age.accelerationX;
			// Check alphas
			if (age.posY < (age.owner.originY + age.owner.areaHeight) && age.alpha < age.speed) {
				// Alpha rises by a fifth of speed per frame and stops once it reaches speed, so a
				// drop fades in over about five frames and faster drops end up more opaque.
				age.alpha += (age.speed / 5);
			}
			// Check x-rollover
			if (age.posX > (age.owner.originX + age.owner.areaWidth)) {
				age.posX -= age.owner.areaWidth;
			} else if (age.posX < age.owner.originX) {
				age.posX += age.owner.areaWidth;
			}
			// Check y-rollover
			if (age.posY > (age.owner.originY + age.owner.areaHeight)) {
				// Past the bottom the drop fades by 30% a frame and is marked dead once alpha is
				// at most 0.01, leaving it for recycle to restart.
				age.alpha *= 0.7f;
				if (age.alpha <= 0.01f)
					age.dead = true;
			}
		}
	}

	/**
	 * Restarts the dead rain drops at the top.
	 */
	@Override
	public final void recycle() {
		for (int i = 0; i < drops.size(); i++) {
			RainDrop age = drops.get(i);
			if (age.dead) {
				age.posX = age.owner.originX + (age.baseX * age.owner.areaWidth / age.owner.count);
				// Restarted drops begin within a small random offset below originY, unlike
				// createParticles, which scatters them over the whole height.
				age.posY = age.owner.originY + PackageUtils.randomInt(20);
				age.size = 0.5f + ((float)PackageUtils.randomInt(51)) / 100f;
				age.speed = 0.01f + ((float)PackageUtils.randomInt(50)) / 100f;
				age.size *= GlobalParam.widthScale;
				age.velocityY = age.owner.velocityX * age.speed;
				age.accelerationY = age.owner.velocityY * age.speed;
				age.angle = age.owner.scale;
				age.accelerationX = 0;
				age.velocityX = 0;
				if (age.angle != 0) {
					double rad = age.angle * Math.PI / 180.0f;
					age.accelerationX = (float) (age.accelerationY * Math.tan(rad));
					age.velocityX = (float) (age.velocityY * Math.tan(rad));
					// Moves the start back by ten frames of sideways travel, so a tilted drop
					// still crosses its own column.
					age.posX -= age.velocityX * 10;
				}
				age.dead = false;
				age.alpha = 0;
			}
		}
	}

	/**
	 * Releases the texture and the rain drops.
	 */
	@Override
	public final void dispose() {
		super.dispose();
		// The list is null afterwards, so draw and recycle must not be called after dispose.
		drops.clear();
		drops = null;
	}
}
