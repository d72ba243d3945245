/*
 * Shows department groups as parent rows and their members as child rows for picking members.
 * Selection lives in groupselect, a groups-by-children array of flags in which 1 means checked.
 * setDataSrc rebuilds it at the right size, and getChildView copies it into each member's check
 * state. existIds marks members who are already present. Expand and collapse are recorded by group
 * id. The header callbacks report state 0 or do nothing, apart from storing click status by
 * position.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import com.talvino.inner.CreateGroupChildInfoBind;
import com.talvino.inner.CreateGroupsDataBind;
import com.talvino.inner.R;
import com.talvino.inner.util.viewmodel.CreateDeptFriendInfoVm;
import com.talvino.inner.util.viewmodel.CreateDeptGroupVm;
import com.talvino.inner.view.CustomExpandableListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateDeptGroupAdapter extends BaseExpandableListAdapter implements CustomExpandableListView
        .CustomExpandableHeaderAdapter {
    private List<CreateDeptGroupVm> list;
    private CreateGroupsDataBind parentDb = null;
    private CreateGroupChildInfoBind childDb = null;
    private Context mContext;
    private CustomExpandableListView mExpListView;
    /**
     * groupselect[g][c] equal to 1 marks member c of group g as checked, and any other value
     * leaves it unchecked. The array is shared with callers through the getter and setter.
     */
    private int[][] groupselect;
    private SparseIntArray groupStatusMap;
    private Map<String,Integer> groupExStatus;
    /**
     * User ids that getChildView flags as already existing.
     */
    private List<String> existIds;
    private LinearLayout mFriendEmptyLl;

    public CreateDeptGroupAdapter(Context context, CustomExpandableListView mExpListView) {
        this.mContext = context;
        this.mExpListView = mExpListView;
        groupStatusMap = new SparseIntArray();
        groupExStatus = new HashMap<String,Integer>();
    }

    public CreateDeptGroupAdapter(Context context, CustomExpandableListView mExpListView, LinearLayout friendEmptyLl) {
        this.mContext = context;
        this.mExpListView = mExpListView;
        groupStatusMap = new SparseIntArray();
        groupExStatus = new HashMap<String,Integer>();
        this.mFriendEmptyLl = friendEmptyLl;
    }

    public int[][] getGroupselect() {
        return groupselect;
    }

    public void setGroupselect(int[][] groupselect) {
        this.groupselect = groupselect;
    }

    public void setExistIds(List<String> existIds)
    {
        this.existIds = existIds;
    }

    public void setDataSrc(List<CreateDeptGroupVm> list) {
        // A null list only hides the list view and keeps the earlier data. An empty list is stored
        // without rebuilding groupselect or notifying.
        if(list != null) {
            this.list = list;
            mExpListView.setVisibility(View.VISIBLE);
            if (this.list.size() > 0) {
                // Sizes the array by the largest group. For groups of 2, 5 and 3 members it
                // becomes int[3][5], all zeros, which clears every earlier selection.
                int maxChildCount = 0;
                for (int i = 0; i < this.list.size(); i++) {
                    int childCount = this.list.get(i).getCreateDeptFriendInfoVmList().size();
                    if (maxChildCount < childCount)
                        maxChildCount = childCount;
                }
                groupselect = new int[this.list.size()][maxChildCount];
                notifyDataSetChanged();
            }
        }
        else{
            mExpListView.setVisibility(View.GONE);

        }

    }

    @Override
    public int getGroupCount() {
        if (this.list != null)
            return this.list.size();
        else
            return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (list == null)
            return 0;
        else
            return list.get(groupPosition).getCreateDeptFriendInfoVmList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (list != null) {
            List<CreateDeptFriendInfoVm> childList = list.get(groupPosition).getCreateDeptFriendInfoVmList();
            if (childList == null || childList.size() <= 0)
                return null;
            else if (childList.get(childPosition) == null)
                return null;
            else
                return childList.get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ImageView expandIv;
        if (convertView == null) {
            parentDb = (CreateGroupsDataBind) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.contract_and_group_father_item, parent, false);
            convertView = parentDb.getRoot();
            convertView.setTag(parentDb);
        } else {
            parentDb = (CreateGroupsDataBind) convertView.getTag();
        }
        // Binds the group view model on every call, so recycled rows always show the current
        // group.
        parentDb.setCreateGroup(list.get(groupPosition));

        expandIv = (ImageView) convertView.findViewById(R.id.item_parent_expand_collapse_iv);
        if (isExpanded) {
            expandIv.setImageResource(R.drawable.arrow_open);
        } else {
            expandIv.setImageResource(R.drawable.arrow_close);
        }
        // Forces the binding to apply now, so the returned row is not drawn with the previous
        // group's values.
        parentDb.executePendingBindings();
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup
            parent) {
        if (convertView == null) {
            childDb = (CreateGroupChildInfoBind) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.contract_and_group_child_item,
                    parent, false);
            convertView = childDb.getRoot();
            convertView.setTag(childDb);
        } else {
            childDb = (CreateGroupChildInfoBind) convertView.getTag();
        }

        CreateDeptFriendInfoVm vm = list.get(groupPosition).getCreateDeptFriendInfoVmList().get(childPosition);
        // Resets the existed flag first, because the same member view model is bound again on each
        // redraw.
        vm.setHasExisted(false);
        // When groupselect is null, the member's check state is left as it was.
        if(groupselect != null) {
            if (groupselect[groupPosition][childPosition] == 1) {
                vm.setCheck(true);
            } else {
                vm.setCheck(false);
            }
        }
        if(existIds != null)
        {
            // Marks the member as existing when its user id appears in existIds.
            if(existIds.contains(vm.getUserId())) {
                vm.setHasExisted(true);
            }
        }
        else {
            vm.setHasExisted(false);
        }
        childDb.setGroupUserDetail(vm);
        childDb.executePendingBindings();
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void configureTreeHeader(View headerView, int groupPosition, int childPosition, int alpha) {

    }

    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // Always 0, whatever the positions.
        return 0;
    }

    @Override
    public void onHeadViewChoose(View headerView, int groupPosition, CustomExpandableListView listView) {

    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // The -1 default distinguishes a position that was never clicked; a missing position reads
        // as 0.
        if(groupStatusMap.get(groupPosition,-1) >= 0){
            return groupStatusMap.get(groupPosition);
        }
        else{
            return 0;
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Records 1 under the group's id after super runs.
        CreateDeptGroupVm deptGroupVm = (CreateDeptGroupVm)list.get(groupPosition);
        if(deptGroupVm != null)
            groupExStatus.put(deptGroupVm.getGroupid(),1);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Records 0 under the group's id after super runs.
        CreateDeptGroupVm deptGroupVm = (CreateDeptGroupVm)list.get(groupPosition);
        if(deptGroupVm != null)
            groupExStatus.put(deptGroupVm.getGroupid(),0);
    }
}
