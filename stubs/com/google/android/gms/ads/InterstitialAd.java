// Stand-in for the ad SDK's InterstitialAd: shows no ad. It counts as ready once loadAd is called;
// b() shows it, and it closes at once through its listener's c().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    AdListener adListener;
    boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored. The SDK instead fetches an ad over the network and is ready only
     * after that fetch succeeds.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    /** Whether an ad is loaded and ready to show. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad, which closes at once. */
    public void b() {
        loaded = false;
        adListener.c();
    }
}
