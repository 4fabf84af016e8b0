/*
 * Contract shared by the Firebase-backed and headless account services: asynchronous sign-in,
 * register and link calls reporting through callback or onError, plus synchronous logout and an
 * authentication check.
 */
package com.jalbevio.commons.account.firebase;

import org.robovm.pods.Callback1;

public interface FirebaseAccountService {

    void registerWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> callback, Callback1<Throwable> onError);

    void loginWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> callback, Callback1<Throwable> onError);

    void linkWithFacebook(String token, Callback1<FirebaseUserData> callback, Callback1<Throwable> onError);

    void loginWithFacebook(String token, Callback1<FirebaseUserData> callback, Callback1<Throwable> onError);

    void logout();

    boolean isAuthenticated();
}
