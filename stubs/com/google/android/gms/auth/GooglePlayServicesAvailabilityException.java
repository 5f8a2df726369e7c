// Stand-in for Google Play services' GooglePlayServicesAvailabilityException (play-services-auth is
// not served here); named by google-api-client-android's GoogleAccountCredential.
package com.google.android.gms.auth;

import android.content.Intent;

/** A token failure caused by Play services being unavailable. */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
