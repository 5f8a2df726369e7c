// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served here).
package com.google.android.gms.ads;

/** An ad request; the stand-in never fills it. */
public final class AdRequest {

    /** Error code passed to AdListener.onAdFailedToLoad when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static final class Builder {

        /** Test devices only matter to a real ad server. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
