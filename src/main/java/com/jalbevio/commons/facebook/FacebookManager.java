/*
 * Coordinates Facebook login, logout, permission checks and Graph requests, and keeps
 * FacebookSettings and the shared account data in step with the logged-in profile. Calls go to a
 * platform FacebookService that is obtained on first use. A successful login saves the profile,
 * may fetch email, gender and the friend list, marks Facebook as used, notifies connect listeners,
 * and then registers or authenticates the account. Results reach callers through listener
 * callbacks rather than return values. The single instance also holds the friends and invite
 * managers and the list of connect listeners.
 */
package com.jalbevio.commons.facebook;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.facebook.friends.FacebookFriendsManager;
import com.jalbevio.commons.facebook.invite.FacebookInviteManager;
import com.jalbevio.commons.localization.CL;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robovm.pods.Callback2;
import org.robovm.pods.Platform;
import org.robovm.pods.Util;

public class FacebookManager {
    private static final String TAG = FacebookManager.class.getSimpleName();

    /**
     * Created on the first getInstance() call and shared afterwards.
     */
    private static FacebookManager instance;

    private final FacebookFriendsManager friends = new FacebookFriendsManager();
    private final FacebookInviteManager invites = new FacebookInviteManager();

    private FacebookService service;
    /**
     * Each listener gets (connected, firstLogin): (true, firstLogin) after a successful login and
     * (false, false) after logout; listeners are never removed.
     */
    private Array<Callback2<Boolean, Boolean>> connectListeners = new Array<Callback2<Boolean, Boolean>>();

    private FacebookManager(){
    }

    public static FacebookManager getInstance() {
        if(instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    public boolean isRegistered() {
        return FacebookSettings.getInstance().isRegistered();
    }

    public void login() {
        this.login(null);
    }
    public void login(final FacebookLoginListener listener) {
        // When a session already exists, no login dialog is shown. If a listener is given, the
        // account is registered with Facebook if it is not yet, and the stored profile is reported
        // with a null declined set; without a listener nothing further happens.
        if (isLoggedIn()) {
            Debug.log(TAG, "FACEBOOK LOGIN: Already logged in");
            if(listener != null) {
                if(!AccountManager.getInstance().isRegisteredWithFacebook()) {
                    AccountManager.getInstance().registerWithFacebook();
                }
                listener.onSuccess(getUserProfile(), null);
            }
        } else {
            String[] readPermissions = CommonsConfig.getInstance().getFacebookConfig().readPermissions;
            // Stops here when the configuration lacks read permissions, before any service call is
            // made.
            Util.requireNonNull(readPermissions, "facebook readPermissions must be configured in app-config.json!");
            Debug.log(TAG, "FACEBOOK LOGIN: With read permissions " + Arrays.toString(readPermissions));
            service().loginWithReadPermissions(Arrays.asList(readPermissions), new FacebookLoginListener() {
                @Override
                public void onSuccess(FacebookUserProfile profile, Set<String> declinedPermissions) {
                    // Any single required permission found in the declined set counts as a failed
                    // login; a null required list or a null declined set skips the check.
                    boolean declinedPermissionsExist = false;

                    String[] required = CommonsConfig.getInstance().getFacebookConfig().requiredPermissions;
                    if(required != null && declinedPermissions != null) {
                        for(String permission : required) {
                            if(declinedPermissions.contains(permission)) {
                                declinedPermissionsExist = true;
                                break;
                            }
                        }
                    }

                    if(declinedPermissionsExist) {
                        Debug.err(TAG, "FACEBOOK LOGIN: Failed with declined permissions " + declinedPermissions);
                        // Logs out again so a session missing required permissions is not kept,
                        // then warns the user.
                        FacebookManager.this.service().logout();
                        NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.error.facebook.permissions"));
                        if(listener != null) {
                            listener.onError();
                        }
                    } else {
                        Debug.log(TAG, "FACEBOOK LOGIN: Success");
                        // Read before setRegistered() so the value still reflects whether this is
                        // the first successful login.
                        boolean firstLogin = !FacebookSettings.getInstance().isRegistered();
                        if(firstLogin) {
                            FacebookSettings.getInstance().setRegistered();
                        }

                        boolean hasProfile = profile != null;
                        // Email and friends are fetched only if their permission was not declined.
                        // For example, a declined set of {user_friends} still requests the profile
                        // fields but skips the friend list.
                        boolean requestProfile = declinedPermissions == null || !declinedPermissions.contains("email");
                        boolean requestFriends = declinedPermissions == null || !declinedPermissions.contains("user_friends");
                        if(hasProfile) {
                            // requestMe() saves the account data itself when it is going to run
                            setUserProfile(profile, !requestProfile);
                        }
                        if(requestProfile) {
                            requestMe();
                        }
                        if(requestFriends) {
                            friends.requestFriends(FacebookGameRequest.Filter.None, null);
                        }
                        FacebookSettings.getInstance().setUseFacebook(true);

                        if (listener != null) {
                            listener.onSuccess(profile, declinedPermissions);
                        }

                        // Connect listeners run after the caller's listener and before account
                        // registration or authentication starts.
                        FacebookManager.this.onConnect(true, firstLogin);

                        // A first login, or an account not yet linked to Facebook, registers;
                        // otherwise the existing account authenticates.
                        if(firstLogin || !AccountManager.getInstance().isRegisteredWithFacebook()) {
                            AccountManager.getInstance().registerWithFacebook();
                        } else {
                            AccountManager.getInstance().authenticate();
                        }
                    }
                }

                @Override
                public void onError() {
                    // A login error shows a warning notification; a cancel, below, shows nothing.
                    NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.error.facebook.login"));
                    if (listener != null) {
                        listener.onError();
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
    }

    /**
     * Clears the use flag before the service logout, then tells connect listeners (false, false);
     * the registered flag and the cached profile are kept.
     */
    public void logout() {
        FacebookSettings.getInstance().setUseFacebook(false);
        service().logout();
        onConnect(false, false);
    }

    public boolean isLoggedIn() {
        return service().isLoggedIn();
    }

    /**
     * Checks me/permissions and asks for publish permissions only for the names not already
     * granted. Without a session, the listener gets onError at once and no request is made.
     */
    public void requestPermissionsIfNecessary(final List<String> permissions, final FacebookRequestListener listener) {
        if (isLoggedIn()) {
            FacebookRequest request = new FacebookRequest.Builder()
                    .path("me/permissions")
                    .httpMethod("GET")
                    .listener(new FacebookRequestListener() {
                        @Override
                        public void onSuccess (JsonValue json){
                            // Works on a copy so the caller's list is left untouched, and each
                            // granted entry in the response removes one matching name. Example:
                            // asking for [publish_actions, user_friends] with user_friends granted
                            // leaves [publish_actions] for the publish login.
                            List<String> requiredPermissions = new ArrayList<String>(permissions);
                            // A response without a data array leaves every permission in the list.
                            JsonValue child = json.getChild("data");
                            while (child != null) {
                                String permission = child.getString("permission", null);
                                String status = child.getString("status", null);
                                if ("granted".equals(status) && requiredPermissions.contains(permission)) {
                                    requiredPermissions.remove(permission);
                                }
                                child = child.next;
                            }

                            if(requiredPermissions.size() == 0) {
                                if (listener != null) {
                                    listener.onSuccess(null);
                                }
                            } else {
                                service().loginWithPublishPermissions(requiredPermissions, new FacebookLoginListener() {
                                    @Override
                                    public void onSuccess(FacebookUserProfile profile, Set<String> remainingPermissions) {
                                        if (listener != null) {
                                            // A non-empty remaining set from the publish login is
                                            // reported as an error, and a null or empty one as
                                            // success; success always passes null JSON.
                                            if (remainingPermissions != null && remainingPermissions.size() > 0) {
                                                listener.onError();
                                            } else {
                                                listener.onSuccess(null);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        if (listener != null) {
                                            listener.onError();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (listener != null) {
                                            listener.onCancel();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError () {
                            if (listener != null) {
                                listener.onError();
                            }
                        }

                        @Override
                        public void onCancel () {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    })
                    .build();
            request(request);
        } else if (listener != null) {
            listener.onError();
        }
    }

    /**
     * The public entry point saves the account when email or gender changed.
     */
    public void requestMe() {
        this.requestMe(true);
    }
    private void requestMe(final boolean save) {
        Map<String, String> parameters = new HashMap<String, String>();
        // Only these three fields are asked for; any of them may be missing from the reply, which
        // is why each is read with a null default.
        parameters.put("fields", "name, email, gender");
        FacebookRequest request = new FacebookRequest.Builder()
                .path("me")
                .parameters(parameters)
                .listener(new FacebookRequestListener() {
                    @Override
                    public void onSuccess (JsonValue json){
                        boolean updated = false;
                        String gender = json.getString("gender", null);
                        String email = json.getString("email", null);

                        AbstractAccountData data = AbstractAccountData.getInstance();
                        if(gender != null) {
                            // Only the first character is kept, so "female" is stored as "f"; no
                            // change is recorded when it matches the stored gender.
                            String normalizedGender = gender.substring(0, 1);
                            if (!normalizedGender.equals(data.getGender())) {
                                data.setGender(normalizedGender);
                                updated = true;
                            }
                        }
                        if(email != null && !email.equals(data.getMail())) {
                            data.setMail(email);
                            updated = true;
                        }
                        // With save false, changed fields stay in memory until something else
                        // saves the account.
                        if(updated && save) {
                            AccountManager.getInstance().saveData();
                        }
                    }

                    // Failures and cancels are ignored, and the account data is left as it was.
                    @Override
                    public void onError () {}

                    @Override
                    public void onCancel () {}
                })
                .build();
        request(request);
    }

    /**
     * Passes the requests straight to the service; the listener on each request receives its
     * result.
     */
    public void request(FacebookRequest... requests) {
        service().request(requests);
    }

    public void requestGameDialog(FacebookGameRequest request) {
        service().requestGameDialog(request);
    }
    
    protected FacebookUserProfile getCurrentProfile() {
        return service().getCurrentProfile();
    }
    
    /**
     * Reads through FacebookSettings, which may refresh from the live service and returns an empty
     * profile instead of null.
     */
    public FacebookUserProfile getUserProfile() {
        return FacebookSettings.getInstance().getUserProfile();
    }

    /**
     * Alias for setUserProfile(profile, true) --> this will write update data to global account
     * @param profile
     */
    public void setUserProfile(FacebookUserProfile profile) {
        setUserProfile(profile, true);
    }

    /**
     * Sets user profile.
     * @param profile
     * @param writeGlobalAccount if set to true data will be written to global account
     */
    private void setUserProfile(FacebookUserProfile profile, boolean writeGlobalAccount) {
        // Always caches the profile in FacebookSettings. The shared account data gets the Facebook
        // ID and the name only where these are non-null and differ, and it is saved only when
        // something changed and writing is requested. A null profile does nothing.
        if(profile != null) {
            FacebookSettings.getInstance().setUserProfile(profile);
            boolean changed = false;
            AbstractAccountData accData = AbstractAccountData.getInstance();
            if (profile.getId() != null && !profile.getId().equals(accData.getFacebookId())) {
                accData.setFacebookId(profile.getId());
                changed = true;
            }
            if (profile.getName() != null && !profile.getName().equals(accData.getName())) {
                accData.setName(profile.getName());
                changed = true;
            }
            if (changed && writeGlobalAccount) {
                AccountManager.getInstance().saveData();
            }
        }
    }

    public FacebookFriendsManager getFriendsManager() {
        return friends;
    }

    public FacebookInviteManager getInviteManager() {
        return invites;
    }

    public void registerConnectListener(Callback2<Boolean, Boolean> listener) {
        connectListeners.add(listener);
    }

    /**
     * Listeners run in registration order on the calling thread.
     */
    private void onConnect(boolean connected, boolean firstLogin) {
        for(Callback2<Boolean, Boolean> listener : connectListeners) {
            listener.invoke(connected, firstLogin);
        }
    }

    private FacebookService service() {
        // Resolved once through the platform and cached, so every later call uses the same service
        // instance.
        if(service == null) {
            service = Platform.getPlatform().getInstance(FacebookService.class);
        }
        return service;
    }
}
