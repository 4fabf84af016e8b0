package com.jalbevio.commons.account.backendless;

/**
 * Body of the users/login request; Gson writes the field names as the JSON keys.
 */
class LoginRequest {

    /**
     * Renaming a field changes the JSON key the server receives.
     */
    String login;
    String password;

    LoginRequest(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
