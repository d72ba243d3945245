package com.talvino.inner.view.viewReply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.talvino.inner.R;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;

public class ViewReplyForwardMsgView extends LinearLayout {
    private View.OnClickListener mOnClickListener;
    private View itemView;
    private ImageView imageView;
    public LinearLayout merge_forward_ll;

    private TextView time_tv;
    private TextView name_tv;
    private TextView merge_title_tv;
    private LinearLayout merge_card_msg_lin;
    public Context context;


    public ViewReplyForwardMsgView(Context context) {
        super(context);
        itemView = LayoutInflater.from(context).inflate(R.layout.view_reply_forward_msg_view_item, null);
        merge_forward_ll = itemView.findViewById(R.id.merge_forward_ll);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        merge_title_tv = itemView.findViewById(R.id.merge_title_tv);
        merge_card_msg_lin = itemView.findViewById(R.id.merge_card_msg_lin);
        itemView.findViewById(R.id.line_lin).setVisibility(GONE);
    }

    public View getView() {
        return itemView;
    }

    public void bindHolder(Context context, MessageInfo msgInfo, ChatUserInfoBean userBean, View.OnClickListener onClickListener) {
    
        this.mOnClickListener = onClickListener;
        this.context = context;
         showUserInfo(context, userBean);
        time_tv.setText(TimeHelper.getQuoteTime(msgInfo.getTimestamp()));
        MessageMeta messageMeta = GsonHelper.toType(msgInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
        MessageMeta.MergeMsgDescriptor msgDescriptor = null;
        if (null != customMeta && null != customMeta.getMsgDescriptor()) {
            msgDescriptor = customMeta.getMsgDescriptor();
        }

        if (null != msgDescriptor) {
            merge_title_tv.setText(msgDescriptor.getTitle());
             processMergeCardMsg(merge_card_msg_lin, msgDescriptor.getCardMsg());
            merge_forward_ll.setOnClickListener(mOnClickListener);
            merge_forward_ll.setTag(msgInfo);
        }
    }


    private void showUserInfo(final Context context, final ChatUserInfoBean userBean) {
        name_tv.setText(userBean.getChatUserName());
        String headImgURI = APPConfiguration.getFriendHeadUriByHeadType(userBean.getChatUserHeadType(), userBean.getChatUserHeadId());
        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .transform(new GlideCircleTransform());
        Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(headImgURI)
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

    private void processMergeCardMsg(LinearLayout layout, String cardMsg) {
        layout.removeAllViews();
        String[] cardMsgTmp = cardMsg.split("\n");
        if (cardMsgTmp.length > 0 && cardMsgTmp.length <= 3) {
            for (int i = 0; i < cardMsgTmp.length; i++) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.merge_card_msg_text_item, null);
                TextView sendMergeMsgTv = itemView.findViewById(R.id.send_merge_card_msg_tv);
                sendMergeMsgTv.setText(MessageUtils.replaceEmotion(cardMsgTmp[i]));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = 3;
                params.bottomMargin = 3;
                layout.addView(itemView, params);
            }
        } else if (cardMsgTmp.length > 3) {
            for (int i = 0; i < 3; i++) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.merge_card_msg_text_item, null);
                TextView sendMergeMsgTv = itemView.findViewById(R.id.send_merge_card_msg_tv);
                sendMergeMsgTv.setText(MessageUtils.replaceEmotion(cardMsgTmp[i]));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = 3;
                params.bottomMargin = 3;
                layout.addView(itemView, params);
            }


        }
    }
}
