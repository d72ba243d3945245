/*
 * Feeds an expandable list where friend groups are group rows and their friends are child rows,
 * for picking members. Each child row's checked state comes from the groupselect matrix, and its
 * "already existing" state comes from existIds. Expand and collapse events record each group's
 * state by group id in groupExStatus. setDataSrc rebuilds the selection matrix and then reapplies
 * those recorded states, so the expanded groups stay open when new data arrives. The same class
 * also serves the list's pinned-header interface: it gives the header state, fills the header view
 * and remembers header click status per group position.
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

import com.talvino.inner.CreateGroupInfoBind;
import com.talvino.inner.FriendGroupsDataBind;
import com.talvino.inner.R;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.NativeDataLoader;
import com.talvino.inner.view.CustomExpandableListView;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.AllFriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGroupAdapter extends BaseExpandableListAdapter implements CustomExpandableListView.CustomExpandableHeaderAdapter {

    private CustomExpandableListView mExpListView;

    private Context mContext;

    private AllFriendGroupsVM dataSrc;

    /**
     * Header click status keyed by group position. onHeadViewClick writes it and
     * getHeadViewClickStatus reads it back.
     */
    private SparseIntArray groupStatusMap;

    /**
     * Holds the binding of whichever group row was built last. Each getGroupView call reassigns
     * it, so it never refers to a particular group.
     */
    private FriendGroupsDataBind parentDb = null;

    /**
     * Holds the binding of the child row built last. Each getChildView call reassigns it.
     */
    private CreateGroupInfoBind childDb = null;

    /**
     * Friend user ids that getChildView compares with each friend's getFriendUserId. When this is
     * null, no friend is marked as existing.
     */
    private List<String> existIds;

    /**
     * Selection matrix indexed [group][child], where 1 means checked. getChildView reads it by
     * position, so it must cover every visible group and child index.
     */
    private int[][] groupselect;

    private LinearLayout mFriendEmptyLl;

    //平行数据结构,记录某个分组展开的状态 0是折叠 1是展开
    private Map<String,Integer> groupExStatus;

    /**
     * Starts with a fresh AllFriendGroupsVM and empty status maps. groupselect stays null until
     * setDataSrc or setGroupselect runs.
     */
    public CreateGroupAdapter(Context mContext, CustomExpandableListView mExpListView) {
        dataSrc = new AllFriendGroupsVM();
        this.mContext = mContext;
        this.mExpListView = mExpListView;
        this.groupStatusMap = new SparseIntArray();
        groupExStatus = new HashMap<>();

    }

    /**
     * Same setup as the two-argument constructor, and also keeps the given empty-state layout.
     */
    public CreateGroupAdapter(Context mContext, CustomExpandableListView mExpListView, LinearLayout mFriendEmptyLl) {
        dataSrc = new AllFriendGroupsVM();
        this.mContext = mContext;
        this.mExpListView = mExpListView;
        this.groupStatusMap = new SparseIntArray();
        groupExStatus = new HashMap<>();
        this.mFriendEmptyLl = mFriendEmptyLl;

    }

    public int[][] getGroupselect() {
        return groupselect;
    }

    /**
     * Replaces the whole matrix. Its dimensions must cover the positions drawn in getChildView.
     */
    public void setGroupselect(int[][] groupselect) {
        this.groupselect = groupselect;
    }

    /**
     * 设置已经存在id
     */
    public void setExistIds(List<String> ids) {
        this.existIds = ids;
    }

    /**
     * A null argument hides the list and keeps the previous dataSrc. A non-null one shows the
     * list, stores it and builds a new zeroed selection matrix, which drops earlier checks. It
     * then restores expansion and redraws.
     */
    public void setDataSrc(AllFriendGroupsVM dataSrc) {
        if(dataSrc!=null){
            mExpListView.setVisibility(View.VISIBLE);
            this.dataSrc = dataSrc;
            // Widest friend list across groups. For example, groups of 3, 7 and 2 friends give max
            // 7 and a matrix of int[3][7].
            int max = 0;
            for(int i=0;i<DataWatcher.getInstance().getAllFriendGroupsVM().getFriendGroups().size();i++){
                int len = DataWatcher.getInstance().getAllFriendGroupsVM().getFriendGroups().get(i).getFriendsList().size();
                if(max < len){
                    max = len;
                }
            }
            // Both dimensions come from the DataWatcher singleton's groups, not from the dataSrc
            // argument.
            groupselect = new int[DataWatcher.getInstance().getAllFriendGroupsVM().getFriendGroups().size()][max];
            // Expansion is restored before notifyDataSetChanged, so the refresh draws the restored
            // state.
            checkGroupExpandStatus(dataSrc);
            notifyDataSetChanged();
        }else{
            mExpListView.setVisibility(View.GONE);
        }

    }

    /**
     * 按记录的状态恢复各分组的展开或折叠
     * @param vm
     */
    private void checkGroupExpandStatus(AllFriendGroupsVM vm){
        // A group with no recorded state keeps result 0 and is collapsed. Only a group recorded as
        // 1 by onGroupExpanded is expanded. If reading a group's id throws, that group is skipped
        // and left as it was.
        if(mExpListView!=null&&vm!=null&&!vm.getFriendGroups().isEmpty()){
            for(int i=0;i<vm.getFriendGroups().size();i++){
                FriendGroupsVM friendGroupsVM = vm.getFriendGroups().get(i);
                if(friendGroupsVM!=null){
                    int result = 0;
                    try {
                        String friendGroupId = friendGroupsVM.getFriendGroupId();
                        if(groupExStatus.containsKey(friendGroupId)){
                            result = groupExStatus.get(friendGroupId);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        continue;
                    }
                    try {
                        switch(result){
                            case 0:
                                if(mExpListView!=null){
                                    mExpListView.collapseGroup(i);
                                }
                                break;
                            case 1:
                                if(mExpListView!=null){
                                    mExpListView.expandGroup(i);
                                }
                                break;
                            default:
                                break;
                        }
                    }catch (Exception e){
                        // 展开或折叠失败时忽略
                    }

                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return dataSrc != null ? dataSrc.getFriendGroups().size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each missing level (no data, empty group list, null group entry or null friend list)
        // gives 0 children.
        if (dataSrc == null) {
            return 0;
        }
        List<FriendGroupsVM> friendGroupsVMs = dataSrc.getFriendGroups();
        //避免出现null异常
        if (friendGroupsVMs != null && friendGroupsVMs.size() > 0) {
            FriendGroupsVM vm = friendGroupsVMs.get(groupPosition);
            if (vm == null) {
                return 0;
            }
            return vm.getFriendsList() != null ? vm.getFriendsList().size() : 0;
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null when there is no data, the group list is empty or the entry at that
        // position is null.
        if (dataSrc == null) {
            return null;
        }
        FriendGroupsVM group = null;
        List<FriendGroupsVM> friendGroupsVMs = dataSrc.getFriendGroups();
        if (friendGroupsVMs != null && friendGroupsVMs.size() > 0) {
            FriendGroupsVM vm = friendGroupsVMs.get(groupPosition);
            if (vm != null) {
                group = vm;
            }
        }
        return group;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (dataSrc == null) {
            return null;
        }
        FriendInfoVM child = null;
        // Returns null when there are no groups or the group's friend list is null or empty.
        if (dataSrc.getFriendGroups() != null && dataSrc.getFriendGroups().size() > 0) {
            List<FriendInfoVM> friendInfos = dataSrc.getFriendGroups().get(groupPosition).getFriendsList();
            if (friendInfos != null && friendInfos.size() > 0) {
                return friendInfos.get(childPosition);
            }
        }
        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. hasStableIds returns false to match, because positions change
        // when the data changes.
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
        // A recycled row carries its binding in the view tag, so it is inflated only once.
        if (null == convertView) {
            parentDb = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.contract_friend_item, parent, false);
            convertView = parentDb.getRoot();
            convertView.setTag(parentDb);
        } else {
            parentDb = (FriendGroupsDataBind) convertView.getTag();
        }

        FriendGroupsVM groups = dataSrc.getFriendGroups().get(groupPosition);

        groups.sort(null);

        parentDb.setFriendGroup(dataSrc.getFriendGroups().get(groupPosition));
        ImageView expandIv = (ImageView) convertView.findViewById(R.id.item_parent_expand_collapse_iv);
        // 隐藏总人数
        final TextView mTotalCountTv = (TextView) convertView.findViewById(R.id.group_count);
        // The member count is hidden on every bind because rows are recycled between groups.
        mTotalCountTv.setVisibility(View.GONE);

        // The arrow icon follows the expanded state the list passes in, not groupExStatus.
        if (isExpanded) {
            expandIv.setImageResource(R.drawable.arrow_open);
        } else {
            expandIv.setImageResource(R.drawable.arrow_close);
        }

        // Applies the bound group immediately, so the returned row already shows its data.
        parentDb.executePendingBindings();

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (null == convertView) {
            childDb = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.group_create_item, parent, false);
            convertView = childDb.getRoot();
            convertView.setTag(childDb);
        } else {
            childDb = (CreateGroupInfoBind) convertView.getTag();
        }

        // The friend view model objects persist between binds, so each bind first clears the
        // existing flag and then sets it again from existIds.
        FriendInfoVM friendInfoVM = dataSrc.getFriendGroups().get(groupPosition).getFriendsList().get(childPosition);
        //每次重新设置已存在
        friendInfoVM.setHasExisted(false);
        // When there is no matrix, the check flag already on the view model is left unchanged.
        if(groupselect != null){
            if(groupselect[groupPosition][childPosition] ==1){
                friendInfoVM.setCheck(true);
            }else{
                friendInfoVM.setCheck(false);
            }
        }

        if (existIds != null) {
            if (existIds.contains(friendInfoVM.getFriend().getFriendUserId())) {
                friendInfoVM.setHasExisted(true);
            }
        } else {
            friendInfoVM.setHasExisted(false);
        }
        childDb.setFriendDetail(friendInfoVM);
        childDb.executePendingBindings();
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // Returns 0 for a collapsed group's header (childPosition -1) or a group with no children,
        // 2 at the group's last child and 1 otherwise. For a 3-child group, child 2 gives 2 and
        // child 0 gives 1. For an expanded empty group at -1, childCount - 1 is -1, so the result
        // is 0.
        final int childCount = getChildrenCount(groupPosition);

        if (childPosition == -1 && !mExpListView.isGroupExpanded(groupPosition)) {
            return 0;
        }

        if (childPosition == childCount - 1) {
            if (childCount > 0) {
                return 2;
            } else {
                return 0;
            }
        }

        return 1;
    }

    @Override
    public void configureTreeHeader(View view, final int groupPosition, final int childPosition, final int alpha) {
        ImageView mExpandCollapseIv = ((ImageView) view.findViewById(R.id.item_parent_expand_collapse_iv));
        final TextView mGroupNameTv = ((TextView) view.findViewById(R.id.item_parent_name_tv));
        final TextView mGroupStatusTv = (TextView) view.findViewById(R.id.item_parent_status_tv);

        // The arrow is set to open only when there is a group at that position.
        if (getGroup(groupPosition) != null) {
            mExpandCollapseIv.setImageResource(R.drawable.arrow_open);
        }

        // Loading is asynchronous and the header view is shared. Each callback compares its
        // position with the one requested and ignores results meant for another group.
        NativeDataLoader.getInstance().asynLoadFriendGroupData(groupPosition, (FriendGroupsVM) getGroup(groupPosition),new NativeDataLoader.FriendGroupLoadCallBack(){

            @Override
            public void onLoadGroupName(int position, String text) {
                if (groupPosition != position)
                    return;
                // When alpha is from 0 to 9, the header shows the name of the next group instead
                // of the loaded text.
                if (alpha >= 0 && alpha < 10) {
                    mGroupNameTv.setText(((FriendGroupsVM) getGroup(groupPosition + 1)).getFriendGroupName());
                } else {
                    mGroupNameTv.setText(text);
                }
            }

            @Override
            public void onLoadGroupStatus(int position, String text) {
                if (groupPosition != position)
                    return;

                mGroupStatusTv.setText(text);
            }
        });
    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        // Stores the clicked status under the header's group position, replacing any earlier
        // value.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public void onHeadViewChoose(View view, int groupPosition, CustomExpandableListView expandlistview) {


    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // -1 marks a position with no stored status, and such positions report 0.
        if (groupStatusMap.get(groupPosition, -1) >= 0) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // The state is recorded by group id rather than position, so checkGroupExpandStatus can
        // match it after the groups change.
        super.onGroupExpanded(groupPosition);
        final FriendGroupsVM groupsVM = dataSrc.getFriendGroups().get(groupPosition);
        if(groupsVM!=null){
            groupExStatus.put(groupsVM.getFriendGroupId(),1);
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Records 0 for the group's id, the same value checkGroupExpandStatus uses for groups it
        // has never seen.
        final FriendGroupsVM groupVM = dataSrc.getFriendGroups().get(groupPosition);
        if(groupVM!=null){
            final String groupId = groupVM.getFriendGroupId();
            groupExStatus.put(groupId,0);
        }
    }
}
