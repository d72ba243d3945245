/*
 * Shows a list of quoted messages in a RecyclerView, choosing each row's holder from the message's
 * type value. getItemViewType returns that value, onCreateViewHolder turns it into a text, image
 * or merged-forward holder with its quote layout, and onBindViewHolder dispatches on the holder's
 * class to fill it. The list passed to the constructor is the one read by every method.
 */
package com.talvino.inner.biz.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.talvino.inner.R;
import com.talvino.inner.biz.chat.holder.ForwardMsgViewHolder;
import com.talvino.inner.biz.chat.holder.ImageViewholder;
import com.talvino.inner.biz.chat.holder.TextViewHolder;

import java.util.ArrayList;
import java.util.List;

public class QuoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MessageInfo> msgList = new ArrayList<>();
    private Context context;
    private LayoutInflater mLayoutInflater;

    /**
     * Keeps the caller's list reference as is, so later changes to that list show up once the
     * RecyclerView is notified; the inflater is built once from the context.
     */
    public QuoteListAdapter(Context context, List<MessageInfo> msgList) {
        this.msgList = msgList;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0: 文本, 1: 图片, 45: 合并转发
        if (viewType == 0) {
            return new TextViewHolder(mLayoutInflater.inflate(R.layout.quote_text_view_item,
                    parent, false));
        } else if (viewType == 1) {
            return new ImageViewholder(mLayoutInflater.inflate(R.layout.quote_image_view_item,
                    parent, false));
        }else if(viewType == 45){
            return new ForwardMsgViewHolder(mLayoutInflater.inflate(R.layout.quote_forward_view_item,
                    parent, false));
        } else {
            // Any other type value, for example 200, falls back to the text layout so every
            // position still gets a holder.
            return new TextViewHolder(mLayoutInflater.inflate(R.layout.quote_text_view_item,
                    parent, false));
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageInfo messageInfo = msgList.get(position);
        // A null entry is skipped without binding anything into the holder.
        if (messageInfo == null) {
            return;
        }
        if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).bindHolder(context, messageInfo);
        } else if (holder instanceof ImageViewholder) {
            // The image holder is only bound when the message text equals the runtime's picture
            // tag; otherwise it is left as created.
            if(messageInfo.getMessage().equals(MTRuntime.getPicTag())) {
                ((ImageViewholder) holder).bindHolder(context, messageInfo);

            }
        }else if (holder instanceof ForwardMsgViewHolder) {
            ((ForwardMsgViewHolder) holder).bindHolder(context, messageInfo);
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        // The enum's value() is used directly as the view type, so it must match the constants
        // tested in onCreateViewHolder.
        return msgList.get(position).getMsgType().value();
    }
    
    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return msgList == null ? 0 : msgList.size();
    }
}
