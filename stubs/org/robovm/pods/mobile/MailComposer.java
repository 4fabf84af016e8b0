// Stand-in for the RoboPods cross-platform layer's MailComposer (org.robovm.pods.mobile, not served by any registry).
package org.robovm.pods.mobile;

import com.badlogic.gdx.Gdx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.robovm.pods.Log;
import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;

/**
 * Opens a new mail: Android's mail intent on Android, elsewhere a mailto: link in the system's mail
 * program.
 */
public class MailComposer {
    private String to;
    private String subject;
    private String message;

    public MailComposer setTo(String to) {
        this.to = to;
        return this;
    }

    public MailComposer setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public MailComposer setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        if (Platform.getType() == PlatformType.Android) {
            AndroidSharing.mail(to, subject, message);
            return;
        }
        String uri = "mailto:" + (to == null ? "" : to) + "?subject=" + encode(subject) + "&body=" + encode(message);
        if (Gdx.net == null || !Gdx.net.openURI(uri)) {
            Log.err("No mail program to open %s", (Object) uri);
        }
    }

    private static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
