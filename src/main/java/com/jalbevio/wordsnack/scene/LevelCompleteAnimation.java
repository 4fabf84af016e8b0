/*
 * Plays the level-complete celebration over the whole screen and then hands off to
 * LevelTransitioner. A caller picks the next level with one of the show overloads. The private
 * show resets every child through hide, locks screen input and starts timed actions: the
 * background dims, the star and banner pop in, and the shine spins. After 1.7 s startNextLevel
 * asks the transitioner to switch levels, and 0.62 s after that hide fades the overlay out and
 * unlocks input.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.level.Level;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class LevelCompleteAnimation extends BaseWidgetGroup {
	
	private Image background;
	private Image shine, star;
	private Banner banner;
	
	/**
	 * Level number used when nextLevelData is null; 0 is passed on unchanged, and the transitioner
	 * then takes the number from the player's saved progress.
	 */
	private int nextLevel;
	private Level nextLevelData;
	
	private LevelTransitioner levelTransitioner;
	
	public LevelCompleteAnimation(LevelTransitioner levelTransitioner) {
		this.levelTransitioner = levelTransitioner;
		
		background = new Image("fill");
		addActor(background);
		background.setColor(0, 0, 0, 0);
		background.setTouchable(Touchable.enabled);
		background.addListener(new ClickListener());
		
		shine = new Image("level-shine");
		addActor(shine);
		
		star = new Image("level-star");
		addActor(star);
		
		banner = new Banner();
		addActor(banner);
		
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		setTouchable(Touchable.disabled);
		hide();
	}
	
	/**
	 * Show level complete animation and go to next level
	 * @param level
	 */
	public void show(Level level) {
		// Only one of the two targets is meaningful at a time, and startNextLevel prefers
		// nextLevelData.
		nextLevelData = level;
		nextLevel = 0;
		show();
	}
	
	/**
	 * Show level complete animation and go to next level
	 * @param levelNum
	 */
	public void show(int levelNum) {
		nextLevel = levelNum;
		nextLevelData = null;
		show();
	}
	
	private void show() {
		layout();
		// hide re-enables input, so it must run before disableInput below; it also stops any run
		// of the animation that is still going.
		hide();
		
		ScreenManager.getInstance().disableInput();
		AudioManager.getInstance().playSound(GameAudioTrack.LEVEL_COMPLETE);
		
		// Drops the fade-out that hide just queued, which would otherwise make the background
		// invisible again mid-animation.
		background.clearActions();
		background.setVisible(true);
		background.setAlpha(0);
		background.addAction(Actions.alpha(0.6f, 0.5f));
		
		star.setVisible(true);
		// The star starts just below centre at zero scale. Over 0.5 s it rises to 55% of the
		// height while swingOut overshoots its scale past 1 before settling.
		star.setPositionX(0.5f, 0.45f, Align.center);
		star.setScale(0);
		star.addAction(Actions.parallel(
				Actions.relative(Actions.moveToAligned(0.5f, 0.55f, Align.center, 0.5f, Interpolation.pow2Out), getParent()),
				Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut)));
		
		shine.setVisible(true);
		shine.setAlpha(0);
		// Turns once every 8 s until hide clears it; the fade-in is a separate action, so both run
		// together.
		shine.addAction(Actions.forever(Actions.rotateBy(-360, 8)));
		shine.addAction(Actions.sequence(Actions.delay(0.4f), Actions.alpha(0.89f, 0.5f)));
		
		banner.setVisible(true);
		banner.setTransform(true);
		banner.setPositionX(0.5f, 0.4f, Align.center);
		banner.setScale(0);
		// Same pop-in as the star, started 0.2 s later and ending at the vertical centre.
		banner.addAction(Actions.delay(0.2f, Actions.parallel(
				Actions.relative(Actions.moveToAligned(0.5f, 0.5f, Align.center, 0.5f, Interpolation.pow2Out), getParent()),
				Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut))));
		
		// The pop-ins are done by 0.7 s, which leaves a second of them on screen before the level
		// changes.
		addAction(Actions.delay(1.7f, Actions.run(new Runnable() {
			@Override
			public void run() {
				startNextLevel();
			}
		})));
		
		toFront();
	}
	
	/**
	 * Also run by the constructor, so the overlay starts hidden. Only the background fades, over
	 * 0.3 s; the other children vanish at once.
	 */
	final void hide() {
		ScreenManager.getInstance().enableInput();
		
		background.clearActions();
		background.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.visible(false)));
		
		shine.clearActions();
		shine.setVisible(false);
		
		star.clearActions();
		star.setVisible(false);
		
		banner.clearActions();
		banner.setVisible(false);
	}
	
	/**
	 * Load next level and transition to it
	 */
	final void startNextLevel() {
		// A preset Level wins over a number, and for a preset Level the transitioner always uses
		// its circle effect.
		if (nextLevelData != null) {
			levelTransitioner.transitionToLevel(nextLevelData);
		} else {
			levelTransitioner.transitionToLevel(nextLevel);
		}
		// The circle effect closes in 0.5 s and stays shut for 0.1 s, so this 0.62 s delay drops
		// the overlay just as the circle starts to reopen.
		addAction(Actions.delay(0.62f, Actions.run(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		})));
	}
	
	@Override
	public void layout() {
		super.layout();
		
		background.setSizeX(1f, 1f);
		background.setPosition(0, 0);
		
		shine.setSizeX(1.0f, -1f);
		shine.setPositionX(0.5f, 0.52f, Align.center);
		shine.setOrigin(Align.center);
		
		star.setSizeX(0.7f, -1f);
		star.setOrigin(Align.center);
		
		banner.setSizeX(1f, -1f);
		banner.setOrigin(Align.center);
	}
	
	private static class Banner extends BaseWidgetGroup {
		
		private Image text;
		
		public Banner() {
			setBackground("level-banner");
			
			text = new Image();
			addActor(text);
			
			updateTitle();
		}
		
		@Override
		public void layout() {
			super.layout();
			
			text.setSizeX(0.63f, -1f);
			text.setPositionX(0.5f, 0.7f, Align.center);
		}
		
		@Override
		public void onLanguageChanged(Language language) {
			super.onLanguageChanged(language);
			updateTitle();
		}
		
		/**
		 * Chooses the banner text image for the current language, e.g. level-text-fr for code fr,
		 * and uses level-text-en when the skin has no such region.
		 */
		private void updateTitle() {
			String langCode = Localization.getInstance().getLanguage().getCode();
			String textImage = "level-text-" + langCode;
			if (!AppSkin.getInstance().has(textImage, TextureRegion.class)) {
				textImage = "level-text-en";
			}
			text.setDrawable(textImage);
		}
		
	}

}
