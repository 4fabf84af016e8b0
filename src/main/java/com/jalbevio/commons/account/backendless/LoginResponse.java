/*
 * Holds the session token that gson reads from the login response's user-token field.
 */
package com.jalbevio.commons.account.backendless;

import com.google.gson.annotations.SerializedName;

class LoginResponse {

    @SerializedName(value = "user-token")
    String userToken;

}
