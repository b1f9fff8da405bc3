/*
 * Shows a grid of photo thumbnails listed in string-array resources, opens a detail screen when
 * one is tapped, and offers wallpaper and share actions from a long-press context menu. onCreate
 * sizes square cells from the display, picks a layout manager and attaches PhotoAdapter, whose
 * holders forward taps to onItemClick and build the context menu with the adapter position as the
 * menu item id. onContextItemSelected sends group 1 to applyAsWallpaper, after a storage
 * permission check that may resume in onRequestPermissionsResult through pendingItemId, and sends
 * group 3 to a share chooser. The wallpaper path copies the asset into the public Pictures folder,
 * finds or inserts its media-store row and launches an attach-data chooser, or writes the asset
 * straight to WallpaperManager. The wallpaperPending flag is shared with a broadcast receiver that
 * shows a success toast when the wallpaper changes.
 */
package com.mivorio.dev759040.app914965;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev759040.app914965.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery191490 extends MivorioActivity implements ItemClickListener {
    // Private static data
    private static boolean shareEnabled = true;
    /**
     * Static and computed once when the class loads; together with shareEnabled it decides whether
     * holders get a context menu listener and which menu entries appear.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    // Private data
    protected RecyclerView recyclerView = null;
    /**
     * Created in onCreate only when the layout contains the recycler view, so it stays null
     * otherwise.
     */
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * -1 means the column count has not been computed yet, so onCreate fills it only once per
     * instance.
     */
    int screenColumns = -1;
    private int lastPosition = -1;
    /**
     * Set to true just before the asset is written through WallpaperManager and cleared on failure
     * or by the receiver, so the success toast appears only for changes this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Final so that the instance registered in onCreate is the one unregistered in onDestroy;
     * unregistering a different instance would throw.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperReceiver();
    /**
     * Keeps the photo position across the asynchronous permission request so
     * onRequestPermissionsResult can apply the same photo.
     */
    private int pendingItemId;
    /**
     * Set to 2 before any request; onRequestPermissionsResult only resumes the wallpaper for code
     * 2.
     */
    int permissionRequestCode;

    private int itemWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the column grid with spacing; 0 or any other value selects a single-column linear
     * list.
     */
    private int layoutMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the layout is built so the receiver is live for the whole lifetime of
        // the activity, matching the unregister in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, filter);

        if (screenColumns == -1) screenColumns = ScreenInfo.getColumnCount(this);

        // Set up the toolbar title.
        setToolbarTitle(R.string.Gallery191490_activity_title);

        // Find the recycler view and set it up
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            //noinspection deprecation
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Cell side starts as a third of the shorter display side, e.g. 1080x1920 gives
            // min(360, 640) = 360.
            int w = display.getWidth() / 3;
            int h = display.getHeight() / 3;
            itemWidth = Math.min(w, h);

            // Columns are the ceiling of width over cell side: 1080/360 = 3.0 gives 3, while a
            // 1920x1080 display gives 1920/360 = 5.33, rounded up to 6.
            double grids = display.getWidth() / (double) itemWidth;
            columnCount = (int) grids;
            if (columnCount < grids) columnCount++;

            // Cells are then shrunk so the columns fill the width, e.g. 1920/6 = 320; integer
            // division can leave fewer than columnCount pixels unused.
            itemWidth = display.getWidth() / columnCount;

            // The recycler's own size does not depend on its contents, so item changes need not
            // trigger a full relayout.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(Gallery191490.this);
                    break;
                case 1:
                    layoutManager = new ColumnGridLayoutManager(Gallery191490.this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(Gallery191490.this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, itemWidth, this);
            // Spacing is only added in grid mode; the linear list gets none.
            if (layoutMode == 1) recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            recyclerView.setAdapter(adapter);
        }

        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the same content ad slot when the base class signals a delayed ad load.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Handle a photo item click.
     * @param position the item position
     */
    @Override
    public final void onItemClick(int position) {
        Class<?> contentClass = null;
        try {
            // The detail class is looked up by name at run time; if it cannot be found, the tap
            // silently does nothing.
            contentClass = Class.forName("com.mivorio.dev759040.app914965.Gallery191490_Content");
        } catch (java.lang.ClassNotFoundException e) {
            return;
        }
        Intent intent = new Intent(this, contentClass);
        // If the detail screen is already in the back stack, the activities above it are cleared
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The position may be RecyclerView.NO_POSITION (-1) if the holder was no longer bound when
        // tapped; it is passed on unchanged.
        intent.putExtra("index_position", position);
        ActivityStarter.start(this, intent);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery191490_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names of the activities treated as parents of this screen, read from a resource array on
        // each call.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * The lifecycle overrides from here through onBackPressed only call the superclass and add no
     * behaviour of their own.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onResume() {
        super.onResume();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onPause() {
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy; it must stay paired with the registerReceiver call in
        // onCreate, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the fixed key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * An adapter to fill the photo grid.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;

        Resources resources;
        /**
         * Thumbnail file names, read once in the constructor, so the item count is fixed for the
         * life of the adapter.
         */
        String[] files;
        int filesArrayResId = R.array.Gallery191490_photo_index_files;
        /**
         * Side in pixels of each square thumbnail, taken from the activity's itemWidth.
         */
        private int thumbnailSize;
        private ItemClickListener listener;

        public PhotoAdapter(Context context, int dimension, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            files = resources.getStringArray(filesArrayResId);
            thumbnailSize = dimension;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            // One grid cell per entry in the thumbnail file array.
            return files.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates ThumbnailHolder
            // instances.
            final PhotoAdapter.ThumbnailHolder thumbHolder = (PhotoAdapter.ThumbnailHolder) holder;
            if (thumbHolder != null) {
                if (thumbHolder.thumbnail != null) {
                    // The key is the asset folder prefix plus the file name; the context menu
                    // later uses the same position to index a second array
                    // (Gallery191490_photo_files), so both arrays are read by the same index.
                    String imageKey = "Gallery191490/gallery_914965_759040_191490/" + files[position];

                    ThumbnailLoader loadImage = new ThumbnailLoader(thumbHolder.thumbnail, imageKey);
                    // The tag records which key this view is waiting for; a recycled view that is
                    // rebound to another position gets the new key before the lookup.
                    thumbHolder.thumbnail.setTag(imageKey);

                    // A non-null result is shown at once and the tag is cleared; a null result
                    // leaves the view unchanged with its tag still set.
                    BitmapDrawable bitmap = imageCache.getDrawable(imageKey, loadImage);
                    if (bitmap != null) {
                        thumbHolder.thumbnail.setImageDrawable(bitmap);
                        thumbHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches item views
            // itself.
            View photoLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(photoLayout, thumbnailSize, listener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailHolder(View v, int dimension, ItemClickListener listener) {
                super(v);
                this.listener = listener;

                v.setOnClickListener(this);
                // Long-press gets a context menu only when at least one of the wallpaper or share
                // options is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                // Forces a square thumbnail of the computed side, overriding whatever size the
                // entry layout declares.
                if (thumbnail != null) thumbnail.setLayoutParams(new LinearLayout.LayoutParams(dimension, dimension));
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // Read at click time rather than stored when bound, so the position stays
                    // correct after items move.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // Wallpaper and share options
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        final int itemId = item.getItemId();
        // An item id of NO_POSITION means there is no valid photo position, so the item is passed
        // to the superclass instead of being treated as a photo.
        if (itemId == RecyclerView.NO_POSITION) {
            result = super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if (wallpaperEnabled) {
                        // Both values are stored before any asynchronous step so that the dialog,
                        // the permission callback and the direct call all resume with the same
                        // photo.
                        permissionRequestCode = 2;
                        pendingItemId = itemId;

                        // With the storage permission already granted, the wallpaper is applied at
                        // once.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // A rationale is shown when the user has refused before; OK asks again
                            // with the stored request code and Cancel only closes the dialog.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String confirmationMessage = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener justClose = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery191490.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder
                                        .setMessage(confirmationMessage)
                                        .setPositiveButton(android.R.string.ok, justClose)
                                        .setNegativeButton(android.R.string.cancel, justClose)
                                        .create()
                                        .show();
                            } else {
                                // No rationale needed, so the system prompt is shown directly; the
                                // answer arrives in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Gallery191490.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        } else {
                            applyAsWallpaper(pendingItemId);
                        }
                    }
                    // The item is consumed even when the wallpaper option is disabled.
                    result = true;
                    break;
                // Group 2 is consumed without any action.
                case 2:
                    result = true;
                    break;
                case 3: // Share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            // The shared stream is a content URI built from the provider authority
                            // plus the asset path, so the receiving app reads the image from the
                            // asset provider rather than from a copied file.
                            shareIntent.setType("image/jpeg");

                            String imagePath = getPhotoAssetPath(itemId);
                            // An empty path means the photo array has no entry for this position,
                            // so no share intent is started.
                            if (imagePath != "") {
                                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev759040.app914965.provider.FileAssetProvider/" + imagePath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else shareIntent = null;
                        }
                        if (shareIntent != null) {
                            Gallery191490.this.startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                default:
                    // Unknown groups go to the superclass.
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        return result;
    }

    private String getPhotoAssetPath(int itemId) {
        String filename = "";
        // Read on every call; itemId must be a valid index into the array, otherwise this throws
        // ArrayIndexOutOfBoundsException.
        final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery191490_photo_files);
        // An entry such as "sunset.jpg" becomes the folder prefix plus "sunset.jpg", while an
        // empty entry returns "" so callers can skip the photo.
        if (!"".equals(photoFiles[itemId])) filename = photoFiles[itemId];
        else return "";
        return "Gallery191490/gallery_914965_759040_191490/" + filename;
    }

    /**
     * Apply the clicked picture as a wallpaper image
     * @param itemId the image index
     */
    private void applyAsWallpaper(int itemId) {
        if (wallpaperEnabled) {
            // On Gingerbread and later, or when the chooser is forced, the photo is handed to an
            // external "set as" activity; otherwise the else branch writes the asset to the system
            // wallpaper directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.forceChooser()) {
                if (wallpaperEnabled) {
                    String filePath = getPhotoAssetPath(itemId);
                    if (filePath != "") {
                        // The external activity needs a real file, so the asset is first copied to
                        // the Pictures folder; a null result means the copy failed and only a
                        // failure toast is shown.
                        Uri newUri = copyPhotoToPictures(itemId, wallpaperEnabled);
                        if (newUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File newFile = new File(newUri.getPath());
                        String filename = newFile.getAbsolutePath();
                        ContentResolver contentResolver = getContentResolver();
                        // Look up the file in the media store
                        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                        MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filename}, null);

                        Uri imageUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (newFile.exists()) {
                            ContentValues values = new ContentValues();

                            values.put(MediaStore.Images.Media.DATA, filename);


                            imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed after both branches, whether or not a row was found.
                        if (cursor != null) cursor.close();

                        if (imageUri != null) {
                            // ATTACH_DATA with an image type lets the user choose a wallpaper or
                            // other "set as" handler; the grant flags let that handler open the
                            // media-store URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            String title = getString(R.string.set_as_chooser_title);

                            Intent chooser = Intent.createChooser(intent, title);
                            // NEW_TASK lets the chooser start as its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                // When no activity handles the chooser, a compat fallback is used
                                // if one exists; otherwise the asset is written straight to
                                // WallpaperManager below.
                                if (WallpaperCompat.hasFallback()) {
                                    WallpaperCompat.openFallback(this);
                                    return;
                                }
                                try {
                                    {
                                        if (filePath != "") {
                                            InputStream is = null;
                                            try {
                                                // Set before setStream so the change broadcast that
                                                // follows is recognised by WallpaperReceiver and
                                                // produces the success toast.
                                                wallpaperPending = true;
                                                is = getResources().getAssets().open(filePath);
                                                WallpaperManager wpm = WallpaperManager.getInstance(this);
                                                wpm.setStream(is);
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                // The wallpaper was not changed, so the flag is
                                                // cleared and a failure toast is shown instead.
                                                wallpaperPending = false;
                                                Toast sorry = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                                sorry.show();
                                            } finally {
                                                try {
                                                    // The asset stream is closed whether or not
                                                    // setStream succeeded.
                                                    if (is != null) is.close();
                                                } catch (IOException ignored) {
                                                }
                                            }
                                        }
                                    }
                                } catch (java.lang.NullPointerException npe2) {
                                }
                            }
                        }
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    // Older platforms skip the copy and chooser and stream the asset directly into
                    // the system wallpaper, with the same pending-flag handling.
                    String filePath = getPhotoAssetPath(itemId);
                    if (filePath != "") {
                        InputStream is = null;
                        try {
                            wallpaperPending = true;
                            is = getResources().getAssets().open(filePath);
                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                            wpm.setStream(is);
                            getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast sorry = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                            sorry.show();
                        } finally {
                            try {
                                if (is != null) is.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the photo asset into a fixed subfolder of the public Pictures directory and returns
     * its file URI, or null when the path is empty or the copy fails.
     */
    private Uri copyPhotoToPictures(int itemId, boolean forWallPaper) {
        Uri newUri = null;
        File newFile = null;
        String filePath = getPhotoAssetPath(itemId);
        if (filePath != "") {
            Uri existingImageUri = Uri.parse(filePath);
            if (existingImageUri != null) {
                // For an asset path ending in "sunset.png", the last segment is "sunset.png" and
                // the extension ".png"; a wallpaper copy is renamed "wallpaper.png" while a plain
                // copy keeps "sunset.png".
                String dstName = existingImageUri.getLastPathSegment();
                String extension = dstName.substring(dstName.lastIndexOf("."));
                if (forWallPaper) {
                    if (dstName == null || "".equals(dstName)) {
                        dstName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = dstName.substring(dstName.lastIndexOf("."));
                        dstName = "wallpaper";
                    }
                } else {
                    if (dstName == null || "".equals(dstName)) {
                        dstName = "image";
                        extension = ".jpg";
                    }
                }
                File photoFolder;
                // Froyo and later ask the platform for the public Pictures directory; older
                // versions build the same path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoFolder = new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            (File.separator + "Makkah wallpaper"));
                } else {
                    photoFolder = new File(Environment
                            .getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Makkah wallpaper");
                }

                // Save a copy of the photo to that folder
                if (!photoFolder.exists()) {
                    // Creates the folder and any missing parents before the unique name is chosen.
                    photoFolder.mkdirs();
                }
                String dstPath = photoFolder.getAbsolutePath();
                if (dstPath != null) {
                    String newFileUri = uniqueFileUri(dstPath, dstName, extension);
                    if (newFileUri != null) {
                        newUri = Uri.parse(newFileUri);
                        newFile = new File(newUri.getPath());
                    }
                }
                if (newFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed and throws
                        // FileNotFoundException otherwise, which lands in the catch below and
                        // makes the result null.
                        AssetFileDescriptor existingImage = getResources().getAssets().openFd(filePath);
                        copyAssetToFile(existingImage, newFile);
                        // The scan request makes the new file known to the media store so the
                        // later query in applyAsWallpaper can find it.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Failure is signalled only by the null return, which the caller turns
                        // into a toast.
                        newUri = null;
                    }
                }
            }
        }

        return newUri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 2 is handled here; a denial simply ends the wallpaper request.
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Apply the pending wallpaper
                    applyAsWallpaper(pendingItemId);
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private static String uniqueFileUri(String folderSpec, String fileBasename, String extension) {
        String actualBasename = fileBasename + extension;

        // Does this name exist in the specified folder?
        File testFile = new File(folderSpec, actualBasename);
        int count = 0;
        // With wallpaper.jpg and wallpaper1.jpg already present, count reaches 1 (taken) and then
        // 2, so wallpaper2.jpg is returned.
        while (testFile.exists()) {
            ++count;
            actualBasename = fileBasename + Integer.toString(count) + extension;
            testFile = new File(folderSpec, actualBasename);
        }

        // Built by string concatenation, so the folder path is inserted into the URI without any
        // escaping.
        return "file://" + folderSpec + File.separator + actualBasename;
    }

    /**
     * Streams the asset into the file in 8 KB chunks, writing exactly the byte count that each
     * read returns until read gives -1.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(asset.createInputStream());
            byte[] buffer = new byte[8192];
            os = new BufferedOutputStream(new FileOutputStream(file));
            int count = 0;
            while ((count = is.read(buffer)) != -1) os.write(buffer, 0, count);
        } catch (IOException e) {
            e.printStackTrace();
            // Read and write errors are logged and rethrown so copyPhotoToPictures can return
            // null.
            throw e;
        } finally {
            try {
                if (is != null) is.close();
                // Closing the buffered output flushes its last chunk, so the file is complete only
                // after this close.
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Inner class so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change this activity started produces the toast; clearing the flag keeps
            // later, unrelated wallpaper changes silent.
            if (wallpaperPending) {
                Toast success = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                success.show();
                wallpaperPending = false;
            }
        }
    }
}
