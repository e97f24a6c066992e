/*
 * Inflates a fresh ImageView from layout_image_view without a parent and asks the shared Universal
 * Image Loader instance to load the URI into it; the view is returned before loading finishes.
 */
package com.pelsabex.yiwifi.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsabex.yiwifi.R;

public class ImageViewFactory {
    public static ImageView createLoadedImageView(Context context, String uri) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.layout_image_view, null);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(uri, imageView);
        return imageView;
    }
}
