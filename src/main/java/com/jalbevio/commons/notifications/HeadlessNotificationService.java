package com.jalbevio.commons.notifications;

import java.util.List;

/**
 * This notification service does nothing with notifications. It allows to use the NotificationService on all platforms, even if no notifications are supported on that platform.
 * Only the registrationListener are always called successfully.
 */
public class HeadlessNotificationService implements NotificationService {
    @Override
    public void registerDevice(List<String> channels, NotificationRegistrationListener registrationListener) {
        // Success is reported although nothing is registered, so callers behave the same as on
        // platforms that do register.
        if (registrationListener != null) {
            registrationListener.onSuccess();
        }
    }

    @Override
    public void unregisterDevice(NotificationRegistrationListener registrationListener) {
        if (registrationListener != null) {
            registrationListener.onSuccess();
        }
    }

    /**
     * Scheduling and cancelling are ignored here, so no notification is ever shown.
     */
    @Override
    public void scheduleNotification(String id, String title, String description, float timeoutInSeconds) {

    }

    @Override
    public void cancelNotification(String id) {

    }

    @Override
    public void cancelAllNotifications() {

    }
}
