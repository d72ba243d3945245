/*
 * Renders a quoted image message as a standalone item view. The constructor inflates a layout that
 * is not attached to this RelativeLayout, so callers add the tree returned by getView. bindHolder
 * fills in the sender name, avatar and quote time. It then decodes the message metadata, takes the
 * first multimedia entry and loads that entry's picture. displayImageByGlide sizes the picture
 * view from the entry's width and height before loading, and the Glide callbacks set that size
 * again on success or switch to a fixed 300 by 300 failure image.
 */
package com.talvino.inner.view.viewReply;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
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

public class ViewReplyImageView extends RelativeLayout {

    private View itemView;
    public Context context;
    public ImageView image;
    private ImageView imageView;
    private LinearLayout pic_msg_rl;
    private TextView name_tv, time_tv;

    public ViewReplyImageView(Context context) {
        super(context);
        // The layout is inflated with a null parent, so its root layout attributes are not applied
        // and the tree is not attached to this view.
        itemView = LayoutInflater.from(context).inflate(R.layout.view_reply_msg_image_view_item, null);

        image = itemView.findViewById(R.id.view_reply_pic_tv);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        pic_msg_rl = itemView.findViewById(R.id.pic_msg_rl);
        // line_lin is hidden for every instance, and nothing here makes it visible again.
        itemView.findViewById(R.id.line_lin).setVisibility(View.GONE);

    }

    public View getView() {
        return itemView;
    }

    public void bindHolder(Context context, final MessageInfo messages, ChatUserInfoBean bean, View.OnClickListener mOnClickListener) {

        showUserInfo(context, bean);

        time_tv.setText(TimeHelper.getQuoteTime(messages.getTimestamp()));

        // The metadata arrives as an untyped object and is converted through Gson into MessageMeta
        // before its custom part is read.
        Object content = messages.getMsgMeta();
        MessageMeta messageMeta = GsonHelper.toType(content, MessageMeta.class);
        MessageMeta.CustomMeta metaData = messageMeta.getCustomMeta();
        MessageMeta.MultiMediaDescriptor mediaDescriptor = null;
        // Only the first multimedia entry is shown. With a null or empty list, no picture is
        // loaded and the picture view keeps whatever an earlier bind left in it.
        if (metaData != null && metaData.getMultiMedias() != null && !metaData.getMultiMedias().isEmpty()) {
            mediaDescriptor = metaData.getMultiMedias().get(0); // Multimedia
        }

        if (mediaDescriptor != null) {
            int width = mediaDescriptor.getWidth();
            int height = mediaDescriptor.getHeight();
            // A non-empty media URL on the message is used as is. Otherwise the URL is built from
            // the entry's file id through APPConfiguration.
            if (GeneralUtils.isNotNullOrEmpty(messages.getMediaUrl())) {
                // The container gets the URL as its default tag and the message under R.id.msg, so
                // a click handler can read both from it.
                pic_msg_rl.setTag(messages.getMediaUrl());
                pic_msg_rl.setTag(R.id.msg, messages);
                displayImageByGlide(context, image, messages.getMediaUrl(), width, height, messages);
            } else {
                String fileId = mediaDescriptor.getFileId();

                String fileUrl = APPConfiguration.getChatListServerPicUrl(fileId);
                pic_msg_rl.setTag(fileUrl);
                pic_msg_rl.setTag(R.id.msg, messages);
                displayImageByGlide(context, image, fileUrl, width, height, messages);

            }

            // The listener goes on the picture itself, not on the tagged container. When it is
            // null, any listener set by an earlier bind stays in place.
            if (mOnClickListener != null) {
                image.setOnClickListener(mOnClickListener);
            }
        }
    }

    private void displayImageByGlide(Context context, ImageView imageView, String picUrl, int width, int height, final MessageInfo messages) {
        RequestOptions options = new RequestOptions().centerCrop().transform(new RoundcornerTransform(10));

        // ImageUtil.machingImageSize maps the source width and height to the display size held in
        // point. The point is final because both callbacks read it after the load completes.
        final Point point = ImageUtil.machingImageSize(width, height);
        // 重新定义图片大小
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) image.getLayoutParams();
        linearParams.width = point.x;
        linearParams.height = point.y;
        image.setLayoutParams(linearParams);


        // Both listeners do the same work. On failure they shrink the view to 300 by 300 and show
        // img_load_fail. On success they restore point's size, which undoes a failure size left on
        // this view. Returning false lets Glide continue its normal handling of the result.
        Glide.with(image).load(picUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                linearParams.width = 300;
                linearParams.height = 300;
                image.setLayoutParams(linearParams);
                image.setImageResource(R.drawable.img_load_fail);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                linearParams.width = point.x;
                linearParams.height = point.y;
                image.setLayoutParams(linearParams);
                return false;
            }
        }).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                linearParams.width = 300;
                linearParams.height = 300;
                image.setLayoutParams(linearParams);
                image.setImageResource(R.drawable.img_load_fail);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                linearParams.width = point.x;
                linearParams.height = point.y;
                image.setLayoutParams(linearParams);
                return false;

            }
        }).apply(options).thumbnail(Glide.with(image).load(R.drawable.img_load_anim_new)).into(image);
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo(Context context, ChatUserInfoBean b) {

        name_tv.setText(b.getChatUserName());

        // The avatar URL comes from the bean's head type and head id. The image is cropped to a
        // circle, cached on disk automatically and shown without animation, with the default head
        // used both as placeholder and on error.
        String url = APPConfiguration.getFriendHeadUriByHeadType(b.getChatUserHeadType(), b.getChatUserHeadId());
        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().transform(new GlideCircleTransform());
        Glide.with(context).asBitmap().apply(options.placeholder(R.drawable.icon_default_head_img).error(R.drawable.icon_default_head_img)).load(url).into(imageView);
    }
}
