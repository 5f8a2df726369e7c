// Stand-in for Google Play services' UserRecoverableAuthException (play-services-auth is not served
// here); named by google-api-client-android's GoogleAccountCredential.
package com.google.android.gms.auth;

import android.content.Intent;

/** A token failure the user can fix through the given intent. */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
