/*
 * Starts the app from the manifest's launcher entry. It checks that Global has loaded both
 * interstitials and that HomeScreen shows its photo, starts its zoom animation, labels its button
 * and places a banner in the ad container.
 */
package com.gardatix.diwaliframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as Android starts it, from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsGlobalAndHomeScreenWithAds() {
        // Resolved from the merged manifest, so a renamed or missing launcher activity fails here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.gardatix.diwaliframes");
        assertEquals(HomeScreen.class.getName(), launch.getComponent().getClassName());
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, launch).setup().get();
        Global app = (Global) home.getApplication();
        // a() is the stub's loaded flag, which is true once Global has called loadAd on that ad.
        assertTrue(app.firstInterstitial.a());
        assertTrue(app.secondInterstitial.a());

        assertNotNull(home.photoView.getDrawable());
        assertTrue(home.zoomAnimation.hasStarted());
        assertEquals("Go to frames", ((TextView) home.findViewById(R.id.tv_goto_frames)).getText().toString());
        FrameLayout container = home.findViewById(R.id.ad_view_container);
        // The stub AdView is a plain View, so its class is all this can check.
        assertTrue(container.getChildAt(0) instanceof AdView);
    }
}
