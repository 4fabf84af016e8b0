package com.jalbevio.commons.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.app.TaskStackBuilder;

import com.jalbevio.commons.util.Debug;

/**
 * Receives the alarms from scheduleNotification, with the extras "id", "title" and "message".
 * Subclasses supply the activity to open and the icon.
 */
public abstract class CommonsAlarm extends BroadcastReceiver {
    private static final String TAG = CommonsAlarm.class.getSimpleName();
    private static final String CHANNEL_ID = "default";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast without extras shows nothing.
        if (extras != null) {
            String id = extras.getString("id");
            String title = extras.getString("title");
            String message = extras.getString("message");

            //only display a notification if we have a launch class
            Class<?> cls = getLauncherClass();
            if (cls != null) {
                sendNotification(context, id, title, message);
            } else {
                Debug.err(TAG, "No launch activity found! Will not show notification!");
            }
        }
    }

    public void sendNotification(Context context, String id, String title, String message) {
        Class<?> cls = getLauncherClass();
        // Tapping opens the launch activity, with the id passed as "notification_id".
        Intent resultIntent = new Intent(context, cls);
        resultIntent.putExtra("notification_id", id);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(cls);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Using the id's hash as request code gives each id its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id comes again.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(id.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Build the notification
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Since Android 8 a notification is shown only in a channel.
            android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists with these values does nothing, so this runs
            // for every notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), android.app.NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification once it is tapped.
        Notification notification = builder
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(getIcon())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .build();

        // Display the notification
        Debug.log(TAG, "Notification triggered! ID: " + id);

        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same hash is used as in the alarm, so a repeated id replaces the notification
        // already shown instead of adding a second one.
        mNotificationManager.notify(id.hashCode(), notification);
    }

    /**
     * Returns the launch class of the app. If null, then notifications are not possible, because we have no activity to start when notification is clicked.
     */
    public abstract Class<?> getLauncherClass();

    /**
     * Returns the resourceID of the small icon which will be displayed in notifications.
     */
    public abstract int getIcon();

}
