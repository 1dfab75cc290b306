// Stand-in for the ad SDK's MobileAds: no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Initialises the ad SDK: here there is nothing to set up. */
    public static void a(Context context, String appId) {
    }
}
