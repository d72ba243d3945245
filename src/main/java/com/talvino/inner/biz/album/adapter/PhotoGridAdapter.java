package com.talvino.inner.biz.album.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.talvino.inner.R;
import com.talvino.inner.biz.album.event.OnItemCheckChangedListener;
import com.talvino.inner.biz.album.event.OnItemCheckListener;
import com.talvino.inner.biz.album.event.OnPhotoClickListener;
import com.talvino.inner.biz.album.event.Selectable;
import com.talvino.inner.biz.album.mediastore.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片网格: 缩略图和勾选框; 勾选前问 OnItemCheckListener 是否允许, 勾选后通知 OnItemCheckChangedListener;
 * 已选照片按勾选顺序保存, 切换文件夹时保留
 */
public class PhotoGridAdapter extends BaseAdapter implements Selectable {
    private final RequestManager mGlide;
    private final List<Photo> mPhotos;
    private final List<Photo> mSelectedPhotos = new ArrayList<>();
    private OnItemCheckListener mOnItemCheckListener;
    private OnItemCheckChangedListener mOnItemCheckChangedListener;
    private OnPhotoClickListener mOnPhotoClickListener;

    public PhotoGridAdapter(RequestManager glide, List<Photo> photos) {
        this.mGlide = glide;
        this.mPhotos = photos;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.mOnItemCheckListener = listener;
    }

    public void setOnItemCheckChangedListener(OnItemCheckChangedListener listener) {
        this.mOnItemCheckChangedListener = listener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.mOnPhotoClickListener = listener;
    }

    public ArrayList<String> getSelectedPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Photo photo : mSelectedPhotos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    /** 点勾选框(或不预览时点照片): 允许时切换第 position 张的勾选 */
    public void checkItem(int position) {
        Photo photo = getItem(position);
        boolean isChecked = isSelected(photo);
        if (mOnItemCheckListener != null
                && !mOnItemCheckListener.OnItemCheck(position, photo, isChecked, getSelectedItemCount())) {
            return;
        }
        toggleSelection(photo);
        notifyDataSetChanged();
        if (mOnItemCheckChangedListener != null) {
            mOnItemCheckChangedListener.OnItemCheckChanged(position, photo, !isChecked, true);
        }
    }

    @Override
    public void toggleSelection(Photo photo) {
        if (!mSelectedPhotos.remove(photo)) {
            mSelectedPhotos.add(photo);
        }
    }

    @Override
    public boolean isSelected(Photo photo) {
        return mSelectedPhotos.contains(photo);
    }

    @Override
    public void clearSelection() {
        mSelectedPhotos.clear();
    }

    @Override
    public int getSelectedItemCount() {
        return mSelectedPhotos.size();
    }

    @Override
    public int getCount() {
        return mPhotos == null ? 0 : mPhotos.size();
    }

    @Override
    public Photo getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_grid, parent, false);
            holder = new ViewHolder();
            holder.photo = convertView.findViewById(R.id.iv_photo);
            holder.selector = convertView.findViewById(R.id.iv_photo_selector);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Photo photo = getItem(position);
        mGlide.load(photo.getPath()).into(holder.photo);
        holder.selector.setImageResource(isSelected(photo) ? R.drawable.pre_choose : R.drawable.pre_unchoose);
        holder.selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkItem(position);
            }
        });
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPhotoClickListener != null) {
                    mOnPhotoClickListener.onClick(v, position, false);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView photo;
        ImageView selector;
    }
}
