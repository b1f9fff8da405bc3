package com.mivorio.dev759040.app914965;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenInfo {

    private ScreenInfo() {
    }

    /**
     * A thumbnail cell is a third of the shorter screen side; the columns that fit across the
     * screen's width are rounded up.
     */
    public static int getColumnCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, on 1080x1920 portrait the cell is 360 and there are 3 columns. On 1920x1080
        // landscape the cell is also 360, and 1920/360 = 5.33 rounds up to 6.
        int cellWidth = Math.min(metrics.widthPixels, metrics.heightPixels) / 3;
        return (int) Math.ceil(metrics.widthPixels / (double) cellWidth);
    }
}
