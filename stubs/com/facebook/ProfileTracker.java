// Stand-in for the Facebook SDK's ProfileTracker (not served for this build): tracks from its
// creation until stopTracking.
package com.facebook;

public abstract class ProfileTracker {

    protected ProfileTracker() {
        Profile.TRACKERS.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        Profile.TRACKERS.remove(this);
    }
}
