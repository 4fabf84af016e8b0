/*
 * Fetches the user's friends from me/friends, caches them in FacebookSettings and filters the
 * cache by whether each friend uses the app. requestFriends answers from the cache unless the
 * filtered cache is empty or at least two minutes have passed since the last successful fetch.
 * Otherwise it needs a logged-in session. It asks for the installed and name fields, stores the
 * friend list and total count, then gives the listener a freshly filtered list. lastRequest is the
 * only state held here; the friend list lives in FacebookSettings.
 */
package com.jalbevio.commons.facebook.friends;

import com.jalbevio.commons.facebook.FacebookGameRequest.Filter;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookRequest;
import com.jalbevio.commons.facebook.FacebookRequestListener;
import com.jalbevio.commons.facebook.FacebookSettings;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookFriendsManager {
	/**
	 * Milliseconds of the last successful fetch, zero until one succeeds, so the first call always
	 * goes to the network.
	 */
	private long lastRequest;
	private static final long REQUEST_WAIT_INTERVAL = 2 * 60 * 1000; //2 minutes

	public void requestFriends(final Filter pFilter, final FacebookFriendsRequestListener pFriendsRequestListener) {
		final List<FacebookFriend> friends = this.getFilteredFriends(pFilter);

		// The filtered list decides cache use, so an AppUsers filter that matches nobody refetches
		// even when other friends are cached.
		if (friends == null || friends.size() == 0 || System.currentTimeMillis() >= (this.lastRequest + REQUEST_WAIT_INTERVAL)) {
			if (!FacebookManager.getInstance().isLoggedIn()){
				if(pFriendsRequestListener != null){
					pFriendsRequestListener.onError();
				}
				return;
			}
			final Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("fields", "installed,name");

			final FacebookRequest request = new FacebookRequest.Builder()
			.path("me/friends")
			.parameters(parameters)
			.httpMethod("GET")
			.listener(new FacebookRequestListener() {
				@Override
				public void onSuccess(JsonValue pResponse) {
					// Stamped before parsing, so calls within the next two minutes reuse the cache
					// even if this response held no friends.
					FacebookFriendsManager.this.lastRequest = System.currentTimeMillis();

					int totalFriends = -1;
					final List<FacebookFriend> userFriends = new ArrayList<FacebookFriend>();
					final JsonValue friendsSummary = pResponse.get("summary");
					if (friendsSummary != null) {
						if (friendsSummary.hasChild("total_count")) {
							totalFriends = friendsSummary.getInt("total_count", -1);
						} else {
							try {
								// Without "total_count", derive the count from the summary value minus one
								totalFriends = friendsSummary.asInt() - 1;
							} catch (IllegalStateException exception) {
								exception.printStackTrace();
							}
						}
						// -1 means no usable count, so a missing or unreadable summary leaves the
						// stored total unchanged.
						if(totalFriends >= 0){
							FacebookSettings.getInstance().setTotalFriends(totalFriends);
						}
					}

					JsonValue friends = pResponse.getChild("data");
					while (friends != null) {
						userFriends.add(new FacebookFriend(friends));
						// JsonValue children form a linked list, and next walks from the first
						// data entry to the last.
						friends = friends.next;
					}
					FacebookSettings.getInstance().setFriends(userFriends);

					if (pFriendsRequestListener != null) {
						// Re-filters the list just stored, so the caller gets only the friends
						// matching pFilter rather than all of userFriends.
						pFriendsRequestListener.onSuccess(getFilteredFriends(pFilter));
					}
				}

				@Override
				public void onError() {
					if (pFriendsRequestListener != null) {
						pFriendsRequestListener.onError();
					}
				}

				@Override
				public void onCancel() {
					if (pFriendsRequestListener != null) {
						pFriendsRequestListener.onCancel();
					}
				}
			}).build();

			FacebookManager.getInstance().request(request);
		} else if (pFriendsRequestListener != null) {
			pFriendsRequestListener.onSuccess(friends);
		}
	}

	/**
	 * Gets the number of stored friends.
	 */
	public int getPlayingFriends() {
		// Filter.None copies every stored friend, so this counts all cached friends whether they
		// use the app or not.
		return this.getFilteredFriends(Filter.None).size();
	}

	/**
	 * Gets the total number of friends.
	 */
	public int getTotalFriends() {
		return FacebookSettings.getInstance().getTotalFriends();
	}

	public List<FacebookFriend> getFilteredFriends(final Filter pFilter) {
		final List<FacebookFriend> friends = FacebookSettings.getInstance().getFriends();
		final List<FacebookFriend> ret = new ArrayList<FacebookFriend>();

		if (friends != null){
			// A null filter is treated like Filter.None and returns a copy of the whole list.
			if (pFilter == Filter.None || pFilter == null) {
				ret.addAll(friends);
			}else{
				for (final FacebookFriend friend : friends) {
					if ((pFilter == Filter.AppUsers && friend.isAppUser()) || (pFilter == Filter.AppNonUsers && !friend.isAppUser())){
						ret.add(friend);
					}
				}
			}
		}
		return ret;
	}
}
