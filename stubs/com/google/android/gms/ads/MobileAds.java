// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served here): no ad SDK to start.
package com.google.android.gms.ads;

import android.content.Context;

/** Entry point of the ads stand-in. */
public class MobileAds {

    private MobileAds() {
    }

    /** Nothing to initialise: the stand-in serves no ads. */
    public static void initialize(Context context, String applicationCode) {
    }
}
