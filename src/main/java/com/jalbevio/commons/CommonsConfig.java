/*
 * Loads app-wide settings once from the internal file app-config.json with Gson and keeps them in
 * a lazily created singleton. If the file is absent, an instance holding only the field defaults
 * is used. Callers read plain values and per-service key groups through getters. Game,
 * server-config and account classes are stored as names and resolved by reflection on demand, with
 * a leading dot meaning relative to packageName. The supported language list comes from the file
 * when given there, otherwise from scanning localization folders through the Files handle stored
 * on the instance.
 */
package com.jalbevio.commons;

import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.util.ReflectiveFilesHandler;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Files;
import com.google.gson.Gson;

import org.robovm.pods.Util;

public final class CommonsConfig {

    /**
     * Created by the first getInstance call and reused by every later call; nothing in this class
     * resets it.
     */
    private static CommonsConfig instance;

    private String appName;
    /**
     * Field initializers act as defaults: Gson builds the object through the private no-arg
     * constructor, so keys missing from the JSON keep these values.
     */
    private String appVersion = "1.0";
    private String packageName;
    /**
     * Class names in gameClass, serverConfigClass, accountClass and customGameInfoClass may be
     * fully qualified or start with '.', in which case packageName is prepended.
     */
    private String gameClass;
    private String serverConfigClass;
    private String accountClass;
    private String customGameInfoClass;
    private String iosAppId;
    private DeviceType landscape = DeviceType.NONE;
    private DeviceType portrait = DeviceType.ALL;
    private FirebaseConfig firebase;
    /**
     * Null unless listed in the JSON; getInstance then fills it by scanning language folders.
     */
    private Language[] supportedLanguages;

    private BackendlessConfig backendless;
    private FacebookConfig facebook;
    private AdColonyConfig adColony;
    private ChartboostConfig chartboost;
    private String heyzapKey;
    private SingleKeyConfig flurry;
    private SingleIdConfig nativeX;
    private SingleKeyConfig pollfish;
    private SingleKeyConfig tapjoy;
    private SingleIdConfig unityAds;

    /**
     * Set by getInstance after parsing and before findSupportedLanguages, which needs it to look
     * up internal folders.
     */
    private Files files;

    private CommonsConfig() {}

    /**
     * On the first call, parses app-config.json if it exists and otherwise uses a default
     * instance. The Files handle is attached before languages are discovered, because
     * findLangFolder reads through it.
     */
    public static CommonsConfig getInstance() {
        if (instance == null) {
            Files files = ReflectiveFilesHandler.getFiles();
            FileHandle file = files.internal("app-config.json");
            if (file.exists()) {
                instance = new Gson().fromJson(file.reader(), CommonsConfig.class);
            } else {
                instance = new CommonsConfig();
            }
            instance.files = files;
            if (instance.supportedLanguages == null) {
                instance.findSupportedLanguages();
            }
        }
        return instance;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIOSAppId() {
        return iosAppId;
    }

    public Language[] getSupportedLanguages() {
        return supportedLanguages;
    }

    public DeviceType getLandscape() {
        return landscape;
    }

    public DeviceType getPortrait() {
        return portrait;
    }
    /**
     * Example: packageName "com.example" and gameClass ".MyGame" give "com.example.MyGame"; a name
     * without the leading dot is used unchanged. Fails with the given message when gameClass is
     * not set.
     */
    private String getGameClassName() {
        Util.requireNonNull(gameClass, "gameClass must be configured in app-config.json!");
        return gameClass.startsWith(".") ? packageName + gameClass : gameClass;
    }

    /**
     * Loads the configured class by name, wrapping ClassNotFoundException in an unchecked
     * RuntimeException. The cast to Class<T> is unchecked, so the class is not verified here to
     * extend CommonsGame.
     */
    @SuppressWarnings("unchecked")
    public <T extends CommonsGame> Class<T> getGameClass() {
        try {
            return (Class<T>) Class.forName(getGameClassName());
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same resolution rule as getGameClassName, applied to accountClass.
     */
    private String getAccountClassName() {
        Util.requireNonNull(accountClass, "accountClass must be configured in app-config.json!");
        return accountClass.startsWith(".") ? packageName + accountClass : accountClass;
    }

    /**
     * Resolved the same way as getGameClass; ServerConfig.getInstance and newConfig use it to pick
     * the concrete config type.
     */
    @SuppressWarnings("unchecked")
    public <T extends ServerConfig> Class<T> getServerConfigClass() {
        try {
            return (Class<T>) Class.forName(getServerConfigClassName());
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    private String getServerConfigClassName() {
        Util.requireNonNull(serverConfigClass, "serverConfigClass must be configured in app-config.json!");
        return serverConfigClass.startsWith(".") ? packageName + serverConfigClass : serverConfigClass;
    }

    /**
     * Same lookup and exception wrapping as getGameClass, for the account data type.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractAccountData> Class<T> getAccountClass() {
        try {
            return (Class<T>) Class.forName(getAccountClassName());
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Only called after getCustomGameInfo has checked customGameInfoClass for null.
     */
    private String getCustomGameInfoClassName() {
        return customGameInfoClass.startsWith(".") ? packageName + customGameInfoClass : customGameInfoClass;
    }

    /**
     * Returns a fresh instance on each call, built with the class's no-arg constructor. Yields
     * null when no class is configured, or when loading or instantiating fails; in that case the
     * stack trace is printed instead of an exception being thrown.
     */
    public Object getCustomGameInfo() {
        if (customGameInfoClass == null) return null;
        try {
            Class<?> gameInfoClass = Class.forName(getCustomGameInfoClassName());
            if (gameInfoClass != null) {
                return gameInfoClass.newInstance();
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public FirebaseConfig getFirebaseConfig() {
        return firebase;
    }

    public BackendlessConfig getBackendlessConfig() {
        return backendless;
    }

    public FacebookConfig getFacebookConfig() {
        return facebook;
    }

    public String getHeyzapKey() {
        return heyzapKey;
    }

    public AdColonyConfig getAdColonyConfig() {
        return adColony;
    }

    public ChartboostConfig getChartboostConfig() {
        return chartboost;
    }

    public SingleKeyConfig getFlurryConfig() {
        return flurry;
    }

    public SingleIdConfig getNativeXConfig() {
        return nativeX;
    }

    public SingleKeyConfig getPollfishConfig() {
        return pollfish;
    }

    public SingleKeyConfig getTapjoyConfig() {
        return tapjoy;
    }

    public SingleIdConfig getUnityAdsConfig() {
        return unityAds;
    }

    /**
     * Uses the first existing folder among levels/DEFAULT, levels and loc. If none exists, every
     * Language value is reported. Otherwise EN always comes first, followed by one entry per other
     * language whose code appears in a file name.
     */
    private void findSupportedLanguages() {
        FileHandle supportedFile = findLangFolder("levels/DEFAULT", "levels", "loc");
        if (supportedFile == null) {
            supportedLanguages = Language.values();
        } else {
            FileHandle[] languageFiles = supportedFile.list();
            com.badlogic.gdx.utils.Array<Language> foundLanguages = new com.badlogic.gdx.utils.Array<>();
            foundLanguages.add(Language.EN);
            for (FileHandle languageFile : languageFiles) {
                String locale = languageFile.nameWithoutExtension();
                // Takes the part after the first underscore: "strings_de.json" yields "de", while
                // a file named "fr.json" yields "fr" directly.
                if (locale.contains("_")) {
                    locale = locale.substring(locale.indexOf('_') + 1);
                }
                // This is the default language file
                if (locale.isEmpty() || locale.equalsIgnoreCase("en")) continue;

                // Codes that fromLanguageCode does not map to a language (null result) are
                // skipped. The identity contains check keeps a language from being added twice,
                // for example for both "strings_de" and "menu_de".
                Language language = Language.fromLanguageCode(locale);
                if (language != null && !foundLanguages.contains(language, true)) {
                    foundLanguages.add(language);
                }
            }
            supportedLanguages = foundLanguages.toArray(Language.class);
        }
    }

    /**
     * Checks the paths in the given order and returns the first one that exists as an internal
     * file, or null.
     */
    private FileHandle findLangFolder(String... directories) {
        for (String dir : directories) {
            FileHandle supportedFile = files.internal(dir);
            if (supportedFile.exists()) {
                return supportedFile;
            }
        }
        return null;
    }

    /**
     * Device groups used by the landscape and portrait settings; the defaults are NONE for
     * landscape and ALL for portrait.
     */
    public enum DeviceType {
        NONE,
        PHONE,
        TABLET,
        ALL
    }

    public static class FacebookConfig {
        /**
         * Used when the JSON gives no requiredPermissions; a value in the JSON replaces the whole
         * array.
         */
        public String[] requiredPermissions = {"email", "user_friends"};
        public String[] readPermissions;
        public String[] publishPermissions;
    }

    public static class BackendlessConfig {
        public String applicationId;
        public String secretKey;
    }

    /**
     * Derives service URLs from project ids: the instance methods pick projectId, companyProjectId
     * or billingProjectId and pass it to the static formatters.
     */
    public static class FirebaseConfig {
        /** System properties that replace the URL formats below (%s = project id), e.g. to reach a local stand-in. */
        public static final String DATABASE_URL_PROPERTY = "firebase.databaseUrl";
        public static final String FUNCTIONS_URL_PROPERTY = "firebase.functionsUrl";

        public String projectId;
        /**
         * Kept when the JSON omits these ids.
         */
        public String companyProjectId = "sample-company-project";
        public String billingProjectId = "sample-billing-project";
        public boolean restDatabase = true;

        public String getDatabaseUrl() {
            return getDatabaseUrl(projectId);
        }

        public String getDatabaseCompanyUrl() {
            return getDatabaseUrl(companyProjectId);
        }

        public static String getDatabaseUrl(String projectId) {
            return String.format(System.getProperty(DATABASE_URL_PROPERTY, "https://%s.firebaseio.com"), projectId);
        }

        public String getCloudFunctionsUrl() {
            return getCloudFunctionsUrl(projectId);
        }

        public String getCloudFunctionsCompanyUrl() {
            return getCloudFunctionsUrl(companyProjectId);
        }

        public String getCloudFunctionsBillingUrl() {
            return getCloudFunctionsUrl(billingProjectId);
        }

        public static String getCloudFunctionsUrl(String projectId) {
            return String.format(System.getProperty(FUNCTIONS_URL_PROPERTY, "https://us-central1-%s.cloudfunctions.net"), projectId);
        }
    }

    /**
     * Platform key objects are created up front, so a JSON section naming only one platform still
     * leaves the other one non-null, with null fields.
     */
    public static class ChartboostConfig {
        public Keys android = new Keys();
        public Keys ios = new Keys();

        public static class Keys {
            public String id;
            public String signature;
        }
    }

    /**
     * Same android/ios layout as ChartboostConfig, holding one key per platform.
     */
    public static class SingleKeyConfig {
        public Keys android = new Keys();
        public Keys ios = new Keys();

        public static class Keys {
            public String key;
        }
    }

    /**
     * Same android/ios layout, holding one id per platform.
     */
    public static class SingleIdConfig {
        public Keys android = new Keys();
        public Keys ios = new Keys();

        public static class Keys {
            public String id;
        }
    }

    /**
     * Per-platform app id plus the list of zone ids.
     */
    public static class AdColonyConfig {
        public Keys android = new Keys();
        public Keys ios = new Keys();

        public static class Keys {
            public String id;
            public String[] zoneIds;
        }
    }
}
