/*
 * Builds a standalone reply preview for a video message. The constructor inflates a layout once
 * and caches its child views, and getView hands out that inflated root, not this RelativeLayout
 * itself. bindHolder fills the preview in one pass: sender name and round avatar through
 * showUserInfo, a quote timestamp, a cover frame sized from the message's media dimensions, and a
 * duration label. It then attaches the caller's click listeners to the cover. The cover is
 * presized before loading, given the same size again when the frame arrives, and set to a fixed
 * 300 x 300 square on failure.
 */
package com.talvino.inner.view.viewReply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.talvino.inner.R;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.TimeUtil;
import com.talvino.inner.util.message.VideoMessageUtil;
import com.talvino.inner.view.RoundcornerTransform;

/**
 * The inflated item is never added to this layout, so callers must attach the view returned by
 * getView.
 */
public class ViewReplyVideoView extends RelativeLayout {
    public Context context;
    private RelativeLayout pic_msg_rl;
    private TextView time_tv;
    private TextView name_tv;
    private TextView videoTimeTv;

    public ImageView image;
    private ImageView imageView;
    private View itemView;

    public ViewReplyVideoView(Context context) {
        super(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with a null parent returns the layout's own root, detached, and the root's
        // layout_ attributes are ignored until a caller adds it to a parent.
        itemView = layoutInflater.inflate(R.layout.view_reply_msg_video_view_item, null);

        image = itemView.findViewById(R.id.view_reply_video_iv);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        pic_msg_rl = itemView.findViewById(R.id.video_msg_rl);
        videoTimeTv = itemView.findViewById(R.id.video_time_tv);
        // The divider row is hidden on every instance, and nothing here shows it again.
        itemView.findViewById(R.id.line_lin).setVisibility(View.GONE);
    }

    /**
     * Returns the same inflated instance on each call, so it can have only one parent at a time.
     */
    public View getView() {
        return itemView;
    }

    /**
     * Can be called again on the same instance for another message, because every view it touches
     * is overwritten. The context argument is used only for the avatar load. The cover load uses
     * Glide.with(image), which ties that request to the cover view's lifecycle.
     */
    public void bindHolder(Context context, MessageInfo msg, ChatUserInfoBean userInfo, OnClickListener click, OnLongClickListener longClick) {
        showUserInfo(context, userInfo);
        time_tv.setText(TimeHelper.getQuoteTime(msg.getTimestamp()));
        // getMediaSize must not return null here, because its x and y are read directly and both
        // go through ImageUtil.machingImageSize to become the cover's width and height.
        Point point = msg.getMediaSize();
        Point imagePoint = ImageUtil.machingImageSize(point.x, point.y);
        // The cast requires the cover's parent in the layout to be a RelativeLayout. Setting the
        // size before the load gives the cover its final shape while the frame is fetched.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        params.width = imagePoint.x;
        params.height = imagePoint.y;
        image.setLayoutParams(params);

        // Loads from whichever path VideoMessageUtil picks for the message. frame(0L) asks Glide's
        // video decoder for the frame at time zero, and the corners are then rounded with a radius
        // of 10.
        Glide.with(image).load(VideoMessageUtil.getVideoMessageShowPath(msg)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                // On failure the view is forced to a fixed 300 x 300 px and shows the failure
                // drawable. Returning true keeps Glide from replacing it with its own error drawable.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                params.width = 300;
                params.height = 300;
                image.setLayoutParams(params);
                image.setImageResource(R.drawable.img_load_fail);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                // Applies the size computed in bindHolder again. Returning false lets Glide put
                // the drawable into the view itself.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                params.width = imagePoint.x;
                params.height = imagePoint.y;
                image.setLayoutParams(params);
                return false;
            }
        }).apply(new RequestOptions().frame(0L).transform(new RoundcornerTransform(10))).into(image);
        // TimeUtil reads the duration text from the message itself, not from the media size.
        videoTimeTv.setText(TimeUtil.getTimeMinSec(msg));
        // Stores the message under R.id.msg, so a click or long-click listener that receives this
        // view can read it back with getTag(R.id.msg).
        if (image != null) {
            image.setOnClickListener(click);
            image.setOnLongClickListener(longClick);
            image.setTag(R.id.msg, msg);
        }
    }

    RequestOptions requestOptions = new RequestOptions()
            .centerCrop().transform(new RoundcornerTransform(10));

    /**
     * 根据url显示图片-Glide
     */
    private void displayImageByGlide(Context mContext, ImageView imageView,
                                     final String uri, final int w, final int h,final MessageInfo msg) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop().transform(new RoundcornerTransform(10));

        // Uses the same ImageUtil.machingImageSize mapping as bindHolder, taking the w and h
        // arguments, and presizes the cover field before loading.
        Point point = ImageUtil.machingImageSize(w, h);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
        params.width = point.x;
        params.height = point.y;
        image.setLayoutParams(params);

        Glide.with(image).load(uri).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                params.width = 300;
                params.height = 300;
                image.setLayoutParams(params);
                image.setImageResource(R.drawable.img_load_fail);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                params.width = point.x;
                params.height = point.y;
                image.setLayoutParams(params);
                return false;
            }
        }).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                params.width = 300;
                params.height = 300;
                image.setLayoutParams(params);
                image.setImageResource(R.drawable.img_load_fail);
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                params.width = point.x;
                params.height = point.y;
                image.setLayoutParams(params);
                return false;
            }
        }).apply(requestOptions)
                .thumbnail(Glide.with(image).load(R.drawable.img_load_anim_new)).into(image);
    }

    /**
     * chatUserInfoBean must be non-null. The avatar URI comes from APPConfiguration using the head
     * type and id. The image is decoded as a bitmap, circle-cropped, cached on disk with the
     * automatic strategy, and shown without a fade.
     */
    private void showUserInfo(final Context context, ChatUserInfoBean chatUserInfoBean){
        name_tv.setText(chatUserInfoBean.getChatUserName());

        String headIconUri= APPConfiguration.getFriendHeadUriByHeadType(chatUserInfoBean.getChatUserHeadType(), chatUserInfoBean.getChatUserHeadId());
        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .transform(new GlideCircleTransform());
        Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(headIconUri)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        imageView.setImageResource(R.drawable.icon_default_head_img);
                    }
                });
    }
}
