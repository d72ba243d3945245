/*
 * Binds one row of a merged-forward message list that shows a forwarded picture together with the
 * sender avatar, name and send time. bindHolder sets the day header and the end_time view from the
 * neighbouring rows, loads the avatar and then picks the picture URL. It uses the message's own
 * media URL when there is one; otherwise it builds a server URL from the file id and a size fitted
 * by ImageUtil.machingImageSize. displayImageByGlide sizes the picture view to that fitted size
 * before loading, shows an animated drawable as a thumbnail, and switches to a fixed fallback size
 * and drawable when the load fails.
 */
package com.talvino.inner.biz.chat.holder.mergeMsg;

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
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.bean.friend.MergeMsgUserBean;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.view.RoundcornerTransform;
import com.talvino.inner.view.chatView.MImageView;

import java.util.List;

/**
 * 合并转发图片
 */
public class MergeImageViewHolder extends RecyclerView.ViewHolder{


    /**
     * Avatar view. The displayImageByGlide parameter with the same name hides this field, so
     * inside that method imageView means the picture.
     */
    private ImageView imageView;
    private TextView time_tv,name_tv;
    public Context context;
    /**
     * Public picture view; it is the view that receives the click listener.
     */
    public MImageView image;
    private LinearLayout time_head;
    private View end_time;
    /**
     * Container for the picture. It holds the URL under the default tag and the MessageInfo under
     * R.id.msg.
     */
    private LinearLayout pic_msg_rl;
    public MergeImageViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.pic_tv);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        time_head = itemView.findViewById(R.id.time_lin);
        end_time = itemView.findViewById(R.id.end_time);
        pic_msg_rl = itemView.findViewById(R.id.pic_msg_rl);
    }

    /**
     * position must index into dataList. Only the first multimedia entry of the parsed meta is
     * used, and it supplies the width and height for sizing.
     */
    public void bindHolder(Context context, MessageInfo messageInfo, MergeMsgUserBean mergeMsgUserBean,
                           View.OnClickListener mListener,List<MessageInfo> dataList,int position){
        processShowTime(time_head,messageInfo,dataList,position);
        showUserInfo(context,mergeMsgUserBean);
        time_tv.setText(TimeHelper.getSchedeuleTime(messageInfo.getTimestamp()));
        MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
        MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
        if(customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()){
            multiMediaDescriptor = customMeta.getMultiMedias().get(0);
        }
        if(multiMediaDescriptor != null){
            // The message's own media URL takes priority. Both branches pass the descriptor's
            // width and height, so the view gets the same fitted size whichever URL is used.
            if(GeneralUtils.isNotNullOrEmpty(messageInfo.getMediaUrl())){
                pic_msg_rl.setTag(messageInfo.getMediaUrl());
                pic_msg_rl.setTag(R.id.msg,messageInfo);

                displayImageByGlide(context,image,messageInfo.getMediaUrl(),multiMediaDescriptor.getWidth(),multiMediaDescriptor.getHeight());
            }else {

                // The server URL asks for the fitted size rather than the original dimensions.
                Point bmPoint = ImageUtil.machingImageSize(multiMediaDescriptor.getWidth(), multiMediaDescriptor.getHeight());
                String mediaPicUrl = APPConfiguration
                        .getChatListServerPicUrl(multiMediaDescriptor.getFileId(), bmPoint.x, bmPoint.y);
                // The tags match the other branch, so a listener reads them the same way whichever
                // URL was chosen.
                pic_msg_rl.setTag(mediaPicUrl);
                pic_msg_rl.setTag(R.id.msg,messageInfo);
                displayImageByGlide(context,image,mediaPicUrl,multiMediaDescriptor.getWidth(),multiMediaDescriptor.getHeight());
            }
            // The listener is attached to image, while the tags are on pic_msg_rl.
            if(mListener != null){
                image.setOnClickListener(mListener);
            }
        }

    }

    /**
     * 处理展示区域
     * @param timeLayout
     * @param data
     * @param dataList
     * @param position
     */
    private void processShowTime(LinearLayout timeLayout, MessageInfo data, List<MessageInfo> dataList,int position){
        // Shows the header for row 0 and for each row whose day differs from the row above. With
        // days D, D and D+1, rows 0 and 2 show it and row 1 hides it.
        if(position == 0){
            timeLayout.setVisibility(View.VISIBLE);
            TextView create_time_tv = timeLayout.findViewById(R.id.merge_first_time_tv);
            create_time_tv.setText(TimeHelperUtil.getFormatYMD(data.getTimestamp()));
            end_time.setVisibility(View.VISIBLE);
        }else {

            boolean isSameDay = TimeHelperUtil.getIsSameDay(dataList.get(position - 1).getTimestamp(), data.getTimestamp());
            if(isSameDay){
                timeLayout.setVisibility(View.GONE);
            }else {
                timeLayout.setVisibility(View.VISIBLE);
                TextView create_time_tv = timeLayout.findViewById(R.id.merge_first_time_tv);
                create_time_tv.setText(TimeHelperUtil.getFormatYMD(data.getTimestamp()));

            }
        }

        // end_time shows only when the next row falls on the same day; the last row hides it.
        if(position == dataList.size() - 1){
            end_time.setVisibility(View.GONE);
        }else {
            if(position + 1 < dataList.size()){
                /**
                 * 判断当前消息与下一个消息是否同一天，是则end_time要显示，否则就是隐藏
                 */
                boolean isSameDay = TimeHelperUtil.getIsSameDay(data.getTimestamp(), dataList.get(position + 1).getTimestamp());
                if(isSameDay){
                    end_time.setVisibility(View.VISIBLE);
                }else {
                    end_time.setVisibility(View.GONE);

                }
            }else {
                end_time.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 展示图片
     * @param context
     * @param imageView
     * @param sercice_url
     */
    private void displayImageByGlide(Context context,ImageView imageView,String sercice_url,int width,int height) {
        // Center crop runs before the rounded-corner transform with argument 10.
        RequestOptions options = new RequestOptions().centerCrop().transform(new RoundcornerTransform(10));
        // Declared final because the anonymous listener below reads it when the load finishes.
        final Point resultPoint = ImageUtil.machingImageSize(width,height);
        /**
         * 先按计算出的尺寸设置图片宽高
         */

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = resultPoint.x;
        layoutParams.height = resultPoint.y;
        imageView.setLayoutParams(layoutParams);

        Glide.with(imageView)
                .load(sercice_url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        // A failed load shrinks the view to a fixed 300 by 300 pixels and then
                        // shows the failure drawable.
                        layoutParams.width = 300;
                        layoutParams.height = 300;
                        imageView.setLayoutParams(layoutParams);
                        imageView.setImageResource(R.drawable.img_load_fail);
                        // Returning true tells Glide the failure is handled, so the target does
                        // not apply its own failure handling over the drawable set here.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Restores the fitted size, which a recycled view may have lost to the 300
                        // by 300 size set on an earlier failed load.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.width = resultPoint.x;
                        layoutParams.height = resultPoint.y;
                        imageView.setLayoutParams(layoutParams);
                        // Returning false lets Glide place the loaded drawable into the view as
                        // usual.
                        return false;
                    }
                })
                .apply(options)
                .thumbnail(
                        Glide.with(imageView)
                                .load(R.drawable.img_load_anim_new)
                )
                .into(imageView);
    }

    /**
     * 展示用户信息：头像、用户昵称
     * @param context
     * @param user
     */
    private void showUserInfo(Context context, MergeMsgUserBean user){
        name_tv.setText(user.getName());
        // Here imageView is the avatar field. The URI is built from the head type, as a String,
        // and the head id.
        String headUri = APPConfiguration.getFriendHeadUriByHeadType(String.valueOf(user.getHeadType()),user.getHeadId());
        RequestOptions requestOptions = new RequestOptions();
        // Memory cache stays on, disk caching is automatic, and there is no transition animation.
        requestOptions = requestOptions.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate();
        Glide.with(context)
                .asBitmap()
                .apply(requestOptions.transform(new GlideCircleTransform()))
                .load(headUri)
                .into(new BitmapImageViewTarget(imageView) {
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
