/*
 * Package-private platform boundary for login, logout, session state, Graph requests and game
 * dialogs; FacebookManager resolves one implementation on first use and routes calls through it.
 */
package com.jalbevio.commons.facebook;

import java.util.List;

interface FacebookService {
	void loginWithReadPermissions(List<String> permissions, FacebookLoginListener completionHandler);
	void loginWithPublishPermissions(List<String> permissions, FacebookLoginListener completionHandler);
	void logout();
	boolean isLoggedIn();
	FacebookUserProfile getCurrentProfile();

	void request(FacebookRequest... requests);
	void requestGameDialog(FacebookGameRequest gameRequest);
}
