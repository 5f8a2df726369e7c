// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth is not served here); called by
// google-api-client-android's GoogleAccountCredential. The token is made for the selected account.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** Hands out OAuth2 tokens for the device's Google accounts. */
public final class GoogleAuthUtil {

    /**
     * Accounts that have not yet allowed this app the access: their token request fails with the
     * consent screen to show, as Google's does. The app never fills it.
     */
    public static final Set<String> NOT_ALLOWED = new HashSet<>();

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
        if (NOT_ALLOWED.contains(accountName)) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.CONSENT"));
        }
        return "token-" + accountName;
    }

    /** Tokens are derived from the account name, so there is no cache to clear. */
    public static void invalidateToken(Context context, String token) {
    }
}
