package com.mivorio.dev759040.app914965;

import android.app.WallpaperManager;
import android.os.Build;

public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * True when this device takes no wallpaper from the app: wallpapers are unsupported, or the
     * user may not change them.
     */
    public static boolean isDisabled() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // These checks exist only from API 24 (N), so older devices always report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && (!manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed());
    }
}
