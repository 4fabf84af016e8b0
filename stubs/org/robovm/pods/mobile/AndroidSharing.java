// Part of the stand-in for the RoboPods cross-platform layer (org.robovm.pods.mobile, not served by any registry):
// the Android share and mail intents, loaded only on Android.
package org.robovm.pods.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import org.robovm.pods.Callback1;
import org.robovm.pods.Platform;
import org.robovm.pods.android.AndroidConfig;

final class AndroidSharing {
    private AndroidSharing() {
    }

    static File getImageShareFolder() {
        return context().getCacheDir();
    }

    static void share(ShareItem item, SocialNetwork network, Callback1<ShareResult> callback) {
        Context context = context();
        String text = join(item.getMessage(), item.getUrl());
        Intent intent;
        if (network == SocialNetwork.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, item.getSubject());
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (item.getImageUrl() != null) {
                String image;
                try {
                    // The image is published through the media store, so the receiving app can read it.
                    image = MediaStore.Images.Media.insertImage(context.getContentResolver(), item.getImageUrl(), item.getSubject(), null);
                } catch (FileNotFoundException e) {
                    image = null;
                }
                if (image == null) {
                    callback.invoke(ShareResult.Failed);
                    return;
                }
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            String app = appPackage(network);
            if (app != null) {
                intent.setPackage(app);
            } else {
                intent = Intent.createChooser(intent, item.getSubject());
            }
        }
        start(context, intent, callback);
    }

    static void mail(String to, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        start(context(), intent, null);
    }

    private static void start(Context context, Intent intent, Callback1<ShareResult> callback) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Platform.getPlatform().runOnUIThread(() -> {
            ShareResult result;
            try {
                context.startActivity(intent);
                result = ShareResult.Done;
            } catch (ActivityNotFoundException e) {
                result = ShareResult.Failed;
            }
            if (callback != null) {
                callback.invoke(result);
            }
        });
    }

    private static Context context() {
        Activity activity = AndroidConfig.getLaunchActivity();
        return activity != null ? activity : AndroidConfig.getApplication();
    }

    private static String appPackage(SocialNetwork network) {
        switch (network) {
            case Facebook:
                return "com.facebook.katana";
            case Twitter:
                return "com.twitter.android";
            case WhatsApp:
                return "com.whatsapp";
            default:
                return null;
        }
    }

    private static String join(String message, String url) {
        if (url == null) {
            return message;
        }
        return message == null ? url : message + " " + url;
    }
}
