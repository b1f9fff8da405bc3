package com.mivorio.dev759040.app914965;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager; Gallery191490_Content clears activePageView when another page is selected.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * This is package-private so other classes in the package can set and clear it; nothing here
     * reads it.
     */
    View activePageView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
