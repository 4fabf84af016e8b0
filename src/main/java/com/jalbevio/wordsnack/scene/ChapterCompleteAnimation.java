/*
 * Full-screen overlay played when a chapter is finished. show(nextLevel) works out the completed
 * chapter, lays out the scenery, banner, reward and two buttons, and starts a staggered timeline
 * of scene2d actions that brings them in over 2.3. Continue, or a share that returns Done, goes
 * through startNextLevel, which awards the chapter reward (plus the share bonus when shared),
 * starts the status bar credit animation, asks the LevelTransitioner for the next level and then
 * calls hide(). hide() resets every child, and the backdrop fade it queues ends by making the
 * whole group invisible.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.level.Chapters;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.social.SocialManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public class ChapterCompleteAnimation extends BaseWidgetGroup
{
	private LevelTransitioner	levelTransitioner;
	/**
	 * Set by show(); nextLevel is passed to the transitioner and completedChapter selects the
	 * reward.
	 */
	private int					nextLevel;
	private int					completedChapter;
	
	private Image						background;
	private Image						sky;
	private Image						sun;
	private Image						green;
	private Banner						banner;
	private RewardSection				rewardSection;
	private ShareButton					shareButton;
	private TextButton					continueButton;

	public ChapterCompleteAnimation(LevelTransitioner levelTransitioner)
	{
		this.levelTransitioner = levelTransitioner;
		
		this.background = new Image("fill");
		this.addActor(this.background);
		// The backdrop starts fully transparent; show() fades it to 0.6 alpha to dim what lies
		// behind.
		this.background.setColor(0, 0, 0, 0);
		// Touchable and given a listener so that presses anywhere on the full-screen backdrop land
		// on it.
		this.background.setTouchable(Touchable.enabled);
		this.background.addListener(new ClickListener());
		
		this.sky = new Image("chapter-sky");
		this.addActor(this.sky);
		
		this.sun = new Image("chapter-sun");
		this.addActor(this.sun);
		
		this.green = new Image("chapter-green");
		this.addActor(this.green);
		this.green.setTouchable(Touchable.disabled);
		
		this.banner = new Banner();
		this.addActor(this.banner);
		
		this.rewardSection = new RewardSection();
		this.addActor(this.rewardSection);
		
		this.shareButton = new ShareButton();
		this.addActor(this.shareButton);
		
		this.continueButton = new TextButton(L.loc("dialog.continue"), "green");
		this.addActor(this.continueButton);
		
		this.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		this.setTouchable(Touchable.enabled);
		
		// hide() makes the group invisible only when the queued backdrop action finishes, so the
		// group is also hidden at once here.
		this.hide();
		this.setVisible(false);
		
		this.shareButton.addListener(new ChangeListener()
		{
			@Override public void changed(ChangeEvent event, Actor actor) { share(); }
		});
		
		this.continueButton.addListener(new ChangeListener()
		{
			@Override public void changed(ChangeEvent event, Actor actor) { startNextLevel(false); }
		});
	}

	public void show(int nextLevel)
	{
		this.nextLevel = nextLevel;
		// The finished level is the one before nextLevel, so nextLevel 13 looks up the chapter of
		// level 12.
		this.completedChapter = Chapters.getChapterForLevel(this.nextLevel - 1);
		
		// Layout comes first so the resting sizes and origins used by the animations are in place;
		// hide() then clears any actions left over from an earlier showing.
		this.layout();
		this.hide();
		this.setVisible(true);
		
		// Music drops to 0.7 under the completion sound and returns to full volume 2.8 later.
		AudioManager.getInstance().getMusic(GameAudioTrack.MUSIC).setVolume(0.7f);
		
		AudioManager.getInstance().playSound(GameAudioTrack.CHAPTER_COMPLETE);
		this.addAction(Actions.delay(2.8f, Actions.run(() -> this.resetMusicVolume())));
		
		// Drops the fade-and-hide sequence that hide() just queued, which would otherwise make the
		// group invisible again after 0.3.
		this.background.clearActions();
		this.background.setVisible(true);
		this.background.setAlpha(0);
		this.background.addAction(Actions.alpha(0.6f, 0.5f));
		
		this.green.setVisible(true);
		this.green.setScale(0);
		// Starts at 0.4 of the height and rises to 0.55 over 0.9, while springing from scale 0 to
		// 1 over 0.7.
		this.green.setPositionX(0.5f, 0.4f, 1);
		this.green.addAction(Actions.parallel(
				Actions.relative(Actions.moveToAligned(0.5f, 0.55f, 1, 0.9f, Interpolation.pow2Out), this.getParent()),
				Actions.scaleTo(1, 1, 0.7f, Interpolation.swingOut)));
		
		this.sky.setVisible(true);
		this.sky.setScale(0);
		// The sky grows in from 0.3 and the sun fades in from 0.6.
		this.sky.addAction(Actions.sequence(
				Actions.delay(0.3f),
				Actions.scaleTo(1, 1, 0.5f, Interpolation.pow3Out)));
		
		this.sun.setVisible(true);
		this.sun.setAlpha(0);
		// One full turn every 14, repeated until hide() clears the sun's actions.
		this.sun.addAction(Actions.forever(Actions.rotateBy(-360, 14)));
		this.sun.addAction(Actions.sequence(
				Actions.delay(0.6f),
				Actions.alpha(0.89f, 0.5f)));
		
		this.banner.setVisible(true);
		this.banner.setTransform(true);
		this.banner.setScale(0);
		this.banner.setPositionX(0.5f, 0.8f, 1);
		// The banner grows in from 0.4 and the reward fades in from 1.2. Both buttons start at 1.5
		// and fade in from 1.6 while sliding up by 0.1 of the height, so the entrance ends at 2.3.
		this.banner.addAction(Actions.delay(0.4f, 
				Actions.parallel(
					Actions.relative(Actions.moveToAligned(0.5f, 0.66f, 1, 0.50f, Interpolation.pow2Out), this.getParent()),
					Actions.scaleTo(1, 1, 0.50f, Interpolation.swingOut))));
		
		this.rewardSection.setReward(Chapters.getChapterCompleteReward(this.completedChapter));
		this.rewardSection.setVisible(true);
		this.rewardSection.setAlpha(0);
		this.rewardSection.addAction(Actions.delay(1.2f, Actions.fadeIn(0.5f)));
		
		// The share button's own reward label shows the share bonus, not the chapter reward.
		this.shareButton.getRewardSection().setReward(this.getShareReward());
		this.shareButton.setVisible(true);
		this.shareButton.setAlpha(0);
		this.shareButton.setPositionX(0.5f, 0.23f, 1);
		this.shareButton.addAction(Actions.delay(1.5f, 
				Actions.parallel(
					Actions.delay(0.1f, Actions.fadeIn(0.5f)),
					Actions.relative(Actions.moveToAligned(0.5f, 0.33f, 1, 0.8f, Interpolation.sineOut), this))));
		
		this.continueButton.setVisible(true);
		this.continueButton.setAlpha(0);
		this.continueButton.setPositionX(0.5f, 0.08f, 1);
		this.continueButton.addAction(Actions.delay(1.5f, 
				Actions.parallel(
						Actions.delay(0.1f, Actions.fadeIn(0.5f)),
						Actions.relative(Actions.moveToAligned(0.5f, 0.18f, 1, 0.8f, Interpolation.sineOut), this))));
		
		// Brings the overlay above any siblings added after it.
		this.toFront();
	}

	final void hide()
	{
		this.background.clearActions();
		this.background.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.visible(false), Actions.run(() -> this.setVisible(false))));
		
		this.sky.clearActions();
		this.sky.setVisible(false);
		
		this.sun.clearActions();
		this.sun.setVisible(false);
		
		this.green.clearActions();
		this.green.setVisible(false);
		
		this.banner.clearActions();
		this.banner.setVisible(false);
		
		this.rewardSection.clearActions();
		this.rewardSection.setVisible(false);
		
		this.shareButton.clearActions();
		this.shareButton.setVisible(false);
		
		this.continueButton.clearActions();
		this.continueButton.setVisible(false);
	}

	/**
	 * Fixed share bonus; the same value is shown on the share button and added to the award when
	 * sharing succeeds.
	 */
	private int getShareReward()
	{
		return 20;
	}

	private void startNextLevel(boolean shared)
	{
		// Example: a chapter reward of 50 pays 50 on continue and 70 after a successful share.
		int credits = Chapters.getChapterCompleteReward(this.completedChapter);
		
		if (shared == true) credits += this.getShareReward();
		
		// The reward label fades out while the status bar credit animation starts from the label's
		// local origin, converted to stage coordinates.
		this.rewardSection.addAction(Actions.fadeOut(0.3f));
		
		((StatusBar)Navigation.getInstance().getNavigationBar()).showEarnCreditsAnimation(credits, this.rewardSection.localToStageCoordinates(new Vector2()));
		
		// The next level starts 0.4 after the press and the overlay is hidden 0.62 after that, so
		// hide() runs once the transition has begun.
		this.addAction(Actions.sequence(
						Actions.delay(0.4f),
						Actions.run(() -> this.transitionToNextLevel()),
						Actions.delay(0.62f),
						Actions.run(() -> this.hide())));
	}

	private void share()
	{
		// Only Done awards credits and moves on; Failed shows a warning, and any other result
		// leaves the overlay open for another try.
		SocialManager.getInstance().share(SocialNetwork.Facebook, L.loc("share.message"), false, shareResult ->
		{
			if (shareResult == ShareResult.Done)
			{
				this.startNextLevel(true);
			}
			else if (shareResult == ShareResult.Failed)
				NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error.share"));
		});
	}

	final void transitionToNextLevel()
	{
		this.levelTransitioner.transitionToLevel(this.nextLevel);
	}

	final void resetMusicVolume()
	{
		AudioManager.getInstance().getMusic(GameAudioTrack.MUSIC).setVolume(1);
	}

	@Override
	public void layout()
	{
		super.layout();
		
		// Resting sizes and positions as fractions; show() places the green, banner and buttons at
		// start positions and animates them from there.
		this.background.setSizeX(1, 1);
		
		this.sky.setSizeX(0.55f, -1);
		this.sky.setPositionX(0.5f, 0.64f, 1);
		this.sky.setOrigin(1);
		
		this.sun.setSizeX(0.69f, -1);
		this.sun.setPositionX(0.73f, 0.71f, 1);
		this.sun.setOrigin(1);
		
		this.green.setSizeX(1, -1);
		this.green.setOrigin(1);
		
		this.banner.setSizeX(1, -1);
		this.banner.setOrigin(1);
		
		this.rewardSection.setSizeX(0.3f, 0.05f);
		this.rewardSection.setPositionX(0.5f, 0.47f, 1);
		
		this.shareButton.setSizeX(-1, 0.11f);
		
		this.continueButton.setSizeX(-1, 0.11f);
	}

	@Override
	public void onLanguageChanged(Language language)
	{
		super.onLanguageChanged(language);
		
		this.continueButton.setText(L.loc("dialog.continue"));
	}

	/**
	 * Banner whose title image follows the current language and is swapped when the language
	 * changes.
	 */
	private static class Banner extends BaseWidgetGroup
	{
		private Image text;
		
		public Banner()
		{
			super();
			
			this.setBackground("chapter-banner");
			
			this.text = new Image();
			this.addActor(this.text);
			
			this.updateTitle();
		}
		
		@Override
		public void layout()
		{
			super.layout();
			
			this.text.setSizeX(0.63f, -1);
			this.text.setPositionX(0.5f, 0.7f, 1);
		}
		
		@Override
		public void onLanguageChanged(Language language)
		{
			super.onLanguageChanged(language);
			
			this.updateTitle();
		}
		
		private void updateTitle()
		{
			final String s = "chapter-text-" + Localization.getInstance().getLanguage().getCode();
			// Falls back to the English art when the skin has no TextureRegion for the language,
			// so code "fr" without "chapter-text-fr" shows "chapter-text-en".
			final String drawable = AppSkin.getInstance().has(s, TextureRegion.class) ? s : "chapter-text-en";
			this.text.setDrawable(drawable);
		}
	}

	/**
	 * Credits icon with a '+' amount label, used both for the chapter reward and inside the share
	 * button.
	 */
	private static class RewardSection extends BaseWidgetGroup
	{
		private Image 	creditsIcon;
		private Label	credits;

		public RewardSection()
		{
			this.creditsIcon = new Image("credits-icon");
			this.addActor(this.creditsIcon);
			
			this.credits = new Label(16, Color.WHITE);
			this.addActor(this.credits);
			this.credits.setShadowStyle(new Label.ShadowStyle());
		}

		public void setReward(int credits)
		{
			this.credits.setText('+', credits);
		}

		@Override
		public void layout()
		{
			super.layout();
			
			this.creditsIcon.setSizeX(-1, 1);
			this.creditsIcon.setPositionX(1, 0.5f, 16);
			
			// The label takes the width left beside the icon and is placed from the icon's x, so
			// it follows the icon when the section is resized.
			this.credits.setSizeX(this.getWidth() - this.creditsIcon.getWidth(), 0.7f);
			this.credits.setPositionX(this.creditsIcon.getX() * 0.90f, 0.5f, 16);
		}
	}

	private static class ShareButton extends TextButton
	{
		private RewardSection 	rewardSection;
		
		public ShareButton()
		{
			super(L.loc("game.win.chapter.share"), "facebook");
			
			// The style is copied before the padding is changed, so the style object returned by
			// getStyle is not modified.
			TextButtonStyle style = new TextButtonStyle((TextButtonStyle)this.getStyle());
			style.padding = true;
			style.bottom = 0.2f;
			this.setStyle(style);
			
			// Reward label drawn inside the button; show() sets it to the share bonus.
			this.rewardSection = new RewardSection();
			this.addActor(this.rewardSection);
		}
		
		@Override
		public void layout()
		{
			super.layout();
			
			this.rewardSection.setSizeX(0.4f, 0.25f);
			this.rewardSection.setPositionX(0.33f, 0.14f, 4);
		}
		
		public RewardSection getRewardSection() { return this.rewardSection; }
		
		@Override
		public void onLanguageChanged(Language language)
		{
			super.onLanguageChanged(language);
			
			// Refreshes the button text in the new language.
			this.setText(L.loc("game.win.chapter.share"));
		}		
	}
}
