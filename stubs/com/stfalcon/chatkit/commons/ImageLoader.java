// Stand-in for ChatKit's image loading hook (com.stfalcon.chatkit): the app supplies the loader.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Loads an image (avatar or message picture) into a view; the app implements it with Glide. */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
