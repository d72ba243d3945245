/*
 * RecyclerView adapter that builds each page in code: a full-size FrameLayout holding either a GSY
 * video player or a PhotoView. Which one is chosen by the item's isVideo flag through the view
 * type, so a recycled holder always has the matching child. Binding takes that child back out and
 * gives it the item's path, as a player source for videos or as a Glide load for images.
 */
package com.talvino.inner.biz.album.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.talvino.inner.view.chatView.BottomPreViewBean;

import java.util.List;

/**
 * 聊天底部相册选中图片和视频的预览(ViewPager2): 图片可缩放, 视频用播放器
 */
public class ChatBottomMediaPreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_VIDEO = 1;
    /**
     * The caller's list is held by reference, not copied, so the caller must notify the adapter
     * after changing it; getItemCount reads null as empty.
     */
    private final List<BottomPreViewBean> mData;

    public ChatBottomMediaPreAdapter(List<BottomPreViewBean> data) {
        this.mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).isVideo() ? TYPE_VIDEO : TYPE_IMAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout root = new FrameLayout(parent.getContext());
        // The page root uses RecyclerView layout params set to MATCH_PARENT, because ViewPager2
        // requires every page to fill the pager and throws otherwise.
        root.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (viewType == TYPE_VIDEO) {
            root.addView(new StandardGSYVideoPlayer(parent.getContext()), params);
        } else {
            root.addView(new PhotoView(parent.getContext()), params);
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the root.
        return new RecyclerView.ViewHolder(root) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BottomPreViewBean bean = mData.get(position);
        FrameLayout root = (FrameLayout) holder.itemView;
        // The child's class is checked instead of the view type; because each holder was built for
        // its view type, the two always agree.
        if (root.getChildAt(0) instanceof StandardGSYVideoPlayer) {
            ((StandardGSYVideoPlayer) root.getChildAt(0)).setUp(bean.getPath(), true, "");
        } else {
            Glide.with(root.getContext()).load(bean.getPath()).into((PhotoView) root.getChildAt(0));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
