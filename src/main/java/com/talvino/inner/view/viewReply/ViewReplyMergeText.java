/*
 * Renders a quoted text message as a standalone item. It shows the sender name and avatar, the
 * quote time, and either a fixed revoked notice or the message text with clickable spans. Each of
 * the three constructors stores the context and then calls initView, which inflates the layout
 * from that context. bindHolder fills the views from a message and a sender bean.
 */
package com.talvino.inner.view.viewReply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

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
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;

public class ViewReplyMergeText extends RelativeLayout {

    private View itemView;
    public Context context;
    private ImageView imageView;
    private TextView name_tv, time_tv;
    public TextView textView;

    public ViewReplyMergeText(Context context) {
        super(context);
        // Must run before initView, because initView inflates from this field.
        this.context = context;
        initView();
    }


    public ViewReplyMergeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ViewReplyMergeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void initView() {
        // Inflated with a null parent, so the tree is not attached to this view and callers use
        // getView.
        itemView = LayoutInflater.from(context).inflate(R.layout.view_reply_msg_text_view_item, null);
        textView = itemView.findViewById(R.id.msg_tv);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        itemView.findViewById(R.id.line_lin).setVisibility(View.GONE);
    }

    public View getView() {
        return itemView;
    }

    public void bindHolder(Context context, MessageInfo msg, ChatUserInfoBean bean) {
        showUserInfo(context, bean);
        time_tv.setText(TimeHelper.getQuoteTime(msg.getTimestamp()));

        // Both revoke types are matched by numeric type value and shown as a fixed notice instead
        // of their content.
        if (msg.getMsgType().value() == MTMessageType.SELF_REVOKE_MESSAGE.value() || msg.getMsgType().value() == MTMessageType.REVOKE_MESSAGE.value()) {
            textView.setText("此消息已被撤回");
        } else {
            // The text comes from MessageUtils.getMemberFilterString, and DealTxtUtils turns it
            // into clickable spans on textView. The link-type callback is accepted but does
            // nothing here.
            DealTxtUtils.newInstans(context).getClickableSpan(textView, MessageUtils.getMemberFilterString(msg), new SpanPhoneLinkCallBack() {
                @Override
                public void msgLinkType(int type, String linkStr) {

                }
            });
        }
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo(Context context, ChatUserInfoBean b) {

        name_tv.setText(b.getChatUserName());

        String url = APPConfiguration.getFriendHeadUriByHeadType(b.getChatUserHeadType(), b.getChatUserHeadId());
        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().transform(new GlideCircleTransform());
        // Loads into a SimpleTarget with no placeholder. The bitmap is set on success and the
        // default head on failure, so until then the view keeps its previous avatar.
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
