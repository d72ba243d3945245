/*
 * Binds one row of a reply list that shows a picture message: the sender's name and circular
 * avatar, a quoted time, a divider, and the picture sized from its stored width and height.
 * bindHolder decodes the message's JSON meta and takes the first multimedia descriptor. The
 * picture URL is the message's own media URL when that is non-empty; otherwise it is a server URL
 * built from the descriptor's file id. The container is tagged with that URL and with the
 * MessageInfo, and displayImageByGlide sizes the picture view before the load and again once the
 * load succeeds or fails.
 */
package com.talvino.inner.biz.chat.holder.viewReply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.view.RoundcornerTransform;

import java.util.List;

public class ViewReplyImageViewHolder extends RecyclerView.ViewHolder {

    public Context context = null;
    public ImageView image;
    private LinearLayout pic_msg_rl;
    private ImageView imageView;
    private TextView time_tv;
    private TextView name_tv;
    private View lineraView;

    public ViewReplyImageViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.view_reply_pic_tv);
        imageView = view.findViewById(R.id.head_iv);
        time_tv = view.findViewById(R.id.time_tv);
        name_tv = view.findViewById(R.id.name_tv);
        pic_msg_rl = view.findViewById(R.id.pic_msg_rl);
        lineraView = view.findViewById(R.id.line_lin);
    }

    /**
     * onClickListener may be null; in that case the picture keeps any listener set earlier. When
     * there is no custom meta, or the multimedia list is null or empty, nothing about the picture
     * changes on this bind.
     */
    public void bindHolder(Context mcontext, MessageInfo msg_bean, ChatUserInfoBean userInfo, View.OnClickListener onClickListener, List<MessageInfo> mData, int position) {
        showUserInfo(mcontext, userInfo);
        Long timeLong = msg_bean.getTimestamp();
        time_tv.setText(TimeHelper.getQuoteTime(timeLong));
        processLastLinearView(lineraView, mData, position);
        MessageMeta mMsgJsonBean = GsonHelper.toType(msg_bean.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = mMsgJsonBean.getCustomMeta();
        MessageMeta.MultiMediaDescriptor descriptor = null;
        // Only the first multimedia entry is shown; the isEmpty check keeps get(0) from throwing
        // on an empty list.
        if (customMeta != null && customMeta.getMultiMedias() != null && customMeta.getMultiMedias().isEmpty() != true) {
            descriptor = customMeta.getMultiMedias().get(0);
        }
        if (descriptor != null) {
            // A non-empty media URL on the message takes priority over the server URL built from
            // the file id.
            if (GeneralUtils.isNotNullOrEmpty(msg_bean.getMediaUrl())) {
                pic_msg_rl.setTag(msg_bean.getMediaUrl());
                // The keyed tag under R.id.msg sits beside the plain URL tag, so one view carries
                // both values and neither overwrites the other.
                pic_msg_rl.setTag(com.talvino.inner.R.id.msg,msg_bean);
                displayImageByGlide(mcontext, image, msg_bean.getMediaUrl(), descriptor.getWidth(), descriptor.getHeight(), msg_bean);
            } else {
                String url = APPConfiguration.getChatListServerPicUrl(descriptor.getFileId());
                pic_msg_rl.setTag(url);
                pic_msg_rl.setTag(com.talvino.inner.R.id.msg,msg_bean);
                displayImageByGlide(mcontext, image, url, descriptor.getWidth(), descriptor.getHeight(), msg_bean);
            }
            if (onClickListener != null) {
                image.setOnClickListener(onClickListener);
            }
        }

    }


    /**
     * The divider is reset to visible because the holder is reused; only the row at index
     * mData.size() - 1 hides it, and an empty list hides none.
     */
    private void processLastLinearView(View lineraView, List<MessageInfo> mData, int position) {
        lineraView.setVisibility(View.VISIBLE);
        if (position == mData.size() - 1) {
            lineraView.setVisibility(View.GONE);
        }
    }


    /**
     * The body sizes and loads into the image field rather than the imageView parameter; the only
     * caller, bindHolder, passes that same view.
     */
    private void displayImageByGlide(Context ctx, ImageView imageView, String imageUrl, int width, int height, MessageInfo msgBean) {
        RequestOptions mOptions = new RequestOptions().centerCrop().transform(new RoundcornerTransform(10));
        // ImageUtil.machingImageSize maps the stored width and height to on-screen dimensions in
        // point.x and point.y. The view gets that size before the request starts, so Glide
        // measures the target at the final size.
        Point point = ImageUtil.machingImageSize(width, height);
        // The cast requires the picture's parent to be a LinearLayout; under any other parent this
        // line throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
        layoutParams.width = point.x;
        layoutParams.height = point.y;
        image.setLayoutParams(layoutParams);

        Glide.with(image)
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // On failure the view is forced to 300 x 300 and shows the failure image.
                        // Returning true keeps Glide from replacing it with its own error
                        // drawable.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                        layoutParams.width = 300;
                        layoutParams.height = 300;
                        image.setLayoutParams(layoutParams);
                        image.setImageResource(R.drawable.img_load_fail);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                        // Reapplying point's size undoes the 300 x 300 that a failed load on an
                        // earlier binding may have left on this reused view.
                        layoutParams.width = point.x;
                        layoutParams.height = point.y;
                        image.setLayoutParams(layoutParams);
                        // Returning false lets Glide place the loaded drawable into the view
                        // itself.
                        return false;
                    }
                }).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                layoutParams.width = 300;
                layoutParams.height = 300;
                image.setLayoutParams(layoutParams);
                image.setImageResource(R.drawable.img_load_fail);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                layoutParams.width = point.x;
                layoutParams.height = point.y;
                image.setLayoutParams(layoutParams);
                return false;
            }
        }).apply(mOptions).thumbnail(
                Glide.with(image).load(R.drawable.img_load_anim_new)
        ).into(image);
    }


    /**
     * Sets the sender name, builds the avatar URL from the head type and head id, and loads it as
     * a circle-cropped bitmap. Requesting a bitmap means animated sources show as a still frame,
     * and a failed load shows the default head icon.
     */
    private void showUserInfo(Context mContext, ChatUserInfoBean userInfo) {
        name_tv.setText(userInfo.getChatUserName());

        String headUrl = APPConfiguration.getFriendHeadUriByHeadType(userInfo.getChatUserHeadType(), userInfo.getChatUserHeadId());
        RequestOptions optionsHead = new RequestOptions();
        optionsHead.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .transform(new GlideCircleTransform());
        Glide.with(mContext).asBitmap().apply(optionsHead).load(headUrl).into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                imageView.setImageResource(R.drawable.icon_default_head_img);
            }
        });
    }
}
