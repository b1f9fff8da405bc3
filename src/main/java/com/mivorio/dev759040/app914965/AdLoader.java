package com.mivorio.dev759040.app914965;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivorio.dev759040.app914965.ads.AdPlacement;

/**
 * Stand-in for the ad network, which can't be had here: it puts a plain placeholder banner
 * reading "Ad" into the screen's ad container, and loads no ads.
 */
public final class AdLoader {

    private AdLoader() {
    }

    /**
     * The placement is not read, so every call builds the same banner. A null container leaves the
     * screen as it is.
     */
    public static void load(Activity activity, LinearLayout container, AdPlacement placement) {
        if (container == null) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        // This is 50 dp in pixels. At density 2.0 the banner is at least 100 px high.
        banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        banner.setBackgroundColor(ContextCompat.getColor(activity, R.color.ad_placeholder));
        // The container is cleared first so that a repeated load leaves one banner rather than a
        // stack of them.
        container.removeAllViews();
        container.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
