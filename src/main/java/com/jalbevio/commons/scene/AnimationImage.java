/*
 * Plays a list of TextureRegion animations one after another inside an image actor, and falls back
 * to the superclass drawing when the list is empty. act only adds elapsed time to stateTime while
 * running. draw reads that time, loops LOOP-mode animations, otherwise moves to the next animation
 * or marks the sequence completed, and tells the listener. It then draws the key frame inside the
 * rectangle that layout computed. layout sizes and aligns that rectangle from the current
 * animation's first frame, so it runs again whenever the current animation changes.
 */
package com.jalbevio.commons.scene;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class AnimationImage extends Image {

	public interface AnimationListener {
		void didStart(Animation<TextureRegion> animation);

		void didEnd(Animation<TextureRegion> animation);

		void didFinish();
	}

	/**
	 * Ordered sequence indexed by animationCounter; when empty, draw uses the superclass drawable
	 * instead.
	 */
	private final Array<Animation<TextureRegion>> animations = new Array<Animation<TextureRegion>>();
	private AnimationListener listener;
	/**
	 * Extra seconds the last frame of the last animation is held after completion before stop()
	 * rewinds everything.
	 */
	private float resetDelay;
	private TextureRegion region;
	/**
	 * Seconds into the current animation only; it is set back to 0 on play, on stop and on each
	 * switch to the next animation.
	 */
	private float stateTime;
	private boolean running, completed;
	/**
	 * state is the key frame index last picked in draw; animationCounter is the index of the
	 * current animation in animations.
	 */
	private int state, animationCounter;

	public AnimationImage() {
		super();
	}

	public AnimationImage(Animation<TextureRegion> animation) {
		super();
		animations.add(animation);
	}

	public AnimationImage(Array<Animation<TextureRegion>> animations) {
		super();
		this.animations.addAll(animations);
	}

	public AnimationImage(Animation<TextureRegion>... animations) {
		super();
		this.animations.addAll(animations);
	}

	public void play() {
		play(0);
	}

	/**
	 * An index at or beyond the list size makes getCurrentAnimation null, so didStart receives
	 * null and draw draws nothing.
	 */
	public void play(final int animationCounter) {
		running = true;
		stateTime = 0f;
		state = 0;
		completed = false;
		this.animationCounter = animationCounter;
		layout();
		if (listener != null)
			listener.didStart(getCurrentAnimation());
	}

	public void pause() {
		running = false;
	}

	public void resume() {
		running = true;
	}

	public void stop() {
		running = false;
		stateTime = 0f;
		state = 0;
		completed = false;
		animationCounter = 0;
	}

	public boolean isFinished() {
		// True once the sequence completed, or while rewound to time 0 and frame 0, which includes
		// the state before the first play; always false with no animations.
		return animations.size != 0 && (completed || stateTime == 0f && state == 0);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (animations.size != 0) {
			final float x = getX();
			final float y = getY();
			final float rotation = getRotation();
			final float scaleX = getScaleX();
			final float scaleY = getScaleY();
			Animation<TextureRegion> animation = getCurrentAnimation();
			if (animation != null) {
				final float duration = animation.getAnimationDuration();
				// Switching happens here rather than in act, so the sequence only advances on
				// frames that are drawn; e.g. two 1 s animations with stateTime 1.02 give
				// didEnd(first), counter 1, time 0, then didStart(second).
				if (stateTime >= duration) {
					if (animation.getPlayMode() == Animation.PlayMode.LOOP) {
						stateTime = 0f;
						state = 0;
					} else {
						if (animationCounter < animations.size - 1) {
							if (listener != null)
								listener.didEnd(getCurrentAnimation());
							++animationCounter;
							stateTime = 0f;
							state = 0;
							animation = getCurrentAnimation();
							layout();
							if (listener != null)
								listener.didStart(animation);
						} else {
							// completed is set just after, so didFinish fires once even though
							// this branch runs on every later draw.
							if (!completed && listener != null)
								listener.didFinish();

							completed = true;

							// E.g. duration 2 and resetDelay 0.5: frames keep being chosen from
							// the growing stateTime until it reaches 2.5, then stop() rewinds to
							// the first animation at time 0 with running false.
							if (stateTime >= duration + resetDelay) {
								stop();
							}
						}
					}
				}
				// The frame index comes from the animation's own play mode; after a switch or
				// stop, stateTime 0 selects its first frame.
				state = animation.getKeyFrameIndex(stateTime);
				region = animation.getKeyFrames()[state];
				batch.setColor(getColor());
				// Fast path without origin, scale or rotation; the other call passes the origin
				// relative to the image rectangle's corner.
				if (scaleX == 1f && scaleY == 1f && rotation == 0f) {
					batch.draw(region, x + imageX, y + imageY, imageWidth, imageHeight);
				} else {
					batch.draw(region, x + imageX, y + imageY, getOriginX() - imageX, getOriginY() - imageY, imageWidth,
							imageHeight, scaleX, scaleY, rotation);
				}
			}
		} else {
			super.draw(batch, parentAlpha);
		}
	}

	public void setStateTime(float stateTime) {
		this.stateTime = stateTime;
	}

	public float getStateTime() {
		return stateTime;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (running) {
			// Frame choice and switching between animations happen in draw, not here.
			stateTime += delta;
		}
	}

	@Override
	public void layout() {
		float regionWidth = 0, regionHeight = 0;
		final Animation<TextureRegion> animation = getCurrentAnimation();
		// With no usable animation the drawable's minimum size is used; with no drawable either,
		// the previous image rectangle is kept.
		if (animation == null || animation.getKeyFrames().length <= 0) {
			if (drawable == null)
				return;
			regionWidth = drawable.getMinWidth();
			regionHeight = drawable.getMinHeight();
		} else {
			regionWidth = animation.getKeyFrame(0f).getRegionWidth();
			regionHeight = animation.getKeyFrame(0f).getRegionHeight();
		}

		final float width = getWidth();
		final float height = getHeight();

		// The region size is fitted into the actor size, then placed by align; e.g. width 100 and
		// imageWidth 60 with no horizontal flag gives imageX 20.
		Vector2 size = scaling.apply(regionWidth, regionHeight, width, height);
		imageWidth = size.x;
		imageHeight = size.y;

		// Left is tested before right, so a value carrying both flags aligns left.
		if ((align & Align.left) != 0) {
			imageX = 0f;
		} else if ((align & Align.right) != 0) {
			imageX = width - imageWidth;
		} else {
			imageX = (width - imageWidth) / 2f;
		}

		if ((align & Align.top) != 0) {
			imageY = height - imageHeight;
		} else if ((align & Align.bottom) != 0) {
			imageY = 0f;
		} else {
			imageY = (height - imageHeight) / 2f;
		}
	}

	public boolean isAnimation() {
		return animations.size > 0;
	}

	private Animation<TextureRegion> getCurrentAnimation() {
		return animations.size <= animationCounter ? null : animations.get(animationCounter);
	}

	public Animation<TextureRegion> getAnimation() {
		return getCurrentAnimation();
	}

	/**
	 * Passing null leaves the list empty, so draw falls back to the superclass; stateTime and
	 * running are not touched here.
	 */
	public void setAnimation(Animation<TextureRegion> animation) {
		animationCounter = 0;
		animations.clear();
		if (animation != null) {
			animations.add(animation);
			layout();
		}
	}

	public void setAnimations(Animation<TextureRegion>... animations) {
		animationCounter = 0;
		this.animations.clear();
		if (animations != null && animations.length > 0) {
			this.animations.addAll(animations);
			layout();
		}
	}

	public void setAnimations(Array<Animation<TextureRegion>> animations) {
		animationCounter = 0;
		this.animations.clear();
		if (animations != null && animations.size > 0) {
			this.animations.addAll(animations);
			layout();
		}
	}

	/**
	 * Length of the current animation only, not of the whole sequence.
	 */
	public float getDuration() {
		return getCurrentAnimation() != null ? getCurrentAnimation().getAnimationDuration() : 0;
	}

	public boolean isAnimating() {
		return this.running;
	}

	public void setResetDelay(float resetDelay) {
		this.resetDelay = resetDelay;
	}

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public void reset() {
		super.reset();
		animations.clear();
		// stop() after clear() rewinds the counters so no index points past the now empty list.
		stop();
		resetDelay = 0;
	}

	@Override
	public float getAutoWidth(float valueForThis) {
		final Animation<TextureRegion> animation = getCurrentAnimation();
		if (animation != null && animation.getKeyFrames().length > 0) {
			TextureRegion region = animation.getKeyFrame(0);
			// Keeps the first frame's aspect ratio: a 32x16 frame with height 50 gives width 50 /
			// 16 * 32 = 100.
			valueForThis = (valueForThis / region.getRegionHeight()) * region.getRegionWidth();
		} else if (drawable != null) {
			valueForThis = (valueForThis / drawable.getMinHeight()) * drawable.getMinWidth();
		}
		return valueForThis;
	}

	@Override
	public float getAutoHeight(float valueForThis) {
		final Animation<TextureRegion> animation = getCurrentAnimation();
		if (animation != null && animation.getKeyFrames().length > 0) {
			TextureRegion region = animation.getKeyFrame(0);
			// Inverse of getAutoWidth: a 32x16 frame with width 100 gives height 100 / 32 * 16 =
			// 50.
			valueForThis = (valueForThis / region.getRegionWidth()) * region.getRegionHeight();
		} else if (drawable != null) {
			valueForThis = (valueForThis / drawable.getMinWidth()) * drawable.getMinHeight();
		}
		return valueForThis;
	}
}
