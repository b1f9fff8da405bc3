package com.mivorio.dev759040.app914965;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo viewer: the photo, with its title and caption in a caption area that
 * can be shown or hidden.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";
    private static final String CAPTION_SETTINGS = "captionSettings";

    private View captionArea;

    /**
     * All state goes into the arguments Bundle, so the fragment can be rebuilt through its
     * no-argument constructor after recreation.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, CaptionSettings captionSettings) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        // This relies on CaptionSettings staying Serializable.
        args.putSerializable(CAPTION_SETTINGS, captionSettings);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View page = inflater.inflate(R.layout.photo_page, container, false);
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        TextView title = (TextView) page.findViewById(R.id.photo_title);
        TextView caption = (TextView) page.findViewById(R.id.photo_caption);
        captionArea = page.findViewById(R.id.caption_area);

        title.setText(args.getString(TITLE));
        caption.setText(args.getString(CAPTION));
        ((CaptionSettings) args.getSerializable(CAPTION_SETTINGS)).apply(captionArea, title, caption);
        // A page being built shows its saved choice at once, with no fade.
        setCaptionsVisible(args.getBoolean(CAPTIONS_VISIBLE), false);

        Glide.with(this).load("file:///android_asset/" + args.getString(ASSET_PATH)).into(photo);
        // A long press on the photo opens the screen's wallpaper and share menu.
        registerForContextMenu(photo);
        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With this cleared, a later setCaptionsVisible call only updates the arguments and
        // touches no view that has been torn down.
        captionArea = null;
    }

    /**
     * Shows or hides the caption area, fading it when animate is true. The choice is kept in the
     * arguments, so a page that is rebuilt keeps it.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // The choice is stored before the null check, so it is kept even while the page has no
        // view.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captionArea == null) {
            return;
        }
        captionArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            // Uses the platform's short animation duration.
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionArea.startAnimation(fade);
        }
    }
}
