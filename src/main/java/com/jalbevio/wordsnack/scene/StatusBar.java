/*
 * Draws the top status bar: a settings button, the current level label and a shop section showing
 * the player's credits, over a translucent dark band. show and hide fade the bar in and out, and a
 * credits listener registered in the constructor keeps the shop count current. The reward fly-in,
 * the level and chapter completion animations and the extra-words overlay are built on first use
 * and added to the bar's stage, not to the bar. So the bar must already be on a stage before any
 * of those methods is called.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.LabelDrawLayer;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.screens.NavigationBar;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.dialogs.SettingsDialog;
import com.jalbevio.wordsnack.scene.dialogs.ShopDialog;
import com.jalbevio.wordsnack.screens.game.ExtraWordsOverlay;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.util.IOSDesignUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import org.robovm.pods.Callback1;

public class StatusBar extends BaseWidgetGroup implements NavigationBar {

	private static final Color TEXT_COLOR = new Color(0xe8dfbfff);
	
	private final static float CENTER_Y = 0.69f;
	private final static float FADE_DURATION = 0.5f;
	
	private SettingsSection settingsSection;
	private Label level;
	private ShopSection shopSection;
	private CreditsReward creditsReward;
	private LevelCompleteAnimation levelCompleteAnimation;
	private ChapterCompleteAnimation chapterCompleteAnimation;
	private ExtraWordsOverlay extraWordsOverlay;
	private LevelTransitioner levelTransitioner;
	// Translucent dark fill drawn behind the bar, reaching above it
	private Sprite darkTop;
	
	/**
	 * Starts fully transparent and invisible; nothing appears until show fades it in.
	 */
	public StatusBar() {
		setAlpha(0.0f);
		setVisible(false);
		setBackground("statusbar-bg");
		
		settingsSection = new SettingsSection();
		addActor(settingsSection);
		
		level = new Label(Align.center, TEXT_COLOR);
		addActor(level);

		shopSection = new ShopSection();
		addActor(shopSection);

		darkTop = new Sprite(AppSkin.getInstance().getRegion("fill"));
		darkTop.setColor(0.0f, 0.0f, 0.0f, 0.3f);

		// The three text labels are handed to one shared draw layer, added after the sections.
		LabelDrawLayer labels = new LabelDrawLayer();
		addActor(labels);
		labels.addLabel(settingsSection.getLabel());
		labels.addLabel(level);
		labels.addLabel(shopSection.getLabel());
		
		// Any change to the player's credits, including the one made when a reward finishes
		// flying, rewrites the shop count.
		PlayerStatus.getInstance().listenForCreditsAmountChanged((Callback1)((c) -> { updateCreditsAmount((int)c); }));
	}

	/**
	 * Built only once and reused by every later reward.
	 */
	private void setupCreditsReward() {
		if (creditsReward == null) {
			getStage().addActor(creditsReward = new CreditsReward());
		}
	}
	
	/**
	 * Creates the shared transitioner first, because the animation's constructor takes it.
	 */
	private void setupLevelCompleteAnimation() {
		if (levelCompleteAnimation == null) {
			setupLevelTransitioner();
			getStage().addActor(levelCompleteAnimation = new LevelCompleteAnimation(levelTransitioner));
		}
	}
	
	private void setupChapterCompleteAnimation() {
		if (chapterCompleteAnimation == null) {
			// The same transitioner instance is shared with the level complete animation,
			// whichever is created first.
			setupLevelTransitioner();
			getStage().addActor(chapterCompleteAnimation = new ChapterCompleteAnimation(levelTransitioner));
		}
	}
	
	private void setupLevelTransitioner() {
		if (levelTransitioner == null) {
			getStage().addActor(levelTransitioner = new LevelTransitioner());
		}
	}
	
	private void setupExtraWordsOverlay() {
		if (extraWordsOverlay == null) {
			getStage().addActor(extraWordsOverlay = new ExtraWordsOverlay());
		}
	}
	
	public void showBackButton() {}
	public void hideBackButton() {}

	@Override
	public void show() {
		// Refreshes both texts from player status, since they may have changed while the bar was
		// hidden.
		updateCreditsAmount(PlayerStatus.getInstance().getAvailableCredits());
		updateLevel();
		// A hide still fading out would switch the bar invisible after this show.
		clearActions();
	    setVisible(true);
		addAction(Actions.fadeIn(FADE_DURATION));
	}

	@Override
	public void hide() {
		// Visibility switches off only after the fade ends, so the bar stays drawable while
		// fading.
		addAction(Actions.sequence(
				Actions.fadeOut(FADE_DURATION),
				Actions.visible(false)
		));
	}

	/**
	 * Scales the bar background's native height by the ratio of screen width to its native width.
	 * For example, a 750×100 background on a 1500-pixel-wide screen gives 100 × 2 = 200. With no
	 * navigation bar it falls back to 8% of screen height, e.g. 80 on a 1000-pixel screen.
	 */
	public static float HEIGHT() {
		final BaseWidgetGroup navigationBar = Navigation.getInstance().getNavigationBar();
		if (navigationBar != null) {
			final Drawable background = navigationBar.getBackground();
			final float scale = Gdx.graphics.getWidth() / background.getMinWidth();
			return background.getMinHeight() * scale;
		}
		else {
			return Gdx.graphics.getHeight() * 0.08f;
		}
	}
	
	final void updateCreditsAmount(final int credits) {
		shopSection.updateCreditsAmount(credits);
	}

	public void updateLevel() {
		updateLevel(PlayerStatus.getInstance().getLevelProgress().level());
	}
	
	private void updateLevel(final int newLevel) {
		level.setText(L.locU("status.level", newLevel));
	}

	// --- Credits rewards
	
	public void showEarnCreditsAnimation(int earnedCredits, Vector2 statusBarRewardLocation) {
		// The reward actor sits on the stage, so the given location is read in stage coordinates.
		setupCreditsReward();
		
		// Sized relative to the bar: a quarter of its width and half its height.
		creditsReward.setSize(getWidth() * 0.25f, getHeight() * 0.5f);
		creditsReward.setPosition(statusBarRewardLocation.x, statusBarRewardLocation.y);
		creditsReward.setAlpha(0.0f);
		creditsReward.setReward(earnedCredits);
		creditsReward.setVisible(true);
		creditsReward.toFront();
		
		// Fly the reward to the shop section; the credits are added once it arrives
		Vector2 creditsIconStageCoords = shopSection.localToStageCoordinates(new Vector2(
			shopSection.getWidth() / 2.0f, shopSection.getHeight() / 2.0f
		));
		// Timeline: visible by 0.1 s, flight from 0.15 s to 0.95 s, fade-out from 0.8 s to 0.9 s.
		// The reward is therefore gone before it lands, and only then are the credits added.
		creditsReward.addAction(Actions.parallel(
			Actions.fadeIn(0.1f),
			Actions.delay(0.8f, Actions.fadeOut(0.1f)),
			Actions.sequence(
				Actions.delay(0.15f),
				Actions.moveToAligned(creditsIconStageCoords.x, creditsIconStageCoords.y, Align.center, 0.8f, com.badlogic.gdx.math.Interpolation.sine),
				Actions.run(() -> { 
					PlayerStatus.getInstance().addCredits(earnedCredits); 
				})
			)
		));
		
		AudioManager.getInstance().playSound(GameAudioTrack.REWARD);
	}

	// --- Level complete animation
	
	public void showLevelCompleteAnimation(final int creditsPerformanceBonus) {
		// The first call also creates the level transitioner, if neither completion animation has
		// created it yet.
		setupLevelCompleteAnimation();

		levelCompleteAnimation.show(creditsPerformanceBonus);
	}

	public void showLevelCompleteAnimation(final Level level) {
		setupLevelCompleteAnimation();

		levelCompleteAnimation.show(level);
	}

	public void showChapterCompleteAnimation(final int chapterNumber) {
		setupChapterCompleteAnimation();

		chapterCompleteAnimation.show(chapterNumber);
	}

	// --- Extra words overlay
	
	public ExtraWordsOverlay getExtraWordsOverlay() {
		// Creates the overlay on first access, so callers always get the same instance.
		setupExtraWordsOverlay();
		
		return extraWordsOverlay;
	}

	public void layout() {
		super.layout();

		Vector2 safeAreaInsets = IOSDesignUtils.getIOSSafeAreaInsets();
		
		setSizeX(1.0f, -1.0f); 
		// The vertical position is only reapplied while no action runs on the bar. The top edge
		// sits below the screen top by 68% of the inset's x value.
		if (!hasActions()) { setPositionX(0.5f, Gdx.graphics.getHeight() - safeAreaInsets.x * 0.68f, Align.top); }
		
		settingsSection.setSizeX(0.33f, 0.50f);
		settingsSection.setPositionX(0.02f, CENTER_Y, Align.left);
		
		level.setSizeX(0.17f, 0.13f);
		level.setPositionX(0.5f, 0.67f, Align.center);
		
		shopSection.setSizeX(0.33f, 0.50f);
		shopSection.setPositionX(0.98f, CENTER_Y, Align.right);
		
		// The band is twice the bar's height and starts at its vertical middle. With height 100 at
		// y = 900 it spans 950 to 1150, i.e. 150 above the bar's top.
		darkTop.setSize(getWidth(), getHeight() * 2.0f);
		darkTop.setPosition(getX(), getY() + getHeight() * 0.5f);
		
	}
	
	/**
	 * The dark band is drawn before the bar background, so the background covers its lower half.
	 */
	protected void drawBackground (final Batch batch, final float parentAlpha, final float x, final float y) {
		if (isVisible()) {
			darkTop.draw(batch, parentAlpha);
		}
		
		super.drawBackground(batch, parentAlpha, x, y);
	}

	/**
	 * Icon followed by the amount; the actor that flies from the reward location to the shop
	 * section.
	 */
	private static class CreditsReward extends BaseWidgetGroup {

		private Image creditsIcon;
		private Label credits;
		
		public CreditsReward() {
			setVisible(false);
			// Touch is disabled so the flying reward never intercepts taps on what lies
			// underneath.
			setTouchable(Touchable.disabled);
			
			creditsIcon = new Image("credits-icon");
			addActor(creditsIcon);

			credits = new Label(Align.left, TEXT_COLOR);
			addActor(credits);
			credits.setShadowStyle(new Label.ShadowStyle(Color.BLACK, 0.03f, -0.03f));
		}

		public void setReward(int reward) {
			credits.setText(reward);
		}

		@Override
		public void layout() {
			super.layout();
			
			creditsIcon.setSizeX(-1, 1.0f);
			creditsIcon.setPositionX(0.0f, 0.5f, Align.left);
			
			credits.setSizeX(getWidth() - creditsIcon.getWidth(), 0.5f);
			// The gap scales with the icon: an icon ending at x = 40 puts the amount's left edge
			// at 44.
			credits.setPositionX(creditsIcon.getX(Align.right) * 1.1f, 0.5f, Align.left);
		}
	}
	
	private static class ShopSection extends BaseWidgetGroup {
	
		private Image icon;
		private Label label;
		private Button button;
		
		public ShopSection() {
			icon = new Image("credits-icon");
			addActor(icon);

			label = new Label(Align.center, TEXT_COLOR);
			addActor(label);
			
			button = new Button("shop");
			addActor(button);
			
			// The listener is on the whole section, so a tap on the icon, count or button opens
			// the shop dialog.
			addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					DialogManager.getInstance().showDialog(ShopDialog.class);
				}
			});
		}

		/**
		 * Only the label changes; the bar calls this on show and on every credits change.
		 */
		public void updateCreditsAmount(final int credits) {
			label.setText(credits);
		}
		
		public void layout() {
			super.layout();
			
			icon.setSizeX(-1, 1.0f);
			icon.setPositionX(0.0f, 0.48f, Align.left);
			
			button.setSizeX(-1, 0.80f);
			button.setPositionX(0.98f, 0.5f, Align.right);
			
			label.setSizeX(0.44f, 0.35f);
			label.setPositionX(0.5f, 0.5f, Align.center);
		}
		
		public Label getLabel() {
			return label;
		}

	}

	private static class SettingsSection extends BaseWidgetGroup {

		private Button button;
		private Label label;

		public SettingsSection() {
			button = new Button("settings");
			addActor(button);

			label = new Label(Align.center, TEXT_COLOR);
			addActor(label);
			
			// As with the shop, a tap anywhere in the section opens the settings dialog.
			addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					DialogManager.getInstance().showDialog(SettingsDialog.class);
				}
			});
		}

		@Override
		public void layout() {
			super.layout();
			
			button.setSizeX(-1, 1.0f);
			button.setPositionX(0.0f, 0.5f, Align.left);
			
			label.setSizeX(0.60f, 0.35f);
			label.setPositionX(0.62f, 0.5f, Align.center);
		}

		/**
		 * The label text is set only here, localized when the language changes.
		 */
		public void onLanguageChanged(Language newLanguage) {
			super.onLanguageChanged(newLanguage);
			
			label.setText(L.locU("dialog.settings.title"));
		}

		public Label getLabel() {
			return label;
		}
		
	}

}
