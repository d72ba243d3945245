/*
 * Thin helpers that put images into ImageView objects and size views through their layout params.
 * The URL loaders build Glide options that keep the memory cache and use the AUTOMATIC disk
 * strategy. They start each request from MTSDKCore's application context and do nothing when that
 * context is null. The callback-based loaders set the bitmap or an error drawable themselves,
 * while loadConversationImage lets Glide target the view directly.
 */
package com.talvino.inner.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

/**
 * Image helper
 *
 */

public class ImageUtils {


    private static final L logger = new L("ImageUtils");

    /**
     * 设置显示图像
     */
    public static void setSrc(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 设置显示的资源
     */
    public static void setSrc(ImageView imageView, int resLogo) {
        imageView.setImageResource(resLogo);
    }

    /**
     * 设置显示的url 网络加载
     */
    public static void loadsrc(final ImageView imageView, final String url, Drawable placeholder,
                               final Drawable errorDrawable) {
        // Without the SDK's application context no request is made, and the view keeps whatever it
        // already showed.
        if (MTSDKCore.getDefault().getAppContext() == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        RequestOptions requestOptions = options.placeholder(placeholder).error(errorDrawable)
                .skipMemoryCache(false)
                .dontAnimate();

        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // The target is a SimpleTarget rather than the view, so Glide does not link the request to
        // imageView. The callbacks write to the view directly, and a later load into the same view
        // does not cancel this one.
        Glide.with(MTSDKCore.getDefault().getAppContext()).asBitmap().load(url).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                logger.debug("loadsrc onLoadFailed url:" + url);
                // The caller's errorDrawable is set here explicitly; the drawable handed to this
                // callback is ignored.
                imageView.setImageDrawable(errorDrawable);
            }
        });

    }

    /**
     * 设置显示的url 网络加载, 圆形裁剪
     */
    public static void loadImage(final ImageView imageView, final String url, Drawable placeholder, final Drawable errorDrawable) {
        if (MTSDKCore.getDefault().getAppContext() == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        RequestOptions requestOptions = options.placeholder(placeholder).error(errorDrawable)
                .skipMemoryCache(false)
                .dontAnimate();

        // circleCrop is applied before delivery, so onResourceReady receives the already cropped
        // bitmap.
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .circleCrop();
        Glide.with(MTSDKCore.getDefault().getAppContext()).asBitmap().load(url).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                logger.debug("loadImage onLoadFailed url:" + url);
                imageView.setImageDrawable(errorDrawable);
            }
        });
    }

    /**
     * 设置显示的url 网络加载
     */
    public static void loadConversationImage(ImageView imageView, final String conversationImageUrl) {
        // The URL is logged before the context check, so it appears even when nothing is loaded.
        logger.info("conversationImageUrl url:" + conversationImageUrl);
        if (MTSDKCore.getDefault().getAppContext() == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        RequestOptions requestOptions = options.skipMemoryCache(false)
                .dontAnimate();
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // Loading straight into the view lets Glide manage that view as the target; no placeholder
        // or error drawable is configured.
        Glide.with(MTSDKCore.getDefault().getAppContext()).asBitmap().load(conversationImageUrl).apply(requestOptions).into(imageView);
    }


    /**
     * 按url加载图片
     */
    public static void loadDrawable(final ImageView imageView, String url) {
        // A null or empty URL returns before any request is made.
        if (GeneralUtils.isNullOrEmpty(url)) {
            return;
        }
        if (MTSDKCore.getDefault().getAppContext() == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        RequestOptions requestOptions = options.skipMemoryCache(false)
                .dontAnimate();
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // Here apply comes before load, the reverse of the other loaders. With no error drawable
        // in the options, onLoadFailed shows whatever drawable Glide passes to it.
        Glide.with(MTSDKCore.getDefault().getAppContext()).asBitmap().apply(requestOptions).load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }
        });
    }


    /**
     * A width of 0 means WRAP_CONTENT. Other values are truncated to int, so 120.7f sets 120 and
     * -1f sets the MATCH_PARENT value. The view must already have layout params.
     */
    public static void setLayoutWidth(View view, float width) {
        if (width != 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = (int) width;
            view.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);
        }
    }


    /**
     * Applies the same zero-means-WRAP_CONTENT and truncation rules as setLayoutWidth, to the
     * height.
     */
    public static void setLayoutHeight(View view, float height) {
        if (height != 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = (int) height;
            view.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);
        }
    }
}
