/*
 * Shows local search results as rows with an avatar and a display name. It reuses the
 * recent-forward row layout but leaves the background alone.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvino.inner.R;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.util.GlideUtil;
import com.talvino.inner.util.ShowNameUtils;
import com.talvino.inner.view.chatView.TMRoundImageView;

import java.util.List;

public class ForwardLocalSearchAdapter extends BaseAdapter {

    private Context mContext;
    private List<SearchResultInfo> mList;

    public ForwardLocalSearchAdapter(Context context,List<SearchResultInfo> list){
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list never calls getItem or getView.
        return mList == null ? 0 : mList.size();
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

        if (convertView == null) {
            // Uses the same layout as the recent-forward list. The holder keeps only the name and
            // avatar views, so the background keeps the layout's own value.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.forward_recent_item , parent , false);
            holder = new ViewHolder();
            holder.groupName = (TextView) convertView.findViewById(R.id.item_name_tv);
            holder.headView = (TMRoundImageView) convertView.findViewById(R.id.item_head_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchResultInfo item = mList.get(position);
        GlideUtil.loadFriendHeadImg(mContext, item.getIconUrl(), holder.headView);
        // The name comes from ShowNameUtils in its variant without the group nickname.
        holder.groupName.setText(ShowNameUtils.showNameWithoutGroupNickName(item));
        return convertView;
    }

    class ViewHolder{
        TextView groupName;
        /**
         * Holds the views looked up when the row was inflated, so getView does not search for them
         * again.
         */
        TMRoundImageView headView;
    }
}
