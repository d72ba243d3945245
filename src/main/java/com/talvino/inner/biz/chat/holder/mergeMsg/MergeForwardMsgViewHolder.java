/*
 * Binds one row of a merged-forward message list where the row is itself a merged-forward card,
 * showing a sender avatar and name, a send time, a title and up to three preview lines. bindHolder
 * is the entry point. It first sets the day header and the end_time view from the rows next to it
 * in dataList, then loads the avatar, then parses the message's JSON meta and either fills or
 * clears the card. The Context is stored in a field before processMergeCardMsg runs, because that
 * method inflates rows through the field rather than a parameter.
 */
package com.talvino.inner.biz.chat.holder.mergeMsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.talvino.inner.R;
import com.talvino.inner.bean.friend.MergeMsgUserBean;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;

import java.util.List;

/**
 * 合并转发消息的viewholder
 */
public class MergeForwardMsgViewHolder extends RecyclerView.ViewHolder{


    /**
     * Avatar view, filled asynchronously by showUserInfo through Glide.
     */
    private ImageView imageView;
    private TextView time_tv,name_tv;
    public Context context;
    private TextView merge_title_tv;
    private LinearLayout merge_card_msg_lin;
    /**
     * Replaced on every bind. It is attached to merge_forward_ll only when the card has a merge
     * descriptor.
     */
    private View.OnClickListener mOnClickListener;
    public LinearLayout merge_forward_ll;
    /**
     * time_head is the day header above the row and end_time the view below it; processShowTime
     * sets the visibility of both on every bind.
     */
    private LinearLayout time_head;
    private View  end_time;

    /**
     * Looks up every view once when the holder is created, so each bind only has to set content.
     */
    public MergeForwardMsgViewHolder(View itemView) {
        super(itemView);
        merge_forward_ll = itemView.findViewById(R.id.merge_forward_ll);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        merge_title_tv = itemView.findViewById(R.id.merge_title_tv);
        merge_card_msg_lin = itemView.findViewById(R.id.merge_card_msg_lin);
        time_head = itemView.findViewById(R.id.time_lin);
        end_time = itemView.findViewById(R.id.end_time);
    }

    /**
     * position must be a valid index into dataList, since processShowTime reads the rows before
     * and after it. The message meta is parsed from JSON into MessageMeta on every bind, and the
     * custom meta's merge descriptor decides whether the card is filled or cleared.
     */
    public void bindHolder(Context context, MessageInfo messageInfo, MergeMsgUserBean mergeMsgUserBean, View.OnClickListener mListener, List<MessageInfo> dataList,int position){
        this.mOnClickListener = mListener;
        processShowTime(time_head,messageInfo,dataList,position);
        // Must be assigned before processMergeCardMsg runs, because that method inflates preview
        // rows with this field.
        this.context = context;
        showUserInfo(context,mergeMsgUserBean);
        time_tv.setText(TimeHelper.getSchedeuleTime(messageInfo.getTimestamp()));
        MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
        MessageMeta.MergeMsgDescriptor msgDescriptor = null;
        if(customMeta != null && customMeta.getMsgDescriptor() != null){
            msgDescriptor = customMeta.getMsgDescriptor();
        }
        // The listener gets merge_forward_ll as the clicked view and can read the bound
        // MessageInfo back from its tag.
        if(msgDescriptor != null){
            merge_title_tv.setText(msgDescriptor.getTitle());
            processMergeCardMsg(merge_card_msg_lin,msgDescriptor.getCardMsg());
            merge_forward_ll.setOnClickListener(mOnClickListener);
            merge_forward_ll.setTag(messageInfo);
        }else {
            merge_title_tv.setText("");
            merge_card_msg_lin.removeAllViews();
            merge_forward_ll.setOnClickListener(null);
            merge_forward_ll.setTag(null);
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
        // A header appears for the first row and for any row whose day differs from the row above
        // it. The header text is the row's own date formatted as year, month and day.
        if(position == 0){
            timeLayout.setVisibility(View.VISIBLE);
            TextView create_time_tv = timeLayout.findViewById(R.id.merge_first_time_tv);
            create_time_tv.setText(TimeHelperUtil.getFormatYMD(data.getTimestamp()));
            // The check below runs for every position and sets end_time again, so it decides the
            // final visibility.
            end_time.setVisibility(View.VISIBLE);
        }else {

            // Compares the previous row's timestamp with this row's timestamp.
            boolean isSameDay = TimeHelperUtil.getIsSameDay(dataList.get(position - 1).getTimestamp(), data.getTimestamp());
            if(isSameDay){
                timeLayout.setVisibility(View.GONE);
            }else {
                timeLayout.setVisibility(View.VISIBLE);
                TextView create_time_tv = timeLayout.findViewById(R.id.merge_first_time_tv);
                create_time_tv.setText(TimeHelperUtil.getFormatYMD(data.getTimestamp()));

            }
        }

        // end_time shows only when the next row falls on the same day; the last row hides it. With
        // days D, D and D+1: row 0 shows it, row 1 hides it because row 2 starts a new day, and
        // row 2 hides it as the last row.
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
     * 展示用户信息：头像、用户昵称
     * @param context
     * @param user
     */
    private void showUserInfo(Context context, MergeMsgUserBean user){
        name_tv.setText(user.getName());
        // The head type is turned into a String before APPConfiguration builds the avatar URI from
        // it and the head id.
        String headUri = APPConfiguration.getFriendHeadUriByHeadType(String.valueOf(user.getHeadType()),user.getHeadId());
        RequestOptions requestOptions = new RequestOptions();
        // Keeps the memory cache on, leaves disk caching to Glide's automatic choice and turns off
        // the transition animation.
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
     * 处理转发消息信息
     * @param cardMsg_lin
     * @param cardMsg
     */
    private void processMergeCardMsg(LinearLayout cardMsg_lin,String cardMsg){
        // Old rows are removed first because this container belongs to a holder that may be
        // recycled.
        cardMsg_lin.removeAllViews();
        // String.split drops trailing empty strings, so "a\n\n" gives one row, while an empty
        // string still gives one empty row.
        String[] cardMsgList = cardMsg.split("\n");
        // At most the first three lines are shown. For example, "a\nb\nc\nd" splits into four
        // parts and renders only a, b and c.
        if(cardMsgList.length > 0 && cardMsgList.length <= 3){
            for(int i = 0; i < cardMsgList.length; i++){
                // Inflated with no parent, so the row's root layout params are dropped and the
                // params built below apply instead.
                View cardMsgLayout = LayoutInflater.from(context).inflate(R.layout.merge_card_msg_text_item,null);
                TextView cardmsgTextLayout = cardMsgLayout.findViewById(R.id.send_merge_card_msg_tv);
                SpannableString spannableString = MessageUtils.replaceEmotion(cardMsgList[i]);
                cardmsgTextLayout.setText(spannableString);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, not dp.
                layoutParams.topMargin = 3;
                layoutParams.bottomMargin = 3;
                cardMsg_lin.addView(cardMsgLayout,layoutParams);
            }

        }else if(cardMsgList.length > 3){
            for(int i = 0; i < 3; i++){
                View cardMsgLayout = LayoutInflater.from(context).inflate(R.layout.merge_card_msg_text_item,null);
                TextView cardmsgTextLayout = cardMsgLayout.findViewById(R.id.send_merge_card_msg_tv);
                SpannableString spannableString = MessageUtils.replaceEmotion(cardMsgList[i]);
                cardmsgTextLayout.setText(spannableString);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 3;
                layoutParams.bottomMargin = 3;
                cardMsg_lin.addView(cardMsgLayout,layoutParams);
            }
        }
    }


}
