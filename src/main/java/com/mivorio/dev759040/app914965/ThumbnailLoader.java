package com.mivorio.dev759040.app914965;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a thumbnail asset off the main thread and puts it in the ImageCache. The view gets
 * it only while its tag still holds the key, as a recycled view may wait on another one.
 */
public class ThumbnailLoader extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView view;
    private final String key;
    private final Resources resources;

    public ThumbnailLoader(ImageView view, String key) {
        this.view = view;
        this.key = key;
        // Resources are taken here, on the calling thread, and the background work reads only
        // these.
        this.resources = view.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try (InputStream stream = resources.getAssets().open(key)) {
            BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(stream));
            // The drawable is cached even if the view has moved on, so a later bind of the same
            // key hits the cache.
            ImageCache.getInstance(view.getContext()).put(key, drawable);
            return drawable;
        } catch (IOException e) {
            // A missing asset yields null, and the view keeps whatever it was showing.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && key.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag marks the view as filled. PhotoGridTest checks for this.
            view.setTag(null);
        }
    }
}
