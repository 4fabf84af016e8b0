/*
 * AppSkin is a lazily created, single shared libGDX Skin whose setup reads a JSON file in two
 * passes. The first pass loads the listed assets: skin JSON files, atlas regions, and named
 * objects fetched from Assets. The second pass tunes fonts, scales nine-patches to the screen
 * height and registers named colors. The lookup overrides return null instead of throwing when
 * nothing is found, build drawables and nine-patches from atlas regions on demand and cache them,
 * and copy or tint the project's own drawable types.
 */
package com.jalbevio.commons.graphics;

import com.jalbevio.commons.graphics.drawables.FramesDrawable;
import com.jalbevio.commons.graphics.drawables.ScaledNinePatch;
import com.jalbevio.commons.graphics.drawables.ScaledNinePatchDrawable;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.ImageButton;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.SizeUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class AppSkin extends Skin {

	private static final String TAG = AppSkin.class.getSimpleName();

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static AppSkin instance;
	
	/**
	 * Set only after every asset group and every item has been processed; it stays false if setup
	 * throws.
	 */
	private boolean isSetup;

	private AppSkin() {
		super();
	}
	
	/**
	 * Gets the single instance of this class.
	 * 
	 * @return the {@link AppSkin} instance.
	 */
	public static AppSkin getInstance() {
		return instance == null ? (instance = new AppSkin()) : instance;
	}

	/**
	 * Defines {@link BitmapFont}s and any other drawable item
	 * such as color with the parameters provided in the {@code input}
	 * object.
	 * The parameters should be in a JSON format and saved to a file.
	 * 
	 * @param input {@link FileHandle} to JSON text.
	 */
	public <T> void setup(FileHandle input) {
		// Any exception, such as a missing key, an unknown class name or a failed cast, is printed
		// and swallowed. Entries added before the failure stay registered and isSetup stays false.
		try {
			JsonValue json = new JsonReader().parse(input);
			// If "assets" is missing, get returns null and the next line throws; require throws if
			// "group" is missing.
			JsonValue assets = json.get("assets");
			for (JsonValue group : assets.require("group")) {
				String type = group.getString("type");
				// Groups of type "json" are skin files read from internal storage, adding their
				// styles and resources to this skin.
				if (type.equalsIgnoreCase("json")) {
					for (JsonValue item : group.require("asset")) {
						load(Gdx.files.internal(item.asString()));
					}
				} else {
					// Any other type must be a fully qualified class name; it is resolved by
					// reflection and passed to Assets together with each asset's url.
					Class c = Class.forName(type);
					for (JsonValue item : group.require("asset")) {
						String url = item.asString();
						Object t = Assets.getInstance().get(url, c);
						// An atlas contributes all of its regions under their region names. Any
						// other asset is registered only when its entry carries a name.
						if (c == TextureAtlas.class) {
							addRegions((TextureAtlas) t);
						} else {
							String name = item.getString("name", null);
							if (name != null) add(name, t);
						}
					}
				}
			}
			
			// Each child's key gives its kind (font, ninepatch or color); other kinds are skipped.
			// The children are handled in file order.
			JsonValue skin = json.get("items");
			int size = skin.size();
			for (int i = 0; i < size; ++i) {
				JsonValue info = skin.get(i);
				String type = info.name();
				String name = info.getString("name");
				if (type.equalsIgnoreCase("font")) {
					// The font must already be registered, for example by an earlier json group;
					// otherwise getFont returns null and the next line throws.
					BitmapFont bf = getFont(name);
					bf.getData().markupEnabled = true;
					bf.setUseIntegerPositions(info.getBoolean("integer", false));
					
					// XXL means the width in landscape, or the height otherwise as SizeUtils
					// reports it, exceeds 1600 pixels; that selects the "xxl" variants of the keys
					// below.
					boolean isXXL = (SizeUtils.isLandscape() && Gdx.graphics.getWidth() > 1600)
							|| (!SizeUtils.isLandscape() && Gdx.graphics.getHeight() > 1600);
					
					float newAscent = isXXL ? info.getFloat("baselinexxl", 0) : info.getFloat("baseline", 0);
					// The configured baseline becomes ascent plus cap height: baseline 30 with
					// capHeight 22 gives ascent 8. A value of 0 or an absent key keeps the font's
					// own ascent.
					if (newAscent > 0) bf.getData().ascent = newAscent - bf.getData().capHeight;
					
					float newLineHeight = isXXL ? info.getFloat("lineHeightxxl", 0) : info.getFloat("lineHeight", 0);
					if (newLineHeight > 0) bf.getData().setLineHeight(newLineHeight);
					
					// The first character of the string, '?' by default, is the glyph drawn for
					// characters the font lacks.
					char missingGlyph = info.getString("missingGlyph", "?").charAt(0);
					bf.getData().missingGlyph = bf.getData().getGlyph(missingGlyph);
				} else if (type.equalsIgnoreCase("ninepatch")) {
					// The entry must name a ScaledNinePatchDrawable; any other drawable type fails
					// this cast and ends setup.
					ScaledNinePatchDrawable snd = (ScaledNinePatchDrawable) getDrawable(name);
					if (snd != null) {
						float maxHeightPer = info.getFloat("height", 0.1f);
						// Scales the patch so its minimum height is that fraction of the screen
						// height: 0.1 on a 1080-pixel screen with a minimum height of 54 gives
						// scale 2.
						snd.setScale(Gdx.graphics.getHeight() * maxHeightPer / snd.getMinHeight());
					} else {
						Debug.err(TAG, "Drawable not found: " + name);
					}
				} else if (type.equalsIgnoreCase("color")) {
					String color = info.getString("color");
					// A leading '#' is stripped before hex parsing. The color goes into the global
					// Colors table, so fonts with markup enabled can use it by name.
					if (color.startsWith("#")) color = color.substring(1);
					Colors.put(name, Color.valueOf(color));
				}
			}
			isSetup = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public boolean isSetup() {
		return isSetup;
	}

	@Override
	public <T> T get(Class<T> type) {
		// An unnamed lookup uses the name "default".
		return get("default", type);
	}

	@Override
	public <T> T get(String name, Class<T> type) {
		if (name == null) throw new IllegalArgumentException("name cannot be null.");
		if (type == null) throw new IllegalArgumentException("type cannot be null.");

		T t;
		// Drawables, regions, patches and sprites use their own getters, which can build and cache
		// a value on demand.
		if (type == Drawable.class) {
			t = (T) getDrawable(name);
		} else if (type == TextureRegion.class) {
			t = (T) getRegion(name);
		} else if (type == NinePatch.class) {
			t = (T) getPatch(name);
		} else if (type == Sprite.class) {
			t = (T) getSprite(name);
		} else if (type == Button.ButtonStyle.class) {
			t = (T) getButtonStyle(name);
		} else {
			// Other types try the exact type first and then each superclass in turn. The result is
			// null when nothing matches, unlike Skin.get, which throws.
			t = optional(name, type);
			if (t == null) {
				Class superclass = type.getSuperclass();
				while (superclass != null) {
					t = (T) optional(name, superclass);
					if (t != null) break;
					superclass = superclass.getSuperclass();
				}
			}
		}
		return t;
	}

	public Button.ButtonStyle getButtonStyle(String name) {
		// The first match among TextButtonStyle, ImageButtonStyle and ButtonStyle wins; the result
		// is null if none is registered.
		Button.ButtonStyle style = optional(name, TextButton.TextButtonStyle.class);
		if (style == null) style = optional(name, ImageButton.ImageButtonStyle.class);
		return style == null ? optional(name, Button.ButtonStyle.class) : style;
	}
	
	@Override
	public Drawable newDrawable(Drawable drawable) {
		Drawable newDrawable;
		// The first matching instanceof branch decides the copy type, so this order matters when
		// one type extends another.
		if (drawable instanceof FramesDrawable) {
			newDrawable = new FramesDrawable((FramesDrawable) drawable);
		} else if (drawable instanceof TextureRegionDrawable) {
			newDrawable = new TextureRegionDrawable((TextureRegionDrawable) drawable);
		} else if (drawable instanceof NinePatchDrawable) {
			newDrawable = new NinePatchDrawable((NinePatchDrawable) drawable);
		} else if (drawable instanceof SpriteDrawable) {
			newDrawable = new SpriteDrawable((SpriteDrawable) drawable);
		} else if (drawable instanceof ScaledNinePatchDrawable) {
			newDrawable = new ScaledNinePatchDrawable((ScaledNinePatchDrawable) drawable);
		} else {
			throw new GdxRuntimeException("Unable to copy, unknown drawable type: " + drawable.getClass());
		}
		return newDrawable;
	}

	@Override
	public Drawable newDrawable(String drawableName, Color tint) {
		return newDrawable(getDrawable(drawableName), tint);
	}

	@Override
	public Drawable newDrawable(Drawable drawable, Color tint) {
		Drawable newDrawable;
		// Region drawables become tinted sprite drawables. AtlasSprite keeps the atlas whitespace
		// offsets that a plain Sprite would lose.
		if (drawable instanceof TextureRegionDrawable) {
			TextureRegion region = ((TextureRegionDrawable) drawable).getRegion();
			Sprite sprite;
			if (region instanceof TextureAtlas.AtlasRegion) {
				sprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasRegion) region);
			} else {
				sprite = new Sprite(region);
			}
			sprite.setColor(tint);
			newDrawable = new SpriteDrawable(sprite);
		} else if (drawable instanceof NinePatchDrawable) {
			// The copy gets a new tinted patch, so the source drawable's patch keeps its color.
			newDrawable = new NinePatchDrawable((NinePatchDrawable) drawable);
			((NinePatchDrawable) newDrawable).setPatch(new NinePatch(((NinePatchDrawable) newDrawable).getPatch(), tint));
		} else if (drawable instanceof ScaledNinePatchDrawable) {
			newDrawable = new ScaledNinePatchDrawable((ScaledNinePatchDrawable) drawable);
			((ScaledNinePatchDrawable) newDrawable).setPatch(new ScaledNinePatch(((ScaledNinePatchDrawable) newDrawable).getPatch(), tint));
		} else if (drawable instanceof SpriteDrawable) {
			// The sprite is copied before tinting, so the source drawable's sprite is not
			// recolored.
			newDrawable = new SpriteDrawable((SpriteDrawable) drawable);
			Sprite sprite = ((SpriteDrawable) newDrawable).getSprite();
			Sprite newSprite;
			if (sprite instanceof TextureAtlas.AtlasSprite) {
				newSprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) sprite);
			} else {
				newSprite = new Sprite(sprite);
			}
			newSprite.setColor(tint);
			((SpriteDrawable) newDrawable).setSprite(newSprite);
		} else {
			throw new GdxRuntimeException("Unable to copy, unknown drawable type: " + drawable.getClass());
		}
		return newDrawable;
	}

	@Override
	public Array<TextureRegion> getRegions(String regionName) {
		// The default pattern appends a five-digit zero-padded index, for example "walk_00000" and
		// "walk_00001".
		return getRegions(regionName, "%s_%05d");
	}

	public Array<TextureRegion> getRegions(String regionName, String indexPattern) {
		Array<TextureRegion> array = null;
		// Indices 0 and 1 may be missing; the first miss at index 2 or later stops the scan. With
		// frames 1 to 3 present, index 0 is skipped, frames 1 to 3 are added and the miss at 4
		// ends the scan. The result is null, not empty, when no region is found.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			TextureRegion region = optional(String.format(indexPattern, regionName, i), TextureRegion.class);
			if (region == null) {
				if (i > 1) break;
				continue;
			}
			if (array == null) array = new Array();
			array.add(region);
		}
		return array;
	}
	
	@Override
	public Drawable getDrawable(String name) {
		Drawable drawable = optional(name, Drawable.class);
		if (drawable != null) return drawable;

		TiledDrawable tiledDrawable = optional(name, TiledDrawable.class);
		if (tiledDrawable != null) return tiledDrawable;

		FramesDrawable framesDrawable = optional(name, FramesDrawable.class);
		if (framesDrawable != null) {
			// A frames drawable is reset to its first frame on every lookup.
			framesDrawable.setRegion(framesDrawable.frames[0]);
			return framesDrawable;
		}

		// Use texture or sprite.
		try {
			// getRegion throws when no region or texture has this name; the catch falls through to
			// the NinePatch and Sprite checks.
			TextureRegion region = getRegion(name);
			if (region instanceof TextureAtlas.AtlasRegion) {
				TextureAtlas.AtlasRegion atlasRegion = (TextureAtlas.AtlasRegion) region;
				// Atlas regions with split data become scaled nine-patches. Rotated or
				// whitespace-stripped regions become sprites so that their offsets are kept. All
				// other regions become plain region drawables.
				if (atlasRegion.findValue("split") != null) {
					drawable = new ScaledNinePatchDrawable(getNinePatch(name));
				} else if (atlasRegion.rotate || atlasRegion.packedWidth != atlasRegion.originalWidth
					|| atlasRegion.packedHeight != atlasRegion.originalHeight) {
					drawable = new SpriteDrawable(getSprite(name));
				}
			}
			if (drawable == null) drawable = new TextureRegionDrawable(region);
		} catch (GdxRuntimeException ignored) {
		}
		if (drawable == null) {
			NinePatch npatch = optional(name, NinePatch.class);
			if (npatch != null) {
				drawable = new NinePatchDrawable(npatch);
			} else {
				Sprite sprite = optional(name, Sprite.class);
				if (sprite != null)
					drawable = new SpriteDrawable(sprite);
				else {
					// The failure is logged and null is returned instead of an exception.
					Gdx.app.error("Skin", "No Drawable, NinePatch, TextureRegion, Texture, or Sprite registered with name: " + name);
					return null;
				}
			}
		}
		// Add the drawable to the map.
		add(name, drawable, Drawable.class);
		// Because the result is cached, later calls return it from the first lookup.
		return drawable;
	}

	public ScaledNinePatch getNinePatch(String name) {
		// A previously built or registered patch is returned as is.
		ScaledNinePatch p = optional(name, ScaledNinePatch.class);
		if (p != null) return p;
		try {
			TextureRegion region = getRegion(name);
			if (region instanceof TextureAtlas.AtlasRegion) {
				int[] splits = ((TextureAtlas.AtlasRegion) region).findValue("split");
				if (splits != null) {
					// The split and pad values follow the atlas order: left, right, top, bottom.
					p = new ScaledNinePatch(region, splits[0], splits[1], splits[2], splits[3]);
					int[] pads = ((TextureAtlas.AtlasRegion) region).findValue("pad");
					if (pads != null) p.setPadding(pads[0], pads[1], pads[2], pads[3]);
				}
			}
			// Without split data, the whole region is used as a patch.
			if (p == null) p = new ScaledNinePatch(region);
			add(name, p, ScaledNinePatch.class);
		} catch (GdxRuntimeException ignored) {
			// Nothing is cached here, so a later call retries the lookup.
			throw new GdxRuntimeException("No NinePatch, TextureRegion, or Texture registered with name: " + name);
		}
		return p;
	}
	
	@Override
	public BitmapFont getFont(String name) {
		// Going through the overridden get makes a missing font return null rather than throw.
		return get(name, BitmapFont.class);
	}
}
