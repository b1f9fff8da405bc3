/*
 * Drives the photo viewer through Robolectric: it opens at a given index, pages on, toggles
 * captions from the menu across live pages and a recreation, and leaves on Up. The helpers reach
 * into the viewer's pager adapter for a page's fragment view, so they only work for pages whose
 * fragment is still held.
 */
package com.mivorio.dev759040.app914965;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * The viewer reads its starting page from the index_position extra.
     */
    static Intent viewerIntent(int position) {
        return new Intent(RuntimeEnvironment.getApplication(), Gallery191490_Content.class)
                .putExtra("index_position", position);
    }

    static View page(Gallery191490_Content viewer, int position) {
        // Throws if no fragment is held for that position or its view has been destroyed.
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    static String title(Gallery191490_Content viewer, int position) {
        return ((TextView) page(viewer, position).findViewById(R.id.photo_title)).getText().toString();
    }

    static int captionVisibility(Gallery191490_Content viewer, int position) {
        return page(viewer, position).findViewById(R.id.caption_area).getVisibility();
    }

    @Test
    public void viewerPagesThroughPhotosTogglesCaptionsAndGoesUp() {
        ActivityController<Gallery191490_Content> controller =
                Robolectric.buildActivity(Gallery191490_Content.class, viewerIntent(1)).setup();
        Gallery191490_Content viewer = controller.get();

        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals("Green square", title(viewer, 1));
        assertEquals("A green square on a pale ground.",
                ((TextView) page(viewer, 1).findViewById(R.id.photo_caption)).getText().toString());
        assertEquals(View.VISIBLE, captionVisibility(viewer, 1));

        viewer.pager.setCurrentItem(2);
        // Idling lets the pager settle on page 2 before its page is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blue triangle", title(viewer, 2));

        // Captions off: the page in view and the other live page both hide theirs.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, captionVisibility(viewer, 2));
        // Page 1 is still alive beside page 2, so its caption must follow the toggle too.
        assertEquals(View.GONE, captionVisibility(viewer, 1));

        // The choice survives a recreation.
        controller.recreate();
        viewer = controller.get();
        // Idle so the recreated pager rebuilds its pages before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, captionVisibility(viewer, viewer.pager.getCurrentItem()));
        shadowOf(viewer).clickMenuItem(R.id.captions);
        // A second toggle shows captions again, so the restored state started hidden and still
        // flips.
        assertEquals(View.VISIBLE, captionVisibility(viewer, viewer.pager.getCurrentItem()));

        // Up, shown below the top screen, leaves the viewer for the grid.
        assertNotEquals(0, viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }
}
