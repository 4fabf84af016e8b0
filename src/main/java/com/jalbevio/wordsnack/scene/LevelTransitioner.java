/*
 * Covers the screen with a black transition, loads the chosen level in GameScreen while it is
 * covered, then uncovers it. transitionToLevel stores the target, and transition picks an effect.
 * A preset Level always gets the shrinking circle; a level number gets either the circle or a
 * stripe sweep tilted by +45 or -45 degrees, chosen at random. Both effects run as timed scene2d
 * actions whose callbacks read nextLevel and nextLevelData, load the level and may show an
 * interstitial ad.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.BaseWidget;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * Used to transition from one level to the next
 * 
 */
public class LevelTransitioner extends BaseWidgetGroup {
	
	/**
	 * Looked up when the class is first initialized, so the skin must already be loaded by then.
	 */
	private static final Drawable FILL = AppSkin.getInstance().getDrawable("fill");
	private static final Drawable CIRCLE = AppSkin.getInstance().getDrawable("transition-circle");
	
	/**
	 * 0 means the level is taken from the player's saved progress at load time.
	 */
	private int nextLevel;
	private Level nextLevelData;
	private Pool<Image> imagePool = Pools.get(Image.class);
	
	private Drawable stripeDrawable;
	private StripeEffect stripeEffect;
	private CircleEffect circleEffect;

	public LevelTransitioner() {
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		setTouchable(Touchable.disabled);
		stripeDrawable = AppSkin.getInstance().getDrawable("transition-stripe");
		
		stripeEffect = new StripeEffect();
		addActor(stripeEffect);
		
		circleEffect = new CircleEffect();
		addActor(circleEffect);
	}
	
	public void transitionToLevel(int level) {
		nextLevel = level;
		transition();
	}

	public void transitionToLevel(Level level) {
		nextLevelData = level;
		transition();
	}
	
	private void transition() {
		toFront();
		layout();
		
		// MathUtils.random(0, 2) includes both ends, giving three equally likely values; 0 falls
		// to the default circle case.
		int num = nextLevelData == null ? MathUtils.random(0, 2) : 0;
		switch (num) {
		case 1:
			stripeEffect.setRotation(45);
			stripeEffect.startEffect(10);
			break;
		case 2:
			stripeEffect.setRotation(-45);
			stripeEffect.startEffect(10);
			break;
		default:
			circleEffect.startEffect();
			break;
		}
	}
	
	@Override
	public void layout() {
		super.layout();
		
		// Twice the screen width and centred, with a centred origin, so the setRotation in
		// transition turns the stripes about the screen centre.
		stripeEffect.setSizeX(getWidth() * 2, getHeight());
		stripeEffect.setPositionX(0.5f, 0.5f, Align.center);
		stripeEffect.setOrigin(Align.center);
	}

	class StripeEffect extends BaseWidgetGroup {

		public StripeEffect() {
			setTransform(true);
			setColor(Color.BLACK);
		}

		/**
		 * splits must exceed 2, because stripe height is the group height divided by splits - 2.
		 * With 10 splits each stripe is 1/8 of the height, and positions (i - 1) * height run from
		 * one stripe below the group to one stripe above it.
		 */
		public void startEffect(final int splits) {
			final float width = getWidth();
			final float height = getHeight() / (splits - 2);

			for (int i = 0; i < splits; i++) {
				// Stripe
				final int idx = i;
				final int s = splits;
				Image stripe = imagePool.obtain();
				stripe.setDrawable(stripeDrawable);
				stripe.setColor(Color.BLACK);
				// The extra 3 px make neighbouring stripes overlap so no seams show.
				stripe.setSize(width, height + 3);
				stripe.setPosition(0, (i - 1) * height);
				stripe.setScale(1, 0);
				addActor(stripe);

				// Stripe i grows from zero height after i * 0.07 s. Only stripe s - 2 loads the
				// level, when it is fully grown: 8 * 0.07 + 0.25 = 0.81 s for 10 splits.
				stripe.addAction(Actions.sequence(Actions.delay(i * 0.07f), Actions.scaleTo(1, 1, 0.25f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								if (idx == s - 2) {
									GameScreen screen = ScreenManager.getInstance().getScreen(GameScreen.class);
									if (nextLevelData != null) {
										//Loading a specific level
										screen.loadCustomLevel(nextLevelData);
									} else {
										//Next level
										if (nextLevel == 0) {
											// Resolves 0 from saved progress and keeps the result
											// in nextLevel.
											nextLevel = PlayerStatus.getInstance().getLevelProgress().level();
										}
										screen.loadLevel(nextLevel);
										if (AdManager.getInstance().shouldShowInterstitial(nextLevel)) {
											AdManager.getInstance().showInterstitial();
										}
									}
								}
							}
						})));

				// Each stripe holds for 0.38 s after it has grown, then shrinks toward its
				// top-left origin and is removed from the group.
				stripe.addAction(Actions.sequence(Actions.delay(0.63f + i * 0.07f), Actions.origin(Align.topLeft),
						Actions.scaleTo(1, 0, 0.25f), Actions.removeActor(), Actions.freePool()));
			}
		}
	}
	
	class CircleEffect extends BaseWidget {

		public CircleEffect() {
			setVisible(false);
			setColor(Color.BLACK);
		}
		
		public void startEffect() {
			// 1.5 times the larger screen side, e.g. 2880 for 1080x1920, so the circle starts well
			// beyond the screen edges.
			final float size = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) * 1.5f;
			setSizeX(size, size);
			setPositionX(0.5f, 0.5f, Align.center);
			setVisible(true);
			
			// Closes to nothing in 0.5 s and loads the level while the screen is fully black. It
			// then holds for 0.1 s, reopens in 0.5 s and hides itself.
			addAction(Actions.sequence(Actions.sizeToAligned(0, 0, Align.center, 0.5f, Interpolation.sineOut), Actions.run(new Runnable() {
				@Override
				public void run() {
					GameScreen screen = ScreenManager.getInstance().getScreen(GameScreen.class);
					if (nextLevelData != null) {
						//Loading a specific level
						screen.loadCustomLevel(nextLevelData);
						// Cleared so that a later transitionToLevel(int) is not treated as this
						// preset level.
						nextLevelData = null;
					} else {
						//Load next level
						if (nextLevel == 0) {
							nextLevel = PlayerStatus.getInstance().getLevelProgress().level();
						}
						screen.loadLevel(nextLevel);
						if (AdManager.getInstance().shouldShowInterstitial(nextLevel)) {
							AdManager.getInstance().showInterstitial();
						}
					}
				}
			}), Actions.delay(0.1f), Actions.sizeToAligned(size, size, Align.center, 0.5f, Interpolation.sineIn), Actions.visible(false)));
		}
		
		/** Covers everything outside the circle while drawing it */
		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			
			if (isVisible()) {
				// Uses the actor colour, which the constructor sets to black.
				batch.setColor(getColor());
				float w = Gdx.graphics.getWidth();
				float h = Gdx.graphics.getHeight();
				float x = getX();
				float y = getY();
				float cirW = getWidth();
				float cirH = getHeight();
				if (cirW > 0 && cirH > 0) {
					CIRCLE.draw(batch, x, y, cirW, cirH);
					
					// The four fill strips cover the screen outside the circle's box, each
					// stretched 7 px past its edge so they overlap. For a 1080x1920 screen and a
					// 400x400 box at (340, 760): bottom is 774 tall from -7, top starts at 1153,
					// left is 354 wide, and right starts at 733.
					if (cirW < w || cirH < h) {
						FILL.draw(batch, -7, -7, w + 14, y + 14);  //Bottom
						FILL.draw(batch, -7, y + cirH - 7, w + 14, h - y - cirH + 14);  //Top
						FILL.draw(batch, -7, -7, x + 14, h + 14);  //Left
						FILL.draw(batch, x + cirW - 7, -7, w - x - cirW + 14, h + 14);  //Right
					}
				} else {
					// A zero-size circle leaves no opening, so the whole screen is filled.
					FILL.draw(batch, -7, -7, w + 14, h + 14);
				}
			}
		}
	}

}
