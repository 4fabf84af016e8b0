package com.jalbevio.commons.notifications;

import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.util.Debug;

import java.util.List;

import org.robovm.pods.Platform;

/**
 * This class manages the display of notifications and the registration of the device to receive notifications.
 */
public final class NotificationManager {

    private static final String TAG = NotificationManager.class.getSimpleName();
    private static NotificationManager instance;
    private NotificationService service;
    private NotificationHandler handler;

    private NotificationManager() {
    }

    public static NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    /**
     * Registers this device to receive notifications.
     *
     * @param channels             a list of channels the user will receive notifications from. PLEASE NOTE: In order to work properly, all channels in the list should be unique.
     * @param registrationListener optional callback to listen to sucess and failure events.
     */
    public void registerDevice(List<String> channels, NotificationRegistrationListener registrationListener) {
        getService().registerDevice(channels, registrationListener);
    }

    public void unregisterDevice(NotificationRegistrationListener registrationListener) {
        getService().unregisterDevice(registrationListener);
    }

    /**
     * Schedules a notification to be fired after X seconds. To cancel a notification, call cancelNotification(id);
     *
     * @param id             an id for this notification. This can be used to cancel the notification.
     * @param timeoutSeconds must be >= 1
     * @see #cancelNotification(String)
     */
    public void scheduleNotification(String id, String title, String description, float timeoutSeconds) {
        // Timeouts under one second are only logged and not scheduled. For example, 0.5 schedules
        // nothing and throws nothing.
        if (timeoutSeconds >= 1) {
            getService().scheduleNotification(id, title, description, timeoutSeconds);
        } else {
            Debug.err(TAG, "Cannot schedule notification to fire within 1 second!");
        }
    }

    public void cancelNotification(String id) {
        getService().cancelNotification(id);
    }

    public void cancelAllNotifications() {
        getService().cancelAllNotifications();
    }

    /**
     * Sets a NotificationHandler on this class. Only one handler can be active at a time.
     */
    public void setNotificationHandler(NotificationHandler handler) {
        // Replaces any earlier handler. Null stops delivery.
        this.handler = handler;
    }

    public void receivedNotification(String id) {
        // A notification with a null id, or one that arrives while no handler is set, is dropped
        // and not kept for a later handler.
        if (id != null && handler != null) {
            handler.receivedNotification(id);
        }
    }

    public void setRegistrationToken(final String token) {
        // The token is stored on the account data and then saved at once.
        AbstractAccountData.getInstance().setNotificationToken(token);
        AccountManager.getInstance().saveData(true);
    }

    protected NotificationService getService() {
        if (service == null) {
            // The platform's implementation is looked up once, on first use, and reused
            // afterwards.
            service = Platform.getPlatform().getInstance(NotificationService.class);
        }
        return service;
    }

}
