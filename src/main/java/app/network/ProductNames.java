package app.network;

import java.util.Locale;

/**
 * Product names are matched in one form: trimmed and lower case.
 */
public class ProductNames {
    public static String normalize(String name) {
        // The fixed locale keeps lower-casing independent of the device language. Null stays null.
        return name == null ? null : name.trim().toLowerCase(Locale.ENGLISH);
    }

    public static boolean isBlank(String text) {
        // Text made only of whitespace also counts as blank.
        return text == null || text.trim().length() == 0;
    }
}
