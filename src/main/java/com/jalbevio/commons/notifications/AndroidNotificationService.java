/*
 * Delivers the notification service on Android, with topic subscriptions going through Firebase
 * Cloud Messaging and local reminders through AlarmManager broadcasts. setActivity, called from
 * the constructor with the launch activity, sets the activity and alarm manager that the
 * scheduling methods use. Each scheduled id is recorded in private shared preferences so that
 * cancelAllNotifications can find alarms set in earlier runs. A reminder fires a broadcast
 * carrying id, title and message under the keys that CommonsAlarm.onReceive reads to post the
 * visible notification.
 */
package com.jalbevio.commons.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.jalbevio.commons.CommonsConfig;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;
import java.util.List;

import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.AndroidConfig;

class AndroidNotificationService implements NotificationService, ActivityConfigurable {

    private AlarmManager alarmManager;
    private Activity activity;
    /**
     * Channels from the last registerDevice call; unregisterDevice unsubscribes only these, and
     * does nothing while this is null.
     */
    private List<String> channels;

    public AndroidNotificationService() {
        Activity activity = AndroidConfig.getLaunchActivity();
        setActivity(activity);
    }

    @Override
    public void registerDevice(List<String> channels, NotificationRegistrationListener listener) {
        this.channels = channels;
        for (String channel : channels) {
            FirebaseMessaging.getInstance().subscribeToTopic(channel);
        }
        // The listener is told of success at once, without waiting for the asynchronous topic
        // subscriptions to complete.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void unregisterDevice(NotificationRegistrationListener listener) {
        if (channels != null) {
            for (String channel : channels) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(channel);
            }
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void scheduleNotification(String id, String title, String message, float delay) {
        // Action, category and package must match those built in cancelNotification, or cancel
        // would get a different PendingIntent and the alarm would stay set.
        Intent intent = new Intent(CommonsConfig.getInstance().getPackageName() + ".action.DISPLAY_NOTIFICATION");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only this app's receiver: newer Android versions drop implicit broadcasts to manifest receivers.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        // Each id has an alarm of its own (the request code), so that several reminders can wait.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Recorded before the alarm is set, so the id stays listed even if setting the alarm
        // throws.
        scheduledIds().edit().putBoolean(id, true).apply();
        Calendar timeoutCal = Calendar.getInstance();
        // Delay is in seconds, so 2.5 becomes 2500 ms added to the current wall-clock time, which
        // RTC_WAKEUP alarms are measured against.
        timeoutCal.add(Calendar.MILLISECOND, (int) (delay * 1000f));
        try {
            // setExact keeps the given time on KitKat and later, where set may be deferred by the
            // system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeoutCal.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeoutCal.getTimeInMillis(), pendingIntent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void cancelNotification(String id) {
        Intent intent = new Intent(CommonsConfig.getInstance().getPackageName() + ".action.DISPLAY_NOTIFICATION");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only this app's receiver: newer Android versions drop implicit broadcasts to manifest receivers.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("id", id);
        try {
            // The same request code and a matching intent return the PendingIntent made in
            // scheduleNotification, since extras are not part of intent matching.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
            scheduledIds().edit().remove(id).apply();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void cancelAllNotifications() {
        // This also covers ids scheduled in earlier runs, because they come from stored
        // preferences rather than memory.
        for (String id : scheduledIds().getAll().keySet()) {
            cancelNotification(id);
        }
    }

    /** The ids with a scheduled alarm, kept across restarts of the app. */
    private SharedPreferences scheduledIds() {
        return activity.getSharedPreferences("scheduled_notifications", Context.MODE_PRIVATE);
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }
}
