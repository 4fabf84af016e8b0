package com.jalbevio.commons.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ai;
import android.support.v4.app.az;

import com.jalbevio.commons.util.Debug;

public abstract class CommonsAlarm extends BroadcastReceiver {
    private static final String TAG = CommonsAlarm.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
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
        Intent resultIntent = new Intent(context, cls);
        resultIntent.putExtra("notification_id", id);
        az stackBuilder = az.a(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.a(cls);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.a(resultIntent);
        PendingIntent pendingIntent = stackBuilder.a(100, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the notification
        Notification notification = new ai.d(context)
                .a(title)
                .b(message)
                .a(getIcon())
                .a(true)
                .b(1)
                .a(pendingIntent)
                .a();

        // Display the notification
        Debug.log(TAG, "Notification triggered! ID: " + id);

        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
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
