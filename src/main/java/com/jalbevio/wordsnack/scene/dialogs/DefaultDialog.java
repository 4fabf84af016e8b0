/*
 * Base dialog that sizes itself from the background's aspect ratio and draws decorative top and
 * bottom sprites behind the background. It also shows a title image that each subclass picks
 * through getTitleDrawable, resolved for the current language and refreshed on language changes.
 * Opening and closing play the dialog sounds.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.dialogs.Dialog;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public abstract class DefaultDialog extends Dialog {

	Image title;
	private float width;
	private float height;
	private Sprite decorTop;
	private Sprite decorBottom;

	@Override
	protected void setup() {
		// The dialog takes 95% of the screen width at the background's aspect ratio, with height
		// clamped to 70% of the screen. For example, a 1080x1920 screen and a 600x800 background
		// give a height of 1368, which is above 1344, so the size becomes 1008x1344.
		width = Gdx.graphics.getWidth() * 0.95f;
		height = width / getBackground().getMinWidth() * getBackground().getMinHeight();
		if (height > Gdx.graphics.getHeight() * 0.7f) {
			height = Gdx.graphics.getHeight() * 0.7f;
			width = height / getBackground().getMinHeight() * getBackground().getMinWidth();
		}

		decorTop = new Sprite(AppSkin.getInstance().getRegion("dialog-decor-top"));
		decorBottom = new Sprite(AppSkin.getInstance().getRegion("dialog-decor-bottom"));
		addActor(title = new Image());
		updateTitle();
	}

	private void updateTitle() {
		String titleFile = getTitleDrawable();
		String titleDrawable;
		// Null selects the generic decor image. Otherwise the language code is appended, falling
		// back to the -en image when the skin has no region for the current language.
		if (titleFile == null) {
			titleDrawable = "dialog-decor-front";
		} else {
			titleDrawable = String.format("%s-%s", titleFile, Localization.getInstance().getLanguage().getCode());
			if (!AppSkin.getInstance().has(titleDrawable, TextureRegion.class)) {
				titleDrawable = titleFile + "-en";
			}
		}
		title.setDrawable(titleDrawable);
	}

	@Override
	public void layout() {
		super.layout();

		final float decorTopWidth = getWidth() * 0.99f;
		final float decorTopHeight = decorTopWidth / decorTop.getRegionWidth() * decorTop.getRegionHeight();
		decorTop.setSize(decorTopWidth, decorTopHeight);
		decorTop.setPosition(getWidth() * 0.49f - decorTopWidth / 2, getHeight() * 0.94f);

		final float decorBottomWidth = getWidth() * 0.8f;
		final float decorBottomHeight = decorTopWidth / decorBottom.getRegionWidth() * decorBottom.getRegionHeight();
		decorBottom.setSize(decorBottomWidth, decorBottomHeight);
		decorBottom.setPosition(getWidth() * 0.5f - decorBottomWidth / 2, getHeight() * 0.06f - decorBottomHeight);

		// The generic decor is placed as a banner at 88.5% of the height, shifted right, while a
		// named title is centred on the top edge.
		if (getTitleDrawable() == null) {
			title.setSizeX(0.45f, -1);
			title.setPositionX(0.55f, 0.885f, Align.bottom);
		} else {
			title.setSizeX(-1, 0.17f);
			title.setPositionX(0.5f, 1f, Align.center);
		}

		// The close button sits at the top-right corner, raised by 45% of its height, and is
		// brought to the front after every layout so actors added by subclasses stay below it.
		close.setPosition(getWidth(), getHeight() + close.getHeight() * 0.45f, Align.topRight);
		close.toFront();
	}

	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		// The decor sprites are drawn first so the background covers them where they overlap.
		decorTop.draw(batch, parentAlpha);
		decorBottom.draw(batch, parentAlpha);
		super.drawBackground(batch, parentAlpha, x, y);
	}

	@Override
	protected void willShow() {
		super.willShow();
		AudioManager.getInstance().playSound(GameAudioTrack.DIALOG_OPEN);
	}

	@Override
	protected void willHide() {
		super.willHide();
		AudioManager.getInstance().playSound(GameAudioTrack.DIALOG_CLOSE);
	}

	abstract String getTitleDrawable();

	// Getters and setters

	@Override
	public float getDialogWidth() {
		return width;
	}

	@Override
	public float getDialogHeight() {
		return height;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void onLanguageChanged(Language language) {
		super.onLanguageChanged(language);
		updateTitle();
	}

}
