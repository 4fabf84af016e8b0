// Stand-in for the Facebook SDK's Profile (not served for this build): the signed-in user's public
// profile; trackers hear when it changes.
package com.facebook;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Profile {
    private static Profile current;
    static final List<ProfileTracker> TRACKERS = new CopyOnWriteArrayList<>();
    private final String id;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String name, Uri linkUri) {
        this.id = id;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /**
     * Trackers are called here at once, even when the profile is unchanged; the SDK caches the
     * profile and broadcasts only a real change.
     */
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        for (ProfileTracker tracker : TRACKERS) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
