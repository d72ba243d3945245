package com.talvino.inner.biz.album.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.talvino.inner.R;
import com.talvino.inner.biz.album.mediastore.PhotoDirectory;

import java.util.List;

/**
 * 相册文件夹列表: 封面、名称和照片数
 */
public class DirectoryListAdapter extends BaseAdapter {
    private final RequestManager mGlide;
    private final List<PhotoDirectory> mDirectories;

    public DirectoryListAdapter(RequestManager glide, List<PhotoDirectory> directories) {
        this.mGlide = glide;
        this.mDirectories = directories;
    }

    @Override
    public int getCount() {
        return mDirectories == null ? 0 : mDirectories.size();
    }

    @Override
    public PhotoDirectory getItem(int position) {
        return mDirectories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_directory, parent, false);
            holder = new ViewHolder();
            holder.cover = convertView.findViewById(R.id.iv_dir_cover);
            holder.name = convertView.findViewById(R.id.tv_dir_name);
            holder.count = convertView.findViewById(R.id.tv_dir_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoDirectory directory = getItem(position);
        holder.name.setText(directory.getName());
        holder.count.setText(String.valueOf(directory.getCount()));
        mGlide.load(directory.getCoverPath()).into(holder.cover);
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}
