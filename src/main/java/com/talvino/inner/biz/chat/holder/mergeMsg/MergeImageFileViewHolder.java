/*
 * Binds one row of a merged-forward message list that shows a forwarded image file: the sender
 * avatar and name, a send time, the file name, a formatted size and a rounded preview. bindHolder
 * first sets the day header and the end_time view from the neighbouring rows, then the avatar,
 * then parses the message's JSON meta and fills or clears the file card. Whether the message has a
 * target group id decides if the preview URL is built from the record id or from the file id. The
 * card view carries the preview URL and the MessageInfo as tags, so one shared click listener can
 * tell the rows apart.
 */
package com.talvino.inner.biz.chat.holder.mergeMsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.bean.friend.MergeMsgUserBean;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.glide.GlideOptions;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.view.OmitTextView;
import com.talvino.inner.view.RoundcornerTransform;

import java.util.List;

/**
 * 合并转发图片文件
 */
public class MergeImageFileViewHolder extends RecyclerView.ViewHolder{


    private ImageView imageView;
    private TextView time_tv,name_tv;
    public Context context;
    /**
     * Public card view that holds the click listener and both tags.
     */
    public ConstraintLayout file_image_ct;
    private ImageView file_img_msg_iv;
    private OmitTextView file_img_name_tv;
    private View.OnClickListener mOnClickListener;
    private TextView  file_img_size_tv;
    private LinearLayout time_head;
    private View end_time;
    /**
     * Looks up all views once, so binds only set content.
     */
    public MergeImageFileViewHolder(View itemView) {
        super(itemView);
        file_image_ct = itemView.findViewById(R.id.file_image_ct);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        file_img_msg_iv = itemView.findViewById(R.id.file_img_msg_iv);
        file_img_name_tv = itemView.findViewById(R.id.file_img_name_tv);
        file_img_size_tv = itemView.findViewById(R.id.file_img_size_tv);
        time_head = itemView.findViewById(R.id.time_lin);
        end_time = itemView.findViewById(R.id.end_time);
    }

    /**
     * position must index into dataList, since the day checks read its neighbours. Glide here uses
     * the context parameter; the context field is not assigned by this class.
     */
    public void bindHolder(Context context, MessageInfo messageInfo, MergeMsgUserBean mergeMsgUserBean,
                           View.OnClickListener mListener,List<MessageInfo> dataList,int position){
        this.mOnClickListener = mListener;
        processShowTime(time_head,messageInfo,dataList,position);
        showUserInfo(context,mergeMsgUserBean);
        time_tv.setText(TimeHelper.getSchedeuleTime(messageInfo.getTimestamp()));

        // A non-empty target group id marks the message as a record. That switches both the id and
        // the flag passed to the preview URL below.
        boolean isRecord = GeneralUtils.isNotNullOrEmpty(messageInfo.getToGroupId());
        // Center crop runs before the rounded-corner transform. The placeholder shows while the
        // image loads and the error drawable shows if loading fails.
        GlideOptions options = new GlideOptions().centerCrop().error(R.drawable.img_fail_new)
                .placeholder(R.drawable.img_load_00025).transform(new RoundcornerTransform(10));

        MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
        MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
        // Only the first entry of getMultiMedias is used. A null or empty list clears the card.
        if(customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()){
            multiMediaDescriptor = customMeta.getMultiMedias().get(0);
        }
        if(multiMediaDescriptor != null){
            file_img_name_tv.setText(multiMediaDescriptor.getFileName());
            // getSize() is converted to an int before ImageUtil formats it for display.
            file_img_size_tv.setText(ImageUtil.getImageSize(multiMediaDescriptor.getSize().intValue()));
            String fileUrl = APPConfiguration.getServerFilePreViewUrl(isRecord ?
                    multiMediaDescriptor.getRecordId() : multiMediaDescriptor.getFileId(),isRecord ? true : false);
            // The URL is stored under the file_img_pre key and the MessageInfo under the default
            // tag, so the listener can read both from the clicked view.
            file_image_ct.setTag(R.id.file_img_pre,fileUrl);
            file_image_ct.setTag(messageInfo);
            Glide.with(context).load(fileUrl).apply(options).into(file_img_msg_iv);
            // The listener is attached only when one was passed in.
            if(mOnClickListener != null){
                file_image_ct.setOnClickListener(mOnClickListener);
            }
        }else {
            // Clearing the text, both tags, the pending Glide request and the listener keeps a
            // recycled holder from showing the previous file or opening it.
            file_img_name_tv.setText("");
            file_img_size_tv.setText("");
            file_image_ct.setTag(R.id.file_img_pre,null);
            file_image_ct.setTag(null);
            Glide.with(context).clear(file_img_msg_iv);
            file_image_ct.setOnClickListener(null);
        }

    }

    /**
     * 展示用户信息：头像、用户昵称
     * @param context
     * @param user
     */
    private void showUserInfo(Context context, MergeMsgUserBean user){
        name_tv.setText(user.getName());
        // Builds the avatar URI from the head type, as a String, and the head id.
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

    /**
     * 处理展示区域
     * @param timeLayout
     * @param data
     * @param dataList
     * @param position
     */
    private void processShowTime(LinearLayout timeLayout, MessageInfo data, List<MessageInfo> dataList,int position){
        // Shows the header for row 0 and for each row that starts a new day compared with the row
        // above.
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

        // end_time shows only when the next row shares this row's day. With days D and D+1: row 0
        // hides it because the next row is a new day, and row 1 hides it as the last row.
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

}
