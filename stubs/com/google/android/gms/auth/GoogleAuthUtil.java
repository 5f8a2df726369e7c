// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth is not served here); called by
// google-api-client-android's GoogleAccountCredential. The token is made for the selected account.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/** Hands out OAuth2 tokens for the device's Google accounts. */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * The token names the account ("token-" + account name). GoogleAccountCredential passes a null
     * name when the chosen account is not on the device.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        return "token-" + accountName;
    }

    /** Tokens are derived from the account name, so there is no cache to clear. */
    public static void invalidateToken(Context context, String token) {
    }
}
