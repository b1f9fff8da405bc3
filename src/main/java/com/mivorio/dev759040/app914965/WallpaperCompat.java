package com.mivorio.dev759040.app914965;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperCompat {

    private WallpaperCompat() {
    }

    /**
     * Whether an app on the device takes an image through the "set as" intent.
     */
    public static boolean forceChooser() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * Whether the system's wallpaper picker is there.
     */
    public static boolean hasFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Check hasFallback first: with no wallpaper picker, startActivity throws
     * ActivityNotFoundException.
     */
    public static void openFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        // This needs MivorioApplication.onCreate to have run, because getInstance returns null
        // before then.
        return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
