package com.jalbevio.commons.facebook.friends;

import java.util.List;

/**
 * Outcome of a friends request; onSuccess gets the friends that pass the requested filter.
 */
public interface FacebookFriendsRequestListener {
	/**
	 * The list holds only the friends that passed the filter and may be empty.
	 */
	void onSuccess(List<FacebookFriend> friends);
	void onError();
	void onCancel();
}
