// Stand-in for the ad SDK's AdListener: c() is called when an ad closes.
package com.google.android.gms.ads;

public class AdListener {

    /** The ad was closed. */
    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
