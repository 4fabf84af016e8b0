/*
 * Shows in-app notifications. Each shorter overload fills in a default, no callback and a duration
 * of 3, and the last overload posts the show call through ThreadUtils.postRunnable rather than
 * calling AppNotification directly.
 */
package com.jalbevio.commons.notifications;

import com.jalbevio.commons.localization.CL;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.util.ThreadUtils;

public class NotificationUtils {

    public static void showCreditsNotification(int credits) {
        String desc;
        // Exactly one credit takes the singular text; any other count, including 0 or a negative
        // one, uses the plural text with the count filled in.
        if (credits == 1) {
            desc = CL.loc("notification.shop.incentive.earn.single");
        } else {
            desc = CL.loc("notification.shop.incentive.earn.multiple", credits);
        }
        showNotification(AppNotification.NotificationType.Credits, desc);
    }

    public static void showNotification(AppNotification.NotificationType type, String description) {
        showNotification(type, description, null);
    }

    public static void showNotification(final AppNotification.NotificationType type, final String description, final Runnable callback) {
        showNotification(type, description, callback, 3f);
    }

    public static void showNotification(final AppNotification.NotificationType type, final String description, final Runnable callback, final float duration) {
        ThreadUtils.postRunnable(() -> AppNotification.getInstance().show(type, description, callback, duration));
    }

}
