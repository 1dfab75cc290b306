/*
 * Application-wide state shared by the screens: the bitmap chosen on HomeScreen, a frame index and
 * colour, and two interstitial ads created in onCreate with one G-rated request. launchWithAd
 * records the activity and intent to open, then either starts the intent at once or calls b() on
 * the first of the two ads whose a() returns true. In that case the intent is started later by
 * that ad's listener c(), which also loads the ad again. Because the target activity and intent
 * are kept in fields, each call overwrites the previous one.
 */
package com.gardatix.diwaliframes;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Global extends Application {

    InterstitialAd firstInterstitial, secondInterstitial;
    Intent pendingIntent;
    AdRequest adRequest;
    /**
     * Copies of the last launchWithAd arguments; skipLaunch is cleared on every call and both
     * listeners start pendingIntent only while it is false.
     */
    boolean adsEnabled, forceAd, skipLaunch;
    Activity currentActivity;
    Global instance;


    Bitmap sharedBitmap;
    private int frameIndex = 0;
    private int frameColor = Color.RED;


    public Bitmap getSharedBitmap() {
        return sharedBitmap;
    }

    public void setFrameColor(int color){
        frameColor = color;
    }

    /**
     * With isUserTriggered true, both show values behave alike: the first ad is tried, then the
     * second, and the intent starts directly only if neither a() returns true. With
     * isUserTriggered false and show true nothing opens at all; with both false the intent starts
     * at once.
     */
    void launchWithAd(Activity act, Intent intent, boolean isUserTriggered, boolean show) {
        currentActivity = act;
        pendingIntent = intent;
        adsEnabled = isUserTriggered;
        forceAd = show;
        skipLaunch = false;
        if (adsEnabled && forceAd) {
            if (firstInterstitial.a()) {
                firstInterstitial.b();
                return;
            }

            if (secondInterstitial.a()) {
                secondInterstitial.b();
                return;
            }
        } else if (adsEnabled && !forceAd) {
            if (firstInterstitial.a()) {
                firstInterstitial.b();
                return;
            }
            if (secondInterstitial.a()) {
                secondInterstitial.b();
                return;
            }
        } else if (!adsEnabled && forceAd) {
            return;
        }
        act.startActivity(intent);
    }

    public void setSharedBitmap(Bitmap sharedBitmap) {
        this.sharedBitmap = sharedBitmap;
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void setFrameIndex(int frame) {
        frameIndex = frame;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    void createSecondInterstitial(){
        secondInterstitial = new InterstitialAd(Global.this);
        secondInterstitial.setAdUnitId(getResources().getString(R.string.inter_id));
        secondInterstitial.setAdListener(new AdListener() {
            @Override
            public void c() {
                super.c();
                secondInterstitial.loadAd(adRequest);
                // currentActivity and pendingIntent hold whatever the latest launchWithAd stored,
                // so the screen opens from the activity that asked for it.
                if(!skipLaunch)currentActivity.startActivity(pendingIntent);
            }
        });
        secondInterstitial.loadAd(adRequest);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.a(this,"YOUR_ADMOB_APP_ID");
        instance = this;

        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // createSecondInterstitial loads with adRequest, so it has to run after the request above
        // has been built.
        createSecondInterstitial();
        firstInterstitial = new InterstitialAd(this);
        firstInterstitial.setAdUnitId(getResources().getString(R.string.inter_id));
        firstInterstitial.setAdListener(new AdListener() {
            @Override
            public void c() {
                super.c();
                firstInterstitial.loadAd(adRequest);
                if(!skipLaunch)currentActivity.startActivity(pendingIntent);
            }
        });
        firstInterstitial.loadAd(adRequest);
    }
}
