/*
 * Binds one link-card row in a message list. It sets the user's name and round avatar, the row's
 * time, and a date header and end marker chosen by comparing this message's day with its
 * neighbours. It then fills the card's title, description and icon from the JSON message meta.
 * bindHolder is the only entry point and needs the whole list plus this row's position, because
 * processShowTime reads the items on either side. Both images load through Glide into the row's
 * own ImageViews, and tapping the card body opens the message text through WebViewUtils.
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
import com.talvino.inner.R;
import com.talvino.inner.bean.friend.MergeMsgUserBean;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.WebViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * 消息合并转发 - 链接
 */
public class MergeLinkUrlCardViewHolder extends RecyclerView.ViewHolder {

    // 消息体的主列 - 区分左右
    private LinearLayout link_url_msg_ll;
    // 标题
    private TextView link_url_title;
    // 描述
    private TextView link_url_description;
    // 链接图标
    private ImageView link_url_image;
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

    public Context context;

    /**
     * Every view is looked up once per holder, so each bind only sets contents. The inflated
     * layout must contain all of these ids, and merge_first_time_tv must sit inside time_lin,
     * because later code uses the results without null checks.
     */
    public MergeLinkUrlCardViewHolder(View itemView) {
        super(itemView);

        link_url_msg_ll = itemView.findViewById(R.id.link_url_msg_ll);

        link_url_title = itemView.findViewById(R.id.link_url_title);

        link_url_description = itemView.findViewById(R.id.link_url_description);

        link_url_image = itemView.findViewById(R.id.link_url_image);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        time_head = itemView.findViewById(R.id.time_lin);
        end_time = itemView.findViewById(R.id.end_time);
    }

    /**
     * messsageItems must be the full list the adapter shows, and position must be this row's index
     * in it, because processShowTime reads the neighbouring items. userInfo must be non-null,
     * since showUserInfo reads its name and head fields.
     */
    public void bindHolder(final Context mContext, final MessageInfo messageInfo, MergeMsgUserBean userInfo, List<MessageInfo> messsageItems, int position) {
        // 基本数据设置
        showUserInfo(mContext, userInfo);
        processShowTime(time_head, messageInfo, messsageItems, position);
        // time_tv is set on every row from TimeHelper.getSchedeuleTime, whether or not the date
        // header above is visible.
        time_tv.setText(TimeHelper.getSchedeuleTime(messageInfo.getTimestamp()));

        // 设置内容
        MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        // The meta JSON string is parsed into MessageMeta. Only the custom meta's multi-link
        // descriptor feeds the card, and a missing custom meta or descriptor leaves
        // multiLinkUrlDescriptor null.
        MessageMeta.CustomMeta extmInfo = messageMeta.getCustomMeta();
        MessageMeta.LinkUrlDescriptor multiLinkUrlDescriptor = null;
        if (extmInfo != null && extmInfo.getMultiLinkUrl() != null) {
            multiLinkUrlDescriptor = extmInfo.getMultiLinkUrl();
        }
        // An earlier icon load on this view is cancelled and the icon cleared. Without a link
        // descriptor, the title and description are not set here, so they keep whatever the view
        // already shows.
        Glide.with(mContext).clear(link_url_image);
        if (multiLinkUrlDescriptor != null) {
            link_url_title.setText(multiLinkUrlDescriptor.getTitle());
            link_url_description.setText(multiLinkUrlDescriptor.getDescription());
            final RequestOptions options = new RequestOptions();
            // Memory and automatic disk caching stay on and no fade runs. R.drawable.link_url is
            // the error image, and Glide hands it to onLoadFailed below.
            options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().error(R.drawable.link_url);
            // The icon address is built by APPConfiguration.getServerPicUrl from the descriptor's
            // field value and loaded as a bitmap into this card's icon view.
            Glide.with(mContext).asBitmap().apply(options).load(APPConfiguration.getServerPicUrl(multiLinkUrlDescriptor.getField())).into(new BitmapImageViewTarget(link_url_image) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Overriding this sets the bitmap directly instead of going through the
                    // target's default transition handling.
                    link_url_image.setImageBitmap(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // errorDrawable here is the link_url drawable given to error() above.
                    link_url_image.setImageDrawable(errorDrawable);
                }
            });
        }

        // 跳转链接
        link_url_msg_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address opened is the message body from getMessage, not any field of the
                // link descriptor. The click is then passed to the Sensors Data tracking helper.
                WebViewUtils.jumpWebView(mContext, messageInfo.getMessage());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 用户基本数据展示
     */
    private void showUserInfo(Context context, MergeMsgUserBean currentUserInfo) {
        name_tv.setText(currentUserInfo.getName());
        String thumbnail = null;
        // The avatar address is built from the head type, converted to a string, together with the
        // head id.
        thumbnail = APPConfiguration.getFriendHeadUriByHeadType(String.valueOf(currentUserInfo.getHeadType()), currentUserInfo.getHeadId());
        RequestOptions options = new RequestOptions();
        // GlideCircleTransform crops the avatar to a circle. No error() is set, so a failed load
        // is handled in onLoadFailed with the default head image.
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

    /**
     * 处理显示时间
     */
    private void processShowTime(LinearLayout handleView, MessageInfo messageInfo, List<MessageInfo> messsageItems, int position){
        // The date header shows on the first row and on any row whose day differs from the row
        // before it. Every branch sets visibility explicitly because recycled holders would
        // otherwise keep the previous row's state. With days A, A, B: row 0 shows A, row 1 hides
        // the header, row 2 shows B.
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
        // The end marker is hidden on the last row and otherwise shown only when the next row
        // falls on the same day. With days A, A, B: row 0 shown, row 1 hidden, row 2 hidden.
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

}
