package com.jalbevio.commons.account.firebase;

/**
 * The signed-in Firebase user as the account services report it.
 */
public class FirebaseUserData {

    /**
     * No constructor sets these; any field stays null until assigned.
     */
    public String uid;
    public String email;
    public String name;
    public String token;
}
