// Stand-in for Google Play services' GoogleAuthException (play-services-auth is not served here);
// named by google-api-client-android's GoogleAccountCredential.
package com.google.android.gms.auth;

/** A token could not be obtained. */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
