/*
 * Checks setting a photo as wallpaper from both screens: the photo is copied into a folder under
 * the public Pictures directory and a chooser for ACTION_ATTACH_DATA on a media store URI is
 * started. A second test covers the storage permission: the first pick only requests it, a pick
 * after a denial shows the rationale first, whose OK button requests it again, and delivering the
 * grant completes the copy.
 */
package com.mivorio.dev759040.app914965;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * Where a copy is expected: a named folder under the public Pictures directory.
     */
    static File copy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Makkah wallpaper/" + name);
    }

    static void assertSetAsChooserFor(android.app.Activity activity, File copy) throws Exception {
        // The copy must match the asset byte for byte.
        byte[] asset = ShareTest.readAll(activity.getAssets().open(ShareTest.PHOTO_2));
        assertArrayEquals(asset, ShareTest.readAll(new FileInputStream(copy)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Only the prefix is checked, since the media store assigns the row id.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media"));
    }

    @Test
    public void bothScreensCopyThePhotoAndOfferSetAs() throws Exception {
        // Granting write access up front lets the copy run with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Gallery191490 grid = Robolectric.buildActivity(Gallery191490.class).setup().get();
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        // Group id 1 is the set-as entry of the grid's context menu.
        ShareTest.pickFromContextMenu(grid, recycler.getChildAt(1), 1);
        assertSetAsChooserFor(grid, copy("wallpaper.jpg"));

        Gallery191490_Content viewer = Robolectric.buildActivity(Gallery191490_Content.class,
                PhotoViewerTest.viewerIntent(1)).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // The viewer's copy is expected under a new name, wallpaper1.jpg, beside the grid's
        // earlier copy.
        assertSetAsChooserFor(viewer, copy("wallpaper1.jpg"));
    }

    @Test
    public void withoutPermissionItIsAskedForAfterTheRationaleAndThenApplied() throws Exception {
        Gallery191490 grid = Robolectric.buildActivity(Gallery191490.class).setup().get();
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        ShadowActivity shadow = shadowOf(grid);

        ShareTest.pickFromContextMenu(grid, recycler.getChildAt(1), 1);
        // Request code 2 marks the storage request; with no rationale due, no dialog comes first.
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        // After a denial the rationale comes first; its OK button asks again.
        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ShareTest.pickFromContextMenu(grid, recycler.getChildAt(1), 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(grid.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The repeated request uses the same code 2.
        assertEquals(2, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivering the grant by hand resumes the pending set-as for the same photo.
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAsChooserFor(grid, copy("wallpaper.jpg"));
    }
}
