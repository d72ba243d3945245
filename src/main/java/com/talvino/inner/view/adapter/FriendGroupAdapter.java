/*
 * Feeds an expandable list with friend groups and their members from an AllFriendGroupsVM, and
 * also drives the pinned group header of CustomExpandableListView. setDataSrc swaps in new data,
 * switches between the list and the empty layout, re-applies each group's remembered expanded or
 * collapsed state, then refreshes the list. onGroupExpanded and onGroupCollapsed record that state
 * by group id in groupExStatus, and checkGroupExpandStatus reads it back, so the state follows a
 * group even if its position changes between loads. The header side uses getTreeHeaderState and
 * configureTreeHeader, plus a per-position click status kept in groupStatusMap.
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
import com.talvino.inner.FriendGroupsDataBind;
import com.talvino.inner.FriendInfoDataBind;
import com.talvino.inner.R;
import com.talvino.inner.util.NativeDataLoader;
import com.talvino.inner.view.CustomExpandableListView;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.AllFriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendGroupAdapter extends BaseExpandableListAdapter implements CustomExpandableListView.CustomExpandableHeaderAdapter {

    private Context mContext;
    private CustomExpandableListView mExpListView;
    /**
     * Starts as an empty view model so the count methods work before setDataSrc is called;
     * setDataSrc never assigns null here.
     */
    private AllFriendGroupsVM dataSrc = new AllFriendGroupsVM();

    /**
     * Header click status keyed by group position, written by onHeadViewClick and read by
     * getHeadViewClickStatus.
     */
    private SparseIntArray groupStatusMap;
    /**
     * Expanded (1) or collapsed (0) state keyed by group id rather than position, so it still
     * applies after the group list is reloaded in a different order.
     */
    private Map<String, Integer> groupExStatus;

    // 父视图绑定
    private FriendGroupsDataBind parentDb = null;
    // 子视图绑定
    private FriendInfoDataBind childDb = null;
    /**
     * Placeholder layout shown in place of the list when there is no data.
     */
    private LinearLayout mFriendEmptyLl;

    public FriendGroupAdapter(Context context, CustomExpandableListView expListView, LinearLayout friendEmptyLl) {
        mContext = context;
        mExpListView = expListView;
        groupStatusMap = new SparseIntArray();
        groupExStatus = new HashMap<>();
        mFriendEmptyLl = friendEmptyLl;
    }

    /**
     * A null argument only shows the empty layout and hides the list; the previous dataSrc is
     * kept, so the adapter still reports the old counts. A non-null argument restores expand state
     * before notifyDataSetChanged redraws the rows.
     */
    public void setDataSrc(AllFriendGroupsVM dataSrc) {
        if (dataSrc != null) {
            mFriendEmptyLl.setVisibility(View.GONE);
            mExpListView.setVisibility(View.VISIBLE);
            this.dataSrc = dataSrc;
            checkGroupExpandStatus(this.dataSrc);
            notifyDataSetChanged();
        } else {
            mFriendEmptyLl.setVisibility(View.VISIBLE);
            mExpListView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getGroupCount() {
        return null != dataSrc ? dataSrc.getFriendGroups().size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (null == dataSrc)
            return 0;

        List<FriendGroupsVM> groups = dataSrc.getFriendGroups();
        if (null == groups || groups.size() <= 0) {
            return 0;
        }

        // A null entry in the group list is treated as a group with no children.
        FriendGroupsVM group = groups.get(groupPosition);
        if (null == group) {
            return 0;
        }

        List<FriendInfoVM> subs = group.getFriendsList();

        return subs != null ? subs.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (null != dataSrc) {
            List<FriendGroupsVM> groups = dataSrc.getFriendGroups();
            if (null != groups && groups.size() > 0) {
                FriendGroupsVM bean = groups.get(groupPosition);
                return bean != null ? bean : null;
            }
        }

        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        if (null == dataSrc)
            return null;

        if (null == dataSrc.getFriendGroups() || dataSrc.getFriendGroups().size() <= 0)
            return null;

        // Returns null when there are no groups or when the group's member list is null or empty,
        // so callers must handle a null child.
        List<FriendInfoVM> subs = dataSrc.getFriendGroups().get(groupPosition).getFriendsList();

        if (null != subs && subs.size() > 0) {
            FriendInfoVM bean = subs.get(childPosition);
            return bean;
        }

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list does not rely on them for
        // identity; child ids repeat across groups, because child 0 of every group has id 0.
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

        // 复用处理
        if (convertView == null) {
            // The binding is stored in the row's tag so a recycled row can reuse it without
            // inflating again; parentDb always holds the binding of the row drawn most recently.
            parentDb = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.contract_friend_item, parent, false);
            convertView = parentDb.getRoot();
            convertView.setTag(parentDb);
        } else {
            parentDb = (FriendGroupsDataBind) convertView.getTag();
        }

        List<FriendGroupsVM> groups = this.dataSrc.getFriendGroups();

        // 取出 当前groupPosition 索引对应的组别信息
        if (GeneralUtils.isNotNull(groups) && groups.size() > 0 && groups.size() > groupPosition) {
            FriendGroupsVM groupsVM = groups.get(groupPosition);
            if (GeneralUtils.isNotNull(groupsVM)) {
                // The group's sort is called with a null argument on every draw of the header row,
                // before the group is bound.
                groupsVM.sort(null);
                parentDb.setFriendGroup(groupsVM);
            }
        }

        ImageView expandIc = (ImageView) convertView.findViewById(R.id.item_parent_expand_collapse_iv);
        if (isExpanded)
            expandIc.setImageResource(R.drawable.arrow_open);
        else
            expandIc.setImageResource(R.drawable.arrow_close);
        // Forces the binding to apply immediately, so a recycled row does not show its previous
        // group until the next frame.
        parentDb.executePendingBindings();

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // 复用处理
        if (convertView == null) {
            childDb = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.contract_friend_child_item, parent, false);
            convertView = childDb.getRoot();
            convertView.setTag(childDb);
        } else {
            childDb = (FriendInfoDataBind) convertView.getTag();
        }

        ImageView device = (ImageView) convertView.findViewById(R.id.item_child_device_tv);

        // If no child is found, the recycled row keeps its previous friend binding and device
        // icon.
        FriendInfoVM details = (FriendInfoVM) getChild(groupPosition, childPosition);

        if (GeneralUtils.isNotNull(details)) {
            showOnline(details, device);

            childDb.setFriendDetail(details);
        }

        childDb.executePendingBindings();

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Desktop presence (PC, Mac, web) wins over phone presence. When nothing is online the icon is
     * cleared.
     */
    private void showOnline(FriendInfoVM item, ImageView device) {

        if (item.isPCOnline() || item.isMACOnline() || item.isWEBOnline()) {
            device.setImageResource(R.drawable.icon_device_pc);
        } else if (item.iosOnline() || item.androidOnline()) {
            device.setImageResource(R.drawable.icon_device_phone);
        } else {
            // Clearing the drawable matters because rows are recycled; otherwise an offline friend
            // would show the previous occupant's device icon.
            device.setImageDrawable(null);
        }
    }

    // 0: header hidden, 1: header visible, 2: header pushed up
    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // childPosition -1 is a group row. For a group with 3 children: a collapsed group row
        // gives 0, child 2 (the last) gives 2, and child 0 gives 1. For an expanded group with no
        // children, -1 equals childCount - 1, but childCount is 0, so the result is 0.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == -1 && !mExpListView.isGroupExpanded(groupPosition)) {
            return 0;
        } else if (childPosition == childCount - 1) {
            return childCount > 0 ? 2 : 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureTreeHeader(View view, int groupPosition, int childPos, int alpha) {

        // The header view uses the same ids as the group row layout, so the same lookups work on
        // it.
        ImageView expandIc = (ImageView) view.findViewById(R.id.item_parent_expand_collapse_iv);
        final TextView nameTv = (TextView) view.findViewById(R.id.item_parent_name_tv);
        final TextView onLineTv = (TextView) view.findViewById(R.id.item_parent_status_tv);

        // The header only ever shows the open arrow when the group exists.
        if (null != getGroup(groupPosition)) {
            expandIc.setImageResource(R.drawable.arrow_open);
        }
        //我的设备目前还是固定值
        if (groupPosition == 0) {
            nameTv.setText("我的设备");
            onLineTv.setText("1/1");
        }
        // Name and status load asynchronously. Each callback applies its result only when the id
        // it receives matches the groupPosition this call captured, so results for another group
        // are dropped. For position 0 the fixed texts set just above can be replaced here.
        NativeDataLoader.getInstance().asynLoadFriendGroupData(groupPosition, (FriendGroupsVM) getGroup(groupPosition),
                new NativeDataLoader.FriendGroupLoadCallBack() {
                    @Override
                    public void onLoadGroupName(int id, String groupName) {
                        if (groupPosition != id) {
                            return;
                        }
                        // An alpha from 0 to 9 shows the next group's name instead of this one.
                        // For example, alpha 5 at position 2 shows the name of group 3.
                        if (alpha >= 0 && alpha < 10) {
                            nameTv.setText(((FriendGroupsVM) getGroup(groupPosition + 1)).getFriendGroupName());
                            return;
                        }
                        nameTv.setText(groupName);
                    }

                    @Override
                    public void onLoadGroupStatus(int id, String groupStatus) {
                        if (groupPosition != id) {
                            return;
                        }
                        onLineTv.setText(groupStatus);
                    }
                });

    }

    // 头部view的点击响应
    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        // The status is stored by position, so it stays with that position rather than with a
        // group when groups are reloaded.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {

        // The default of -1 marks a position that was never clicked. A stored 2 returns 2; an
        // unclicked position, or one with a negative status, returns 0.
        if (groupStatusMap.get(groupPosition, -1) >= 0) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    @Override
    public void onHeadViewChoose(View view, int groupPosition, CustomExpandableListView expListView) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // The state is recorded under the group's id; a null entry records nothing.
        FriendGroupsVM info = (FriendGroupsVM) dataSrc.getFriendGroups().get(groupPosition);
        if (info != null) {
            groupExStatus.put(info.getFriendGroupId(), 1);
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        FriendGroupsVM info = (FriendGroupsVM) dataSrc.getFriendGroups().get(groupPosition);
        if (info != null) {
            String tag = info.getFriendGroupId();
            groupExStatus.put(tag, 0);
        }
    }

    /**
     * For each non-null group, looks up its id in groupExStatus and expands or collapses that
     * index. Unknown ids default to 0, so new groups are collapsed. For example, an id stored as 1
     * that now sits at index 3 leads to expandGroup(3). Statuses other than 0 and 1 are left
     * alone. The outer catch prints errors from the cast or the unboxing, while expand and
     * collapse failures are swallowed.
     */
    private void checkGroupExpandStatus(AllFriendGroupsVM filesList) {
        if (mExpListView != null && filesList != null &&
                !filesList.getFriendGroups().isEmpty()) {
            for (int i = 0; i < filesList.getFriendGroups().size(); i++) {
                if (filesList.getFriendGroups().get(i) != null) {
                    try {
                        String tag = ((FriendGroupsVM) filesList.getFriendGroups().get(i)).getFriendGroupId();
                        int status = 0;
                        if (groupExStatus.containsKey(tag)) {
                            status = (Integer) groupExStatus.get(tag);
                        }

                        // failures while expanding or collapsing are ignored silently
                        try {
                            if (status == 0) {
                                if (mExpListView != null) {
                                    mExpListView.collapseGroup(i);
                                }
                            } else if (status == 1) {
                                if (mExpListView != null) {
                                    mExpListView.expandGroup(i);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
