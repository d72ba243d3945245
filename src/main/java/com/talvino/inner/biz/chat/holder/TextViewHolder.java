/*
 * Shows one text message. Recalled messages get a fixed notice, and all other messages get their
 * member-filtered text rendered with clickable spans by DealTxtUtils.
 */
package com.talvino.inner.biz.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.impl.SpanPhoneLinkCallBack;
import com.talvino.inner.util.DealTxtUtils;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;

public class TextViewHolder  extends RecyclerView.ViewHolder {

    public TextView textView;
    public Context context;

    public TextViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.msg_text);

    }

    public void bindHolder(Context context, MessageInfo messageInfo) {

        // 200 and 201 are recalled message types
        if(messageInfo.getMsgType().value()== MTMessageType.SELF_REVOKE_MESSAGE.value() || messageInfo.getMsgType().value()== MTMessageType.REVOKE_MESSAGE.value()){
            // Fixed Chinese notice that the message was recalled; the message's own content is not
            // shown.
            textView.setText("此消息已被撤回");
        }else{
            // MessageUtils.getMemberFilterString supplies the text; the link callback is empty, so
            // link types reported through msgLinkType trigger nothing in this holder.
            DealTxtUtils.newInstans(context).getClickableSpan(textView, MessageUtils.getMemberFilterString(messageInfo), new SpanPhoneLinkCallBack() {
                @Override
                public void msgLinkType(int linkType, String data) {
                }
            });
        }
    }
}
