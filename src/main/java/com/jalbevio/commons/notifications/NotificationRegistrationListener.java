package com.jalbevio.commons.notifications;

/**
 * Told how a device registration for push notifications ended.
 */
public interface NotificationRegistrationListener {

    void onSuccess();

    void onError();

    void onCancel();

}
