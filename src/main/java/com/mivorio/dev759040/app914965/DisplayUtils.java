/*
 * Reads screen facts from the context's resources: a boolean flag for adaptive grid columns and
 * the display width in pixels.
 */
package com.mivorio.dev759040.app914965;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    /**
     * The display's width in pixels.
     */
    public static int getReferenceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
