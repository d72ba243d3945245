/*
 * Defines the operations an image loader must offer: square thumbnails with a placeholder and full
 * images sized to a width and height, each with a separate GIF variant.
 */
package com.zennoza.library_album.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    /**
     * Reports whether the implementation plays animated GIFs; the GIF methods exist either way.
     */
    boolean supportAnimatedGif();

}
