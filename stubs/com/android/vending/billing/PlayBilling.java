// Stand-in for Google Play in-app billing (the Play Store is not available here): every product
// answers unpaid. Only test code may set "paid" (by reflection).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

/** Purchase state of the app's in-app products. */
public final class PlayBilling {

    /** Never set by the app. */
    private static boolean paid;

    private PlayBilling() {
    }

    /** Whether the product has been bought. */
    public static boolean isPurchased(Context context, String productId) {
        return paid;
    }

    /** Starts a purchase; answers whether the product is now bought. */
    public static boolean purchase(Activity activity, String productId) {
        return paid;
    }
}
