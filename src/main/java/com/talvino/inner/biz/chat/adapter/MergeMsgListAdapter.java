/*
 * Adapts the messages inside a forwarded bundle to a RecyclerView, choosing a holder for each kind
 * of message. getItemViewType first checks three derived kinds (image attachment, voice, link
 * card) and otherwise uses the raw value of the message type. onCreateViewHolder maps that number
 * to a holder and layout, with text as the default. onBindViewHolder dispatches on the holder's
 * class and gives each holder the message, its sender bean looked up by server message id, the
 * listeners it needs, the whole list and the position.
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
import com.talvino.inner.bean.friend.MergeMsgUserBean;
import com.talvino.inner.biz.chat.holder.mergeMsg.MergeAudioViewHolder;
import com.talvino.inner.biz.chat.holder.mergeMsg.MergeFileViewHolder;
import com.talvino.inner.biz.chat.holder.mergeMsg.MergeForwardMsgViewHolder;
import com.talvino.inner.biz.chat.holder.mergeMsg.MergeImageFileViewHolder;
import com.talvino.inner.biz.chat.holder.mergeMsg.MergeImageViewHolder;
import com.talvino.inner.biz.chat.holder.mergeMsg.MergeLinkUrlCardViewHolder;
import com.talvino.inner.biz.chat.holder.mergeMsg.MergeTextViewHolder;
import com.talvino.inner.biz.chat.holder.mergeMsg.MergeVideoViewHolder;
import com.talvino.inner.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;

/**
 * Function: Forwarded message adapter
 */


public class MergeMsgListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MessageInfo> msgList = new ArrayList<>();
    private Map<String, MergeMsgUserBean> msgUserBeanMap = new HashMap<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    //message type
    private int imageFileType = 1000;
    /**
     * These derived numbers are returned by getItemViewType ahead of the raw type value, and
     * onCreateViewHolder tests the raw numbers first, so the derived ones must not equal 0, 1, 7,
     * 20, 45, 46 or 201.
     */
    private int audioType = 1001;
    private int linkUrlType = 1002;

    /**
     * The caller's list and user map are stored as given, so changes the caller makes to them show
     * after the next notify.
     */
    public MergeMsgListAdapter(Context context, List<MessageInfo> chatList, Map<String, MergeMsgUserBean> userMgsers,
                               View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.msgList = chatList;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.msgUserBeanMap = userMgsers;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * The current list, unless it is the one passed in, is cleared before being replaced. It may be
     * the caller's list passed to the constructor or to an earlier update, so that caller sees it
     * emptied.
     */
    public void updateListData(List<MessageInfo> messageInfoList) {
        // A null argument leaves msgList null, which getItemCount reports as an empty list.
        if (this.msgList != messageInfoList) {
            this.msgList.clear();
        }
        this.msgList = messageInfoList;
        notifyDataSetChanged();
    }

    /**
     * Types 7 and 20 share the file holder; 201 and any unlisted number fall back to the text
     * holder, so an unexpected type still renders as text.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new MergeTextViewHolder(mLayoutInflater.inflate(R.layout.merge_msg_text_view_item, parent, false));
        } else if (viewType == 1) {
            return new MergeImageViewHolder(mLayoutInflater.inflate(R.layout.merge_msg_image_view_item, parent, false));
        } else if (viewType == 7 || viewType == 20) {
            return new MergeFileViewHolder(mLayoutInflater.inflate(R.layout.merge_msg_file_view_item, parent, false));
        } else if (viewType == 46) {
            return new MergeVideoViewHolder(mLayoutInflater.inflate(R.layout.merge_msg_video_view_item, parent, false));
        } else if (viewType == imageFileType) {
            return new MergeImageFileViewHolder(mLayoutInflater.inflate(R.layout.merge_msg_image_file_view_item, parent, false));
        } else if (viewType == audioType) {
            return new MergeAudioViewHolder(mLayoutInflater.inflate(R.layout.merge_msg_audio_view_item, parent, false));
        } else if (viewType == 45) {
            return new MergeForwardMsgViewHolder(mLayoutInflater.inflate(R.layout.merge_forward_msg_view_item, parent, false));
        }else if (viewType == 201) {
            return new MergeTextViewHolder(mLayoutInflater.inflate(R.layout.merge_msg_text_view_item, parent, false));
        } else if (viewType == linkUrlType) {
            return new MergeLinkUrlCardViewHolder(mLayoutInflater.inflate(R.layout.merge_msg_link_card_view_item, parent, false));
        } else {
            return new MergeTextViewHolder(mLayoutInflater.inflate(R.layout.merge_msg_text_view_item, parent, false));
        }
    }

    /**
     * Listeners differ by holder: text gets only the long-click listener, video gets both, link
     * cards get none, and the rest get the click listener. The sender bean is whatever
     * msgUserBeanMap returns for the message's server id.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageInfo msg = msgList.get(position);

        // A null entry leaves the holder as it was created or last bound.
        if (msg == null) {
            return;
        }

        //bind text
        if (holder instanceof MergeTextViewHolder) {
            MergeTextViewHolder textViewHolder = (MergeTextViewHolder) holder;
            textViewHolder.bindHolder(mContext, msg, msgUserBeanMap.get(msg.getSvrMsgId()), longClickListener, msgList, position);
        }

        //bindPic
        else if (holder instanceof MergeImageViewHolder) {
            MergeImageViewHolder imageViewHolder = (MergeImageViewHolder) holder;
            //Only bind messages carrying the picture tag
            if (msg.getMessage().equals(MTRuntime.getPicTag())) {
                imageViewHolder.bindHolder(mContext, msg, msgUserBeanMap.get(msg.getSvrMsgId()), clickListener, msgList, position);
            }
        }

        //video
        else if (holder instanceof MergeVideoViewHolder) {
            MergeVideoViewHolder videoViewHolder = (MergeVideoViewHolder) holder;
            videoViewHolder.bindHolder(mContext, msg, msgUserBeanMap.get(msg.getSvrMsgId()), clickListener, longClickListener, msgList, position);
        }
        //file
        else if (holder instanceof MergeFileViewHolder) {
            MergeFileViewHolder viewHolder = (MergeFileViewHolder) holder;
            viewHolder.bindHolder(mContext, msg, msgUserBeanMap.get(msg.getSvrMsgId()), clickListener, msgList, position);
        }

        //image file (attachment is a picture, shown as picture)
        else if (holder instanceof MergeImageFileViewHolder) {
            MergeImageFileViewHolder viewHolder = (MergeImageFileViewHolder) holder;
            viewHolder.bindHolder(mContext, msg, msgUserBeanMap.get(msg.getSvrMsgId()), clickListener, msgList, position);
        }

        //audio
        else if (holder instanceof MergeAudioViewHolder) {
            MergeAudioViewHolder viewHolder = (MergeAudioViewHolder) holder;
            viewHolder.bindHolder(mContext, msg, msgUserBeanMap.get(msg.getSvrMsgId()), position, clickListener, msgList, position);
        }

        //Nested message
        else if (holder instanceof MergeForwardMsgViewHolder) {
            MergeForwardMsgViewHolder viewHolder = (MergeForwardMsgViewHolder) holder;
            viewHolder.bindHolder(mContext, msg, msgUserBeanMap.get(msg.getSvrMsgId()), clickListener, msgList, position);
        }
        //link url card
        else if (holder instanceof MergeLinkUrlCardViewHolder) {
            MergeLinkUrlCardViewHolder viewHolder = (MergeLinkUrlCardViewHolder) holder;
            viewHolder.bindHolder(mContext, msg, msgUserBeanMap.get(msg.getSvrMsgId()), msgList, position);
        }

    }

    /**
     * The order of checks matters, because the image-file test runs first and wins over the
     * others. Example: a type-7 message whose first attachment's extension comes back as "JPG" is
     * lowercased to "jpg" and returns 1000, giving MergeImageFileViewHolder; with "report.pdf" it
     * returns 7 and gets MergeFileViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        MessageInfo msg = msgList.get(position);
        if (isImageFile(msg)) {
            return imageFileType;
        } else if (isAudioMsg(msg)) {
            return audioType;
        } else if (isLinkMsg(msg)) {
            return linkUrlType;
        } else {
            return msg.getMsgType().value();
        }

    }

    /**
     * Determine whether it is a voice message
     */
    public boolean isAudioMsg(MessageInfo msgInfo) {
        // A multimedia message counts as voice only when its message text equals the runtime's
        // voice tag; other multimedia messages keep their raw type.
        return msgInfo.getMsgType().value() == MTMessageType.MULTI_MEDIA.value() && msgInfo.getMessage().equals(MTRuntime.getVoiceTag());
    }

    public boolean isLinkMsg(MessageInfo msgInfo) {
        // Only text messages whose metadata is flagged as a link URL become link cards.
        return msgInfo.getMsgType().value() == MTMessageType.TEXT.value() && msgInfo.getMsgMeta().isLinkUrl();
    }

    /**
     * Only types 7 and 20, the two numbers that map to the file holder, are examined. The metadata
     * is parsed into a MessageMeta with GsonHelper and only the first multimedia descriptor is
     * checked; a missing custom meta or an empty descriptor list gives false.
     */
    public boolean isImageFile(MessageInfo msg) {
        int i = msg.getMsgType().value();
        if (i == 7 || i == 20) {
            MessageMeta meta = GsonHelper.toType(msg.getMsgMeta(), MessageMeta.class);
            MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
            MessageMeta.MultiMediaDescriptor descriptor = null;
            if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
                descriptor = (MessageMeta.MultiMediaDescriptor) customMeta.getMultiMedias().get(0);
            }
            if (descriptor != null) {
                String fileName = descriptor.getFileName();
                String fileExtension = Utils.getFileExt(fileName);
                // Lowercasing makes the comparison with the five image extensions
                // case-insensitive.
                fileExtension = fileExtension.toLowerCase();
                if (fileExtension.equals("png") || fileExtension.equals("gif") || fileExtension.equals("bmp") ||
                        fileExtension.equals("jpg") || fileExtension.equals("jpeg")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // The null check lets a null list from updateListData show as empty.
        return msgList == null ? 0 : msgList.size();
    }
}
