// Stand-in for Firebase Authentication (com.google.firebase.auth, not served by Maven Central;
// sign-in is not rebuilt): accounts live in this process. An e-mail account signs in with its
// password; a Facebook credential signs in the account it was linked to, or a new one.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> byEmail = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    final Map<String, FirebaseUser> byFacebookToken = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Neither the e-mail format nor the password strength is checked here, unlike Firebase, which
     * fails a password shorter than six characters with a weak-password error.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (byEmail.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(email, null);
        byEmail.put(email, user);
        passwords.put(email, password);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = byEmail.get(email);
        if (user == null || !password.equals(passwords.get(email))) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return signedIn(user);
    }

    /**
     * Any token string is accepted here, while Firebase has the Facebook token verified by its
     * server.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = byFacebookToken.get(credential.token);
        if (user == null) {
            user = new FirebaseUser(null, null);
            byFacebookToken.put(credential.token, user);
        }
        return signedIn(user);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }
}
