package android.app.wallpaper;

/**
 * Test-side stand-in for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow
 * names in its methods; SDK 35 lacks it, so without this every use of WallpaperManager fails to
 * load. Nothing calls it.
 */
public final class WallpaperDescription {
}
