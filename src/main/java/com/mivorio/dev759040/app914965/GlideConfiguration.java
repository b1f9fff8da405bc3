package com.mivorio.dev759040.app914965;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Simple Glide module for specifying a minimum amount of configuration.
 */
public class GlideConfiguration implements a {

	@Override
	public void a(GlideBuilder builder) {
        // Increase detail quality
        builder.g = DecodeFormat.PREFER_ARGB_8888;
	}

}
