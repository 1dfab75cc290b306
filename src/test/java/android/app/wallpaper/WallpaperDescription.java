// Test host only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which
// the SDK 35 jar lacks; without it WallpaperManager cannot load under Robolectric.
package android.app.wallpaper;

/**
 * Only the class name must resolve when WallpaperManager's shadow loads; it declares no members.
 */
public class WallpaperDescription {
}
