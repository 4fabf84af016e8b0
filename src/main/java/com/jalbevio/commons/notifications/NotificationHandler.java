package com.jalbevio.commons.notifications;

/**
 * Told when the app was opened from a notification.
 */
public interface NotificationHandler {

    void receivedNotification(String id);

}
