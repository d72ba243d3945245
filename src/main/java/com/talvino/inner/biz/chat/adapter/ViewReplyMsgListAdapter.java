/*
 * Shows the messages of a reply thread in a RecyclerView, each bound with its sender's info.
 * getItemViewType first checks for image files and voice messages, giving them the types 1000 and
 * 1001, and otherwise uses the message type value. onCreateViewHolder maps types 0, 1, 1000 and 45
 * to their holders and sends everything else, 200, 201 and 1001 included, to the text holder.
 * onBindViewHolder dispatches on the holder's class and passes the sender bean from
 * msgUserBeanMap, the click listener, and the whole list with the position. updateListData
 * replaces the list and redraws.
 */
package com.talvino.inner.biz.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.talvino.inner.R;
import com.talvino.inner.biz.chat.holder.viewReply.ViewReplyForwardMsgViewHolder;
import com.talvino.inner.biz.chat.holder.viewReply.ViewReplyImageViewHolder;
import com.talvino.inner.biz.chat.holder.viewReply.ViewReplyMergeImageFileViewHolder;
import com.talvino.inner.biz.chat.holder.viewReply.ViewReplyMergeTextViewHolder;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;

public class ViewReplyMsgListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MessageInfo> msgList = new ArrayList<>();
    private Map<String, ChatUserInfoBean> msgUserBeanMap = new HashMap<>();
    private Context context;
    private LayoutInflater mLayoutInflater;

    /**
     * Type values given by getItemViewType itself rather than read from the message.
     */
    private int imageFileType = 1000;
    private int audioType = 1001;

    private View.OnClickListener clickListener;

    /**
     * Keeps the caller's list and map references; the map is looked up by sender user id during
     * binding.
     */
    public ViewReplyMsgListAdapter(Context context, List<MessageInfo> msgList, Map<String, ChatUserInfoBean> msgUserBeanMap, View.OnClickListener clickListener) {
        this.msgList = msgList;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.msgUserBeanMap = msgUserBeanMap;
        this.clickListener = clickListener;
    }

    /**
     * clear() empties the list object held until now, which may be the caller's own list, before
     * the new list replaces it, unless the new list is that same object.
     */
    public void updateListData(List<MessageInfo> newMsgList) {
        if (this.msgList != newMsgList) {
            this.msgList.clear();
        }
        this.msgList = newMsgList;
        // Rebinds every row against the new list.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0: 文本, 1: 图片, 45: 合并转发
        if (viewType == 0) {
            return new ViewReplyMergeTextViewHolder(mLayoutInflater.inflate(R.layout.view_reply_msg_text_view_item,
                    parent, false));
        } else if (viewType == 1) {
            return new ViewReplyImageViewHolder(mLayoutInflater.inflate(R.layout.view_reply_msg_image_view_item, parent,
                    false));
        } else if (viewType == imageFileType) {
            return new ViewReplyMergeImageFileViewHolder(mLayoutInflater.inflate(R.layout.view_reply_msg_image_file_view_item,
                    parent, false));
        } else if (viewType == 45) {
            return new ViewReplyForwardMsgViewHolder(mLayoutInflater.inflate(R.layout.view_reply_forward_msg_view_item, parent, false));
        } else if (viewType == 201 || viewType == 200) {
            return new ViewReplyMergeTextViewHolder(mLayoutInflater.inflate(R.layout.view_reply_msg_text_view_item, parent, false));
        } else {
            // Also reached by audioType 1001, since no branch above handles it.
            return new ViewReplyMergeTextViewHolder(mLayoutInflater.inflate(R.layout.view_reply_msg_text_view_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageInfo messageInfo = msgList.get(position);
        if (messageInfo == null) {
            return;
        }
        // Each branch looks up the sender by fromUserId, so an id missing from the map hands the
        // holder a null bean; the image holder is only bound when the message equals the picture
        // tag.
        if (holder instanceof ViewReplyMergeTextViewHolder) {
            // 文本消息
            ((ViewReplyMergeTextViewHolder) holder).bindHolder(context, messageInfo, msgUserBeanMap.get(messageInfo.getFromUserId()), msgList, position);
        } else if (holder instanceof ViewReplyImageViewHolder) {
            // 图片消息
            if (messageInfo.getMessage().equals(MTRuntime.getPicTag())) {
                ((ViewReplyImageViewHolder) holder).bindHolder(context, messageInfo, msgUserBeanMap.get(messageInfo.getFromUserId()), clickListener, msgList, position);
            }
        } else if (holder instanceof ViewReplyMergeImageFileViewHolder) {
            // 图片文件消息
            ((ViewReplyMergeImageFileViewHolder) holder).bindHolder(context, messageInfo, msgUserBeanMap.get(messageInfo.getFromUserId()), clickListener, msgList, position);
        } else if (holder instanceof ViewReplyForwardMsgViewHolder) {
            // 合并转发消息
            ((ViewReplyForwardMsgViewHolder) holder).bindHolder(context, messageInfo, msgUserBeanMap.get(messageInfo.getFromUserId()), clickListener, msgList, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The image-file check runs before the audio check, so a file message with an image
        // extension gets 1000 before any other rule applies.
        MessageInfo messageInfo = msgList.get(position);
        // 图片文件
        if (isImageFile(messageInfo)) {
            return imageFileType;
        }
        // 语音消息
        if (isAudioMsg(messageInfo)) {
            return audioType;
        }
        return messageInfo.getMsgType().value();
    }

    public boolean isAudioMsg(MessageInfo messageInfo) {
        // Voice means a MULTI_MEDIA message whose text equals the runtime's voice tag; both must
        // hold.
        return messageInfo.getMsgType().value() == MTMessageType.MULTI_MEDIA.value() &&
                messageInfo.getMessage().equals(MTRuntime.getVoiceTag());
    }

    public boolean isImageFile(MessageInfo info) {
        // 只有类型 7 和 20 的消息可能是图片文件
        if (info.getMsgType().value() != MTMessageType.OFFLINE_FILE.value() &&
                info.getMsgType().value() != MTMessageType.GROUP_FILE.value()) {
            // Messages that are neither offline nor group files are never image files.
            return false;
        }
        boolean isImage = false;
        // The message meta JSON is parsed and only the first multimedia descriptor is looked at;
        // without one the result stays false.
        MessageMeta messageMeta = GsonHelper.toType(info.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
        MessageMeta.MultiMediaDescriptor multiMedia = null;
        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
            multiMedia = (MessageMeta.MultiMediaDescriptor) customMeta.getMultiMedias().get(0);
        }
        if (multiMedia != null) {
            // The extension is lowercased before comparing, so an extension returned as "JPG"
            // becomes "jpg" and counts as an image.
            String ext = Utils.getFileExt(multiMedia.getFileName()).toLowerCase();
            isImage = ext.equals("png") || ext.equals("gif") || ext.equals("bmp") || ext.equals("jpg") ||
                    ext.equals("jpeg");
        }
        return isImage;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return msgList == null ? 0 : msgList.size();
    }
}
