/*
 * Passes a refreshed Firebase registration token to NotificationManager, which stores it in the
 * account data and saves it; refreshes arriving while Gdx.app is null are ignored.
 */
package com.jalbevio.commons.notifications;

import com.badlogic.gdx.Gdx;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CommonsInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        if(Gdx.app != null) {//only call this if the app is currently running
            String token = FirebaseInstanceId.getInstance().getToken();
            System.out.println("Received new notification token");
            NotificationManager.getInstance().setRegistrationToken(token);
        }
    }

}
