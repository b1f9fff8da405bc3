/*
 * Resolves the caption text and background colours from the app's colour resources once, then
 * paints a photo page's caption area, title and caption with them. It is Serializable so it can
 * travel in a fragment's argument bundle.
 */
package com.mivorio.dev759040.app914965;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

/**
 * The look of a photo page's caption area, from the app's resources.
 */
public final class CaptionSettings implements Serializable {

    /**
     * Held as resolved colour ints, not resource ids, so apply needs no Context after loading.
     */
    private final int textColor;
    private final int backgroundColor;

    private CaptionSettings(int textColor, int backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public static CaptionSettings load(Context context) {
        return new CaptionSettings(ContextCompat.getColor(context, R.color.caption_text),
                ContextCompat.getColor(context, R.color.caption_background));
    }

    void apply(View captionArea, TextView title, TextView caption) {
        captionArea.setBackgroundColor(backgroundColor);
        title.setTextColor(textColor);
        caption.setTextColor(textColor);
    }
}
