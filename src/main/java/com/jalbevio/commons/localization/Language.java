package com.jalbevio.commons.localization;

import com.jalbevio.commons.util.Objects;

import java.util.Locale;

/**
 * Basic set of available languages with their properties.
 */
public enum Language {

    /**
     * Each constant is language code, native name, alphabet, then country codes. Many alphabets
     * start with the standard Latin letters and add that language's own letters.
     */
    EN("en", "English", getStandardCharacters(), "us", "au", "ca", "nz", "uk"),
    /**
     * Alphabets that do not start with the standard letters list their whole character set, so
     * every letter the language uses must be written out here.
     */
    BE("be", "беларуская мова", "АаБбВвГгДдЕеЁёЖжЗзІіЙйКкЛлМмНнОоПпРрСсТтУуЎўФфХхЦцЧчШшЫыЬьЭэЮюЯя", "by"),
    BG("bg", "български език", "АаБбВвГгДдЕеЖжЗзИиЙйКкЛлМмНнОоПпРрСсТтУуФфХхЦцЧчШшЩщЪъЬьЮюЯяЍѝ", "bg"),
    BS("bs", "Bosanski jezik", "AaBbCcČčĆćDdĐđEeFfGgHhIiJjKkLlMmNnOoPpRrSsŠšTtUuVvZzŽž", "ba"),
    CS("cs", "Čeština", getStandardCharacters() + "ÁáČčĎďÉéĚěÍíŇňÓóŘřŠšŤťÚúŮůÝýŽž", "cz"),
    DA("da", "Dansk", getStandardCharacters() + "Ææ" + "Øø" + "Åå", "dk"),
    DE("de", "Deutsch", getStandardCharacters() + "Ää" + "Öö" + "Üü" + "ß", "de", "at", "ch"),
    EL("el", "Ελληνικά", "ΑΒΓΔΕΖΗΘΙΚΛΜΝΞΟΠΡΣΤΥΦΧΨΩαβγδεζηθικλμνξοπρσςτυφχψωΆΈΉΊΪΐΌΎΫΰΏάέήίϊΐόύϋΰώ", "gr"),
    ES("es", "Español", getStandardCharacters() + "ÁáÉéÍíÑñÓóÚúÜü", "es"),
    ET("et", "Eesti", "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsŠšZzŽžTtUuVvWwÕõÄäÖöÜüXxYy", "ee"),
    FI("fi", "Suomi", getStandardCharacters() + "ÅåÄäÖöŠšŽž", "fi"),
    FR("fr", "Français", getStandardCharacters() + "ÀàÂâÆæÄäÇçÉéÈèÊêËëÎîÏïÔôŒœÖöÙùÛûÜüŸÿ", "fr"),
    HR("hr", "Hrvatski jezik", "AaBbCcČčĆćDdĐđEeFfGgHhIiJjKkLlMmNnOoPpRrSsŠšTtUuVvZzŽž", "hr"),
    HU("hu", "Magyar", getStandardCharacters() + "ÁáÉéÍíÓóÖöŐőÚúÜüŰű", "hu"),
    /**
     * The code is "in", not "id", because Java's Locale has long reported Indonesian as "in".
     * Country "id" is a separate value.
     */
    IN("in", "Bahasa Indonesia", getStandardCharacters() + "Éé", "id"),
    IS("is", "Íslenska", "AaÁá" + "Bb" + "DdÐð" + "EeÉé" + "Ff" + "Gg" + "Hh" + "Ii" + "Íí" + "Jj" + "Kk" + "Ll" +
            "Mm" + "Nn" + "Oo" + "Óó" + "Pp" + "Rr" + "Ss" + "Tt" + "Uu" + "Úú" + "Vv" + "Xx" + "Yy" + "Ýý" + "Þþ" +
            "Ææ" + "Öö", "is"),
    IT("it", "Italiano", getStandardCharacters() + "ÀàÈèÉéÌìÍíÎîÒòÓóÙùÚú", "it"),
    LT("lt", "Lietuvių", "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpRrSsTtUuVvYyZzĄąČčĘęĖėĮįŠšŲųŪūŽž", "lt"),
    LV("lv", "Latviešu Valoda", "AaĀāBbCcČčDdEeĒēFfGgĢģHhIiĪī" + "JjKkĶķLlĻļ" + "MmNnŅņOoPpRrSsŠšTtUuŪūVvZzŽž", "lv"),
    NL("nl", "Nederlands", getStandardCharacters() + "ÉéÈèËëÏïÓóÖöÜü", "nl"),
    NO("no", "Norsk", getStandardCharacters() + "Ææ" + "Øø" + "Åå" + "Ôô", "no"),
    PL("pl", "Polski", getStandardCharacters() + "ĄąĆćĘęŁłŃńÓóŚśŹźŻż", "pl"),
    PT("pt", "Português", getStandardCharacters() + "ÁáÂâÃãÀàÇçÉéÊêÍíÓóÔôÕõÚúÜü", "br", "pt"),
    RO("ro", "Română", getStandardCharacters() + "ĂăÂâÎîŞşȘșŢţȚț", "ro"),
    RU("ru", "Русский", "АаБбВвГгДдЕеЁёЖжЗзИиЙйКкЛлМмНнОоПпРрСсТтУуФфХхЦцЧчШшЩщЪъЫыЬьЭэЮюЯя", "ru"),
    SK("sk", "Slovenčina", getStandardCharacters() + "ÁáÄäČčĎďÉéÍíĹĺĽľŇňÓóÔôŔŕŠšŤťÚúÝýŽž", "sk"),
    SL("sl", "Slovenščina", getStandardCharacters() + "ÁáÄäČčĎďÉéÍíĹĺĽľŇňÓóÔôŔŕŠšŤťÚúÝýŽžÖöÜü", "si"),
    /**
     * Both scripts are listed, and digraphs like "Ljlj" are added as single characters, so the set
     * covers either way of writing.
     */
    SR("sr", "Српски језик", "Аа" + "Aa" + "Бб" + "Bb" + "Вв" + "Vv" + "Гг" + "Gg" + "Дд" + "Dd" +
            "Ђђ" + "Đđ" + "Ее" + "Ee" + "Жж" + "Žž" + "Зз" + "Zz" + "Ии" + "Ii" + "Јј" + "Jj" +
            "Кк" + "Kk" + "Лл" + "Ll" + "Љљ" + "Ljlj" + "Мм" + "Mm" + "Нн" + "Nn" + "Њњ" + "Njnj" +
            "Оо" + "Oo" + "Пп" + "Pp" + "Рр" + "Rr" + "Сс" + "Ss" + "Тт" + "Tt" + "Ћћ" + "Ćć" +
            "Уу" + "Uu" + "Фф" + "Ff" + "Хх" + "Hh" + "Цц" + "Cc" + "Чч" + "Čč" + "Џџ" +
            "Dž" + "dž" + "Шш" + "Šš", "rs"),
    SV("sv", "Svenska", getStandardCharacters() + "Åå" + "Ää" + "Öö" + "Éé", "se"),
    TR("tr", "Türkçe", getStandardCharacters() + "ÇĞİÖŞÜçğiöşüı", "tr"),
    /**
     * The language code "uk" differs from the country code "uk" that EN lists, so language and
     * country codes must not be mixed up.
     */
    UK("uk", "Українська", "АаБбВвГгҐґДдЕеЄєЖжЗзИиІіЇїЙйКкЛлМмНнОоПпРрСсТтУуФфХхЦцЧчШшЩщЬьЮюЯя", "ua");

    private final String langCode;
    private final String localizedName;
    private final String alphabet;
    private final String[] countryCodes;

    Language(String langCode, String localizedName, String alphabet, String... countryCodes) {
        this.langCode = langCode;
        this.localizedName = localizedName;
        this.alphabet = alphabet;
        this.countryCodes = countryCodes;
    }

    /**
     * This reads a constant from Localization, so building the enum does not depend on a
     * Localization instance.
     */
    private static String getStandardCharacters() {
        return Localization.STANDARD_ALPHABET;
    }

    /**
     * Returns the language code of this language.
     *
     * @return Language code
     */
    public String getCode() {
        return langCode;
    }

    /**
     * Returns the name of this language in the language itself.
     *
     * @return Localized name
     */
    public String getLocalizedName() {
        return localizedName;
    }

    /**
     * Returns an {@code alphabet} String of characters this language uses. Not necessarily an
     * alphabetical listing of characters!
     *
     * @return language alphabet
     */
    public String getAlphabet() {
        return alphabet;
    }

    /**
     * Returns a list of country codes where this language is commonly used.
     *
     * @return Country codes
     */
    public String[] getCountryCodes() {
        // The internal array is returned as is, so a caller that writes to it changes this
        // constant for every caller.
        return countryCodes;
    }

    /**
     * Returns the matching {@link Language} for the given locale or {@link Language#EN} if there is
     * none.
     *
     * @param locale Locale
     * @return Language by locale
     **/
    public static Language fromLocale(Locale locale) {
        Objects.requireNonNull(locale, "locale");
        String languageCode = locale.getLanguage();
        if (languageCode != null) {
            // language code exceptions
            if (languageCode.equalsIgnoreCase("ca") || languageCode.equalsIgnoreCase("eu")) {
                languageCode = "es";
            }
            // by language code
            for (Language lang : Language.values()) {
                // Case is ignored, so "DE" and "de" both match. Otherwise the first constant in
                // declaration order wins. A code the JDK renames (in is id) matches under both names.
                if (lang.langCode.equalsIgnoreCase(languageCode) || new Locale(lang.langCode).getLanguage().equalsIgnoreCase(languageCode)) {
                    return lang;
                }
            }
        }
        // Default fallback
        return EN;
    }

    /**
     * Returns the matching {@link Language} for the given {@code languageCode} or {@code null} if
     * there is none.
     *
     * @param languageCode Language code
     * @return Language by given languageCode
     */
    public static Language fromLanguageCode(String languageCode) {
        // A null or unknown code returns null rather than EN, unlike fromLocale. Callers must
        // handle null.
        for (Language lang : values()) {
            if (lang.getCode().equalsIgnoreCase(languageCode)) {
                return lang;
            }
        }
        return null;
    }

}
