/*
 * Binds one row of a reply list that shows a merged-forward message: the sender's name and
 * circular avatar, a quoted timestamp, the merge title and up to three preview lines of the
 * forwarded text. bindHolder drives everything. It stores the context and click listener, fills
 * the header through showUserInfo and hides the divider on the last row. It then decodes the
 * message's JSON meta and, only when a merge descriptor is present, fills the title and preview
 * lines and makes the card clickable.
 */
package com.talvino.inner.biz.chat.holder.viewReply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.talvino.inner.R;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;

import java.util.List;

public class ViewReplyForwardMsgViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set on every bind; processMergeCardMsg inflates its preview rows from this field, so
     * bindHolder must assign it before that call.
     */
    public Context context = null;
    public LinearLayout merge_forward_ll;
    private ImageView imageView;
    private TextView time_tv;
    private TextView name_tv;
    private LinearLayout merge_card_msg_lin;
    private TextView merge_title_tv;
    private View lineraView;
    private View.OnClickListener mOnClickListener;

    public ViewReplyForwardMsgViewHolder(View view) {
        super(view);
        merge_forward_ll = view.findViewById(R.id.merge_forward_ll);
        imageView = view.findViewById(R.id.head_iv);
        time_tv = view.findViewById(R.id.time_tv);
        name_tv = view.findViewById(R.id.name_tv);
        merge_title_tv = view.findViewById(R.id.merge_title_tv);
        merge_card_msg_lin = view.findViewById(R.id.merge_card_msg_lin);
        lineraView = view.findViewById(R.id.line_lin);

    }

    /**
     * position is this row's index in mData and is used only for the divider. If the meta has no
     * custom meta or no merge descriptor, the title, preview rows, listener and tag keep whatever
     * a previous binding of this reused holder set.
     */
    public void bindHolder(Context mcontext, MessageInfo msg_bean, ChatUserInfoBean userInfo, View.OnClickListener onClickListener, List<MessageInfo> mData, int position) {
        mOnClickListener = onClickListener;
        this.context = mcontext;
        showUserInfo(mcontext, userInfo);

        processLastLinearView(lineraView, mData, position);

        Long timeLong = msg_bean.getTimestamp();
        time_tv.setText(TimeHelper.getQuoteTime(timeLong));
        // The message meta is a JSON string decoded into MessageMeta; the result is dereferenced
        // at once, so the meta must decode to a non-null object.
        MessageMeta mMsgJsonBean = GsonHelper.toType(msg_bean.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = mMsgJsonBean.getCustomMeta();
        MessageMeta.MergeMsgDescriptor msgDescriptor = null;
        if (customMeta != null && customMeta.getMsgDescriptor() != null) {
            msgDescriptor = customMeta.getMsgDescriptor();
        }
        if (msgDescriptor != null) {
            merge_title_tv.setText(msgDescriptor.getTitle());
            processMergeCardMsg(merge_card_msg_lin, msgDescriptor.getCardMsg());
            merge_forward_ll.setOnClickListener(mOnClickListener);
            // The card carries its MessageInfo as the tag, so the shared click listener can tell
            // which message was tapped.
            merge_forward_ll.setTag(msg_bean);
        }
    }

    /**
     * The divider is reset to visible first because the holder is reused and may have been hidden
     * for an earlier last row. With 5 items, only position 4 hides it; an empty list gives size -
     * 1 = -1, which no position matches.
     */
    private void processLastLinearView(View lineraView, List<MessageInfo> mData, int position) {
        lineraView.setVisibility(View.VISIBLE);
        if (position == mData.size() - 1) {
            lineraView.setVisibility(View.GONE);
        }
    }

    /**
     * Splits cardMsg on newlines and adds one text row per line, capped at three: 2 lines give 2
     * rows, 7 lines give the first 3. String.split drops trailing empty pieces, so "a\nb\n" gives
     * 2 rows, while an empty string still yields one empty row. Each line passes through
     * MessageUtils.replaceEmotion and gets 3-pixel top and bottom margins. cardMsg must be
     * non-null.
     */
    private void processMergeCardMsg(LinearLayout mergeCardMsg, String cardMsg) {
        // Without clearing, rebinding a reused holder would append these rows after the previous
        // message's rows.
        mergeCardMsg.removeAllViews();
        String[] replaceCharSplit = cardMsg.split("\n");
        if (replaceCharSplit.length > 0 && replaceCharSplit.length <= 3) {
            for (int i = 0; i < replaceCharSplit.length; i++) {
                // The item is inflated without a parent, so the layout params of its root are not
                // applied and mParams below sets its size instead.
                View messageListItem = LayoutInflater.from(context).inflate(R.layout.merge_card_msg_text_item, null);
                TextView sendtv = messageListItem.findViewById(R.id.send_merge_card_msg_tv);
                sendtv.setText(MessageUtils.replaceEmotion(replaceCharSplit[i]));
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mParams.topMargin = 3;
                mParams.bottomMargin = 3;
                mergeCardMsg.addView(messageListItem, mParams);
            }
        } else if (replaceCharSplit.length > 3) {
            for (int i = 0; i < 3; i++) {
                View messageListItem = LayoutInflater.from(context).inflate(R.layout.merge_card_msg_text_item, null);
                TextView sendtv = messageListItem.findViewById(R.id.send_merge_card_msg_tv);
                sendtv.setText(MessageUtils.replaceEmotion(replaceCharSplit[i]));
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mParams.topMargin = 3;
                mParams.bottomMargin = 3;
                mergeCardMsg.addView(messageListItem, mParams);
            }
        }
    }


    /**
     * Sets the sender name, builds the avatar URL from the user's head type and head id, and loads
     * it as a circle-cropped bitmap. If the load fails, the default head icon is shown instead.
     */
    private void showUserInfo(Context mContext, ChatUserInfoBean userInfo) {
        name_tv.setText(userInfo.getChatUserName());

        String headUrl = APPConfiguration.getFriendHeadUriByHeadType(userInfo.getChatUserHeadType(), userInfo.getChatUserHeadId());
        RequestOptions optionsHead = new RequestOptions();
        optionsHead.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .transform(new GlideCircleTransform());
        // asBitmap()，禁止gif加载
        Glide.with(mContext).asBitmap().apply(optionsHead).load(headUrl).into(new BitmapImageViewTarget(imageView) {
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
