/*
 * An expandable-list adapter for choosing users, with groups of type CreateDeptGroupVm and their
 * member lists as children. The checked state lives in groupselect, a 0/1 array indexed by group
 * and child position, which setDataSrc rebuilds; getChildView copies it into each member's check
 * flag. When existIds is non-empty, getChildView instead checks members whose user id is in that
 * list and writes 1 for them into groupselect. Header click status is kept per group position, and
 * expand state per group id. setDataSrc with a non-empty list must run before child rows are
 * drawn, since existIds matches write into groupselect.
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

public class CalendarSelectUserAdapter extends BaseExpandableListAdapter implements CustomExpandableListView.CustomExpandableHeaderAdapter {

    /**
     * Header click status keyed by group position; positions never clicked read back as 0 through
     * getHeadViewClickStatus.
     */
    private SparseIntArray groupStatusMap;

    /**
     * These two bindings are reassigned on each getGroupView or getChildView call and hold only
     * the last row bound.
     */
    private CreateGroupsDataBind parentDb = null;
    private CreateGroupChildInfoBind childDb = null;

    private List<CreateDeptGroupVm> list;

    private Context mContext;

    private CustomExpandableListView mExpListView;
    private LinearLayout mFriendEmptyLl;
    /**
     * Group id to 1 when expanded or 0 when collapsed; filled by onGroupExpanded and
     * onGroupCollapsed.
     */
    private Map<String, Integer> groupExStatus;

    /**
     * Returns the live array itself, so changes made by the caller alter what getChildView shows.
     */
    public int[][] getGroupselect() {
        return groupselect;
    }

    public void setGroupselect(int[][] groupselect) {
        this.groupselect = groupselect;
    }

    /**
     * Rows are group positions and columns child positions; each row has the length of the longest
     * group, so shorter groups leave trailing cells unused.
     */
    private int[][] groupselect;//0 标识未选中，1标识选中
    /**
     * User ids shown as checked whatever groupselect holds; an empty or null list disables this
     * override.
     */
    private List<String> existIds;

    public void setExistIds(List<String> existIds) {
        this.existIds = existIds;
    }

    public CalendarSelectUserAdapter(Context context, CustomExpandableListView expListView) {
        this.mContext = context;
        this.mExpListView = expListView;
        groupStatusMap = new SparseIntArray();
        groupExStatus = new HashMap<>();
    }

    public CalendarSelectUserAdapter(Context context, CustomExpandableListView expListView, LinearLayout friendEmptyLl) {
        this.mContext = context;
        this.mExpListView = expListView;
        groupStatusMap = new SparseIntArray();
        groupExStatus = new HashMap<>();
        this.mFriendEmptyLl = friendEmptyLl;
    }

    /**
     * A non-empty list rebuilds groupselect as all zeros, dropping earlier selections. For
     * example, groups of 3 and 5 members give a 2×5 array. An empty list is stored and shown
     * without resetting groupselect. Null hides the list and keeps the old data.
     */
    public void setDataSrc(List<CreateDeptGroupVm> dataList) {

        if (dataList != null) {
            this.list = dataList;
            mExpListView.setVisibility(View.VISIBLE);
            if (list.size() > 0) {
                int max = 0;
                for (int i = 0; i < list.size(); i++) {
                    List<CreateDeptFriendInfoVm> item = list.get(i).getCreateDeptFriendInfoVmList();
                    // Each group's member list must be non-null here, or size() throws.
                    int length = item.size();
                    if (max < length) {
                        max = length;
                    }
                }
                // Java initializes every cell to 0, so all members start unchecked.
                groupselect = new int[list.size()][max];
            }
            notifyDataSetChanged();
        } else {
            mExpListView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getGroupCount() {
        // Before any data is set, the list reports no groups.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (list == null) {
            return 0;
        }
        // Assumes each group's member list is non-null.
        return list.get(groupPosition).getCreateDeptFriendInfoVmList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No null check; the list view calls this only for positions below getGroupCount.
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (list != null) {
            List<CreateDeptFriendInfoVm> item = list.get(groupPosition).getCreateDeptFriendInfoVmList();
            // A null or empty member list yields null instead of an exception.
            if (item != null && item.size() > 0) {
                CreateDeptFriendInfoVm groupUserChatVM = item.get(childPosition);
                if (groupUserChatVM != null) {
                    return groupUserChatVM;
                }
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, and child ids repeat across groups; hasStableIds returns false
        // to match.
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
        if (convertView == null) {
            parentDb = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),R.layout.contract_and_group_father_item,parent,false);
            convertView = parentDb.getRoot();
            convertView.setTag(parentDb);
        } else {
            parentDb = (CreateGroupsDataBind) convertView.getTag();
        }
        parentDb.setCreateGroup(list.get(groupPosition));

        ImageView iv = (ImageView) convertView.findViewById(R.id.item_parent_expand_collapse_iv);

        // The arrow follows the expanded flag the list passes in, not groupExStatus.
        if(isExpanded) {
            iv.setImageResource(R.drawable.arrow_open);
        } else {
            iv.setImageResource(R.drawable.arrow_close);
        }

        parentDb.executePendingBindings();
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            childDb = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),R.layout.contract_and_group_child_item,parent,false);
            convertView = childDb.getRoot();
            convertView.setTag(childDb);
        } else {
            childDb = (CreateGroupChildInfoBind) convertView.getTag();
        }

        // The view model is changed in place on every bind, so its check flag always reflects the
        // latest render.
        CreateDeptFriendInfoVm item = list.get(groupPosition).getCreateDeptFriendInfoVmList()
                .get(childPosition);
        // Reset on each bind; nothing in this adapter sets it to true.
        item.setHasExisted(false);
        // When groupselect is null, the member keeps whatever check flag it already had.
        if (groupselect != null) {
            if (groupselect[groupPosition][childPosition] == 1) {
                item.setCheck(true);
            } else {
                item.setCheck(false);
            }
        }
        // When existIds is non-empty, the check comes only from membership in it: a member marked
        // 1 in groupselect but absent from existIds is shown unchecked, while a match sets the
        // cell to 1. groupselect must not be null once a match is found.
        if (existIds != null && existIds.size() > 0) {
            if (existIds.contains(item.getUserId())) {
                item.setCheck(true);
                groupselect[groupPosition][childPosition] = 1;
            } else {
                item.setCheck(false);
            }
        }

        childDb.setGroupUserDetail(item);
        childDb.executePendingBindings();

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        // The status is stored as given, overwriting any earlier value for that group.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // -1 as the default tells an absent key from a stored 0; absent or negative statuses
        // return 0, so a stored 2 returns 2 and a stored -3 returns 0.
        if (groupStatusMap.get(groupPosition, -1) >= 0) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    /**
     * Left empty; the header is not changed by this adapter.
     */
    @Override
    public void configureTreeHeader(View header, int groupPosition,
                                    int childPosition, int alpha) {

    }

    /**
     * Left empty; choosing a header has no effect here.
     */
    @Override
    public void onHeadViewChoose(View headerView, int groupPosition,
                                 CustomExpandableListView expandableListView) {

    }

    /**
     * Always 0 for every group and child.
     */
    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        return 0;
    }


    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // A null group at this position leaves the expand map unchanged.
        CreateDeptGroupVm myGroupVm = (CreateDeptGroupVm) list.get(groupPosition);
        if (myGroupVm != null) {
            groupExStatus.put(myGroupVm.getGroupid(), 1);
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Marks the group id with 0; the same id expanded later is overwritten with 1.
        super.onGroupCollapsed(groupPosition);
        CreateDeptGroupVm myGroupVm = (CreateDeptGroupVm) list.get(groupPosition);
        if (myGroupVm != null) {
            String groupId = myGroupVm.getGroupid();
            groupExStatus.put(groupId, 0);
        }
    }

}
