/*
 * A full-screen overlay for the extra-words reward. It shows a title, a basket, the pending credit
 * reward and progress toward the required word count, with buttons to collect, to share for a
 * bonus, or to close. show() and hide() animate every child in and out and manage the shared shown
 * flag. hide() clears that flag only when the background fade ends, so calling show() during a
 * fade-out returns early. Reward state comes from the ExtraWords singleton. Either reward button
 * ends in collectedReward, which refreshes the labels and progress and swaps the buttons once no
 * reward is due.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.ProgressBar;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.social.SocialManager;
import com.jalbevio.wordsnack.status.ExtraWords;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public class ExtraWordsOverlay extends BaseWidgetGroup {

	private Image background;
	private Button closeButton;

	private Title title;
	private Basket basket;
	private RewardSection rewardSection;
	private WordProgress progressBar;
	private RewardButton collectButton;
	private RewardButton shareButton;
	private TextButton dismissButton;

	public ExtraWordsOverlay() {
		// Starts hidden; only show() makes it visible.
		setVisible(false);

		// set background
		background = new Image("fill");
		addActor(background);
		background.setColor(Color.BLACK);
		// The background takes touches, and touchDown returns true, so taps on the dimmed area are
		// consumed instead of reaching actors underneath.
		background.setTouchable(Touchable.enabled);
		background.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// cancel all touches on this overlay
				return true;
			}
		});

		// close button
		closeButton = new Button("close");
		addActor(closeButton);
		closeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				hide();
				AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
			}
		});

		// overlay title
		title = new Title();
		addActor(title);

		// the main basket
		basket = new Basket();
		addActor(basket);

		// reward section
		rewardSection = new RewardSection();
		addActor(rewardSection);

		// word collect progress
		progressBar = new WordProgress();
		addActor(progressBar);

		// scoop up the extra words button
		collectButton = new RewardButton("green");
		addActor(collectButton);
		collectButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Guards against collecting when no reward is due, for example a repeated tap
				// while collectedReward is fading this button out.
				if (!ExtraWords.get().shouldReward()) {
					return;
				}

				// collect reward
				int reward = ExtraWords.get().collectReward();

				collectedReward(reward);
			}
		});

		// share button
		shareButton = new RewardButton("facebook");
		addActor(shareButton);
		shareButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (!ExtraWords.get().shouldReward()) {
					return;
				}

				// The base reward is collected before the share dialog opens, so it is kept
				// whatever the share result; the callback only decides whether a bonus is added.
				final int reward = ExtraWords.get().collectReward();
				SocialManager.getInstance().share(SocialNetwork.Facebook, L.loc("share.message"), false, r -> {
					if (r == ShareResult.Done) {
						// sharing succeeded
						int shareReward = (int) (reward * 0.5f);
						// Only the bonus is credited here; the notification then reports base plus
						// bonus.
						PlayerStatus.getInstance().addCredits(shareReward);

						collectedReward(reward + shareReward);
					} else if (r == ShareResult.Failed) {
						// an error occurred
						NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error.share"));

						collectedReward(reward);
					} else {
						// dialog simply cancelled
						collectedReward(reward);
					}
				});
			}
		});

		// dismiss button
		dismissButton = new TextButton(null, "red");
		addActor(dismissButton);
		dismissButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				hide();
				AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
			}
		});

		updateButtonTexts();
	}

	/**
	 * Called after either button has collected. It notifies the credited amount, hides collect and
	 * share and fades in dismiss once no further reward is due, replays the progress fill from
	 * zero and stops the extra-words button animation on GameScreen.
	 */
	final void collectedReward(int reward) {
		// credits added notification
		NotificationUtils.showCreditsNotification(reward);

		// current reward amount
		int currentlyReward = ExtraWords.get().getReward();

		// update buttons
		if (!ExtraWords.get().shouldReward()) {
			collectButton.clearActions();
			collectButton.addAction(Actions.sequence(
				Actions.fadeOut(0.5f),
				Actions.visible(false)
			));

			shareButton.clearActions();
			shareButton.addAction(Actions.sequence(
				Actions.fadeOut(0.5f),
				Actions.visible(false)
			));

			dismissButton.setVisible(true);
			dismissButton.clearActions();
			// Dismiss was hidden, so alpha is forced to 0 before fading in; the 0.3 s delay lets
			// collect and share start fading first.
			dismissButton.setAlpha(0);
			dismissButton.addAction(Actions.delay(0.3f, Actions.fadeIn(0.5f)));
		}

		// update progress
		progressBar.setProgress(0);
		progressBar.showProgress();

		// reward amount
		rewardSection.setReward(currentlyReward);

		// end the reward animation of the extra words button
		ScreenManager.getInstance().getScreen(GameScreen.class).getExtraWordsButton().endRewardAnimation();
	}

	public void show() {
		if (isShown())
			return;

		// Set immediately, while hide() only clears it when the background fade finishes.
		shown = true;
		setVisible(true);
		setTouchable(Touchable.enabled);
		toFront();
		// Layout runs before the entry animations so sizes and positions match the current screen.
		layout();

		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();

		int reward = ExtraWords.get().getReward();
		boolean getReward = ExtraWords.get().shouldReward();

		// background
		background.clearActions();
		background.setAlpha(0f);
		background.addAction(Actions.alpha(0.75f, 0.5f));

		// close button
		closeButton.clearActions();
		closeButton.setAlpha(0f);
		closeButton.addAction(Actions.delay(0.3f, Actions.fadeIn(0.5f)));

		// title
		title.clearActions();
		// Align value 4 is bottom and 2 is top. The title starts with its bottom edge at 108% of
		// the screen height, which is off the top, then swings to where its top edge sits at 112%.
		title.setPosition(w*0.5f, h*1.08f, 4);
		title.addAction(Actions.moveToAligned(w*0.5f, h*1.12f, 2, 0.5f, Interpolation.swingOut));

		// the basket
		basket.clearActions();
		// Scales from 0 around the centre origin set in layout().
		basket.setScale(0f);
		basket.addAction(Actions.scaleTo(1f, 1f, 0.4f, Interpolation.swingOut));

		// reward section
		rewardSection.setReward(reward);
		rewardSection.clearActions();
		rewardSection.setAlpha(0f);
		rewardSection.setPositionX(0.48f, 0.35f, 1);
		// Fades in while sliding to its centre at 48% of the width and 37.5% of the height, after
		// a 0.3 s delay.
		rewardSection.addAction(Actions.delay(0.3f, Actions.parallel(
			Actions.fadeIn(0.5f),
			Actions.moveToAligned(w*0.48f, h*0.375f, 1, 0.5f, Interpolation.sineOut)
		)));

		// word progress
		progressBar.clearActions();
		progressBar.setAlpha(0f);
		progressBar.setProgress(0f);
		// The bar fades in from 0.1 s, and its fill is animated from zero by showProgress at 0.3
		// s.
		progressBar.addAction(Actions.parallel(
			Actions.delay(0.1f, Actions.fadeIn(0.6f)),
			Actions.delay(0.3f, Actions.run(() -> progressBar.showProgress()))
		));

		// collect button
		collectButton.setVisible(getReward);
		if (getReward) {
			collectButton.getRewardSection().setReward(reward);

			collectButton.clearActions();
			collectButton.setAlpha(0f);
			collectButton.addAction(Actions.delay(0.3f, Actions.fadeIn(0.5f)));
		}

		// share button
		shareButton.setVisible(getReward);
		if (getReward) {
			// The share button advertises base plus half. For example, a reward of 20 shows 30.
			shareButton.getRewardSection().setReward((int) (reward * 1.5f));

			shareButton.clearActions();
			shareButton.setAlpha(0f);
			shareButton.addAction(Actions.delay(0.3f, Actions.fadeIn(0.5f)));
		}

		// dismiss button
		dismissButton.setVisible(!getReward);
		if (!getReward) {
			dismissButton.clearActions();
			dismissButton.setAlpha(0f);
			dismissButton.addAction(Actions.delay(0.3f, Actions.fadeIn(0.5f)));
		}
	}

	public void hide() {
		if (!isShown())
			return;

		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();

		// Touches are disabled at once so no button can fire during the fade-out.
		setTouchable(Touchable.disabled);

		// background
		background.clearActions();
		background.addAction(Actions.sequence(
			Actions.fadeOut(0.5f),
			Actions.run(() -> {
				setVisible(false); shown = false;
			})
		));

		// close button
		closeButton.clearActions();
		closeButton.addAction(Actions.fadeOut(0.5f));

		// title
		title.clearActions();
		// Reverses the entry, moving the title's bottom edge back to 108% of the height.
		title.addAction(Actions.moveToAligned(w*0.5f, h*1.08f, 4, 0.5f, Interpolation.circleIn));

		// the basket
		basket.clearActions();
		basket.addAction(Actions.scaleTo(0f, 0f, 0.5f, Interpolation.swingIn));

		// reward section
		rewardSection.clearActions();
		rewardSection.addAction(Actions.fadeOut(0.5f));

		// word progress
		progressBar.clearActions();
		progressBar.addAction(Actions.fadeOut(0.5f));

		// buttons
		if (collectButton.isVisible()) {
			collectButton.addAction(Actions.sequence(
				Actions.fadeOut(0.5f),
				Actions.visible(false)
			));
		}
		if (shareButton.isVisible()) {
			shareButton.addAction(Actions.sequence(
				Actions.fadeOut(0.5f),
				Actions.visible(false)
			));
		}
		if (dismissButton.isVisible()) {
			dismissButton.addAction(Actions.sequence(
				Actions.fadeOut(0.5f),
				Actions.visible(false)
			));
		}
	}

	private boolean shown;

	public boolean isShown() {
		return shown;
	}

	@Override
	public void layout() {
		// Resized to the full screen on each layout so the overlay still covers it after a resize.
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		super.layout();

		// background
		background.setSizeX(1, 1);

		// close button
		closeButton.setSizeX(-1, 0.06f);
		// Align value 1 is centre.
		closeButton.setPositionX(0.92f, 0.915f, 1);

		// title
		title.setSizeX(0.7f, 0.25f);

		// the basket
		basket.setSizeX(0.8f, -1);
		basket.setPositionX(0.5f, 0.6f, 1);
		// A centred origin makes the show and hide scaling grow and shrink from the middle.
		basket.setOrigin(1);

		// reward section
		rewardSection.setSizeX(0.5f, 0.08f);

		// word progress
		progressBar.setSizeX(0.9f, 0.06f);
		progressBar.setPositionX(0.5f, 0.28f, 1);

		// collect button
		collectButton.setSizeX(-1, 0.1f);
		// Collect is right-aligned (16) at 47% and share left-aligned (8) at 51%, leaving a small
		// gap around the centre; dismiss is centred alone.
		collectButton.setPositionX(0.47f, 0.15f, 16);

		// share button
		shareButton.setSizeX(-1, 0.1f);
		shareButton.setPositionX(0.51f, 0.15f, 8);

		// dismiss button
		dismissButton.setSizeX(-1, 0.1f);
		dismissButton.setPositionX(0.5f, 0.15f, 1);
	}

	@Override
	public void onLanguageChanged(Language language) {
		super.onLanguageChanged(language);

		// update button texts
		updateButtonTexts();
	}

	/**
	 * Called from the constructor and again on every language change.
	 */
	private void updateButtonTexts() {
		collectButton.setText(L.loc("game.extra_words.collect"));
		shareButton.setText(L.loc("game.win.chapter.share"));
		dismissButton.setText(L.loc("dialog.close"));
	}

	private static class RewardSection extends BaseWidgetGroup {
		private Image creditsIcon;
		private Label credits;

		public RewardSection() {
			creditsIcon = new Image("credits-icon");
			addActor(creditsIcon);

			credits = new Label(null, 16, Color.WHITE, "letter");
			addActor(credits);
			credits.setShadowStyle(new Label.ShadowStyle(new Color(0, 0, 0, 0.6f), 0.03f, -0.03f));
		}

		public void setReward(int credits) {
			// Displays the amount prefixed with a plus sign, for example "+30".
			this.credits.setText('+', credits);
		}

		@Override
		public void layout() {
			super.layout();

			creditsIcon.setSizeX(-1, 1);
			// The icon's right edge sits at the group's right edge (align 16).
			creditsIcon.setPositionX(1, 0.5f, 16);

			// The label takes the width left over beside the icon and is right-aligned a little
			// left of the icon's x.
			credits.setSizeX(getWidth()-creditsIcon.getWidth(), 0.7f);
			credits.setPositionX(creditsIcon.getX()*0.9f, 0.5f, 16);
		}
	}

	private static class RewardButton extends TextButton {

		private final float rewardX;
		private RewardSection rewardSection;

		public RewardButton(String style) {
			super(null, style);

			// The share style places its reward badge at 33% of the button width; every other
			// style centres it.
			rewardX = style.equals("facebook") ? 0.33f : 0.5f;

			rewardSection = new RewardSection();
			addActor(rewardSection);
		}

		@Override
		public void layout() {
			// Bottom padding of half the label's height lifts the text, leaving room below for the
			// reward badge placed at 16% of the height.
			getLabelCell().expand().padBottom(Value.percentHeight(0.5f));
			super.layout();

			rewardSection.setSizeX(0.4f, 0.25f);
			rewardSection.setPositionX(rewardX, 0.16f, 4);
		}

		public RewardSection getRewardSection() {
			return rewardSection;
		}

	}

	private static class Title extends BaseWidgetGroup {
		private Image title, ropeLeft, ropeRight;

		public Title() {
			ropeLeft = new Image("rope");
			addActor(ropeLeft);

			ropeRight = new Image("rope");
			addActor(ropeRight);

			title = new Image();
			addActor(title);

			updateTitle();
		}

		private void updateTitle() {
			// Looks for a title texture named after the language code and falls back to the
			// English one when the skin has no such region.
			String title = String.format("%s-%s", "extra-words-title", Localization.getInstance().getLanguage().getCode());

			if (!AppSkin.getInstance().has(title, TextureRegion.class)) {
				title = "extra-words-title" + "-en";
			}
			this.title.setDrawable(title);

			// Re-laid out because a new drawable can change the title height that the rope
			// positions depend on.
			layout();
		}

		@Override
		public void layout() {
			super.layout();
			float titleHeight;

			title.setSizeX(1, -1);
			title.setPositionX(0.5f, 0f, 4);
			// The ropes are positioned from this height, so the title must be sized first.
			titleHeight = title.getHeight();

			ropeLeft.setSizeX(-1, 1);
			ropeLeft.setPositionX(0.08f, titleHeight*0.90f);

			ropeRight.setSizeX(-1, 1);
			ropeRight.setPositionX(0.89f, titleHeight*0.92f);
		}

		@Override
		public void onLanguageChanged(Language language) {
			super.onLanguageChanged(language);
			updateTitle();
		}
	}

	private static class Basket extends BaseWidgetGroup {
		private BaseWidgetGroup labelGroup;
		private Label description;

		public Basket() {
			setBackground("extra-words-basket");
			// Transform is needed for the scale animations in show() and hide() to render;
			// labelGroup needs it for its rotation.
			setTransform(true);

			labelGroup = new BaseWidgetGroup();
			addActor(labelGroup);
			labelGroup.setTransform(true);
			// Tilts the description 1.8 degrees clockwise.
			labelGroup.setRotation(-1.8f);

			description = new Label(L.loc("game.extra_words.description"), 1,
				new Color(0x5c2303ff), "letter");
			labelGroup.addActor(description);
			description.setWrap(true);
			description.setShadowStyle(new Label.ShadowStyle(new Color(0xedab58ff), 0.02f, -0.02f));
		}

		@Override
		public void layout() {
			super.layout();

			// Sized relative to the basket, so the text follows the basket's size.
			description.setSizeRelative(0.55f, 0.2f, this);

			labelGroup.setPositionX(0.555f, 0.88f, 1);
			description.setPositionX(0.5f, 0.5f, 1);
		}

		@Override
		public void onLanguageChanged(Language language) {
			super.onLanguageChanged(language);
			// The description is set once in the constructor, so it is refreshed here.
			description.setText(L.loc("game.extra_words.description"));
		}
	}

	private static class WordProgress extends ProgressBar {
		private Label amount;

		public WordProgress() {
			super("blue");

			amount = new Label(1, "letter");
			addActor(amount);
			amount.setShadowStyle(new Label.ShadowStyle(Color.BLACK, 0.03f, -0.03f));
		}

		public void showProgress() {
			int currentWords = ExtraWords.get().getCurrentlyCollectedWords();
			int maxWords = ExtraWords.get().getCurrentlyRequiredWords();
			// The fill is clamped to full when more words are collected than required. For
			// example, 7 of 5 gives 1.0, while 3 of 5 gives 0.6.
			setProgress(currentWords > maxWords ? 1f : (float) currentWords / maxWords, true);

			// The label shows the raw counts, so 7 of 5 reads "7/5".
			amount.setText(currentWords, '/', maxWords);
		}

		@Override
		public void layout() {
			super.layout();

			amount.setSizeX(0.5f, 0.45f);
			amount.setPositionX(0.5f, 0.55f, 1);
		}
	}

}
