package com.jalbevio.commons.account.firebase.database;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.ads.AdSupport;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;
import com.jalbevio.commons.server.firebase.FirebaseDataResponse;

/**
 * Thin client wrappers that post requests to named cloud functions and decode the reply into the
 * configured account class.
 */
public final class FirebaseDatabaseAccountFunctions {

    /**
     * Get existing account registered with the given facebook id
     */
    public static void findFacebookRegistration(String facebookId, String accessToken, FirebaseDataResponse<AbstractAccountData> listener) {
        // The caller's own user id and the access token that proves the facebook id are sent along
        // with the facebook id in the request body.
        String userId = AuthenticationData.getInstance().getUserId();
        FirebaseCloudFunctions.getInstance().postFunction(
                "findFacebookRegistration", new FindFacebookRegistrationBody(facebookId, accessToken, userId),
                CommonsConfig.getInstance().getAccountClass(), listener
        );
    }

    /**
     * Search for duplicates using device advertising id and return the account if duplicate found
     */
    public static void findDuplicateRegistration(FirebaseDataResponse<AbstractAccountData> listener) {
        // The advertising id is read here at call time and sent as is, even if it is null.
        String advertisingId = AdSupport.getAdvertisingId();
        String userId = AuthenticationData.getInstance().getUserId();
        FirebaseCloudFunctions.getInstance().postFunction(
                "findDuplicateRegistration", new FindDuplicateRegistrationBody(advertisingId, userId),
                CommonsConfig.getInstance().getAccountClass(), listener
        );
    }


    /**
     * Its public field names form the request body keys, so renaming a field changes what the
     * function receives.
     */
    private static class FindFacebookRegistrationBody {

        public String facebookId;
        public String accessToken;
        public String userId;

        public FindFacebookRegistrationBody(String facebookId, String accessToken, String userId) {
            this.facebookId = facebookId;
            this.accessToken = accessToken;
            this.userId = userId;
        }
    }

    /**
     * Its field names are the request keys advertisingId and userId, so they must not be renamed.
     */
    private static class FindDuplicateRegistrationBody {

        public String advertisingId;
        public String userId;

        public FindDuplicateRegistrationBody(String advertisingId, String userId) {
            this.advertisingId = advertisingId;
            this.userId = userId;
        }
    }




}
