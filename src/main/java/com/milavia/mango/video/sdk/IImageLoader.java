package com.milavia.mango.video.sdk;

import android.widget.ImageView;

/** Loads a cover or avatar into a view; width and height of 0 or less mean "the view's size". */
public interface IImageLoader {
    /**
     * Implemented by the host app and given through VideoConfig.setImageLoader.
     */
    void load(ImageView imageView, String url, int placeholder, int width, int height);
}
