/*
 * Binds one video row in a message list, with the same date header, end marker, time, name and
 * round-avatar handling as the other row holders. It then shows a rounded first-frame preview
 * sized from the message's media size, plus a duration label. The preview box is resized before
 * the Glide request starts, resized again on success, and shrunk to a fixed failure tile on error.
 * The message is stored on the preview as a keyed tag so the caller's click and long-press
 * listeners can find it. displayImageByGlide follows the same resize-on-result pattern for an
 * image path and adds a placeholder animation.
 */
package com.talvino.inner.biz.chat.holder.mergeMsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.talvino.inner.R;
import com.talvino.inner.bean.friend.MergeMsgUserBean;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.TimeUtil;
import com.talvino.inner.util.message.VideoMessageUtil;
import com.talvino.inner.view.RoundcornerTransform;

import java.util.List;

/**
 * 消息合并转发 - 视频
 */
public class MergeVideoViewHolder extends RecyclerView.ViewHolder {

    //视频缩略图
    public ImageView image;

    // 头像
    private ImageView imageView;
    // 时间
    private TextView time_tv;
    // 姓名
    private TextView name_tv;
    // 用于展示时间的布局
    private LinearLayout time_head;
    // 结束符
    private View end_time;


    // 视频播放时长
    private TextView videoTimeTv;

    public Context context;

    /**
     * The inflated layout must provide iv_video_pre, head_iv, time_tv, name_tv, time_lin, end_time
     * and video_time_tv.
     */
    public MergeVideoViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.iv_video_pre);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        time_head = itemView.findViewById(R.id.time_lin);
        end_time = itemView.findViewById(R.id.end_time);
        videoTimeTv = itemView.findViewById(R.id.video_time_tv);
    }

    /**
     * position must index messsageItems, and userInfo must be non-null. The two listeners are
     * attached to the preview view, not to the whole row.
     */
    public void bindHolder(Context context, MessageInfo messageInfo, MergeMsgUserBean userInfo, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, List<MessageInfo> messsageItems, int position) {
        // 基本数据设置
        processShowTime(time_head, messageInfo, messsageItems, position);
        showUserInfo(context, userInfo);
        time_tv.setText(TimeHelper.getSchedeuleTime(messageInfo.getTimestamp()));


        // 设置视频截图
        VideoMessageUtil.getVideoMessagePlayPath(messageInfo);

        Point videoMediaSizePoint = messageInfo.getMediaSize();
        // getMediaSize must return a point. machingImageSize turns its width and height into the
        // box size used now and again when the frame arrives.
        final Point dealwithVideoSize = ImageUtil.machingImageSize(videoMediaSizePoint.x,videoMediaSizePoint.y);
        // The preview's parent must give it RelativeLayout params, given this cast. Setting the
        // size before the load starts gives the box its computed size while the frame is still
        // loading.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        layoutParams.width = dealwithVideoSize.x;
        layoutParams.height = dealwithVideoSize.y;
        image.setLayoutParams(layoutParams);
        // Glide.with(image) ties the request to the view, and into(image) cancels any earlier
        // request on this recycled view. frame(0) asks Glide's video decoder for the frame at time
        // zero, then RoundcornerTransform(10) applies.
        Glide.with(image).load(VideoMessageUtil.getVideoMessageShowPath(messageInfo)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the box shrinks to a fixed 300 by 300 pixels and shows the failure
                // image; returning true keeps Glide from replacing it on the target.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                layoutParams.width = 300;
                layoutParams.height = 300;
                image.setLayoutParams(layoutParams);
                image.setImageResource(R.drawable.img_load_fail);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Reapplies the computed size in case the box was changed. Returning false then
                // lets Glide set the frame on the view itself.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                layoutParams.width = dealwithVideoSize.x;
                layoutParams.height = dealwithVideoSize.y;
                image.setLayoutParams(layoutParams);
                return false;
            }
        }).apply(new RequestOptions().frame(0).transform(new RoundcornerTransform(10))).into(image);

        // The duration label comes from TimeUtil.getTimeMinSec applied to the message.
        videoTimeTv.setText(TimeUtil.getTimeMinSec(messageInfo));

        if(image != null){
            // The message is stored under the R.id.msg key, so the listeners must read it with
            // getTag(R.id.msg), unlike the text row's unkeyed tag.
            image.setTag(R.id.msg, messageInfo);
            image.setOnClickListener(clickListener);
            image.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * 处理显示时间
     */
    private void processShowTime(LinearLayout handleView, MessageInfo messageInfo, List<MessageInfo> messsageItems, int position){
        // Shows the date on row 0 and on any row whose day differs from the previous one. With
        // days A, A: row 0 shows A, row 1 hides the header.
        if(position == 0){
            handleView.setVisibility(View.VISIBLE);
            TextView first_time_tv = handleView.findViewById(R.id.merge_first_time_tv);
            first_time_tv.setText(TimeHelperUtil.getFormatYMD(messageInfo.getTimestamp()));
            end_time.setVisibility(View.VISIBLE);
        }else{
            // 判断是否同一天,是的话就不显示日期
            if(TimeHelperUtil.getIsSameDay(messsageItems.get(position -1).getTimestamp(), messageInfo.getTimestamp())){
                handleView.setVisibility(View.GONE);
            }
            else{
                handleView.setVisibility(View.VISIBLE);
                // 日期
                TextView first_time_tv = handleView.findViewById(R.id.merge_first_time_tv);
                first_time_tv.setText(TimeHelperUtil.getFormatYMD(messageInfo.getTimestamp()));
            }
        }
        // Hidden on the last row; otherwise shown only when the next row has the same day. With
        // days A, A: row 0 shown, row 1 hidden.
        if (position == messsageItems.size() - 1) {
            end_time.setVisibility(View.GONE);
        }else{
            if ((position + 1 < messsageItems.size()) && TimeHelperUtil.getIsSameDay(messageInfo.getTimestamp(), messsageItems.get(position + 1).getTimestamp())) {
                end_time.setVisibility(View.VISIBLE);
            }else {
                end_time.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 显示图片
     */
    private void displayImageByGlide(final Context context, final ImageView imageThumbView, String filePath, int imageWidth, int imageHeight) {
        // 居中裁剪并加圆角
        RequestOptions options = new RequestOptions().centerCrop();
        options.transform(new RoundcornerTransform(10));
        String imageUrl = filePath;
        // The box is sized from imageWidth and imageHeight through machingImageSize before
        // loading, and that same size is set again in onResourceReady. Failure sets a fixed 300 by
        // 300 box with the failure image.
        final Point dealwithImageSize = ImageUtil.machingImageSize(imageWidth, imageHeight);
        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
        imageLayoutParams.width = dealwithImageSize.x;
        imageLayoutParams.height = dealwithImageSize.y;
        image.setLayoutParams(imageLayoutParams);
        RequestBuilder<Drawable> requestBuilder = Glide.with(image).load(imageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                imageLayoutParams.width = 300;
                imageLayoutParams.height = 300;
                image.setLayoutParams(imageLayoutParams);
                image.setImageResource(R.drawable.img_load_fail);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                imageLayoutParams.width = dealwithImageSize.x;
                imageLayoutParams.height = dealwithImageSize.y;
                image.setLayoutParams(imageLayoutParams);
                return false;
            }
        }).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                imageLayoutParams.width = 300;
                imageLayoutParams.height = 300;
                image.setLayoutParams(imageLayoutParams);
                image.setImageResource(R.drawable.img_load_fail);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                imageLayoutParams.width = dealwithImageSize.x;
                imageLayoutParams.height = dealwithImageSize.y;
                image.setLayoutParams(imageLayoutParams);
                return false;
            }
        }).apply(options).thumbnail(Glide.with(image).load(R.drawable.img_load_anim_new));
        requestBuilder.into(image);
    }

    /**
     * 用户基本数据展示
     */
    private void showUserInfo(Context context, MergeMsgUserBean currentUserInfo) {
        name_tv.setText(currentUserInfo.getName());
        String thumbnail = null;
        // The avatar address is built from the head type, converted to a string, and the head id.
        thumbnail = APPConfiguration.getFriendHeadUriByHeadType(String.valueOf(currentUserInfo.getHeadType()), currentUserInfo.getHeadId());
        RequestOptions options = new RequestOptions();
        // GlideCircleTransform gives the avatar a circle crop. With no error() set, failure shows
        // the default head image from onLoadFailed.
        options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().transform(new GlideCircleTransform());
        Glide.with(context).asBitmap().apply(options).load(thumbnail).into(new BitmapImageViewTarget(imageView) {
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
