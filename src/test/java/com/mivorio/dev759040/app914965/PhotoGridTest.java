/*
 * Robolectric tests of the photo grid screen: its title and missing Up arrow, that each visible
 * thumbnail decodes to a distinct image, that a tap starts the viewer at that index, and that the
 * column count scales with the grid's width and survives re-attaching. awaitBitmap is shared with
 * LaunchApp to wait for thumbnails decoded off the main thread.
 */
package com.mivorio.dev759040.app914965;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives decoded bitmaps real pixels, which the colour comparison reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGridTest {

    @Test
    public void gridShowsEveryThumbnailAndATapOpensThatPhoto() throws Exception {
        Gallery191490 grid = Robolectric.buildActivity(Gallery191490.class).setup().get();
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);

        ActionBar actionBar = grid.getSupportActionBar();
        assertEquals("Photo Gallery", actionBar.getTitle());
        // The grid is the top screen: it has no Up arrow.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // Three cells are expected on the default test screen.
        assertEquals(3, recycler.getChildCount());
        Set<Integer> centreColours = new HashSet<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
            Bitmap bitmap = awaitBitmap(thumbnail);
            // One point per bitmap, half way across and two thirds down; three distinct values
            // mean no two cells got the same image.
            centreColours.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 2 / 3));
        }
        assertEquals("each thumbnail has its own colour", 3, centreColours.size());

        // Tapping position 1 must start the viewer with index_position 1; the default of -1 makes
        // a missing extra fail.
        recycler.getChildAt(1).performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery191490_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void reattachingAWideGridKeepsItsAdaptedColumnCount() {
        Gallery191490 grid = Robolectric.buildActivity(Gallery191490.class).setup().get();
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        ViewGroup parent = (ViewGroup) recycler.getParent();
        GridLayoutManager layoutManager = (GridLayoutManager) recycler.getLayoutManager();
        // The span count chosen for the normal width, before widening.
        int requested = layoutManager.getSpanCount();

        // Twice the screen's width keeps the column width with twice the columns.
        recycler.getLayoutParams().width = 2 * DisplayUtils.getReferenceWidth(grid);
        recycler.requestLayout();
        // Idling the main looper runs the pending layout pass at the doubled width.
        shadowOf(Looper.getMainLooper()).idle();
        // Two detach and attach rounds, so the doubled count must hold after a repeat as well as
        // the first time.
        for (int attach = 0; attach < 2; attach++) {
            parent.removeView(recycler);
            parent.addView(recycler);
            assertEquals(2 * requested, layoutManager.getSpanCount());
        }
    }

    /** Thumbnails are decoded off the main thread; the main looper delivers them. */
    static Bitmap awaitBitmap(ImageView view) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds: the sleep lets the background decode
        // finish and idling runs its result on the main looper.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the thumbnail arrived", view.getDrawable());
        // A null tag shows the loader matched its key and then cleared it.
        assertNull(view.getTag());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
