package com.jalbevio.commons.localization;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.graphics.Assets;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Objects;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manages supported languages and is able to load localized textes from .properties files.
 * <p>
 * Has to be setup once using {@link #setup(FileHandle)}. After, you can use {@link
 * #get(String)} or {@link #get(String, Object...)} to retrieve localized texts.
 */
public class Localization {

    public static final String STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public static final String STANDARD_ACCENTS = "ÁáÉéÍíÓóÚú";
    public static final String STANDARD_CHARS = " 1234567890\"!`?'.,;:()<>{}[]|/_@\\^$€¥₸₦₱฿£đ-%+=&*™©¡¿" + '\u0000'
            + '\u00A0';

    private static final String PREFS_LANGUAGE_KEY = "language";

    private static Localization instance;

    private Array<Localizable> localizables = new Array<>();

    private FileHandle baseLocFile;
    I18NBundle bundle;

    private String countryCode;
    private Language language;
    private Locale locale = Locale.ENGLISH; // default

    private final Pattern bracketsRegex = Pattern.compile("\\{(\\D*?)\\}");

    private Localization() {
        loadLanguage();
    }

    public void setup(FileHandle baseLocFile) {
        this.baseLocFile = baseLocFile;
        registerDefaultLocalizables();
        loadLanguage();
        CL.validate(); // Convenience check
    }

    public static Localization getInstance() {
        if (instance == null) {
            instance = new Localization();
        }
        return instance;
    }

    public String getCountryCode() {
        return countryCode;
    }

    private void loadLanguage() {
        countryCode = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        setLanguage(getLanguage(), false);
    }

    public Language getLanguage() {
        if (language == null) {
            try {
                language = StorageManager.getInstance().getPreferences().get(PREFS_LANGUAGE_KEY, Language.class);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Default fallback
            if (language == null) {
                language = Language.fromLocale(Locale.getDefault());
            }
            if (!org.apache.commons.lang3.ArrayUtils.contains(CommonsConfig.getInstance().getSupportedLanguages(), language)) {
                language = Language.EN;
            }
            // Set locale
            if (language == Language.TR) {
                locale = new Locale("tr");
            } else {
                locale = Locale.ENGLISH;
            }
        }
        return language;
    }

    public void setLanguage(Language language) {
        boolean languageChanged = this.language != language;
        this.language = language;
        // Save language
        StorageManager.getInstance().getPreferences().put(PREFS_LANGUAGE_KEY, language);
        StorageManager.getInstance().flush();
        // Set locale
        if (language == Language.TR) {
            locale = new Locale("tr");
        } else {
            locale = Locale.ENGLISH;
        }
        // Setup localization if ready
        if (isSetup()) {
            setLanguage(language, languageChanged);
        }
    }

    private void setLanguage(Language language, boolean languageChanged) {
        Objects.requireNonNull(language, "language");
        if (languageChanged) {
            Assets.getInstance().regenerateFonts();
        }
        if (isSetup()) {
            this.bundle = I18NBundle.createBundle(baseLocFile, new Locale(language.getCode()));
            makeBundleReplacements(bundle);
            Gdx.app.postRunnable(() -> notifyLocalizables(language));
        }
    }

    public void registerLocalizable(Localizable localizable) {
        if (!localizables.contains(localizable, false)) {
            localizables.add(localizable);
        }
    }

    private void registerDefaultLocalizables() {
        registerLocalizable(ScreenManager.getInstance());
        registerLocalizable(DialogManager.getInstance());
    }

    @SuppressWarnings("unchecked")
    private void makeBundleReplacements(I18NBundle bundle) {
        try {
            Field parentField = I18NBundle.class.getDeclaredField("properties");
            parentField.setAccessible(true);
            ObjectMap<String, String> properties;
            properties = (ObjectMap<String, String>) parentField.get(bundle);
            makeReplacements(properties);
            Field grandParentField = I18NBundle.class.getDeclaredField("parent");
            grandParentField.setAccessible(true);
            Object o = grandParentField.get(bundle);
            if (o != null) {
                properties = (ObjectMap<String, String>) parentField.get(o);
                makeReplacements(properties);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void makeReplacements(ObjectMap<String, String> properties) {
        ObjectMap.Entries<String, String> iterator = new ObjectMap.Entries<>(properties);
        for (ObjectMap.Entry<String, String> nextEntry : iterator) {
            properties.put(nextEntry.key, replacePredefinedKeys(nextEntry.value));
        }
    }

    private String replacePredefinedKeys(String string) {
        if (containsReplacementChars(string)) {
            Matcher matcher = bracketsRegex.matcher(string);
            while (matcher.find()) {
                String key = matcher.group(1);
                String replacement = get(key);
                if (replacement != null) {
                    string = string.replace("{" + key + "}", replacement);
                }
            }
        }
        return string;
    }

    private boolean containsReplacementChars(String string) {
        boolean openingBracket = false;
        char[] s = string.toCharArray();
        for (int i = 0; i < s.length - 1; i++) {
            if (s[i] == '{' && !Character.isDigit(s[i + 1])) {
                openingBracket = true;
                break;
            }
        }
        return openingBracket;
    }

    /**
     * Returns {@code true} if {@link Localization} instance was setup.
     *
     * @return True if setup once
     */
    public boolean isSetup() {
        return baseLocFile != null;
    }

    private void notifyLocalizables(Language language) {
        for (Localizable localizable : localizables) {
            localizable.onLanguageChanged(language);
        }
    }

    /**
     * Check if an entry with the specified key can be found in any of the underlying {@code
     * Properties}.
     *
     * @param key the key
     */
    public boolean contains(String key) {
        Objects.requireNonNull(key, "key");
        boolean containsKey = false;
        if (bundle != null) {
            try {
                containsKey = bundle.get(key) != null;
            } catch (MissingResourceException ignore) {
            }
        }
        return containsKey;
    }

    /**
     * Gets the string with the specified key from {@code bundle}, or empty String if the entry can't
     * be found.
     *
     * @param key the key for which the corresponding value shall be returned
     * @return the value
     * @throws NullPointerException if {@code key} is {@code null}
     */
    public String get(String key) {
        Objects.requireNonNull(key, "key");
        if (bundle != null) {
            try {
                return bundle.get(key);
            } catch (MissingResourceException ignore) {
                System.err.println("No translation for key found: " + key);
            }
        }
        return "";
    }

    /**
     * Gets the string with the specified key from {@code bundle}, or empty String if the entry can't
     * be found.
     *
     * @param key  the key for which the corresponding value shall be returned
     * @param args the arguments
     * @return the value
     * @throws NullPointerException if {@code key} is {@code null}
     */
    public String get(String key, Object... args) {
        Objects.requireNonNull(key, "key");
        if (bundle != null) {
            try {
                return bundle.format(key, args);
            } catch (MissingResourceException ignore) {
                System.err.println("No translation for key found: " + key);
            }
        }
        return "";
    }

    /**
     * Gets the string with the specified key and turns it into UPPER CASE by the locale set on
     * localization instance.
     *
     * @param key the key for which the corresponding String to upper case shall be returned
     * @return the translated String in upper case
     */
    public String getUpperCase(String key) {
        return get(key).toUpperCase(locale);
    }

    /**
     * Gets the string with the specified key and turns it into UPPER CASE by the locale set on
     * localization instance.
     *
     * @param key  the key for which the corresponding String to upper case shall be returned
     * @param args the arguments
     * @return the translated String in upper case
     */
    public String getUpperCase(String key, Object... args) {
        return get(key, args).toUpperCase(locale);
    }

    /**
     * Gets the string with the specified key and turns it into lower case by the locale set on
     * localization instance.
     *
     * @param key the key for which the corresponding String to lower case shall be returned
     * @return the translated String in lower case
     */
    public String getLowerCase(String key) {
        return get(key).toLowerCase(locale);
    }

    /**
     * Gets the string with the specified key and turns it into lower case by the locale set on
     * localization instance.
     *
     * @param key  the key for which the corresponding String to lower case shall be returned
     * @param args the arguments
     * @return the translated String in lower case
     */
    public String getLowerCase(String key, Object... args) {
        return get(key, args).toLowerCase(locale);
    }

}
