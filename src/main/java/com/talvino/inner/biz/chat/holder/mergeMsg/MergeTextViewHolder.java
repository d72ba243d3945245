/*
 * Binds one text row in a message list, with the same date header, end marker, time, name and
 * round-avatar handling as the other row holders. Revoked messages get a fixed notice and
 * unsupported types an upgrade notice, and neither gets a tag or long-press. Supported text is
 * filtered through MessageUtils and rendered by DealTxtUtils with clickable spans. Tapped URLs
 * either open through WebViewUtils or are posted on BizRxBus.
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
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.impl.SpanPhoneLinkCallBack;
import com.talvino.inner.bean.friend.MergeMsgUserBean;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.DealTxtUtils;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.WebViewUtils;
import com.talvino.inner.util.message.TextMessageUtil;

import java.util.List;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;

/**
 * 消息合并转发文本处理
 */
public class MergeTextViewHolder extends RecyclerView.ViewHolder {
    // 文本内容
    public TextView textView;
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
     * The inflated layout must provide msg_tv, head_iv, time_tv, name_tv, time_lin and end_time,
     * because later code uses them without null checks.
     */
    public MergeTextViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.msg_tv);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        time_head = itemView.findViewById(R.id.time_lin);
        end_time = itemView.findViewById(R.id.end_time);
    }

    /**
     * position must index messsageItems, and userInfo must be non-null. longClickListener is
     * attached only for supported text types.
     */
    public void bindHolder(final Context mContext, final MessageInfo messageInfo, MergeMsgUserBean userInfo, View.OnLongClickListener longClickListener, List<MessageInfo> messsageItems, int position) {
        // 基本数据设置
        processShowTime(time_head, messageInfo, messsageItems, position);
        showUserInfo(mContext, userInfo);
        time_tv.setText(TimeHelper.getSchedeuleTime(messageInfo.getTimestamp()));

        String filterMessageString = "";
        // Cleared before any branch so a recycled view never carries the previous message's tag or
        // long-press into a revoked or unsupported row.
        textView.setTag(null);
        textView.setOnLongClickListener(null);
        // Both revoke types show a fixed notice and return before the supported-type check,
        // leaving the view with no tag and no long-press.
        if(messageInfo.getMsgType().value() == MTMessageType.SELF_REVOKE_MESSAGE.value() || messageInfo.getMsgType().value() == MTMessageType.REVOKE_MESSAGE.value()){
            textView.setText("此消息已被撤回");
            return;
        }
        // getOnlyConversionDealWith lists the message type values this row may render. A type
        // missing from it shows the upgrade notice with no tag and no long-press.
        List<Integer> onlyConversionDealWithList = SDKContants.getOnlyConversionDealWith();
        if (messageInfo != null && !onlyConversionDealWithList.contains(messageInfo.getMsgType().value())){
            // 不支持的消息类型
            filterMessageString = "不支持的消息类型，请升级至最新版查看";
            textView.setText(filterMessageString);
        }
        else{
            // This branch never calls setText itself; the filtered string reaches the view only
            // through getClickableSpan below.
            filterMessageString = MessageUtils.getMemberFilterString(messageInfo);
            // The message is stored as the view's plain, unkeyed tag, so the long-press listener
            // can read it back from the view it receives.
            textView.setTag(messageInfo);
            // 设置长按事件
            textView.setOnLongClickListener(longClickListener);
            // 中间执行函数，处理部分链接跳转
            DealTxtUtils.newInstans(mContext).getClickableSpan(textView, filterMessageString, new SpanPhoneLinkCallBack() {
                @Override
                public void msgLinkType(int msgLinkType, String value) {
                    // Only link type 1 is acted on, with value treated as a URL; every other type
                    // is ignored here.
                    if (msgLinkType == 1) {
                        String url = value;
                        if (TextMessageUtil.isStudyCenterUrl(url)) {
                            //如果指定url是来自学习中心,不进行链接跳转post路由事件到外部
                            // 先通知 biz 层执行跳转事件
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_STUDY_CENTER_REQ, url)));
                        }else{
                            // Every other URL goes to WebViewUtils.jumpWebView with the context
                            // passed to bindHolder.
                            WebViewUtils.jumpWebView(mContext, url);
                        }

                    }
                }
            });
        }
    }

    /**
     * 处理显示时间
     */
    private void processShowTime(LinearLayout handleView, MessageInfo messageInfo, List<MessageInfo> messsageItems, int position){
        // Shows the date on row 0 and on any row whose day differs from the previous row. With
        // days A, B, B: row 0 shows A, row 1 shows B, row 2 hides the header.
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
        // The end marker appears only when a next row exists on the same day. With days A, B, B:
        // row 0 hidden, row 1 shown, row 2 hidden as the last row.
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
     * 用户基本数据展示
     */
    private void showUserInfo(Context context, MergeMsgUserBean currentUserInfo) {
        name_tv.setText(currentUserInfo.getName());
        String thumbnail = null;
        // The avatar address comes from the head type, converted to a string, and the head id.
        thumbnail = APPConfiguration.getFriendHeadUriByHeadType(String.valueOf(currentUserInfo.getHeadType()), currentUserInfo.getHeadId());
        RequestOptions options = new RequestOptions();
        // Circle-cropped with no error() set, so a failed load falls to onLoadFailed, which shows
        // the default head image.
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
