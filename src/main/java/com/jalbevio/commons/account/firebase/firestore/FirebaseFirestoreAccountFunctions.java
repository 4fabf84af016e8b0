package com.jalbevio.commons.account.firebase.firestore;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;
import com.jalbevio.commons.server.firebase.FirebaseDataResponse;

/**
 * Firestore counterpart posting to the queryFacebookId cloud function.
 */
public final class FirebaseFirestoreAccountFunctions {

    /**
     * The current user's id is sent along so the reply can be matched to this account, and the
     * Facebook access token so the server can verify that the id is the caller's.
     */
    public static void queryFacebookId(String facebookId, String accessToken, FirebaseDataResponse<AbstractAccountData> listener) {
        String userId = AuthenticationData.getInstance().getUserId();
        FirebaseCloudFunctions.getInstance().postFunction(
                "queryFacebookId", new QueryFacebookIdBody(facebookId, accessToken, userId),
                CommonsConfig.getInstance().getAccountClass(), listener
        );
    }

    /**
     * Its public field names are the request keys, so renaming one changes the payload.
     */
    private static class QueryFacebookIdBody {

        public String facebookId;
        public String accessToken;
        public String userId;

        public QueryFacebookIdBody(String facebookId, String accessToken, String userId) {
            this.facebookId = facebookId;
            this.accessToken = accessToken;
            this.userId = userId;
        }
    }

}
