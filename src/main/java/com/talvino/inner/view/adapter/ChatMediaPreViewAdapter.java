/*
 * Feeds the chat media preview list, creating an image holder for media type 0 and a video holder
 * for any other type. Both holders get the shared long-click and click listeners; the mute flag
 * reaches only video holders.
 */
package com.talvino.inner.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvino.inner.R;
import com.talvino.inner.testben.ImageMessageBean;

import java.util.ArrayList;
import java.util.List;

public class ChatMediaPreViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ImageMessageBean> mDatas = new ArrayList<>();
    private View.OnLongClickListener mOnLongClickListener;
    private View.OnClickListener mOnClickListener;
    private boolean isMute;

    public ChatMediaPreViewAdapter(List<ImageMessageBean> chatMediaList, View.OnLongClickListener onLongClickListener, View.OnClickListener onClickListener, boolean isMute) {
        // The caller's list is kept by reference, so the field's initial empty list is replaced
        // and never used.
        this.mDatas = chatMediaList;
        this.mOnLongClickListener = onLongClickListener;
        this.mOnClickListener = onClickListener;
        this.isMute = isMute;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_chat_media_image_pre, viewGroup, false);
            return new ChatMediaImageHolder(view, viewGroup.getContext(), mOnLongClickListener,mOnClickListener);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_chat_media_video_pre, viewGroup, false);
            return new ChatMediaVideoHolder(view, viewGroup.getContext(), mOnLongClickListener, mOnClickListener, isMute);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast relies on getItemViewType and onCreateViewHolder using the same codes, 0 for
        // image and 1 for video.
        if (viewHolder.getItemViewType() == 0) {
            ((ChatMediaImageHolder) viewHolder).onbind(i, mDatas.get(i));
        } else {
            ((ChatMediaVideoHolder) viewHolder).onbind(i, mDatas.get(i));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any nonzero media type maps to view type 1, the video layout.
        if (mDatas.get(position).getMediaType() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
