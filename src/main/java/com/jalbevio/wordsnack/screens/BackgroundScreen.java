/*
 * Base screen that puts a background image behind everything and a dark banner strip along the
 * bottom of the screen. setupStage creates both. willShow and layout resize the strip through
 * BannerSection.changeSize, which calls back into onBannerHeightChanged only when the height
 * really changes. The strip is shown only when hasBannerAd returns true, and it is false here
 * unless a subclass overrides it.
 */
package com.jalbevio.wordsnack.screens;

import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.screens.AbstractScreen;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.util.IOSDesignUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public abstract class BackgroundScreen extends AbstractScreen {

	protected Image background;
	protected BaseWidgetGroup bannerSection;

	@Override
	public void setupStage() {
		// The background is added first so the banner strip is drawn on top of it.
		setupBackground();
		setupBannerSection();
	}

	private void setupBackground() {
		background = new Image("background");
		addActor(background);
	}

	private void setupBannerSection() {
		bannerSection = new BannerSection(this);
		addActor(bannerSection);
	}

	@Override
	public void willShow() {
		super.willShow();
		// Skipped while setupStage has not yet created the section.
		if (bannerSection != null) {
			((BannerSection) bannerSection).changeSize();
		}
	}

	@Override
	public void layout(int screenWidth, int screenHeight) {
		super.layout(screenWidth, screenHeight);
		layoutBackground();
		if (bannerSection != null) {
			((BannerSection) bannerSection).changeSize();
			bannerSection.setPositionX(0.5f, 0f, Align.bottom);
			// Visibility is set again on every layout, so a subclass whose hasBannerAd result
			// changes takes effect here.
			bannerSection.setVisible(hasBannerAd());
		}
	}

	void layoutBackground() {
		// The vertical centre is raised by insets.y so the background stays centred above the
		// safe-area inset.
		Vector2 insets = IOSDesignUtils.getIOSSafeAreaInsets();
		// Sizes by width first; if that leaves the image shorter than the screen, it is sized by
		// height instead so the screen stays covered.
		background.setSizeX(1, -1);
		if (background.getHeight() < Gdx.graphics.getHeight()) {
			background.setSizeX(-1, 1);
		}
		background.setPositionX(0.5f, Gdx.graphics.getHeight() * 0.5f + insets.y, Align.center);
	}

	/**
	 * No-op hook for subclasses, called by BannerSection with the new strip height only when that
	 * height has changed.
	 */
	protected void onBannerHeightChanged(float height) {}

	@Override
	public boolean hasBannerAd() {
		return false;
	}

	/**
	 * Full-width filled strip whose height follows the ad banner; tapping it asks AdManager to
	 * offer ad removal.
	 */
	private static class BannerSection extends BaseWidgetGroup implements Localizable {

		private BackgroundScreen screen;

		public BannerSection(BackgroundScreen screen) {
			this.screen = screen;
			setBackground("fill");
			setColor(new Color(0x1b0801ff));
			changeSize();
			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					AdManager.getInstance().askToRemoveAds();
				}
			});
			// Keeps the strip in step with banner height changes reported by AdManager after
			// construction.
			AdManager.getInstance().registerBannerHeightChangeListener(height -> {
				changeSize((float) height);
			});
		}

		public void changeSize() {
			changeSize(AdManager.getInstance().getBannerHeight());
		}

		/**
		 * Height is the banner height plus insets.y, or 0 when ads are off; for example a 50
		 * banner with an inset of 34 gives 84.
		 */
		final void changeSize(float bannerHeight) {
			Vector2 insets = IOSDesignUtils.getIOSSafeAreaInsets();
			float targetSectionHeight = bannerHeight + insets.y;
			if (!AdManager.getInstance().areAdsOn()) {
				targetSectionHeight = 0f;
			}
			// Width is reset on every call, even when the height stays the same.
			setWidth(Gdx.graphics.getWidth());
			// The tolerant comparison keeps repeated calls with the same height from firing
			// onBannerHeightChanged again.
			if (!MathUtils.isEqual(getHeight(), targetSectionHeight)) {
				setHeight(targetSectionHeight);
				screen.onBannerHeightChanged(targetSectionHeight);
			}
		}
	}
}
