package com.talvino.inner.biz.chat.holder.viewReply;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.talvino.inner.R;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.view.viewReply.ViewReplyMergeText;

import java.util.List;

/**
 * 查看回复列表中的文字消息行 (也用于撤回和其他类型): 显示的是 {@link ViewReplyMergeText} 的视图,
 * 行与行之间有分隔线
 */
public class ViewReplyMergeTextViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    private ViewReplyMergeText mMergeText;

    /**
     * @param itemView 列表给出的行视图, 只取它的布局参数
     */
    public ViewReplyMergeTextViewHolder(View itemView) {
        this(new ViewReplyMergeText(itemView.getContext()), itemView.getLayoutParams());
    }

    private ViewReplyMergeTextViewHolder(ViewReplyMergeText mergeText, android.view.ViewGroup.LayoutParams params) {
        super(mergeText.getView());
        itemView.setLayoutParams(params);
        mMergeText = mergeText;
        textView = mergeText.textView;
    }

    public void bindHolder(Context context, MessageInfo msg, ChatUserInfoBean userInfo, List<MessageInfo> mData, int position) {
        mMergeText.bindHolder(context, msg, userInfo != null ? userInfo : new ChatUserInfoBean());
        // 最后一行不显示分隔线
        itemView.findViewById(R.id.line_lin).setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
    }
}
