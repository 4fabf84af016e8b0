/*
 * Persistent Facebook state held as a single Storage-backed object: the cached user profile,
 * whether Facebook is in use, whether a first login has happened, the friend count, and the friend
 * and invited-friend lists. Each setter calls store() right after the change. The profile getter
 * refreshes from the live service at most once per interval and never returns null.
 */
package com.jalbevio.commons.facebook;

import com.jalbevio.commons.facebook.friends.FacebookFriend;
import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class FacebookSettings extends Storage<FacebookSettings> {
	/**
	 * The interval is 600,000 ms. Because lastProfileFetched is transient, it starts at 0 after
	 * loading, so the first getUserProfile call always asks the service.
	 */
	private static final long PROFILE_FETCH_MIN_INTERVAL = 1000 * 60 * 10; // 10 Minuten;
	private static FacebookSettings instance;

	private transient long lastProfileFetched;

	private FacebookUserProfile userProfile;
	private boolean isUsingFacebook;
	private boolean registered;

	private int totalFriends;
	private List<FacebookFriend> friends = new ArrayList<FacebookFriend>();
	private List<String> invitedFriends = new ArrayList<String>();

	private FacebookSettings() {
		super();
	}

	public static FacebookSettings getInstance() {
		if(instance == null) {
			instance = StorageManager.getInstance().get(FacebookSettings.class);
		}
		return instance;
	}

	protected void fetchUserProfile() {
		// A null profile from the service leaves the timestamp unchanged, so the next call tries
		// again instead of waiting out the interval.
		if(lastProfileFetched + PROFILE_FETCH_MIN_INTERVAL < System.currentTimeMillis()) {
			FacebookUserProfile profile = FacebookManager.getInstance().getCurrentProfile();
			if(profile != null) {
				lastProfileFetched = System.currentTimeMillis();
				setUserProfile(profile);
			}
		}
	}

	public FacebookUserProfile getUserProfile() {
		fetchUserProfile();
		return userProfile == null ? new FacebookUserProfile() : userProfile;
	}

	public void setUserProfile(FacebookUserProfile userProfile) {
		this.userProfile = userProfile;
		store();
	}

	public boolean isUsingFacebook() {
		return isUsingFacebook;
	}

	public void setUseFacebook(boolean useFacebook) {
		this.isUsingFacebook = useFacebook;
		store();
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered() {
		this.registered = true;
		store();
	}

	public int getTotalFriends(){
		return totalFriends;
	}

	public void setTotalFriends(int totalFriends){
		this.totalFriends = totalFriends;
		store();
	}

	/**
	 * Returns the held list itself, not a copy.
	 */
	public List<FacebookFriend> getFriends(){
		return friends;
	}

	public void setFriends(List<FacebookFriend> friends){
		this.friends = friends;
		store();
	}

    public List<String> getInvitedFriends() {
        return invitedFriends;
    }

    public void setInvitedFriends(List<String> invitedFriends) {
        this.invitedFriends = invitedFriends;
		store();
    }
}
