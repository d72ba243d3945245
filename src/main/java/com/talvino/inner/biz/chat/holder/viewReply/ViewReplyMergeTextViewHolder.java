package com.talvino.inner.biz.chat.holder.viewReply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.impl.SpanPhoneLinkCallBack;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.DealTxtUtils;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;

import java.util.List;

/**
 * 查看回复列表中的文字消息行 (也用于撤回和其他类型): 发送者, 引用时间, 文字
 */
public class ViewReplyMergeTextViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    private ImageView imageView;
    private TextView time_tv;
    private TextView name_tv;
    private View lineraView;

    public ViewReplyMergeTextViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.msg_tv);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        lineraView = itemView.findViewById(R.id.line_lin);
    }

    public void bindHolder(Context context, MessageInfo msg, ChatUserInfoBean userInfo, List<MessageInfo> mData, int position) {
        if (userInfo != null) {
            showUserInfo(context, userInfo);
        }
        time_tv.setText(TimeHelper.getQuoteTime(msg.getTimestamp()));
        // 最后一行不显示分隔线
        lineraView.setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
        if (msg.getMsgType().value() == 200 || msg.getMsgType().value() == 201) {
            textView.setText("此消息已被撤回");
        } else {
            DealTxtUtils.newInstans(context).getClickableSpan(textView, MessageUtils.getMemberFilterString(msg), new SpanPhoneLinkCallBack() {
                @Override
                public void msgLinkType(int type, String linkStr) {

                }
            });
        }
    }

    private void showUserInfo(Context context, ChatUserInfoBean userInfo) {
        name_tv.setText(userInfo.getChatUserName());
        String url = APPConfiguration.getFriendHeadUriByHeadType(userInfo.getChatUserHeadType(), userInfo.getChatUserHeadId());
        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().transform(new GlideCircleTransform());
        Glide.with(context).asBitmap().apply(options).load(url).into(new SimpleTarget<Bitmap>() {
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
