/*
 * Holds localization key constants and static shortcuts that forward to the Localization
 * singleton. validate reflects over the declared fields of this class, reads each as a static
 * String key and logs any key the loaded bundle lacks. Localization.setup calls it right after
 * loading the language.
 */
package com.jalbevio.commons.localization;

import com.badlogic.gdx.utils.I18NBundle;

import java.lang.reflect.Field;
import java.util.MissingResourceException;

import org.robovm.pods.Log;

/**
 * Conveniently access localized texts.
 */
public final class CL {


    /*
        Notifications
     */

    // Errors
    public static final String NOTIFICATION_COUPON_INVALID = "notification.coupon.invalid";
    public static final String NOTIFICATION_ERROR = "notification.error";
    public static final String NOTIFICATION_ERROR_FACEBOOK_LOGIN = "notification.error.facebook.login";
    public static final String NOTIFICATION_ERROR_FACEBOOK_PERMISSIONS = "notification.error.facebook.permissions";

    // Shop incentives
    public static final String NOTIFICATION_SHOP_INCENTIVE_EARN_MULTIPLE = "notification.shop.incentive.earn.multiple";
    public static final String NOTIFICATION_SHOP_INCENTIVE_EARN_SINGLE = "notification.shop.incentive.earn.single";



    /*
     * Retrieve translations
     */

    public static String loc(String key) {
        return Localization.getInstance().get(key);
    }

    /**
     * The arguments fill the text's numbered placeholders through bundle.format.
     */
    public static String loc(String key, Object... args) {
        return Localization.getInstance().get(key, args);
    }

    /**
     * Uppercases with the instance locale, which is Turkish for TR and English otherwise.
     */
    public static String locU(String key) {
        return Localization.getInstance().getUpperCase(key);
    }

    public static String locU(String key, Object... args) {
        return Localization.getInstance().getUpperCase(key, args);
    }



    /*
     * Convenience
     */

    public static void validate() {
        Field[] fields = CL.class.getDeclaredFields();
        try {
            I18NBundle bundle = Localization.getInstance().bundle;
            for (Field field : fields) {
                // The null receiver works only for static fields, so every field declared here
                // must be a static String key.
                String key = (String) field.get(null);
                try {
                    bundle.get(key);
                } catch (MissingResourceException ignore) {
                    // Logging and continuing reports every missing key in a single pass.
                    Log.err("Missing localization key: " + key);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
