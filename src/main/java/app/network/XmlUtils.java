package app.network;

import org.xmlpull.v1.XmlPullParser;

/**
 * Typed reads of XML attributes with a default for a missing or malformed value.
 */
public class XmlUtils {
    /**
     * Missing or empty gives the default. Any other text than "true", in any case, reads as false,
     * not as the default.
     */
    public static boolean getBooleanAttribute(XmlPullParser parser, String name, boolean defaultValue) {
        String value = parser.getAttributeValue(null, name);
        return value == null || value.length() == 0 ? defaultValue : Boolean.parseBoolean(value);
    }

    public static long getLongAttribute(XmlPullParser parser, String name, long defaultValue) {
        try {
            // A missing attribute reaches parseLong as null, which throws NumberFormatException,
            // so it also falls back to the default.
            return Long.parseLong(parser.getAttributeValue(null, name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
