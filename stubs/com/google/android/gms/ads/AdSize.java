// Stand-in for the ad SDK's AdSize.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /** The anchored adaptive banner size for this width in dp. */
    public static AdSize a(Context context, int width) {
        return new AdSize();
    }
}
