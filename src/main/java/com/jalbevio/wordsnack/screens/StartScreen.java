/*
 * Title screen built on BackgroundScreen that reuses the splash background and logo and animates a
 * play button and a Facebook login button into place. Pressing play, or a successful Facebook
 * login, marks the game as started and fades to GameScreen. After hiding, it asks SplashScreen to
 * free the shared splash textures.
 */
package com.jalbevio.wordsnack.screens;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.facebook.FacebookLoginListener;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookUserProfile;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.screens.Transition;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.util.Set;

public class StartScreen extends BackgroundScreen {

	private Image logo;
	private TextButton playButton;
	private TextButton loginButton;

	@Override
	public void setupStage() {
		super.setupStage();
		logo = new Image();
		// Text is left null here and filled in by onLanguageChanged.
		playButton = new TextButton(null, "green");
		loginButton = new TextButton(null, "facebook");
		// Both buttons start transparent; willShow fades them in.
		playButton.setAlpha(0f);
		loginButton.setAlpha(0f);
		addActors(logo, playButton, loginButton);

		playButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
				goToGameScreen();
			}
		});
		loginButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
				FacebookManager.getInstance().login(new FacebookLoginListener() {
					@Override
					public void onSuccess(FacebookUserProfile profile, Set<String> declinedPermissions) {
						// Only a successful login moves on; cancel and error leave the screen
						// unchanged.
						goToGameScreen();
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError() {

					}
				});
			}
		});
	}

	private void goToGameScreen() {
		// Marking the game started lets SplashScreen free its background on hide, and it stops
		// willShow from turning notifications on again.
		Settings.getInstance().setGameStarted();
		ScreenManager.getInstance().changeScreen(GameScreen.class, Transition.fade);
	}

	@Override
	public void layout(int screenWidth, int screenHeight) {
		super.layout(screenWidth, screenHeight);
		loginButton.setSizeX(-1, 0.11f);
		loginButton.setPositionX(0.5f, 0.16f, Align.center);
		// The play button copies the login button's size, so the login button must be sized first.
		playButton.setSizeRelative(1, 1, loginButton);
		playButton.setPositionX(0.5f, 0.3f, Align.center);
		layoutLogo();
	}

	private void layoutLogo() {
		logo.setSizeX(Gdx.graphics.getWidth() * 0.95f, -1);
		logo.setPositionX(0.5f, 0.55f, Align.center);
	}

	@Override
	protected void layoutBackground() {
		background.setSizeX(1, -1);
		if (background.getHeight() < Gdx.graphics.getHeight()) {
			background.setSizeX(-1, 1);
		}
		background.setPositionX(0.5f, 0.5f, Align.center);
	}

	@Override
	public void willShow() {
		SplashScreen splashScreen = ScreenManager.getInstance().getScreen(SplashScreen.class);
		// Drawables are swapped in and laid out before super.willShow resizes the banner strip.
		background.setDrawable(splashScreen.getBackgroundDrawable());
		layoutBackground();
		logo.setDrawable(splashScreen.getLogoDrawable());
		layoutLogo();
		super.willShow();
		// The button starts at 0.2 and rises to its 0.3 resting spot over 0.8s with sineOut,
		// fading in after a 0.1s delay.
		playButton.setPositionX(0.5f, 0.2f, Align.center);
		playButton.addAction(Actions.parallel(Actions.delay(0.1f, Actions.fadeIn(0.5f)), Actions.relative(Actions.moveToAligned(0.5f, 0.3f, Align.center, 0.8f, Interpolation.sineOut), stage.getRoot())));
		// When already logged in, the login button gets no fade-in and keeps its current alpha,
		// which is 0 on first show.
		if (!FacebookManager.getInstance().isLoggedIn()) {
			loginButton.setPositionX(0.5f, 0.06f, Align.center);
			// Same motion from 0.06 to 0.16, started 0.15s later so the button trails the play
			// button.
			loginButton.addAction(Actions.delay(0.15f, Actions.parallel(Actions.delay(0.1f, Actions.fadeIn(0.5f)), Actions.relative(Actions.moveToAligned(0.5f, 0.16f, Align.center, 0.8f, Interpolation.sineOut), stage.getRoot()))));
		}
		if (!Settings.getInstance().isGameStarted()) {
			// Notifications are switched on only while the game has never been started.
			PushNotifications.setNotificationsOn(true);
		}
	}

	@Override
	public void didHide() {
		super.didHide();
		SplashScreen splashScreen = ScreenManager.getInstance().getScreen(SplashScreen.class);
		// unloadBackground checks its flag and whether the textures are loaded, so this call is
		// harmless once they are gone.
		splashScreen.unloadBackground();
	}

	public void hideLoginButton() {
		loginButton.setVisible(false);
	}

	@Override
	public void onLanguageChanged(Language language) {
		super.onLanguageChanged(language);
		playButton.setText(L.loc("menu.button.play"));
		loginButton.setText("Login");
	}

	@Override
	public boolean displaysNavigationBar() {
		return false;
	}
}
