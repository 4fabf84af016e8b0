// Stand-in for the Facebook SDK's AccessToken (not served for this build): the signed-in user's
// token; trackers hear when it changes.
package com.facebook;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccessToken {
    private static AccessToken current;
    static final List<AccessTokenTracker> TRACKERS = new CopyOnWriteArrayList<>();
    private final String token;
    private final String userId;
    private final Date expires;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    public AccessToken(String token, String userId, Date expires, Set<String> permissions, Set<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
        this.permissions = permissions;
        this.declinedPermissions = declinedPermissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Trackers are called here at once, even when the token is unchanged; the SDK stores the token
     * and broadcasts only a real change.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        for (AccessTokenTracker tracker : TRACKERS) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + userId + " permissions:" + permissions + "}";
    }
}
