/*
 * Swaps language-specific text graphics and the letter font when the language changes. The old
 * atlas's regions are removed from the skin and the atlas unloaded, the font is switched, the
 * language is set, and the new atlas is loaded and its regions added to the skin.
 */
package com.jalbevio.wordsnack.localization;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.graphics.Assets;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.Label;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public final class GraphicsLocalizer {

	private static Label.LabelStyle letterStyle;

	public static void changeLanguage(Language language) {
		// Must run before setLanguage, since it finds the atlas through the still-current
		// language.
		unloadLocalizedTextures();

		updateFonts(language);
		Localization.getInstance().setLanguage(language);

		loadLocalizedTextures(language);
		addLocalizedTexturesToSkin(language);
	}

	public static String getLocalizedTextureAtlasPath(Language language) {
		String localization = language.getCode();
		// Some languages share one atlas: CS and SK use "csk", BS and HR use "sr".
		if (language == Language.CS || language == Language.SK) {
			localization = "csk";
		} else if (language == Language.BS || language == Language.HR) {
			localization = "sr";
		}

		String path = String.format("img/texts-%s.atlas", localization);
		FileHandle fileHandle = Gdx.files.internal(path);
		if (fileHandle.exists()) {
			return fileHandle.path();
		}
		// Null means the language has no atlas, and every caller then does nothing.
		return null;
	}

	private static void loadLocalizedTextures(Language language) {
		Assets assets = Assets.getInstance();
		String path = getLocalizedTextureAtlasPath(language);
		if (path != null && !assets.isLoaded(path)) {
			assets.load(path, TextureAtlas.class);
			// Blocks until the atlas is loaded, so addLocalizedTexturesToSkin can find it right
			// after.
			assets.finishLoading();
		}
	}

	private static void unloadLocalizedTextures() {
		Language language = Localization.getInstance().getLanguage();
		Assets assets = Assets.getInstance();
		String path = getLocalizedTextureAtlasPath(language);
		if (path != null && assets.isLoaded(path)) {
			AppSkin skin = AppSkin.getInstance();
			TextureAtlas atlas = assets.get(path, TextureAtlas.class);
			Array regions = atlas.getRegions();
			for (int i = 0, n = regions.size; i < n; i++) {
				TextureAtlas.AtlasRegion region = (TextureAtlas.AtlasRegion) regions.get(i);
				String name = region.name;
				// Indexed regions are removed under name_index, and both their TextureRegion and
				// Drawable entries are dropped before the atlas is unloaded.
				if (region.index != -1) {
					name += "_" + region.index;
				}
				skin.remove(name, TextureRegion.class);
				skin.remove(name, Drawable.class);
			}
			assets.unload(path);
		}
	}

	public static void addLocalizedTexturesToSkin(Language language) {
		Assets assets = Assets.getInstance();
		String path = getLocalizedTextureAtlasPath(language);
		if (path != null && assets.isLoaded(path)) {
			AppSkin.getInstance().addRegions(assets.get(path, TextureAtlas.class));
		}
	}

	public static void updateFonts(Language language) {

		if (letterStyle == null) {
			// The style is fetched from the skin once and reused until reset clears it.
			letterStyle = AppSkin.getInstance().get("letter", Label.LabelStyle.class);
		}

		switch (language) {
		case BE:
		case BG:
		case EL:
		case RU:
		case SR:
		case UK:
			// BE, BG, EL, RU, SR and UK letters use "bold-font". Every other language uses
			// "letter-font".
			letterStyle.font = "bold-font";
			break;
		default:
			letterStyle.font = "letter-font";
			break;
		}
	}

	public static void reset() {
		// Forces the next updateFonts to fetch the style from the current skin again.
		letterStyle = null;
	}
}
