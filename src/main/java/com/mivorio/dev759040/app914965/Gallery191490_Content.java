/*
 * Shows a gallery's photos one per page in a swipeable pager, and lets the user toggle captions,
 * share the current photo or set it as wallpaper. The photo list comes from a string array
 * resource, and each entry becomes an asset path under a fixed gallery folder. The pager adapter
 * uses those paths to build viewer fragments, and the share and wallpaper actions use them too.
 * Setting a wallpaper checks the storage write permission, copies the asset into the public
 * pictures folder, registers it with the media store and offers a "set as" chooser. Caption
 * visibility lives in captionsVisible, is saved under "CaptionState" and is pushed to live pages
 * through the adapter's weak-reference map.
 */
package com.mivorio.dev759040.app914965;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev759040.app914965.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to the pager's page changes so that caption state is applied to each page as it scrolls
 * into view or becomes selected.
 */
public class Gallery191490_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	PhotoPagerAdapter pagerAdapter;

    int currentPosition = GridView.INVALID_POSITION;

	/**
	 * Looked up from the layout in onCreate; its current item decides which photo the menu and
	 * permission callbacks act on.
	 */
	PhotoViewPager pager;

	/**
	 * When true, onCreate opens the pager at the position passed in the "index_position" intent
	 * extra.
	 */
	private boolean restorePositionEnabled = true;

    /**
     * Gates the wallpaper entries in both menus and the whole body of applyAsWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();

    /**
     * Gates the share entries in both menus and the intent built by createShareIntent.
     */
    private boolean shareEnabled = true;

    /**
     * Caption state for a fresh start; when false, the captions toggle is removed from the options
     * menu.
     */
    private boolean defaultCaptionsVisible = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * the activity exists.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

    /**
     * Set just before a direct WallpaperManager call and cleared on failure or once the change
     * broadcast arrives, so the success toast appears only after this activity set the wallpaper
     * itself.
     */
    private boolean wallpaperPending = false;

    /**
     * Field initializers run top to bottom, so this copies defaultCaptionsVisible after it is
     * already true; onCreate and onRestoreInstanceState may overwrite it.
     */
    private boolean captionsVisible = defaultCaptionsVisible;

    /**
     * Loaded in onCreate and handed to every fragment created by the adapter.
     */
    private CaptionSettings captionSettings = null;

	/**
	 * Reuses the toolbar title's string resource as the name reported for analytics.
	 */
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery191490_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

    protected boolean isDetailActivity() {
        return true;
    }

	/**
	 * Parent activity class names are read from a string array resource on each call.
	 */
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    private Uri saveImageToPictures(int position, boolean forWallpaper) {
        String assetFilePath = getPhotoAssetPath(position);
        // An empty path means the position is out of range or its array entry is blank, as
        // produced by getPhotoAssetPath.
        if (!assetFilePath.equals("")) {
            Uri contentUri = Uri.parse(assetFilePath);
            if (contentUri != null) {
                // For an asset ending in "sunset.png", fileName is "sunset.png" and fileExt is
                // ".png".
                String fileName = contentUri.getLastPathSegment();
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                // Continuing the example, the wallpaper copy is saved as wallpaper.png, and later
                // saves produce wallpaper1.png, wallpaper2.png and so on.
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        fileExt = ".jpg";
                    }
                    fileName = "wallpaper";
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }
                File pictureFolder;
                // The public pictures directory call exists only from API 8, so older devices
                // build the same path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Preferred way (API 8 and up)
                    pictureFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                            File.separator + "Makkah wallpaper");
                } else {
                    // Deprecated but here for backwards Compatibility
                    pictureFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Makkah wallpaper");
                }
                // Creates the folder and any missing parents on the first save.
                if (!pictureFolder.exists()) {
                    pictureFolder.mkdirs();
                }
                String unusedFileUri = pictureFolder.getAbsolutePath();
                if (unusedFileUri != null) {
                    unusedFileUri = uniqueFileUri(unusedFileUri, fileName, fileExt);
                }
                File returnFile = null;
                Uri returnUri = null;
                if (unusedFileUri != null) {
                    returnUri = Uri.parse(unusedFileUri);
                    if (returnUri != null) {
                        returnFile = new File(returnUri.getPath());
                    }
                }
                if (returnFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws IOException and this method returns null.
                        AssetFileDescriptor asset = getResources().getAssets().openFd(assetFilePath);
                        copyAssetToFile(asset, returnFile);
                        // Asks the media scanner to index the new file so it shows up in gallery
                        // apps and in the MediaStore lookup done by applyAsWallpaper.
                        Intent addMediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri);
                        sendBroadcast(addMediaIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Dropping the Uri makes callers treat the failed copy as no result.
                        returnUri = null;
                    }
                }
                return returnUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String fileFolder, String fileName, String fileExtension) {
        int suffix = 0;
        String fileUri = fileName + fileExtension;
        File fileToCreate = new File(fileFolder, fileUri);
        while (fileToCreate.exists()) {
            suffix++;
            fileUri = fileName + suffix + fileExtension;
            fileToCreate = new File(fileFolder, fileUri);
        }
        return "file://" + fileFolder + File.separator + fileUri;
    }

    private class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes made elsewhere also arrive here, but they show nothing unless the
            // pending flag was set by this activity.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }

    /**
     * Set to 2 before each request; onRequestPermissionsResult treats code 2 as "apply the
     * wallpaper now".
     */
    private int permissionRequestCode;

    /**
     * Handles the rationale dialog: OK asks for the write permission again with the stored request
     * code, and Cancel does nothing.
     */
    private DialogInterface.OnClickListener permissionRequestListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int button) {
            switch (button) {
                case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Gallery191490_Content.this,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            permissionRequestCode);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Applies the wallpaper to the current page at once if storage writes are allowed. Otherwise
     * it asks for the permission, showing the rationale dialog first when the system says one is
     * due. A granted result continues in onRequestPermissionsResult.
     */
    private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = 2;
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = this.getString(R.string.file_save_permission_request);
                new AlertDialog.Builder(this)
                        .setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, permissionRequestListener)
                        .setNegativeButton(android.R.string.cancel, permissionRequestListener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        permissionRequestCode);
            }
        } else {
            this.applyAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * The range check keeps callers such as onPageScrolled from asking for position+1 past the
     * last page. instantiateItem returns the fragment the adapter already holds for that position
     * or creates one, and it also records the fragment in fragmentRefs.
     */
    private void updatePageCaptions(int position, boolean captionsVisible, boolean instantChange) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment pageFragment =
                    (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (pageFragment != null) {
                pageFragment.setCaptionsVisible(captionsVisible, instantChange);
            }
        }
    }

    /**
     * Streams the asset into destFile in 8 KB chunks. Any IOException is logged and rethrown to
     * the caller, and both streams are closed in finally, where a close failure is rethrown as
     * well.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFile, File destFile)
            throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(sourceFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            int read;
            // read returns -1 at end of stream, and only read bytes are written because the last
            // chunk is usually shorter than the buffer.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery191490_activity_title);

        // On recreation the saved caption state wins, and it defaults to visible if the key is
        // missing.
        captionsVisible = (savedInstanceState != null)
                ? savedInstanceState.getBoolean("CaptionState", true)
                : this.defaultCaptionsVisible;

		captionSettings = CaptionSettings.load(this);

        // Pairs with the unregisterReceiver call in onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		this.pager = (PhotoViewPager) this.findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages, for example 32 px at a display
        // density of 2.0.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
		pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restorePositionEnabled) {

            // Without the extra, the pager stays on the first page; when present, setCurrentItem
            // with smoothScroll false jumps there without animation.
            Bundle extras = getIntent().getExtras();
            final int assignedPosition =
                    (extras != null) ? extras.getInt("index_position", GridView.INVALID_POSITION) : GridView.INVALID_POSITION;
            if (assignedPosition != GridView.INVALID_POSITION) {
                pager.setCurrentItem(assignedPosition, false);
            }

        }
		
        // onDelayedAdLoad repeats this same load into the same container.
        AdLoader.load(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.load(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	/**
	 * Supplies the photo_main layout, which must contain the pager and contentAdLayout views
	 * looked up in onCreate.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static checker with the key "material".
		return parentChecker.isReachable(this, "material");
	}

	@Override
    protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled(){
		return true;
	}

	/**
	 * Builds an ACTION_SEND intent of type image/jpeg whose stream points at the asset through the
	 * app's content provider, wrapped in a chooser. Returns null when sharing is disabled or the
	 * position has no asset.
	 */
	private Intent createShareIntent(int position) {
        Intent sendIntent = null;
        if (shareEnabled) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            String assetFilePath = getPhotoAssetPath(position);
            if (!assetFilePath.equals("")) {
                Uri contentUri = Uri.parse("content://" +
                "com.mivorio.dev759040.app914965.provider.FileAssetProvider/" + assetFilePath);
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                sendIntent = null;
            }
        }
        if (sendIntent != null) {
            sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
        }
		return sendIntent;
	}

    /**
     * Maps a pager position to an asset path by prefixing the gallery folder to the array entry.
     * Returns "" for out-of-range positions or blank entries, which every caller tests for. The
     * resource array is read again on each call.
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFilePaths;
        Resources r = getResources();
        photoFilePaths = r.getStringArray(R.array.Gallery191490_photo_files);
        if (position >= 0 && position < photoFilePaths.length) {
            String list_item = photoFilePaths[position];
            if (!"".equals(list_item)) {
                return "Gallery191490/gallery_914965_759040_191490/" + list_item;
            }
        }
        return "";
    }

    /**
     * On API 9 and up, or when WallpaperCompat.forceChooser is true, saves a copy, finds or
     * creates its MediaStore row and offers a "set as" chooser for that content Uri. Older devices
     * set the wallpaper directly from the asset stream.
     */
    private void applyAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.forceChooser()) {
                if (wallpaperEnabled) {
                    String assetFilePath = getPhotoAssetPath(position);
                    if (!assetFilePath.equals("")) {
                        Uri contentUri = saveImageToPictures(position, wallpaperEnabled);
                        // A null result covers both a missing asset and a failed copy, so the user
                        // only sees the failure toast.
                        if (contentUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File returnFile = new File(contentUri.getPath());
                        String filePath = returnFile.getAbsolutePath();
                        Uri databaseUri = null;
                        // Looks up the copy by its file path in the DATA column, since the scanner
                        // broadcast may already have indexed it.
                        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                                new String[] { filePath }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            databaseUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
                        } else {
                            if (returnFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                databaseUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null) cursor.close();
                        if (databaseUri != null) {
                            // ACTION_ATTACH_DATA is the system "set as" action. The grant flags
                            // let the chosen app open the content Uri, and NEW_TASK is added to
                            // the chooser intent.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(databaseUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.getActivityTitleForAnalytics();
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperCompat.hasFallback()) {
                                    WallpaperCompat.openFallback(this);
                                } else {
                                    try {
                                        if (assetFilePath != "") {
                                            InputStream imageStream = null;
                                            try {
                                                // The flag is raised before setStream so the
                                                // broadcast that setStream causes can show the
                                                // success toast.
                                                wallpaperPending = true;
                                                imageStream = this.getResources().getAssets().open(assetFilePath);
                                                WallpaperManager.getInstance(this).setStream(imageStream);
                                                this.getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            } finally {
                                                try {
                                                    if (imageStream != null) imageStream.close();
                                                } catch (IOException ignored) {
                                                }
                                            }
                                        }
                                    } catch(NullPointerException ee)
                                    {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct path for old devices: no copy is written to the pictures folder and no
                // chooser is shown.
                String assetFilePath = getPhotoAssetPath(position);
                if (assetFilePath != "") {
                    InputStream imageStream = null;
                    try {
                        wallpaperPending = true;
                        imageStream = this.getResources().getAssets().open(assetFilePath);
                        WallpaperManager.getInstance(this).setStream(imageStream);
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    } finally {
                        try {
                            if (imageStream != null) imageStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
    }

	/**
	 * Entries are told apart by group id, 1 for wallpaper and 3 for share, while every item id is
	 * 0.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

	}

	/**
	 * Dispatches on the context item's group id and acts on the pager's current page. Group 2 is
	 * consumed without any action, and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

        int currentPosition = pager.getCurrentItem();

        if (currentPosition != GridView.INVALID_POSITION) {

            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkPermissionAndSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentPosition);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;

        } else {

            return super.onContextItemSelected(item);

        }
	}

	/**
	 * Inflates the menu, removes the captions and wallpaper items when their features are off,
	 * then adds share in code as an always-visible toolbar action with an icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!defaultCaptionsVisible) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            // The current page gets the new state with instantChange true, and other live pages
            // get it with false. Pages without a live fragment are skipped; they pick up
            // captionsVisible when getItem creates them.
            case R.id.captions:
                this.captionsVisible = !this.captionsVisible;
                int currentPosition = pager.getCurrentItem();
                updatePageCaptions(currentPosition, captionsVisible, true);
                for (int position = 0; position < pagerAdapter.getCount(); position++) {
                    Fragment fragment = null;
                    // Cleared or collected references give null here and are skipped.
                    WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(position);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment pageFragment = (PhotoViewerFragment) fragment;
                    if (position != currentPosition && pageFragment != null) {
                        pageFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                this.startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Swaps the two unpinned detail styles for their pinned counterparts; any other style is
	 * returned unchanged.
	 */
	@Override
    protected int getDetailOverridesResId() {
        int resID = super.getDetailOverridesResId();
        if (resID == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resID == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
		return resID;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array, as with a cancelled request, does nothing; otherwise the
                // wallpaper is applied to the current page only if the first result is a grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the toggled caption state after recreation, again defaulting to visible.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saved under the same key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
	}

    @Override
    public void onPageScrollStateChanged(int state) { }

	/**
	 * During a swipe both the page at position and the next one are on screen, so both get the
	 * caption state. position+1 past the end is dropped by the range check.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updatePageCaptions(position, captionsVisible, false);
        updatePageCaptions(position + 1, captionsVisible, false);
	}

    /**
     * Resets the pager's activePageView, then applies caption state to the newly selected page.
     */
    @Override
    public void onPageSelected(int position) {
        pager.activePageView = null;
        updatePageCaptions(position, captionsVisible, false);
    }

	/**
	 * Static, so every instance of this activity shares one checker.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Holds pages in a FragmentStatePagerAdapter, which destroys fragments that leave the screen
	 * and keeps only their saved state. fragmentRefs keys weak references by position so the
	 * activity can reach live fragments without keeping them in memory.
	 */
	public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

        /**
         * Clears the stored reference but leaves its map entry, so a later lookup for this
         * position yields null until the page is instantiated again.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

		@Override
		public int getCount() {
			// The count follows the file array alone; getItem indexes the title and caption arrays
			// by the same position, so they must be at least as long.
			return getResources().getStringArray(R.array.Gallery191490_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				String[] filenames = res.getStringArray(R.array.Gallery191490_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery191490_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery191490_photo_captions);
                // Each new fragment gets the full asset path, its title and caption, the current
                // caption state and the shared caption settings.
                if (filenames != null && photoTitles != null && photoCaptions != null)
				    return PhotoViewerFragment.newInstance("Gallery191490/gallery_914965_759040_191490/" +
                            filenames[position], photoTitles[position], photoCaptions[position],
                            captionsVisible, captionSettings);
			}
			return null;
		}

        /**
         * Replaces any older reference for this position with the fragment now in use, so caption
         * updates reach the live instance.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
	}
}
