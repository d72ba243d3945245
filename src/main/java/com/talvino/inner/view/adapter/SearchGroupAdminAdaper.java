/*
 * Fills list rows for group members found by a search, in one of two display modes chosen by a
 * screen tag the caller sets. In add-admin mode a row shows a badge for user type 1 and a check
 * mark. The check mark is drawn selected when the member's id is in the exist-id list. In transfer
 * mode the check mark is hidden. Rows reuse their child views through a ViewHolder kept in the row
 * tag. The setters only swap fields, so callers must call notifyDataSetChanged afterwards.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvino.inner.R;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.util.GlideUtil;
import com.talvino.inner.view.chatView.TMRoundImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupAdminAdaper extends BaseAdapter {
    private Context mContext;
    private  List<SearchResultInfo> mList = new ArrayList<>();
    private List<String > existIds = new ArrayList<>();
    /**
     * Starts empty, which matches neither mode, so until setActivityForm is called rows are
     * inflated but no item data is written into them.
     */
    private String isFrom = "";

    public SearchGroupAdminAdaper(Context context, List<SearchResultInfo> mList) {
        this.mContext = context;
        this.mList = mList;
    }


    public void setActivityForm(String activity){
        isFrom = activity;
    }

    /**
     * Kept by reference, so changes the caller makes to this list show on the next redraw; a null
     * list would throw in add-admin mode when contains is called.
     */
    public void setExistIds(List<String> ids){
        existIds = ids;
    }

    public void setmList(List<SearchResultInfo> list){
        mList = list;
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows, although getItem and getView still expect a non-null
        // list.
        return mList == null ? 0:mList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder ;
        // Child views are looked up once when a row is first inflated and cached in the holder;
        // recycled rows take the holder back from the tag and skip findViewById.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.local_search_item,parent,false);
            mHolder = new ViewHolder();
            mHolder.createIcon = (ImageView)convertView.findViewById(R.id.group_creator);
            mHolder.manageIcon = (ImageView)convertView.findViewById(R.id.group_admin);
            mHolder.groupName = (TextView)convertView.findViewById(R.id.item_name_tv);
            mHolder.headView = (TMRoundImageView)convertView.findViewById(R.id.item_head_img);
            mHolder.selectIcon = (ImageView)convertView.findViewById(R.id.select_icon);
            mHolder.hasSelectIcon = (ImageView)convertView.findViewById(R.id.has_select_icon);
            convertView.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        showItemData(mList.get(position),mHolder,position);

        return convertView;
    }

   private void showItemData(SearchResultInfo info,ViewHolder holder,int position){
        // Each branch sets the visibility of every icon it touches, because a recycled row may
        // still carry the icon state of the item it showed before.
        if (isFrom.equals("addGroupAdminActivity")){
            long userType =  info.getUserType();
            holder.createIcon.setVisibility(View.GONE);
            holder.hasSelectIcon.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.VISIBLE);
            // Type 1 shows the manageIcon badge, for example; any other value such as 0 hides it.
            if (userType == 1){
                holder.manageIcon.setVisibility(View.VISIBLE);
            }else {
                holder.manageIcon.setVisibility(View.GONE);
            }
            String userId = info.getId();
            if (existIds.contains(userId)){  //已经添加过的直接选中
                holder.selectIcon.setImageResource(R.drawable.userselected);
            }else {
                holder.selectIcon.setImageResource(R.drawable.userunselected);
            }
            GlideUtil.loadFriendHeadImg(mContext,info.getIconUrl(),holder.headView);
            holder.groupName.setText(info.getName());
        }else if (isFrom.equals("transferGroupActivity")){
            long userType =  info.getUserType();
            holder.createIcon.setVisibility(View.GONE);
            holder.hasSelectIcon.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.GONE);
            if (userType == 1){
                holder.manageIcon.setVisibility(View.VISIBLE);
            }else {
                holder.manageIcon.setVisibility(View.GONE);
            }
            GlideUtil.loadFriendHeadImg(mContext,info.getIconUrl(),holder.headView);
            holder.groupName.setText(info.getName());
        }
    }

    class ViewHolder{
        ImageView createIcon;
        ImageView manageIcon ;//创建者和管理员标识
        TextView  groupName;//群名称
        TMRoundImageView headView;//头像
        ImageView selectIcon; //选择标识
        ImageView hasSelectIcon; //已经选择标识
    }
}
