/*
 * Spark particle system with the same flow as the rain one: createParticles lays count sparks in
 * even columns, draw renders and steps each live spark, and recycle restarts dead ones near the
 * top. Each spark's random maxAlpha both caps its opacity and scales the inherited velocityX and
 * velocityY into its vertical speed and acceleration, while scale bounds a sideways drift that is
 * re-randomised every few frames. configure and setVelocity must precede createParticles.
 */
package com.brilezo.lock.particle.emitter;

import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Particle system of sparks that fall and jitter sideways.
 */
public final class SparkEmitter extends ParticleSystem {

	/** 火花列表 */
	private ArrayList<Spark> sparks = new ArrayList<Spark>();

	public SparkEmitter(Sprite texture) {
		super(texture);
	}

	/**
	 * Creates the sparks, one per particle slot.
	 */
	public final void createParticles() {
		for (int i = 0; i < count; i++) {
			Spark spark = new Spark(this, (byte) 0);
			spark.baseX = i * 1F;
			spark.posX = spark.owner.originX + (spark.baseX * spark.owner.areaWidth / spark.owner.count);
			spark.posY = spark.owner.originY + PackageUtils.randomInt(spark.owner.areaHeight - 20);
			spark.size = 0.55f + ((float)PackageUtils.randomInt(71)) / 100f;
			spark.maxAlpha = 0.1f + ((float)PackageUtils.randomInt(85)) / 100f;
			spark.size *= GlobalParam.widthScale;
			spark.velocityY = spark.owner.velocityX * spark.maxAlpha;
			spark.accelerationY = spark.owner.velocityY * spark.maxAlpha;
			// The first jitter comes after 5 plus randomInt(8) frames, so sparks do not all change
			// drift on the same frame.
			spark.counter = PackageUtils.randomInt(8) + 5;
			// Initial drift is a randomInt value bounded by scale * 10 + 1, times a tenth of the
			// size, so scale 0 still passes a positive bound.
			spark.velocityX = PackageUtils.randomInt((int)(spark.owner.scale * 10 + 1)) * spark.size / 10f;
			spark.dead = false;
			spark.alpha = 0;
			// Add to list
			sparks.add(spark);
		}
	}

	/**
	 * Draws and moves the sparks.
	 */
	@Override
	public final void draw(GL10 gl, GlCanvas canvas) {
		for (int i = 0; i < sparks.size(); i++) {
			Spark age = sparks.get(i);
			// Do not draw if he's dead..
			if (age.dead || age.dead)
				continue;
			// Draw spark
			canvas.drawTextureRotated(gl, age.owner.texture, age.posX, age.posY, 0, age.size, 0, age.alpha);
			// Adjust position
			age.posY += age.velocityY;
			age.velocityY += age.accelerationY;
			// 抖动
			age.counter--;
			if (age.counter <= 0) {
				age.counter = 5 + PackageUtils.randomInt(5);
				// On each reset the drift becomes a whole multiple of size bounded by 1 + scale *
				// 2, coarser than the initial drift, and the countdown restarts at 5 plus
				// randomInt(5).
				age.velocityX = age.size * PackageUtils.randomInt((int)(1 + age.owner.scale * 2));
			}
			// Check alphas
			if (age.posY < (age.owner.originY + age.owner.areaHeight)
					&& age.alpha < age.maxAlpha) {
				// Same five-step fade-in as rain, capped by maxAlpha instead of speed.
				age.alpha += (age.maxAlpha / 5);
			}
			// Check x-rollover
			if (age.posX > (age.owner.originX + age.owner.areaWidth)) {
				// Wrapping runs before this frame's drift is added, so the next draw can show a
				// spark up to one drift step past either edge.
				age.posX -= age.owner.areaWidth;
			} else if (age.posX < age.owner.originX) {
				age.posX += age.owner.areaWidth;
			}
			// velocityX
			age.posX += age.velocityX;
			// Check y-rollover
			if (age.posY > (age.owner.originY + age.owner.areaHeight)) {
				// Below the area a spark fades by 30% per frame and dies at alpha 0.01 or less.
				age.alpha *= 0.7f;
				if (age.alpha <= 0.01f)
					age.dead = true;
			}
		}
	}

	/**
	 * Restarts the dead sparks at the top.
	 */
	@Override
	public final void recycle() {
		for (int i = 0; i < sparks.size(); i++) {
			Spark age = sparks.get(i);
			if (age.dead) {
				age.posX = age.owner.originX + (age.baseX * age.owner.areaWidth / age.owner.count);
				age.posY = age.owner.originY + PackageUtils.randomInt(20);
				age.size = 0.55f + ((float)PackageUtils.randomInt(71)) / 100f;
				age.maxAlpha = 0.1f + ((float)PackageUtils.randomInt(85)) / 100f;
				age.size *= GlobalParam.widthScale;
				age.velocityY = age.owner.velocityX * age.maxAlpha;
				age.accelerationY = age.owner.velocityY * age.maxAlpha;
				age.counter = PackageUtils.randomInt(8) + 5;
				age.velocityX = PackageUtils.randomInt((int) (1 + age.owner.scale * 10)) * age.size / 10f;
				age.dead = false;
				age.alpha = 0;
			}
		}
	}

	/**
	 * Releases the texture and the sparks.
	 */
	@Override
	public final void dispose() {
		super.dispose();
		// sparks is null afterwards, so draw and recycle must not run after dispose.
		sparks.clear();
		sparks = null;
	}

}
