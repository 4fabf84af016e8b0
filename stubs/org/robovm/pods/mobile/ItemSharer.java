// Stand-in for the RoboPods cross-platform layer's ItemSharer (org.robovm.pods.mobile, not served by any registry).
package org.robovm.pods.mobile;

import java.io.File;

import org.robovm.pods.Callback1;
import org.robovm.pods.Log;
import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;

/**
 * Shares items through the platform's share services. On Android it starts the system's share
 * intent (for the network's app, or a chooser for Other); the result is Done once the intent has
 * started, since Android does not tell whether the user went on. A platform without share services
 * (the desktop) answers Failed.
 */
public class ItemSharer {
    private Callback1<ShareItem> otherFacebookCallback;

    public void share(ShareItem item, SocialNetwork network, Callback1<ShareResult> callback) {
        if (Platform.getType() == PlatformType.Android) {
            AndroidSharing.share(item, network, callback);
        } else {
            Log.err("Sharing to %s is not available on this platform", network);
            callback.invoke(ShareResult.Failed);
        }
    }

    /**
     * The folder where images to share are written.
     */
    public File getImageShareFolder() {
        if (Platform.getType() == PlatformType.Android) {
            return AndroidSharing.getImageShareFolder();
        }
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /**
     * Receives items that the user chose to share to Facebook from the platform's share sheet, so
     * that they can go through Facebook's own sharing. Android's chooser does not tell which app was
     * chosen, so there the callback is only kept.
     */
    public void setOtherFacebookCallback(Callback1<ShareItem> callback) {
        otherFacebookCallback = callback;
    }
}
