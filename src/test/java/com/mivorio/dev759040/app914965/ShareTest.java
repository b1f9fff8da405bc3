/*
 * Checks sharing from both screens: a context-menu pick in the grid and the share item in the
 * viewer must send the same content URI, and reading that URI back through the app's content
 * provider must give the asset's display name, size, type and exact bytes. A second test checks
 * that a URI naming no asset fails to open with FileNotFoundException.
 */
package com.mivorio.dev759040.app914965;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * URI prefix of the app's asset provider; asset paths are appended as they are.
     */
    static final String AUTHORITY = "content://com.mivorio.dev759040.app914965.provider.FileAssetProvider/";
    /**
     * Asset path of the photo at grid position 1 and viewer index 1.
     */
    static final String PHOTO_2 = "Gallery191490/gallery_914965_759040_191490/photo_2.jpg";

    /** Long-presses the view and picks the menu item of the given group, as a user would. */
    static void pickFromContextMenu(android.app.Activity activity, View view, int groupId) {
        // Filling a fresh menu through the view runs the same context-menu callbacks a long press
        // would.
        ContextMenu menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == groupId) {
                // Only the first item in the group is chosen.
                activity.onContextItemSelected(item);
                return;
            }
        }
        fail("no menu item in group " + groupId);
    }

    static Uri sharedUri(android.app.Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser wrapping an ACTION_SEND of type image/jpeg, with the
        // photo's URI as the stream extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in chunks of up to 8192 bytes until read returns -1, then closes the input.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void bothScreensShareThePhotoThatTheProviderServes() throws Exception {
        Gallery191490 grid = Robolectric.buildActivity(Gallery191490.class).setup().get();
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        // Group id 3 is the share entry of the grid's context menu.
        pickFromContextMenu(grid, recycler.getChildAt(1), 3);
        Uri uri = sharedUri(grid);
        assertEquals(AUTHORITY + PHOTO_2, uri.toString());

        Gallery191490_Content viewer = Robolectric.buildActivity(Gallery191490_Content.class,
                PhotoViewerTest.viewerIntent(1)).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertEquals(uri, sharedUri(viewer));

        // The receiving app reads it through the provider.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] asset = readAll(RuntimeEnvironment.getApplication().getAssets().open(PHOTO_2));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The reported size must equal the asset's byte count.
            assertEquals(asset.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        // The bytes served by the provider must match the raw asset exactly.
        assertArrayEquals(asset, readAll(resolver.openInputStream(uri)));
    }

    @Test
    public void aUriNamingNoAssetIsNotFound() throws Exception {
        Uri missing = Uri.parse(AUTHORITY + "Gallery191490/no_such_photo.jpg");
        try {
            RuntimeEnvironment.getApplication().getContentResolver().openInputStream(missing);
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            // The full message, built from the URI, is compared, so changing its wording breaks
            // this.
            assertEquals("Unable to open " + missing, e.getMessage());
        }
    }
}
