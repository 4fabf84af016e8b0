package com.jalbevio.commons.facebook;

import java.util.Set;

/**
 * Outcome of a Facebook login; onSuccess gets the profile and the permissions the user declined
 * (null when none are known).
 */
public interface FacebookLoginListener {
	/**
	 * declinedPermissions may be null and must be checked before use.
	 */
	void onSuccess(FacebookUserProfile profile, Set<String> declinedPermissions);
	void onError();
	void onCancel();
}
