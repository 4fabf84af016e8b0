// Stand-in for Firebase Authentication's FirebaseUser (not served by Maven Central): an account of
// the in-process FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private final String email;
    private final String displayName;
    private String idToken;

    FirebaseUser(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        synchronized (auth) {
            FirebaseUser linked = auth.byFacebookToken.get(credential.token);
            if (linked != null && linked != this) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                        "This credential is already associated with a different user account."));
            }
            auth.byFacebookToken.put(credential.token, this);
        }
        return Tasks.forResult(new AuthResult(this));
    }

    /**
     * The token here is a random UUID, not the signed JWT that Firebase returns, so a server
     * cannot verify it.
     */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (idToken == null || forceRefresh) {
            idToken = UUID.randomUUID().toString();
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
