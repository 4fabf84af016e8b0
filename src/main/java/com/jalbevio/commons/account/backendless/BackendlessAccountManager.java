/*
 * Drives sign-in against a remote user service: authenticate checks whether a user token and a
 * registration exist, then validates the session, logs in or registers. Register, login and
 * session validation share the authenticating flag, so only one request runs at a time. On
 * success, register chains into login. On failure, validation falls back to login, rejected
 * credentials lead to a new registration, and other errors schedule another authenticate call. The
 * sessionValid flag is set only after a successful login or validation, and it gates loading and
 * saving account data.
 */
package com.jalbevio.commons.account.backendless;

import com.jalbevio.commons.CommonsData;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.TimerUtils;

import java.util.Map;

import org.robovm.pods.Callback1;

public class BackendlessAccountManager extends AccountManager {

    /**
     * Delay passed to TimerUtils before authenticate runs again after a failed registration or
     * login.
     */
    private static final float RETRY_AUTHENTICATION_INTERVAL = 30;

    /**
     * Written from request callbacks and read by the data operations, so volatile makes each write
     * visible to other threads; nothing here resets it to false.
     */
    private volatile boolean sessionValid;

    @Override
    public void authenticate() {
        // A stored token means an earlier login, so only an unconfirmed session needs a server
        // check; once sessionValid is true this call does nothing.
        if (isAuthenticated()) {
            if (!sessionValid) {
                validateSession();
            }
        } else {
            if (isRegistered()) {
                login();
            } else {
                // The argument is true when CommonsData has not yet recorded a registration, and
                // it decides below whether server data is adopted or local data is saved.
                register(!CommonsData.getInstance().isRegistered());
            }
        }
    }

    private void register(final boolean firstRegistration) {
        // A call made while another request is in flight is dropped, not queued.
        if (authenticating) {
            return;
        }
        authenticating = true;
        BackendlessAccountService.getInstance().register(resp -> {
            AuthenticationData authenticationData = AuthenticationData.getInstance();
            // Credentials are stored before the login below, because login reads the username and
            // password from AuthenticationData.
            authenticationData.setUserId(resp.objectId);
            authenticationData.setUsername(resp.username);
            authenticationData.setPassword(resp.password);
            authenticating = false;
            Debug.log(TAG, "REGISTER: Success");
            // A first registration adopts the account data returned by the server; a
            // re-registration after rejected credentials keeps the local data and saves it
            // instead.
            if (firstRegistration) {
                CommonsData.getInstance().setRegistered();
                getAccountData().updateFromRegistration(resp.accountData);
            } else {
                saveData();
            }
            // The authenticating flag was cleared above, so this login is not blocked by its own
            // guard.
            login();
        }, e -> {
            Debug.err(TAG, "REGISTER: Failed: " + e);
            authenticating = false;
            // The retry re-enters authenticate, so the next attempt picks its step from whatever
            // state exists then.
            scheduleRetryAuthentication();
        });
    }

    private void login() {
        if (authenticating) {
            return;
        }
        authenticating = true;
        BackendlessAccountService.getInstance().login(resp -> {
            // Once the token is stored, isAuthenticated returns true on later authenticate calls.
            AuthenticationData.getInstance().setUserToken(resp.userToken);
            Debug.log(TAG, "LOGIN: Success");
            sessionValid = true;
            authenticating = false;
        }, e -> {
            authenticating = false;
            // Error codes 3003 and 3006 are treated as rejected credentials and replaced by a new
            // registration that keeps local data; any other error, including a network failure,
            // schedules a retry.
            if (e instanceof ServerError && (((ServerError) e).getCode() == 3003 || ((ServerError) e).getCode() == 3006)) {
                Debug.err(TAG, "LOGIN: User credentials are invalid!");
                register(false);
            } else {
                Debug.err(TAG, "LOGIN: Failed: " + e);
                scheduleRetryAuthentication();
            }
        });
    }

    private void validateSession() {
        // Without a token there is nothing to validate, so no request is sent.
        if (authenticating || AuthenticationData.getInstance().getUserToken() == null) {
            return;
        }
        authenticating = true;
        BackendlessAccountService.getInstance().validateSession(() -> {
            Debug.log(TAG, "VALIDATE SESSION: Success");
            sessionValid = true;
            authenticating = false;
        }, e -> {
            Debug.err(TAG, "VALIDATE SESSION: Failed: " + e);
            authenticating = false;
            // Any validation failure, a network error included, falls back to a fresh login with
            // the stored credentials.
            login();
        });
    }

    private void scheduleRetryAuthentication() {
        TimerUtils.schedule(this::authenticate, RETRY_AUTHENTICATION_INTERVAL);
    }

    private boolean isAuthenticated() {
        return AuthenticationData.getInstance().getUserToken() != null;
    }

    @Override
    public void registerWithFacebook() {
        completeFacebookRegistration();
    }

    @Override
    protected void loadDataExecute(Callback1<AbstractAccountData> success, Callback1<Throwable> error) {
        // Data is loaded only after the session is confirmed; otherwise the error callback
        // receives null rather than an exception.
        if (sessionValid) {
            BackendlessAccountService.getInstance().loadAccountData(success, error);
        } else {
            error.invoke(null);
        }
    }

    @Override
    protected void updateDataExecute(Map<String, Object> delta, Runnable success, Callback1<Throwable> error) {
        if (sessionValid) {
            error.invoke(null);
        } else {
            error.invoke(null);
        }
    }

    @Override
    protected void saveDataExecute(AbstractAccountData accountData, Runnable success, Callback1<Throwable> error) {
        // Same gate as loading: no request is sent until login or validation has succeeded.
        if (sessionValid) {
            BackendlessAccountService.getInstance().saveAccountData(accountData, success, error);
        } else {
            error.invoke(null);
        }
    }

}
