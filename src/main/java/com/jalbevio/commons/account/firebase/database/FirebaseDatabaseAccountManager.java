/*
 * Keeps the device signed in to a Firebase-backed account service and stores each user's account
 * data under a users database node, keyed by user id. authenticate() registers a fresh account
 * with generated credentials when none is registered yet, and otherwise logs in. Login tries
 * Facebook first when config, settings and the Facebook manager all allow it, and falls back to
 * email login. Each attempt is guarded by the inherited authenticating flag, which the completion
 * paths clear; failures other than the handled error codes schedule another authenticate() call.
 * The load, update and save hooks touch the database only once isAuthenticated() holds, reading
 * the user id and token from the shared AuthenticationData singleton.
 */
package com.jalbevio.commons.account.firebase.database;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.CommonsData;
import com.jalbevio.commons.ServerConfig;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.account.firebase.FirebaseAccountService;
import com.jalbevio.commons.account.firebase.FirebaseUserData;
import com.jalbevio.commons.facebook.FacebookLoginListener;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookSettings;
import com.jalbevio.commons.facebook.FacebookUserProfile;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.firebase.database.FirebaseDatabaseNode;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.StringUtils;
import com.jalbevio.commons.util.TimerUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.Map;
import java.util.Set;

import org.robovm.pods.Callback1;
import org.robovm.pods.Platform;

public class FirebaseDatabaseAccountManager extends AccountManager
{
    /**
     * Delay passed to TimerUtils.schedule between a failed register or login and the next
     * authenticate() call.
     */
    private static final float RETRY_AUTHENTICATION_INTERVAL = 30;

    /**
     * Resolved lazily by service(); use that method rather than this field, which stays null until
     * first needed.
     */
    private FirebaseAccountService service;

    /**
     * One node instance is reused for every request; getUsersNode() refreshes its auth token
     * before each use.
     */
    private final FirebaseDatabaseNode usersNode = new FirebaseDatabaseNode("users");

    /**
     * Sets the timestamp field name used by the users node and reacts to Facebook disconnects:
     * when Facebook reports not connected, any live session is logged out and authenticate()
     * starts over, registering or logging in by email instead.
     */
    public FirebaseDatabaseAccountManager()
    {
        usersNode.setTimestampName("updatedAt");

        FacebookManager.getInstance().registerConnectListener((connected, uiApplication) ->
        {
            if (!connected)
            {
                if (isAuthenticated())
                {
                    service().logout();
                }

                authenticate();
            }
        });
    }

    @Override
    public void authenticate()
    {
        // isRegistered() comes from the base class. The flag passed to register is true only when
        // CommonsData has never recorded a registration, so re-registering after lost credentials
        // skips the completion steps.
        if (!isRegistered())
        {
            register(!CommonsData.getInstance().isRegistered());
        }
        else
        {
            login();
        }
    }

    /**
     * Creates a new account from generated credentials; calls made while authenticating is set are
     * ignored. completeRegistration decides whether the first account data is written with
     * saveDataExecute and the duplicate-registration search runs; otherwise only saveData() is
     * called.
     */
    private void register(boolean completeRegistration)
    {
        if (!authenticating)
        {
            authenticating = true;

            // Both values are random strings drawn from the given character set, 16 and 32
            // characters long. They are kept in AuthenticationData on success so a later login()
            // can reuse them.
            final String email = StringUtils.generateRandomString("1234567890abcdef", 16) + "@accounts.example";
            final String password = StringUtils.generateRandomString("1234567890abcdef", 32);

            Debug.log(TAG, "REGISTER: " + email);
            service().registerWithEmailAndPassword(email, password, userData ->
            {
                // Store uid and token first: isAuthenticated() needs the token and getUsersNode()
                // applies it, so the save below depends on this step.
                updateAuthenticationData(userData);

                AuthenticationData authenticationData = AuthenticationData.getInstance();
                authenticationData.setEmail(email);
                authenticationData.setPassword(password);

                AbstractAccountData accountData = AbstractAccountData.getInstance();
                // The account name starts out as the service uid.
                accountData.setName(userData.uid);

                Debug.log(TAG, "REGISTER: Success");

                if (completeRegistration)
                {
                    // Marked before the save finishes, so a later authenticate() passes false to
                    // register even if this save fails.
                    CommonsData.getInstance().setRegistered();
                    saveDataExecute(AbstractAccountData.getInstance(), () ->
                    {
                        if (ServerConfig.getInstance().shouldSearchDuplicateRegistration())
                        {
                            // When a duplicate is found, its data is merged into the current
                            // account; the flag is cleared whether the search fails, finds one or
                            // finds none.
                            FirebaseDatabaseAccountFunctions.findDuplicateRegistration((duplicateRegisteredAccountData, error) ->
                            {
                                if (error != null)
                                {
                                    Debug.err(TAG, "REGISTER: Failed to find duplicate registration: " + error);
                                }
                                else if (duplicateRegisteredAccountData != null)
                                {
                                    getAccountData().updateFromRegistration(duplicateRegisteredAccountData);
                                    Debug.log(TAG, "REGISTER: Updated account data");
                                }
                                authenticating = false;
                            });
                        }
                        else
                        {
                            authenticating = false;
                        }
                    }, error ->
                    {
                        // The first save failed; clear the flag and fall back to the generic
                        // saveData() path.
                        if (error != null)
                        {
                            error.printStackTrace();
                        }
                        authenticating = false;
                        saveData();
                    });
                }
                else
                {
                    authenticating = false;
                    saveData();
                }
            }, error ->
            {
                // 17007: email already in use
                if (error instanceof ServerError && ((ServerError)error).getCode() == 17007)
                {
                    Debug.err(TAG, "REGISTER: Failed: Email already in use. Retry with new email...");

                    authenticating = false;
                    // The flag must be cleared first or the recursive call would return at once;
                    // the retry generates a new email.
                    register(completeRegistration);
                }
                else
                {
                    Debug.err(TAG, "REGISTER: Failed: " + error);

                    authenticating = false;
                    // Any other registration error waits for the scheduled authenticate() call.
                    scheduleRetryAuthentication();
                }
            });
        }
    }

    /**
     * Chooses between Facebook and email login. If the user is not yet logged in to Facebook, an
     * interactive Facebook login runs first, and cancel or error falls back to email.
     */
    private void login()
    {
        if (!authenticating)
        {
            authenticating = true;

            Debug.log(TAG, "LOGIN...");
            if (ServerConfig.getInstance().shouldUseFacebookAuthentication()
                    && FacebookSettings.getInstance().isUsingFacebook()
                    && FacebookManager.getInstance().isRegistered())
            {
                if (FacebookManager.getInstance().isLoggedIn())
                {
                    loginWithFacebookExecute();
                }
                else
                {
                    FacebookManager.getInstance().login(new FacebookLoginListener()
                    {
                        @Override
                        public void onSuccess(FacebookUserProfile facebookUserProfile, Set<String> grantedPermissions)
                        {
                            if (grantedPermissions != null)
                            {
                                loginWithEmailExecute();
                            }
                            else
                            {
                                loginWithFacebookExecute();
                            }
                        }

                        @Override
                        public void onCancel()
                        {
                            loginWithEmailExecute();
                        }

                        @Override
                        public void onError()
                        {
                            loginWithEmailExecute();
                        }
                    });
                }
            }
            else
            {
                loginWithEmailExecute();
            }
        }
    }

    /**
     * Logs in with the credentials saved by register(). Error 17004 below means they no longer
     * work, so a new account is registered without the completion steps; other failures retry
     * later.
     */
    private void loginWithEmailExecute()
    {
        AuthenticationData authenticationData = AuthenticationData.getInstance();
        service().loginWithEmailAndPassword(authenticationData.getEmail(), authenticationData.getPassword(), data ->
        {
            updateAuthenticationData(data);
            Debug.log(TAG, "LOGIN: Success");
            authenticating = false;
        }, error ->
        {
            // Cleared before either branch, since register(false) would otherwise return without
            // doing anything.
            authenticating = false;
            // 17004: invalid user credentials
            if (error instanceof ServerError && ((ServerError)error).getCode() == 17004)
            {
                Debug.err(TAG, "LOGIN: User credentials are invalid!");
                register(false);
            }
            else
            {
                Debug.err(TAG, "LOGIN: Failed: " + error);
                scheduleRetryAuthentication();
            }
        });
    }

    /**
     * Signs in with the Facebook access token. Any failure falls through to email login, which
     * then takes over clearing authenticating.
     */
    private void loginWithFacebookExecute()
    {
        String accessToken = FacebookManager.getInstance().getUserProfile().getAccessToken();
        // On desktop the call is attempted even when the token is empty.
        if (!StringUtils.isEmpty(accessToken) || Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            service().loginWithFacebook(accessToken, data ->
            {
                updateAuthenticationData(data);
                Debug.log(TAG, "LOGIN: Success");
                authenticating = false;
            }, error ->
            {
                Debug.err(TAG, "LOGIN: Failed: " + error);
                loginWithEmailExecute();
            });
        }
        else
        {
            Debug.err(TAG, "LOGIN: Failed: Facebook access token == null");
            loginWithEmailExecute();
        }
    }

    /**
     * Copies the service result into AuthenticationData; a null name keeps the previous username,
     * while uid and token are always overwritten.
     */
    private void updateAuthenticationData(FirebaseUserData data)
    {
        AuthenticationData authenticationData = AuthenticationData.getInstance();
        if (data.name != null)
        {
            authenticationData.setUsername(data.name);
        }

        authenticationData.setUserId(data.uid);
        authenticationData.setUserToken(data.token);
    }

    /**
     * Needs both a live service session and a stored token; a token left from an earlier run is
     * not enough on its own.
     */
    private boolean isAuthenticated()
    {
        return service().isAuthenticated() && AuthenticationData.getInstance().getUserToken() != null;
    }

    private void scheduleRetryAuthentication()
    {
        TimerUtils.schedule(() -> authenticate(), RETRY_AUTHENTICATION_INTERVAL);
    }

    /**
     * Ties the current account to the logged-in Facebook user. It first asks for an account
     * already registered with this facebookId. If one exists, it either signs in with Facebook and
     * loads that user's record, or, without Facebook authentication, copies the found data into
     * the local account. If none exists, the current account is linked to Facebook or
     * authenticate() runs.
     */
    @Override
    public void registerWithFacebook()
    {
        final String facebookId = FacebookManager.getInstance().getUserProfile().getId();
        final String accessToken = FacebookManager.getInstance().getUserProfile().getAccessToken();
        if (!StringUtils.isEmpty(facebookId) && !StringUtils.isEmpty(accessToken))
        {
            FirebaseDatabaseAccountFunctions.findFacebookRegistration(facebookId, accessToken, (accountData, error) ->
            {
                // Called before the result is inspected, so it runs when an account is found, not
                // found, or the search errors.
                completeFacebookRegistration();

                if (accountData != null)
                {
                    Debug.log(TAG, "FACEBOOK REGISTER: Found user with facebookId");

                    if (ServerConfig.getInstance().shouldUseFacebookAuthentication())
                    {
                        // An existing session belongs to the current generated account and is
                        // ended before signing in as the found user.
                        if (isAuthenticated())
                        {
                            service().logout();
                        }

                        service().loginWithFacebook(accessToken, userData ->
                        {
                            updateAuthenticationData(userData);

                            // The record is read by the uid from the Facebook sign-in, which is
                            // why updateAuthenticationData runs first.
                            getUsersNode().get(AuthenticationData.getInstance().getUserId(), CommonsConfig.getInstance().getAccountClass(), (loadedAccountData, error1) ->
                            {
                                if (loadedAccountData != null && error1 == null)
                                {
                                    AbstractAccountData.getInstance().updateFromRegistration(loadedAccountData);
                                    Debug.log(TAG, "FACEBOOK REGISTER: Success! Loaded data from existing Facebook user");
                                }
                                else
                                {
                                    Debug.err(TAG, "FACEBOOK REGISTER: Failed: The user data for this facebookId was deleted in the dashboard " + error1);

                                    // With the record gone, the local data is written again under
                                    // the new uid.
                                    lastStoredData = null;
                                    saveData(true);
                                }
                            });
                        }, error1 ->
                        {
                            Debug.err(TAG, "FACEBOOK REGISTER: Failed: " + error1);
                        });
                    }
                    else
                    {
                        AbstractAccountData.getInstance().updateFromRegistration(accountData);
                        Debug.log(TAG, "FACEBOOK REGISTER: Success! Loaded data from existing Facebook user");

                        lastStoredData = null;
                        saveData(true);

                        // Without Facebook authentication the session stays the email one;
                        // authenticate() runs only if none is active.
                        if (!isAuthenticated())
                        {
                            authenticate();
                        }
                    }
                }
                else
                {
                    if (error != null)
                    {
                        Debug.err(TAG, "FACEBOOK REGISTER: Failed to find Facebook registration: " + error);
                    }

                    if (ServerConfig.getInstance().shouldUseFacebookAuthentication())
                    {
                        // No account has this facebookId, so the current account gains Facebook as
                        // a sign-in method.
                        service().linkWithFacebook(accessToken, userData ->
                        {
                            updateAuthenticationData(userData);
                            Debug.log(TAG, "FACEBOOK REGISTER: Success! Linked account with Facebook");
                        }, error1 ->
                        {
                            Debug.err(TAG, "FACEBOOK REGISTER: Failed: " + error1);
                        });
                    }
                    else
                    {
                        authenticate();
                    }
                }
            });
        }
        else
        {
            Debug.err(TAG, "FACEBOOK REGISTER: Failed: Facebook ID or access token == null");
        }
    }

    /**
     * Reads the user's record as the configured account class; null data and a non-null error both
     * count as failure. When not authenticated the error callback gets null, so callers must
     * accept a null Throwable.
     */
    @Override
    protected void loadDataExecute(Callback1<AbstractAccountData> onLoaded, Callback1<Throwable> onError)
    {
        if (isAuthenticated())
        {
            getUsersNode().get(AuthenticationData.getInstance().getUserId(), CommonsConfig.getInstance().getAccountClass(), (data, error) ->
            {
                if (data != null && error == null)
                {
                    onLoaded.invoke(data);
                }
                else
                {
                    onError.invoke(error);
                }
            });
        }
        else
        {
            onError.invoke(null);
        }
    }

    /**
     * Same guard and callback mapping as loadDataExecute, sending the given field map through the
     * node's update call.
     */
    @Override
    protected void updateDataExecute(Map<String, Object> data, Runnable onSuccess, Callback1<Throwable> onError)
    {
        if (isAuthenticated())
        {
            getUsersNode().update(AuthenticationData.getInstance().getUserId(), data, (Callback1<Throwable>)error ->
            {
                if (error == null)
                {
                    onSuccess.run();
                }
                else
                {
                    onError.invoke(error);
                }
            });
        }
        else
        {
            onError.invoke(null);
        }
    }

    /**
     * Same pattern with the node's set call and the whole account object.
     */
    @Override
    protected void saveDataExecute(AbstractAccountData data, Runnable onSuccess, Callback1<Throwable> onError)
    {
        if (isAuthenticated())
        {
            getUsersNode().set(AuthenticationData.getInstance().getUserId(), data, (Callback1<Throwable>)error ->
            {
                if (error == null)
                {
                    onSuccess.run();
                }
                else
                {
                    onError.invoke(error);
                }
            });
        }
        else
        {
            onError.invoke(null);
        }
    }

    /**
     * Applies the latest token before every request; if no token is stored, the node keeps
     * whatever token it had.
     */
    private FirebaseDatabaseNode getUsersNode()
    {
        String authToken = AuthenticationData.getInstance().getUserToken();
        if (authToken != null)
        {
            usersNode.setAuthToken(authToken);
        }
        return usersNode;
    }

    /**
     * Looks up the platform's FirebaseAccountService on first use and caches it.
     */
    private FirebaseAccountService service()
    {
        if (service == null)
        {
            service = Platform.getPlatform().getInstance(FirebaseAccountService.class);
        }
        return service;
    }
}
