package app.network;

import android.app.PendingIntent;
import android.telephony.SmsManager;

/**
 * Sends one text message through the platform SMS manager.
 */
public class SmsSender {
    /**
     * The null service centre argument lets the platform use its default. sent and delivered may
     * be null when no report is wanted.
     */
    public static void send(String destination, String text, PendingIntent sent, PendingIntent delivered) {
        SmsManager.getDefault().sendTextMessage(destination, null, text, sent, delivered);
    }
}
