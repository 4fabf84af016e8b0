// Stand-in for Firebase Authentication's FacebookAuthProvider (not served by Maven Central).
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
