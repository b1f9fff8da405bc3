/*
 * Serves files from the app's assets directory for content URIs, using the URI path without its
 * leading slash as the asset path. query builds a one-row cursor with a display name, an optional
 * size, a MIME type and a data column, and gets the size by briefly opening the asset.
 * openAssetFile and openTypedAssetFile return the asset's descriptor directly, or throw
 * FileNotFoundException with a message from resources. Inserts, updates and deletes change
 * nothing, and the type reported is always image/jpeg.
 */
package com.mivorio.dev759040.app914965;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Exposes files from the assets directory through content URIs and answers the
 * queries that are normally made for a URI pointing to a file.
 */
public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        // The AssetManager is obtained once here, and every query and open call uses it, so they
        // all rely on onCreate having run.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {

        // Drops the leading slash, so the content path /img/a.jpg becomes the asset path
        // img/a.jpg.
        String path = uri.getPath().substring(1);
        long length = 0;
        AssetFileDescriptor assetObject;

        // get the length of the file
        try {
            if (path == null) {
                throw new IOException();
            }

            // The descriptor is opened only to read its length and is closed straight away; any
            // IOException leaves the length at 0.
            assetObject = assetManager.openFd(path);
            if (assetObject != null) {
                length = assetObject.getLength();
                try {
                    assetObject.close();
                } catch (IOException ignored) {
                }
            } else {
                length = 0;
            }

        } catch (IOException ignored) {
            length = 0;
        }

        // create a cursor like a normal file uri is queried
        // to match the expected columns
        String[] columns = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        // A length of 0, whether the asset is empty or could not be opened, drops the SIZE column
        // entirely instead of reporting 0.
        if (length != 0)
            columns = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };

        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] values;

        if (length == 0) {
            // Both the display name and the data column get the URI's last path segment, not a
            // full file path.
            values = new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()};
        } else {
                values = new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()};
        }

        cursor.addRow(values);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int update(Uri uri,
                      ContentValues contentValues,
                      String selection,
                      String[] selectionArgs) {

        return 0;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri,
                                                  String mimeTypeFilter,
                                                  Bundle opts) throws FileNotFoundException {

        // mimeTypeFilter and opts are ignored, and the asset is opened the same way as in
        // openAssetFile.
        String path = uri.getPath().substring(1);
        AssetFileDescriptor ret;

        try {
            if (path == null) {
                throw new IOException();
            }

            ret = assetManager.openFd(path);
        } catch (IOException ignored) {
            // Any failure to open the asset, such as a missing file, reaches the caller as a
            // FileNotFoundException naming the URI.
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        return ret;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri,
                                             String mode) throws FileNotFoundException {

        String path = uri.getPath().substring(1);
        AssetFileDescriptor ret;

        try {
            if (path == null) {
                throw new IOException();
            }

            ret = assetManager.openFd(path);
        } catch (IOException ignored) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        return ret;
    }

    private static String buildErrorMessage(Uri uri) {
        // The message comes from a string resource with the URI formatted into it. It is fetched
        // through the application instance rather than through this provider's context.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
