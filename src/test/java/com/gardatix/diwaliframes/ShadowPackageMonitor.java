/*
 * Makes PackageMonitor's register do nothing under Robolectric. SavedImagesTest lists it in its
 * Config shadows so that FilesScreen's ShareActionProvider can be built there.
 */
package com.gardatix.diwaliframes;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host only: ShareActionProvider watches package changes through PackageMonitor, whose
 * registration Robolectric's package manager does not support on SDK 35. Here it watches nothing.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    /**
     * This overload is matched by its parameter types, and only it is replaced.
     */
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }
}
