/*
 * Simulates account operations without contacting Firebase. Every register, login or link call
 * succeeds at once, sets the authenticated flag and synchronously passes a FirebaseUserData to
 * callback, never invoking onError; logout clears the flag. The token comes from a firebase.config
 * classpath resource read once in the constructor, and the uid comes from AuthenticationData or a
 * random string.
 */
package com.jalbevio.commons.account.firebase;

import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.util.StringUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.robovm.pods.Callback1;

public class HeadlessFirebaseAccountService implements FirebaseAccountService {

    /**
     * Only the four sign-in style methods and logout change this; it starts false.
     */
    private boolean authenticated;
    /**
     * Remains null unless a desktop run finds a matching line in firebase.config, so users then
     * carry a null token.
     */
    private String  authToken;

    public HeadlessFirebaseAccountService() {
        // The config file is read only on desktop; other application types skip it entirely.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            URL resource = HeadlessFirebaseAccountService.class.getClassLoader().getResource("firebase.config");
            if (resource != null) {
                try {
                    InputStream inputStream = resource.openStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String readLine;
                    while ((readLine = reader.readLine()) != null) {
                        // Splits on every '=': "authToken=abc" gives ["authToken", "abc"] and sets
                        // the token to "abc", while "authToken=a=b" gives three parts and is
                        // skipped.
                        String[] split = readLine.split("=");
                        if (split.length == 2 && split[0].equals("authToken")) {
                            authToken = split[1];
                            // The first matching line wins; later authToken lines are ignored.
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void registerWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> callback, Callback1<Throwable> onError) {
        authenticated = true;
        callback.invoke(getUserData());
    }

    @Override
    public void loginWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> callback, Callback1<Throwable> onError) {
        authenticated = true;
        callback.invoke(getUserData());
    }

    @Override
    public void linkWithFacebook(String token, Callback1<FirebaseUserData> callback, Callback1<Throwable> onError) {
        authenticated = true;
        callback.invoke(getUserData());
    }

    @Override
    public void loginWithFacebook(String token, Callback1<FirebaseUserData> callback, Callback1<Throwable> onError) {
        authenticated = true;
        callback.invoke(getUserData());
    }

    @Override
    public void logout() {
        authenticated = false;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    private FirebaseUserData getUserData() {
        // email and name are left unset, unlike the Firebase-backed service, which fills them from
        // the user.
        FirebaseUserData userData = new FirebaseUserData();
        userData.uid = getUID();
        userData.token = authToken;
        return userData;
    }

    private String getUID() {
        String uid = AuthenticationData.getInstance().getUserId();
        // When no user id is stored, a new random 16-character string is made on every call, so
        // repeated logins get different uids.
        return uid == null ? StringUtils.generateRandomString("1234567890abcdefABCDEF", 16) : uid;
    }
}
