package com.pelsabex.yiwifi.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.a.a.b.g_2;
import com.pelsabex.yiwifi.R;

public class ImageViewFactory {
    /**
     * Inflates the image view with no parent, so layout params from its root are dropped, then
     * hands the URI and view to the image loader.
     */
    public static ImageView createLoadedImageView(Context context, String uri) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.layout_image_view, null);
        g_2 imageLoader = g_2.a();
        imageLoader.a(uri, imageView);
        return imageView;
    }
}
