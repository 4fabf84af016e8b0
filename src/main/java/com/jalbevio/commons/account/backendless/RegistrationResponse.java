/*
 * Carries a new user's id, generated credentials and parsed account data to callers.
 */
package com.jalbevio.commons.account.backendless;

import com.jalbevio.commons.account.AbstractAccountData;

class RegistrationResponse {

    String objectId;
    String username;
    String password;
    AbstractAccountData accountData;

}
