package com.brilezo.lock.particle.emitter;

/**
 * Base of all particle systems.
 */
public abstract class ParticleBase {
}
