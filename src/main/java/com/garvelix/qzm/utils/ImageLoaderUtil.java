/*
 * Hands a URL and an ImageView to Universal Image Loader's singleton and keeps decoded images in
 * its memory cache; ImageLoader has to be initialised with a configuration before either call.
 */
package com.garvelix.qzm.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtil {

    public static void loadBitmap(String url, ImageView imageView) {
        // The options are rebuilt on each call, and this overload sets no placeholder for loading,
        // an empty URL or a failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Shows the placeholder while the image loads and when it can't be had.
     */
    public static void loadBitmap(String url, ImageView imageView, int defaultImg) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImg)
                .showImageForEmptyUri(defaultImg)
                .showImageOnFail(defaultImg)
                .cacheInMemory(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
