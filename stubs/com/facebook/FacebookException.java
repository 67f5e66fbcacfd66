/*
 * Stand-in for the Facebook SDK's error type (part of the Facebook sign-in stand-in).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
