package com.jalbevio.commons.graphics;

import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.SizeUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashSet;
import java.util.Set;

public class Assets extends AssetManager {

    private static final FileHandleResolver fileResolver;
    private static Assets instance;

    static {
        // Prefer external storage, then local storage, falling back to internal files
        fileResolver = fileName -> {
            FileHandle result;

            if (Gdx.files.isExternalStorageAvailable()) {
                result = Gdx.files.external(fileName);
                if (result.exists()) return result;
            }

            if (Gdx.files.isLocalStorageAvailable()) {
                result = Gdx.files.local(fileName);
                if (result.exists()) return result;
            }

            result = Gdx.files.internal(fileName);
            return result;
        };
    }

    private Array<FontInfo> fontGenerationInfos;

    private Assets() {
        super(fileResolver);
        fontGenerationInfos = new Array<>();
        setLoader(ShaderProgram.class, new ShaderProgramLoader(fileResolver));
        setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(fileResolver));
        setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(fileResolver));

        getLogger().setLevel(Debug.isDebugMode() ? 3 : 1);
        FreeTypeFontGenerator.setMaxTextureSize(2048);
    }

    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
        }
        return instance;
    }

    public <T> void load(FileHandle assetList) {
        try {
            XmlReader json = new XmlReader();
            XmlReader.Element jsonData = json.parse(assetList);

            for (XmlReader.Element assetGroup : jsonData.getChildrenByName("group")) {
                Class assetType = Class.forName(assetGroup.getAttribute("type"));
                AssetLoaderParameters params = null;
                if (assetType == Texture.class) {
                    TextureLoader.TextureParameter textureParams = new TextureLoader.TextureParameter();
                    textureParams.minFilter = Texture.TextureFilter.Linear;
                    textureParams.magFilter = Texture.TextureFilter.Linear;
                    params = textureParams;
                }

                for (XmlReader.Element asset : assetGroup.getChildrenByName("asset")) {
                    if (assetType == ParticleEffect.class) {
                        String atlas = asset.getAttribute("atlas", null);
                        params = null;
                        if (atlas != null) {
                            ParticleEffectLoader.ParticleEffectParameter particleParams = new ParticleEffectLoader.ParticleEffectParameter();
                            particleParams.atlasFile = atlas;
                            params = particleParams;
                        }
                    } else if (assetType == BitmapFont.class) {
                        FreetypeFontLoader.FreeTypeFontLoaderParameter fontParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
                        fontParams.fontFileName = asset.getAttribute("font");
                        boolean xxlSize = (SizeUtils.isLandscape() && Gdx.graphics.getWidth() > 1600) || (!SizeUtils.isLandscape() && Gdx.graphics.getHeight() > 1600);
                        fontParams.fontParameters.size = xxlSize ? asset.getIntAttribute("sizexxl") : asset.getIntAttribute("size");
                        fontParams.fontParameters.minFilter = Texture.TextureFilter.Linear;
                        fontParams.fontParameters.magFilter = Texture.TextureFilter.Linear;

                        String charsType = asset.getAttribute("chars", "all");
                        String chars = "";
                        if (charsType.equalsIgnoreCase("all")) {
                            chars += " 1234567890\"!`?'.,;:()<>{}[]|/_@\\^$€¥₸₦₱฿£đ-%+=&*™©¡¿\u0000\u00A0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÁáÉéÍíÓóÚú";
                            chars += Localization.getInstance().getLanguage().getAlphabet();
                        } else if (charsType.equalsIgnoreCase("alphabet")) {
                            chars += "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÁáÉéÍíÓóÚú";
                            chars += Localization.getInstance().getLanguage().getAlphabet();
                        }
                        fontParams.fontParameters.characters = removeDuplicatedChars(chars);

                        FontInfo fontInfo = new FontInfo();
                        fontInfo.params = fontParams;
                        fontInfo.charsType = charsType;
                        fontInfo.name = asset.getText();
                        fontGenerationInfos.add(fontInfo);

                        params = fontParams;
                    }

                    load(asset.getText(), assetType, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void regenerateFonts() {
        if (fontGenerationInfos.size > 0) {
            for (FontInfo fontInfo : fontGenerationInfos) {
                String chars = "";
                if (fontInfo.charsType.equalsIgnoreCase("alphabet")) {
                    chars += "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÁáÉéÍíÓóÚú";
                    chars += Localization.getInstance().getLanguage().getAlphabet();
                } else {
                    chars += " 1234567890\"!`?'.,;:()<>{}[]|/_@\\^$€¥₸₦₱฿£đ-%+=&*™©¡¿\u0000\u00A0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÁáÉéÍíÓóÚú";
                    chars += Localization.getInstance().getLanguage().getAlphabet();
                }
                fontInfo.params.fontParameters.characters = removeDuplicatedChars(chars);
                unload(fontInfo.name);
                load(fontInfo.name, BitmapFont.class, fontInfo.params);
            }
            finishLoading();

            // Carry the settings of the current skin fonts over to the regenerated fonts
            for (FontInfo fontInfo : fontGenerationInfos) {
                String skinFontName = fontInfo.name.replace(".ttf", "");
                BitmapFont skinFont = AppSkin.getInstance().getFont(skinFontName);
                boolean usesIntegerPositions = skinFont.usesIntegerPositions();
                BitmapFont newFont = get(fontInfo.name, BitmapFont.class);
                newFont.getData().ascent = skinFont.getAscent();
                newFont.getData().setLineHeight(skinFont.getLineHeight());
                newFont.getData().missingGlyph = skinFont.getData().missingGlyph;
                newFont.setUseIntegerPositions(usesIntegerPositions);
                AppSkin.getInstance().add(skinFontName, newFont);
            }

        }
    }

    private static class FontInfo {

        FreetypeFontLoader.FreeTypeFontLoaderParameter params;
        String charsType;
        String name;

    }

    private static String removeDuplicatedChars(String str) {
        StringBuilder sb = new StringBuilder();
        Set<Character> charsFound = new HashSet<>();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!charsFound.contains(c)) {
                charsFound.add(c);
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
