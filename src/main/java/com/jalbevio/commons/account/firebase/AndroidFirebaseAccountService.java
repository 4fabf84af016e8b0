/*
 * Runs account sign-up, sign-in, Facebook linking and logout through the FirebaseAuth singleton,
 * which holds all session state, so this object keeps none of its own. Each sign-in style method
 * starts an asynchronous Firebase task. When that task succeeds, the method hands off to
 * getUserData, which reads the now-current user and fetches an ID token before calling callback.
 * When the task fails, exceptionToServerError turns the failure into a ServerError for onError.
 * Throwables raised while starting a task go to onError without that conversion.
 */
package com.jalbevio.commons.account.firebase;

import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.util.Debug;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import org.robovm.pods.Callback1;

public class AndroidFirebaseAccountService implements FirebaseAccountService {

    private final static String TAG = AndroidFirebaseAccountService.class.getSimpleName();

    @Override
    public void registerWithEmailAndPassword(String email, String password, final Callback1<FirebaseUserData> callback, final Callback1<Throwable> onError) {
        // The try only covers starting the task; anything thrown later inside the completion
        // listener runs outside this catch.
        try {
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // Success here only means the account was created; callback is reached
                            // only after getUserData has also fetched a token, which is a second
                            // asynchronous step.
                            getUserData(callback, onError);
                        } else {
                            Debug.err(TAG, "Failed to create user with email and password: " + task.getException());
                            // If the failed task carries no exception, exceptionToServerError
                            // returns null and onError receives null.
                            onError.invoke(exceptionToServerError(task.getException()));
                        }
                    });
        } catch (Throwable t) {
            Debug.err(TAG, "Failed to register with email: " + t.getMessage());
            t.printStackTrace();
            onError.invoke(t);
        }
    }

    @Override
    public void loginWithEmailAndPassword(String email, String password, final Callback1<FirebaseUserData> callback, final Callback1<Throwable> onError) {
        try {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // The sign-in has already updated FirebaseAuth's current user, which
                            // getUserData reads back, so this call must come after the task
                            // completes.
                            getUserData(callback, onError);
                        } else {
                            Debug.err(TAG, "Failed to signIn user with email and password: " + task.getException());
                            onError.invoke(exceptionToServerError(task.getException()));
                        }
                    });
        } catch (Throwable t) {
            Debug.err(TAG, "Failed to login with email: " + t.getMessage());
            t.printStackTrace();
            onError.invoke(t);
        }
    }

    @Override
    public void linkWithFacebook(String token, final Callback1<FirebaseUserData> callback, final Callback1<Throwable> onError) {
        try {
            // Linking attaches a credential to an already signed-in user rather than signing in
            // afresh, so a current user is required first.
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            if (currentUser != null) {
                AuthCredential credential = FacebookAuthProvider.getCredential(token);
                // On success the current user stays the same account, now also reachable by
                // Facebook, and getUserData reports it.
                currentUser.linkWithCredential(credential).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        getUserData(callback, onError);
                    } else {
                        Debug.err(TAG, "Failed to link user with Facebook: " + task.getException());
                        onError.invoke(exceptionToServerError(task.getException()));
                    }
                });
            } else {
                // Uses the same code that exceptionToServerError gives for FirebaseAuthRecentLoginRequiredException, so
                // callers can handle both cases the same way.
                onError.invoke(new ServerError("Not logged in!", 17014));
            }
        } catch (Throwable t) {
            Debug.err(TAG, "Failed to link with Facebook: " + t.getMessage());
            t.printStackTrace();
            onError.invoke(t);
        }
    }

    @Override
    public void loginWithFacebook(String token, final Callback1<FirebaseUserData> callback, final Callback1<Throwable> onError) {
        try {
            AuthCredential credential = FacebookAuthProvider.getCredential(token);
            // Unlike linkWithFacebook, this signs in with the credential directly and needs no
            // current user; it replaces whatever session FirebaseAuth held.
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(task ->  {
                if (task.isSuccessful()) {
                    getUserData(callback, onError);
                } else {
                    Debug.err(TAG, "Failed to signIn user with Facebook: " + task.getException());
                    onError.invoke(exceptionToServerError(task.getException()));
                }
            });
        } catch (Throwable t) {
            Debug.err(TAG, "Failed to login with Facebook: " + t.getMessage());
            t.printStackTrace();
            onError.invoke(t);
        }
    }

    @Override
    public void logout() {
        try {
            // Failures are only logged, since logout has no error callback; callers cannot tell
            // whether sign-out happened except through isAuthenticated.
            FirebaseAuth.getInstance().signOut();
        } catch (Throwable t) {
            Debug.err(TAG, "Failed to logout: " + t.getMessage());
            t.printStackTrace();
        }
    }

    @Override
    public boolean isAuthenticated() {
        // Starts false so that a throw from FirebaseAuth reports the user as not authenticated.
        boolean authenticated = false;
        try {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            authenticated = firebaseUser != null;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return authenticated;
    }

    /**
     * Maps three Firebase auth exception types to fixed numeric codes. Any other exception keeps
     * its message with code 0, and a null exception yields null rather than a ServerError.
     */
    private ServerError exceptionToServerError(Exception e) {
        ServerError serverError = null;
        if (e != null) {
            int code = 0;
            if (e instanceof FirebaseAuthUserCollisionException) {
                code = 17007;
            } else if (e instanceof FirebaseAuthInvalidCredentialsException) {
                code = 17004;
            } else if (e instanceof FirebaseAuthRecentLoginRequiredException) {
                code = 17014;
            }
            serverError = new ServerError(e.getMessage(), code);
        }
        return serverError;
    }

    private void getUserData(final Callback1<FirebaseUserData> callback, final Callback1<Throwable> onError) {
        try {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                // Passing false lets Firebase return a cached token instead of forcing a refresh.
                // The firebaseUser captured above supplies uid, email and display name once the
                // token arrives.
                firebaseUser.getIdToken(false).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        FirebaseUserData userData = new FirebaseUserData();
                        userData.uid = firebaseUser.getUid();
                        userData.email = firebaseUser.getEmail();
                        userData.name = firebaseUser.getDisplayName();
                        userData.token = task.getResult().getToken();
                        callback.invoke(userData);
                    } else {
                        Debug.err(TAG, "Failed to fetch user token: " + task.getException());
                        // A failed token fetch is reported to onError like other task failures.
                        onError.invoke(exceptionToServerError(task.getException()));
                    }
                });
            } else {
                // With no current user, onError receives null rather than a Throwable, so handlers
                // must accept null.
                onError.invoke(null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // A throw while reading the user or starting the token task goes to onError as is, not
            // mapped to a ServerError.
            onError.invoke(t);
        }
    }
}
