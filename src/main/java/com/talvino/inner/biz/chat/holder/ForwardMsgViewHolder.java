/*
 * Fills the title and summary text of a merged-forward message card. bindHolder parses the
 * message's JSON meta into MessageMeta and reads the merge descriptor from its custom meta. It
 * then writes the descriptor's title, and its card text after
 * MessageUtils.handlerMergeMsgExpression has processed it.
 */
package com.talvino.inner.biz.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.talvino.inner.R;

public class ForwardMsgViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout quote_merge_forward_ll;

    private TextView quote_merge_title_tv;
    private TextView quote_merge_card_msg_tv;

    public ForwardMsgViewHolder(View itemView) {
        super(itemView);
        quote_merge_forward_ll = itemView.findViewById(R.id.quote_merge_forward_ll);
        quote_merge_title_tv = itemView.findViewById(R.id.quote_merge_title_tv);
        quote_merge_card_msg_tv = itemView.findViewById(R.id.quote_merge_card_msg_tv);
    }

    public void bindHolder(Context context, MessageInfo messageInfo) {

        // The meta JSON is parsed afresh on each bind; if GsonHelper returns null here, the
        // getCustomMeta call throws.
        MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();

        MessageMeta.MergeMsgDescriptor msgDescriptor = null;
        if (customMeta != null && customMeta.getMsgDescriptor() != null) {
            msgDescriptor = customMeta.getMsgDescriptor();
        }
        // With no custom meta or no descriptor, neither text view is written.
        if (msgDescriptor != null) {
            quote_merge_title_tv.setText(msgDescriptor.getTitle());
            quote_merge_card_msg_tv.setText(MessageUtils.handlerMergeMsgExpression(msgDescriptor.getCardMsg()));
        }
    }
}
