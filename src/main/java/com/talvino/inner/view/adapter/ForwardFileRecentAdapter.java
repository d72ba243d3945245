/*
 * Shows recent forward targets, one row each, with an avatar loaded from the item's icon URL, its
 * name and a background that is tinted when the item is marked as top.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvino.inner.R;
import com.talvino.inner.bean.chating.ForwardRecentInfo;
import com.talvino.inner.util.GlideUtil;
import com.talvino.inner.view.chatView.TMRoundImageView;

import java.util.List;

public class ForwardFileRecentAdapter extends BaseAdapter {

    private Context mContext;
    private List<ForwardRecentInfo> mList;

    public ForwardFileRecentAdapter(Context context,List<ForwardRecentInfo> list){
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, because there is no null check here.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Recycled rows reuse the ViewHolder in their tag instead of looking the views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.forward_recent_item , parent , false);
            holder = new ViewHolder();
            holder.groupName = (TextView) convertView.findViewById(R.id.item_name_tv);
            holder.headView = (TMRoundImageView) convertView.findViewById(R.id.item_head_img);
            holder.rlBg = (RelativeLayout) convertView.findViewById(R.id.rl_forward_recent_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ForwardRecentInfo item = mList.get(position);
        GlideUtil.loadFriendHeadImg(mContext, item.getIconUrl(), holder.headView);
        // The background is set in both cases, so a recycled row never keeps another item's top
        // tint.
        holder.rlBg.setBackgroundResource(item.isTop() ? R.color.color_fbfbfb : R.color.white);
        holder.groupName.setText(item.getName());
        return convertView;
    }

    class ViewHolder{
        TextView groupName;
        TMRoundImageView headView;
        /**
         * Only the tinted background view; the name and avatar are the other two holder fields.
         */
        RelativeLayout  rlBg;

    }
}
