/*
 * Shows the first image of an image message in a recycler row, loading it with Glide as a bitmap.
 * bindHolder picks the image address, stores it as the ImageView's tag, then starts the load. Each
 * Glide callback compares its own address with the current tag and draws only when they match, so
 * a row rebound to another message ignores the earlier request. The loading, loaded and failure
 * bitmaps are all scaled by BitmapUtil.getScaleBitWithRule to the width and height from the
 * message's media descriptor.
 */
package com.talvino.inner.biz.chat.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.cutimage.BitmapUtil;

public class ImageViewholder extends RecyclerView.ViewHolder {
    public ImageView image;

    public ImageViewholder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.msg_image);

    }
    public void bindHolder(Context context,  MessageInfo messageInfo) {

        MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();

        // Only the first entry of multiMedias is used; a missing custom meta or an empty list
        // leaves the image view untouched.
        MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
            multiMediaDescriptor = customMeta.getMultiMedias().get(0);
        }
        if (multiMediaDescriptor != null) {
            // A non-empty mediaUrl on the message wins; otherwise APPConfiguration builds the
            // address from the descriptor's fileId.
            if (GeneralUtils.isNotNullOrEmpty(messageInfo.getMediaUrl())) {
                // The tag must be set before the load starts, since onLoadStarted already checks
                // it.
                image.setTag(messageInfo.getMediaUrl());
                displayImageByGlide(context, image, messageInfo.getMediaUrl(), multiMediaDescriptor.getWidth(), multiMediaDescriptor.getHeight());
            } else {
                String imgUrl= APPConfiguration.getChatListServerPicUrl(multiMediaDescriptor.getFileId());
                image.setTag(imgUrl);
                displayImageByGlide(context, image, imgUrl, multiMediaDescriptor.getWidth(), multiMediaDescriptor.getHeight()); }
        }
    }

    private void displayImageByGlide(final Context context, final ImageView imageView, final String url, final int width, final int height) {
        RequestOptions options = new RequestOptions();
        // Memory and disk caching stay on and no transition animation is applied.
        options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate();
        // thumbnail(0.7f) also requests a copy at 70 percent of the full size, which may reach the
        // target first.
        Glide.with(context).asBitmap().load(url).apply(options).thumbnail(0.7f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        String tag = (String) imageView.getTag();
                        if(url.equals(tag)) {
                            // The loading drawable is decoded and scaled on every load start, at
                            // the descriptor's width and height.
                            Bitmap  bitmap = BitmapUtil.readBitMap(context,R.drawable.img_load_00025);
                            Bitmap  bitTrue = BitmapUtil.getScaleBitWithRule(bitmap, width, height);
                            imageView.setImageBitmap(bitTrue);
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        String tag = (String) imageView.getTag();
                        if(url.equals(tag)) {
                            // Both the thumbnail and the full image arrive here, and each is
                            // rescaled to the same descriptor size.
                            Bitmap bitTrue = BitmapUtil.getScaleBitWithRule(resource, width, height);
                            imageView.setImageBitmap(bitTrue); } }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        String tag = (String) imageView.getTag();
                        if(url.equals(tag)) {
                            // On failure, the fail drawable replaces the view only if the tag
                            // still matches this request's address.
                            Bitmap  bitmap  = BitmapUtil.readBitMap(context,R.drawable.img_fail_new);
                            Bitmap  bitTrue = BitmapUtil.getScaleBitWithRule(bitmap, width, height);
                            imageView.setImageBitmap(bitTrue);
                        }
                    }
                });

    }
}
