/*
 * Shows a splash of background, localized logo and a spinning loading icon, then loads the rest of
 * the game's assets in the background. The three images load blocking in show. The localized atlas
 * and assets.xml are only queued, and render advances them each frame until the asset manager
 * reports done, then runs the completion handler once. The background and logo drawables are
 * exposed so StartScreen can reuse them, and unloadBackground frees those textures later.
 */
package com.jalbevio.wordsnack.screens;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.screens.AbstractScreen;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.jalbevio.commons.scene.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class SplashScreen extends AbstractScreen {

	private static final String BACKGROUND_PATH = "img/splash/splash-background.png";
	private static final String TEXTURE_ATLAS_PATH = "img/splash.atlas";

	/**
	 * When set to false, unloadBackground keeps the splash textures loaded.
	 */
	public static boolean UNLOAD_BACKGROUND = true;

	private Image background;
	private Image logo;
	private Image progressIcon;
	private Drawable backgroundDrawable;
	private Drawable logoDrawable;
	/**
	 * Starts as a no-op so render can run it even when no handler was set.
	 */
	private Runnable completion = () -> {};
	private boolean paused;
	/**
	 * Set once loading completes, so the completion handler never runs a second time.
	 */
	private boolean finished;
	private String splashLogoFilename;

	@Override
	public void setupStage() {
	}

	@Override
	public void show() {
		super.show();
		// Linear min and mag filtering keeps the splash images smooth when scaled to the screen.
		TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
		textureParameter.minFilter = Texture.TextureFilter.Linear;
		textureParameter.magFilter = Texture.TextureFilter.Linear;

		loadBackground(textureParameter);
		loadLogo(textureParameter);
		loadTextureAtlas();
		loadAssets();
	}

	private void loadBackground(AssetLoaderParameters<Texture> textureParameter) {
		assets.load(BACKGROUND_PATH, Texture.class, textureParameter);
		// finishLoading blocks, so the texture can be fetched on the next line.
		assets.finishLoading();
		background = new Image(assets.get(BACKGROUND_PATH, Texture.class));
		backgroundDrawable = background.getDrawable();
		stage.addActor(background);
		layoutBackground();
	}

	private void loadLogo(AssetLoaderParameters<Texture> textureParameter) {
		Language lang = Localization.getInstance().getLanguage();
		String code = lang.getCode();
		// Czech and Slovak share one logo file named with "csk"; other languages use their code,
		// so a code of "de" gives img/splash/logo-de.png.
		splashLogoFilename = String.format("img/splash/logo-%s.png", lang == Language.CS || lang == Language.SK ? "csk" : code);
		// Falls back to the English logo when no file exists for the language.
		if (!Gdx.files.internal(splashLogoFilename).exists()) {
			splashLogoFilename = "img/splash/logo-en.png";
		}
		assets.load(splashLogoFilename, Texture.class, textureParameter);
		assets.finishLoading();
		logo = new Image(assets.get(splashLogoFilename, Texture.class));
		logoDrawable = logo.getDrawable();
		stage.addActor(logo);
		layoutLogo();
	}

	private void loadTextureAtlas() {
		assets.load(TEXTURE_ATLAS_PATH, TextureAtlas.class);
		assets.finishLoading();
		TextureAtlas textureAtlas = assets.get(TEXTURE_ATLAS_PATH, TextureAtlas.class);
		progressIcon = new Image(new TextureRegionDrawable(textureAtlas.findRegion("loading-icon")));
		// Starts transparent and fades in over 0.5s while turning a full -360° every 0.6s.
		progressIcon.setAlpha(0f);
		progressIcon.addAction(Actions.fadeIn(0.5f));
		progressIcon.addAction(Actions.forever(Actions.rotateBy(-360f, 0.6f)));
		addActor(progressIcon);
	}

	private void loadAssets() {
		String textureAtlasFileName = GraphicsLocalizer.getLocalizedTextureAtlasPath(Localization.getInstance().getLanguage());
		// A null path means the language has no localized atlas, and only assets.xml is queued.
		if (textureAtlasFileName != null) {
			assets.load(textureAtlasFileName, TextureAtlas.class);
		}
		// Queued but not waited for; render drives the loading through assets.update.
		assets.load(Gdx.files.internal("assets.xml"));
	}

	@Override
	public void layout(int screenWidth, int screenHeight) {
		super.layout(screenWidth, screenHeight);
		if (background != null) {
			background.setDrawable(backgroundDrawable);
			layoutBackground();
			layoutLogo();
		}
		if (progressIcon != null) {
			progressIcon.setSizeX(-1f, 0.04f);
			// A centred origin makes the endless rotation spin the icon in place instead of around
			// a corner.
			progressIcon.setOrigin(Align.center);
			progressIcon.setPositionX(0.5f, 0.17f, Align.center);
		}
	}

	private void layoutLogo() {
		if (logo != null) {
			logo.setSizeX(Gdx.graphics.getWidth() * 0.95f, -1f);
			logo.setPositionX(0.5f, 0.55f, Align.center);
		}
	}

	private void layoutBackground() {
		background.setSizeX(1, -1);
		if (background.getHeight() < Gdx.graphics.getHeight()) {
			background.setSizeX(-1, 1);
		}
		background.setPositionX(0.5f, 0.5f, Align.center);
	}

	public void setCompletionHandler(Runnable completion) {
		this.completion = completion;
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// assets.update loads a slice and returns true once everything queued is loaded; no
		// progress is made while paused.
		if (!finished && !paused && assets.update()) {
			finished = true;
			completion.run();
		}
	}

	@Override
	public void pause() {
		paused = true;
		super.pause();
	}

	@Override
	public void resume() {
		paused = false;
		super.resume();
	}

	@Override
	public boolean displaysNavigationBar() {
		return false;
	}

	@Override
	public void willHide() {
		super.willHide();
		// The icon fades out over 0.5s while the screen transition runs.
		progressIcon.addAction(Actions.fadeOut(0.5f));
	}

	@Override
	public void didHide() {
		super.didHide();
		unloadResources();
	}

	public Drawable getBackgroundDrawable() {
		return backgroundDrawable;
	}

	public Drawable getLogoDrawable() {
		return logoDrawable;
	}

	private void unloadResources() {
		assets.unload(TEXTURE_ATLAS_PATH);
		// StartScreen reuses the background and logo textures, so they are kept until the game has
		// been started.
		if (Settings.getInstance().isGameStarted()) {
			unloadBackground();
		}
	}

	public void unloadBackground() {
		// Both textures must still be loaded, so the pair is freed together. A repeat call, such
		// as from StartScreen.didHide after this screen's own didHide, does nothing.
		if (UNLOAD_BACKGROUND && assets.isLoaded(BACKGROUND_PATH) && assets.isLoaded(splashLogoFilename)) {
			assets.unload(BACKGROUND_PATH);
			assets.unload(splashLogoFilename);
		}
	}
}
