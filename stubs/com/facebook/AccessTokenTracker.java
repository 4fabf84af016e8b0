// Stand-in for the Facebook SDK's AccessTokenTracker (not served for this build): tracks from its
// creation until stopTracking.
package com.facebook;

public abstract class AccessTokenTracker {

    protected AccessTokenTracker() {
        AccessToken.TRACKERS.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        AccessToken.TRACKERS.remove(this);
    }
}
