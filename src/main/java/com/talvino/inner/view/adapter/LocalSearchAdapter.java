/*
 * Renders people search results with an avatar, a name and selection marks, and which marks appear
 * depends on the mode string set through setActivityForm. Supported modes are member deletion,
 * inviting, schedule creation, the at mode and group creation. The caller owns the
 * selected-position list (setPositions/getPositions) and the existIds of people already present,
 * and the adapter reads both on each draw.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.talvino.inner.R;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.constant.IntentAction;
import com.talvino.inner.util.GlideUtil;
import com.talvino.inner.util.ShowNameUtils;
import com.talvino.inner.view.chatView.TMRoundImageView;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<SearchResultInfo> mList;
    /**
     * Selected row positions, boxed; contains compares by value, so position 3 matches a stored 3.
     */
    private List<Integer> positions = new ArrayList<Integer>();
    private List<SearchResultInfo> selectList;

    private List<String> existIds;
    /**
     * The current user's user type within mList, found by setActivityForm in delete mode; it stays
     * 0 otherwise.
     */
    private long myType = 0;

    /**
     * Must be called after mList is set. In delete mode it scans for the current user's id, and
     * the last matching entry sets myType, which getView uses to decide whether type-1 rows are
     * selectable.
     */
    public void setActivityForm(String fromActivity) {
        isFrom = fromActivity;
        if (isFrom.equals(IntentAction.deleteGroupUserTAG)) {
            for (int i = 0; i < mList.size(); i++) {
                if (MTCoreData.getDefault().getUserid().equals(mList.get(i).getId())) {
                    myType = mList.get(i).getUserType();
                }
            }
        }
    }

    /**
     * The empty default matches no mode, so getView only sets the avatar and the name.
     */
    private String isFrom = "";


    public LocalSearchAdapter(Context context, List<SearchResultInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Returns the live list, so changes the caller makes show up on the next draw.
     */
    public List<Integer> getPositions() {
        return positions;
    }

    public void setPositions(List<Integer> positions) {
        this.positions = positions;
    }

    public void setExistIds(List<String> existIds) {
        this.existIds = existIds;
    }

    public void setSelectList(List<SearchResultInfo> selectList) {
        this.selectList = selectList;
    }

    public List<SearchResultInfo> getmList() {
        return mList;
    }

    public void setmList(List<SearchResultInfo> mList) {
        this.mList = mList;
    }

    /**
     * Same list as getmList.
     */
    public List<SearchResultInfo> getList() {
        return this.mList;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder caches view lookups so recycled rows skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.local_search_item, parent, false);
            holder = new ViewHolder();
            holder.createIcon = (ImageView) convertView.findViewById(R.id.group_creator);
            holder.manageIcon = (ImageView) convertView.findViewById(R.id.group_admin);
            holder.groupName = (TextView) convertView.findViewById(R.id.item_name_tv);
            holder.headView = (TMRoundImageView) convertView.findViewById(R.id.item_head_img);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
            holder.hasSelectIcon = (ImageView) convertView.findViewById(R.id.has_select_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchResultInfo info = mList.get(position);

        //删除成员
        if (isFrom.equals(IntentAction.deleteGroupUserTAG)) {
            // Type 2 shows the creator icon and cannot be selected. Type 1 shows the admin icon
            // and is selectable only when myType is 2; for example, myType 1 hides the select icon
            // on a type-1 row. Every other type is selectable.
            long type = mList.get(position).getUserType();
            if (type == 2) {
                holder.createIcon.setVisibility(View.VISIBLE);
                holder.manageIcon.setVisibility(View.GONE);
                holder.selectIcon.setVisibility(View.GONE);
            } else if (type == 1) {
                holder.manageIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setVisibility(View.GONE);
                if (myType == 2) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                }
                holder.createIcon.setVisibility(View.GONE);
            } else {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.hasSelectIcon.setVisibility(View.GONE);
                holder.createIcon.setVisibility(View.GONE);
                holder.manageIcon.setVisibility(View.GONE);
            }
            // The selected or unselected image is set even when the select icon is hidden.
            if (positions.contains(position)) {
                holder.selectIcon.setImageResource(R.drawable.userselected);
            } else {
                holder.selectIcon.setImageResource(R.drawable.userunselected);
            }
        }
        //邀请好友、群成员
        if (isFrom.equals(IntentAction.inviteGroupUsetTAG)) {
            // Rows whose id is in existIds show the already-selected mark instead of the select
            // icon; when existIds is null, no row is marked.
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (existIds != null) {
                if (existIds.contains(mList.get(position).getId())) {
                    holder.hasSelectIcon.setVisibility(View.VISIBLE);
                    holder.selectIcon.setVisibility(View.GONE);
                } else {
                    holder.hasSelectIcon.setVisibility(View.GONE);
                }
            }
            if (positions.contains(position)) {
                holder.selectIcon.setImageResource(R.drawable.userselected);
            } else {
                holder.selectIcon.setImageResource(R.drawable.userunselected);
            }
        }

        //"CreateSchedule"创建日程成员选择
        if (isFrom.equals("CreateSchedule")) {
            // Same handling as the invite mode, matched against a literal mode string.
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (existIds != null) {
                if (existIds.contains(mList.get(position).getId())) {
                    holder.hasSelectIcon.setVisibility(View.VISIBLE);
                    holder.selectIcon.setVisibility(View.GONE);
                } else {
                    holder.hasSelectIcon.setVisibility(View.GONE);
                }
            }
            if (positions.contains(position)) {
                holder.selectIcon.setImageResource(R.drawable.userselected);
            } else {
                holder.selectIcon.setImageResource(R.drawable.userunselected);
            }
        }
        if (isFrom.equals(IntentAction.atTAG)) {
            // Only the select icon is hidden; the other icons keep whatever the recycled row had.
            holder.selectIcon.setVisibility(View.GONE);
        }
        if (isFrom.equals(IntentAction.createGroupTAG)) {
            // Every row is selectable; the image reflects whether its position is in positions.
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (positions.contains(position)) {
                holder.selectIcon.setImageResource(R.drawable.userselected);
            } else {
                holder.selectIcon.setImageResource(R.drawable.userunselected);
            }
        }
        //显示头像
        GlideUtil.loadFriendHeadImg(mContext, info.getIconUrl(), holder.headView);
        // The avatar and the name are set in every mode.
        holder.groupName.setText(ShowNameUtils.showNameWithoutGroupNickName(info));
        return convertView;
    }

    /**
     * Holds the row's views so they are looked up once per inflated row.
     */
    class ViewHolder {
        ImageView createIcon, manageIcon;
        ImageView selectIcon;
        ImageView hasSelectIcon;
        TextView groupName;
        TMRoundImageView headView;

    }
}
