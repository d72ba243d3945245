/*
 * Shows group divides as parent rows and each divide's groups as child rows, using data-binding
 * layouts, and also serves as the header adapter for CustomExpandableListView. setDataSrc swaps in
 * new data and chooses between the list and the empty layout. It then reapplies the expand or
 * collapse state that onGroupExpanded and onGroupCollapsed recorded in groupExStatus. That state
 * is keyed by divide id rather than position, so it still matches after a reload reorders the
 * divides. A separate map, groupStatusMap, keeps the header click status by position for the list
 * view to read back.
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
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.ContractGroupsDataBind;
import com.talvino.inner.GroupInfoDataBind;
import com.talvino.inner.R;
import com.talvino.inner.view.CustomExpandableListView;
import com.talvino.tm_mid_transform_lib.viewmodel.group.AllGroupDividesVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupDivideVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM;

import greendao.gen.GroupDivide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录---群适配器
 */

public class ContractGroupAdapter extends BaseExpandableListAdapter implements CustomExpandableListView
        .CustomExpandableHeaderAdapter {
    private LayoutInflater inflater;
    private ContractGroupsDataBind parentDb = null;
    private GroupInfoDataBind childDb = null;
    private CustomExpandableListView mExpListView;
    private AllGroupDividesVM dataList;
    /**
     * Header click status per group position, written by onHeadViewClick and read by
     * getHeadViewClickStatus.
     */
    private SparseIntArray groupStatusMap;
    /**
     * Expand state per divide id: 1 means expanded and 0 means collapsed; an id with no entry is
     * treated as collapsed when restored.
     */
    private Map<String,Integer> groupExStatus;
    private LinearLayout mGroupEmptyLl;

    public ContractGroupAdapter(Context context, CustomExpandableListView listView, LinearLayout groupEmptyLl) {
        this.mExpListView = listView;
        groupStatusMap = new SparseIntArray();
        groupExStatus = new HashMap<String,Integer>();
        this.mGroupEmptyLl = groupEmptyLl;

    }

    public void setDataSrc(AllGroupDividesVM dataList) {
        // On null or empty input only the visibility changes; dataList keeps its previous value
        // and no notify is sent, so the count methods still report the earlier divides.
        if (dataList == null || dataList.getGroupDivies() == null || dataList.getGroupDivies().size() <= 0){
            mExpListView.setVisibility(View.GONE);
            mGroupEmptyLl.setVisibility(View.VISIBLE);
        }
        else  {
            mExpListView.setVisibility(View.VISIBLE);
            mGroupEmptyLl.setVisibility(View.GONE);
            this.dataList = dataList;
            // Expand state is restored by position i, matching each divide's id against
            // groupExStatus, before the list is told to redraw.
            checkGroupExpandStatus(dataList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        if (dataList == null || dataList.getGroupDivies() == null || dataList.getGroupDivies().size() <=0)
            return 0;
        else
            return dataList.getGroupDivies().size();
    }

    @Override
    public int getChildrenCount(int i) {
        if (dataList == null) return 0;
        List<GroupDivideVM> listVms = dataList.getGroupDivies();
        if(listVms == null || listVms.size() <= 0)
            return 0;
        else if(listVms.get(i).getGroupsInfo() == null)
            return 0;
        return listVms.get(i).getGroupsInfo().size();
    }

    @Override
    public Object getGroup(int i) {
        if (dataList == null || dataList.getGroupDivies() == null || dataList.getGroupDivies().size() <=0)
            return null;
        else if(dataList.getGroupDivies().get(i) == null)
            return null;
        else
            return dataList.getGroupDivies().get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        if (dataList == null || dataList.getGroupDivies() == null)
            return null;
        // A null or empty group list for divide i yields null, as does a null entry at i1.
        List<GroupInfoVM> groupsInfo = dataList.getGroupDivies().get(i).getGroupsInfo();
        if(groupsInfo == null || groupsInfo.size() <= 0)
            return null;
        else if(groupsInfo.get(i1) == null)
            return null;
        else
            return groupsInfo.get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Positions double as ids, which is why hasStableIds reports false.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        ImageView expandIv;
        if (view == null) {
            // A new row inflates its binding and keeps it in the view tag; a recycled row takes
            // its binding back from the tag. Either way parentDb ends up as the binding drawn
            // last.
            parentDb = (ContractGroupsDataBind) DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.contract_group_item,
                    viewGroup, false);
            view = parentDb.getRoot();
            view.setTag(parentDb);
        } else {
            parentDb = (ContractGroupsDataBind) view.getTag();
        }
        // The size check keeps i within bounds; a null divide leaves the recycled row showing its
        // previous content.
        if(dataList.getGroupDivies() != null && dataList.getGroupDivies().size() > 0 && dataList.getGroupDivies().size() > i){
            GroupDivideVM vm = dataList.getGroupDivies().get(i);
            if(GeneralUtils.isNotNull(vm)){
                // The divide's sort runs each time the row is bound, before it is handed to the
                // binding.
                vm.sort(null);
                parentDb.setContractGroup(vm);
            }
        }


        expandIv = (ImageView) view.findViewById(R.id.item_parent_expand_collapse_iv);
        // b is the expanded flag, so the arrow image follows the row's current state.
        if (b) {
            expandIv.setImageResource(R.drawable.arrow_open);
        } else {
            expandIv.setImageResource(R.drawable.arrow_close);
        }
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            childDb = (GroupInfoDataBind) DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R
                    .layout.contract_group_child_item, viewGroup, false);
            view = childDb.getRoot();
            view.setTag(childDb);
        } else {
            childDb = (GroupInfoDataBind) view.getTag();
        }
        if(dataList.getGroupDivies() != null && dataList.getGroupDivies().size() > 0){
            List<GroupInfoVM> groupsInfo = dataList.getGroupDivies().get(i).getGroupsInfo();
            // Binds only when i1 falls inside the group list; otherwise the recycled view keeps
            // its old binding.
            if(GeneralUtils.isNotNull(groupsInfo) && groupsInfo.size() > 0 && groupsInfo.size() > i1){
                GroupInfoVM vm = groupsInfo.get(i1);
                if(GeneralUtils.isNotNull(vm)){
                    childDb.setGroupInfo(vm);
                    processPublicIcon(view,vm);
                }
            }
        }
        return view;
    }

    /**
     * Adds the open-group icon to the right of the name for public groups. For other groups it
     * clears all compound drawables, because a recycled row may still carry the icon.
     */
    private void processPublicIcon(View view, GroupInfoVM vm){
        TextView groupNameTv = (TextView) view.findViewById(R.id.Group_name);
        if(vm.isGroupIsPublic()){
            groupNameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_open_group,0);
        }else{
            groupNameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    // Restores the remembered expand/collapse state of each divide
    private void checkGroupExpandStatus(AllGroupDividesVM listVms) {
        // The loop index is the list position passed to expandGroup or collapseGroup, so it lines
        // up with getGroup order.
        if (mExpListView != null && listVms != null && !listVms.getGroupDivies().isEmpty()) {
            for (int i=0;i<listVms.getGroupDivies().size();i++) {
                GroupDivide listVm = listVms.getGroupDivies().get(i).getGroupDivide();
                try {
                    if (listVm != null) {
                        String groupId = listVm.getGroupDivideId();
                        int status = 0;
                        if(groupExStatus.containsKey(groupId)){
                            status = groupExStatus.get(groupId);
                        }

                        // Only 0 and 1 are ever stored, so any other status falls through without
                        // touching the row.
                        switch (status) {
                            case 1:
                                if (mExpListView != null) {
                                    mExpListView.expandGroup(i);
                                }
                                break;
                            case 0:
                                if (mExpListView != null) {
                                    mExpListView.collapseGroup(i);
                                }
                                break;
                        }
                    }

                } catch (Exception e) {
                    // A failure for one divide is printed and the loop moves on to the next.
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // Returns 0, 1 or 2 as the header state. With 3 children, childPosition 2 gives 2 and
        // childPosition 0 gives 1. For a collapsed group, childPosition -1 gives 0. An expanded
        // group with no children also gives 0, since -1 equals childCount - 1 and childCount is 0.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == -1 && !mExpListView.isGroupExpanded(groupPosition)) {
            return 0;
        } else if (childPosition == childCount - 1) {
            return childCount <= 0 ? 0 : 2;
        } else {
            return 1;
        }
    }

    @Override
    public void configureTreeHeader(View headerView, final int groupPosition, final int childPosition, final int alpha) {
        ImageView expandIv = (ImageView) headerView.findViewById(R.id.item_parent_expand_collapse_iv);
        TextView nameTv = (TextView) headerView.findViewById(R.id.item_parent_name_tv);
        TextView countTv = (TextView) headerView.findViewById(R.id.group_count);
        GroupDivideVM vm = (GroupDivideVM) getGroup(groupPosition);
        // The arrow is set open only when the divide and its group list exist; otherwise the
        // header keeps whatever image it had.
        if(vm != null  && vm.getGroupDivide()!=null && vm.getGroupsInfo() != null ){
            expandIv.setImageResource(R.drawable.arrow_open);
        }
        // The defaults keep the header text non-null when no divide is found at groupPosition.
        String name = " ", count = "";
        if (vm != null && vm.getGroupDivide() != null)
        {
            name = vm.divideName();
            count = vm.groupCount() + "";
        }

        // While alpha is between 0 and 9, the header shows the next divide's name and leaves the
        // count text unchanged.
        if(alpha >=0 && alpha < 10){
            GroupDivideVM vm1 = (GroupDivideVM) getGroup(groupPosition+1);
            String nextName = vm1.divideName();
            nameTv.setText(nextName);
        }else{
            nameTv.setText(name);
            countTv.setText(count);
        }
    }

    @Override
    public void onHeadViewChoose(View headerView, int groupPosition, CustomExpandableListView listView) {

    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        // Keyed by position, so a reload that reorders divides leaves stale entries.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // The -1 default separates a position that was never clicked from a stored status; a
        // missing position reads as 0.
        if (groupStatusMap.get(groupPosition, -1) >= 0){
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        GroupDivideVM listVm = (GroupDivideVM) getGroup(groupPosition);
        // Stores 1 under the divide id so that checkGroupExpandStatus can reopen this divide after
        // the next setDataSrc.
        if(listVm != null && listVm.getGroupDivide() != null)
            groupExStatus.put(listVm.getGroupDivide().getGroupDivideId(), 1);
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        GroupDivideVM listVm = (GroupDivideVM) getGroup(groupPosition);
        // Stores 0 under the divide id; this runs after super, whereas onGroupExpanded records its
        // state before super.
        if(listVm != null && listVm.getGroupDivide() != null)
            groupExStatus.put(listVm.getGroupDivide().getGroupDivideId(), 0);
    }
}
