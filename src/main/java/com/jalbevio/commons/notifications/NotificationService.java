/*
 * Registration results arrive through the listener; local notifications are scheduled and
 * cancelled by an id the caller chooses, with the delay given in seconds.
 */
package com.jalbevio.commons.notifications;

import java.util.List;

/**
 * Platform service for push registration and local notifications.
 */
public interface NotificationService {

    void registerDevice(List<String> channels, NotificationRegistrationListener listener);

    void unregisterDevice(NotificationRegistrationListener listener);

    void scheduleNotification(String id, String title, String message, float seconds);

    void cancelNotification(String id);

    void cancelAllNotifications();

}
