/*
 * In-memory FacebookService with no network. Logins always succeed with an empty profile and no
 * declined permissions, and logout only clears a flag. Each request listener receives an empty
 * JSON object, and game dialogs report success with null JSON. Through FacebookManager.login, this
 * means requestMe sees no gender or email, so no account data is changed or saved.
 */
package com.jalbevio.commons.facebook;

import com.badlogic.gdx.utils.JsonReader;

import java.util.List;

class HeadlessFacebookService implements FacebookService {

    private boolean loggedIn;

    @Override
    public void loginWithReadPermissions(List<String> permissions, FacebookLoginListener completionHandler) {
        loggedIn = true;
        completionHandler.onSuccess(new FacebookUserProfile(), null);
    }

    @Override
    public void loginWithPublishPermissions(List<String> permissions, FacebookLoginListener completionHandler) {
        loggedIn = true;
        completionHandler.onSuccess(new FacebookUserProfile(), null);
    }

    @Override
    public void logout() {
        loggedIn = false;
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public FacebookUserProfile getCurrentProfile() {
        FacebookUserProfile profile = loggedIn ? new FacebookUserProfile() : null;
        return profile;
    }

    @Override
    public void request(FacebookRequest... requests) {
        for (FacebookRequest request : requests) {
            if (request.getListener() != null) {
                // With no "data" child in this reply, requestPermissionsIfNecessary keeps every
                // permission and goes on to a publish login, which then succeeds.
                request.getListener().onSuccess(new JsonReader().parse("{}"));
            }
        }
    }

    @Override
    public void requestGameDialog(FacebookGameRequest gameRequest) {
        if (gameRequest.getListener() != null) {
            gameRequest.getListener().onSuccess(null);
        }
    }
}
