/*
 * Pool of copies of one template ParticleEffect, each wrapped as a ScaledEffect. obtain resets
 * every effect it hands out, whether new or reused, and ScaledEffect.free returns an effect to the
 * pool that created it.
 */
package com.jalbevio.wordsnack.scene;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Pool;

/** 
 * Particle effect pool
 */
public class ParticleEffectPool extends Pool<ParticleEffectPool.ScaledEffect> {
	
	private final ParticleEffect effect;
	
	public ParticleEffectPool(ParticleEffect effect, int initialCapacity, int max) {
		super(initialCapacity, max);
		this.effect = effect;
	}
	
	@Override
	protected ScaledEffect newObject() {
		return new ScaledEffect(effect);
	}
	
	@Override
	public ScaledEffect obtain() {
		ScaledEffect effect = super.obtain();
		effect.reset();
		return effect;
	}

	public class ScaledEffect extends ParticleEffect {
		
		private float scale = 1;

		ScaledEffect(ParticleEffect effect) {
			super(effect);
		}
		
		/**
		 * Absolute scale: the previous scale is undone before the new one is applied
		 */
		@Override
		public void scaleEffect(float scaleFactor) {
			// Undoes the stored scale first, so scales are absolute: scaling to 2 and then to 3
			// applies 2, then 1/2 and 3, for a net 3. scaleFactor must not be 0, since the next
			// call divides by it.
			super.scaleEffect(1 / scale);
			scale = scaleFactor;
			super.scaleEffect(scaleFactor);
		}
		
		@Override
		public void reset() {
			super.reset();
		}
		
		public void free() {
			ParticleEffectPool.this.free(this);
		}
	}
}
