// Stand-in for the Facebook SDK's FacebookException (not served for this build).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
