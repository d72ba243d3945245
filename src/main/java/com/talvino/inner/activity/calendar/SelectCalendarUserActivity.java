/*
 * Lets the user pick schedule participants from a grouped, expandable list and returns the chosen
 * user ids to the caller. Friend groups come first in the list, followed by department groups.
 * initData builds the group rows from local data, gives them to the adapter, expands every group
 * and seeds the selection from the incoming "selectedIds" extra. Each tap on a row toggles a flag
 * in the position grid it shares with the adapter and keeps selectedIds in step, up to a cap of
 * 20. The confirm button returns selectedIds under "selectIdsForResult". The search button opens a
 * search screen whose confirmed result is passed on as this screen's result.
 */
package com.talvino.inner.activity.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.viewmodel.CreateDeptFriendInfoVm;
import com.talvino.inner.util.viewmodel.CreateDeptGroupVm;
import com.talvino.inner.util.viewmodel.DeptGroupUserNameComparator;
import com.talvino.inner.view.CustomExpandableListView;
import com.talvino.inner.view.adapter.CalendarSelectUserAdapter;
import com.talvino.inner.view.chatView.SearchView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupUserVM;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Account;
import greendao.gen.Group;
import greendao.gen.GroupUser;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SelectCalendarUserActivity extends NewBaseActivity implements ExpandableListView.OnChildClickListener, View.OnClickListener {
    private TMActionBar mHeader;
    private TextView numTv;
    private TextView sure;
    private CustomExpandableListView friendListView;
    private SearchView searchView;
    /**
     * Only sets the starting count text in initData; after that the text is computed from
     * selectedIds.size().
     */
    private int count = 0;//已选择的用户数
    private List<CreateDeptFriendInfoVm> friendsList = new ArrayList<>();
    private CalendarSelectUserAdapter adapter;
    /**
     * Scratch list that is cleared, refilled from friendsList before each confirm or search, and
     * then appended to selectedIds.
     */
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    /**
     * Origin tag from the launching intent; only the value "CreateSchedule" is passed on to the
     * search screen.
     */
    private String isActivityFrom = "";
    /**
     * Group rows in adapter order, with friend groups first and department groups after them; an
     * index here is the groupPosition that onChildClick receives.
     */
    private List<CreateDeptGroupVm> fatherList = new ArrayList<>();
    private List<CreateDeptGroupVm> secFatherList = new ArrayList<>();
    private Disposable subscribe;
    /**
     * Ids of the users chosen so far, passed back to the caller; the contains checks in
     * onChildClick keep it free of duplicates.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Selection flags read from the adapter and indexed [groupPosition][childPosition]; 1 marks a
     * chosen row and 0 an unchosen one. The same array is handed back with setGroupselect after
     * every change.
     */
    private int[][] position;
    private TMAlertDialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    @Override
    public void initViews(Context context, View parentView) {
        super.initViews(context, parentView);
        friendListView = (CustomExpandableListView) findViewById(R.id.create_groups_list);
        numTv = (TextView) findViewById(R.id.selectCount);
        sure = (TextView) findViewById(R.id.create_sure);
        searchView = (SearchView) findViewById(R.id.search_view);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        /*
        好友
         */
        friendListView.setOnChildClickListener(this);

        searchView.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.select_calendar_user));
        isActivityFrom = getIntent().getStringExtra("isActivityFrom");

        // A missing extra is replaced with an empty list, so the later contains, size and add
        // calls never get null.
        selectedIds = getIntent().getStringArrayListExtra("selectedIds");
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }

        adapter = new CalendarSelectUserAdapter(this, friendListView);

        /*
        好友组与部门组都取自本地数据
         */
        fatherList = getFriendGroupDataToVm(DataWatcher.getInstance().getAllFriendGroupsVM().getFriendGroups());
        secFatherList = getDeptGroupDataToVm("");
        if (GeneralUtils.isNotNull(secFatherList)) {
            // Department groups are appended after friend groups. With 3 friend groups, indices 0
            // to 2 are friend groups and index 3 onward are departments, and onChildClick relies
            // on fatherList matching the adapter's data row for row.
            fatherList.addAll(secFatherList);
        }
        adapter.setDataSrc(fatherList);
        adapter.setExistIds(selectedIds);
        friendListView.setAdapter(adapter);

        // Read only after the adapter has its data and existing ids; onChildClick indexes it with
        // the same group and child positions it uses on fatherList.
        position = adapter.getGroupselect();
        // Every group starts expanded.
        for (int i = 0; i < fatherList.size(); i++) {
            friendListView.expandGroup(i);
            adapter.onHeadViewClick(i, 1);
        }

        // Example: three passed-in ids give count 3 and the text "已选择:3人"; with none, the count
        // stays 0 and the confirm text is greyed out.
        if (GeneralUtils.isNotNull(selectedIds) && selectedIds.size() > 0) {
            count = selectedIds.size();
        }
        if (count == 0) {
            sure.setTextColor(getResources().getColor(R.color.unselected_color));
        }
        numTv.setText("已选择:" + count + "人");
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        CreateDeptFriendInfoVm vm = fatherList.get(groupPosition).getCreateDeptFriendInfoVmList().get(childPosition);
        // A flag of 1 means the tapped row is currently chosen, so this tap deselects it and
        // removes the user's id.
        if (position[groupPosition][childPosition] == 1) {
            if (selectedIds.contains(vm.getUserId())) {
                selectedIds.remove(vm.getUserId());
            }
            adapter.setExistIds(selectedIds);
            position[groupPosition][childPosition] = 0;
            adapter.setGroupselect(position);
        } else {
            // Selecting stops once 20 ids are held. With 20 chosen, tapping a 21st row shows the
            // limit dialog and leaves the flag, the list and the count unchanged. The tracking
            // call is repeated here because this path returns early.
            if (selectedIds.size() >= 20) {
                showChooseDialog(getResources().getString(R.string.schedule_choose_user));
                SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(parent, v, groupPosition, childPosition);//埋点统计代码
                return false;
            }
            position[groupPosition][childPosition] = 1;
            adapter.setGroupselect(position);
            // The contains check keeps a user who appears in more than one group from being added
            // twice.
            if (!selectedIds.contains(vm.getUserId())) {
                selectedIds.add(vm.getUserId());
            }
        }

        // Collapsing and re-expanding the tapped group redraws its rows with the updated flags.
        friendListView.collapseGroup(groupPosition);
        friendListView.expandGroup(groupPosition);

        numTv.setText("已选择:" + selectedIds.size() + "人");

        // The confirm text turns blue while at least one user is chosen and grey when none are.
        if (selectedIds.size() > 0) {
            sure.setTextColor(getResources().getColor(R.color.blue_bg));
        } else {
            sure.setTextColor(getResources().getColor(R.color.unselected_color));

        }
        SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(parent, v, groupPosition, childPosition);//埋点统计代码
        return false;
    }

    /**
     * OnClickListener监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_sure:
                // Runs only when friendsList has entries. Duplicates and the current user are
                // dropped first, then each remaining user's id goes into ids and any non-empty
                // nickname goes into names.
                if (GeneralUtils.isNotNull(friendsList) && friendsList.size() > 0) {
                    ids.clear();
                    friendsList = removeDuplicate(friendsList);
                    try {
                        // If reading the nickname from the self info throws, the current account's
                        // nickname is used instead, provided an account exists.
                        names.add(MTCoreData.getDefault().getSelfInfo().getAccount().getUserNickName());
                    } catch (Exception e) {
                        Account account = MTCoreData.getDefault().getCurrentAccount();
                        if (GeneralUtils.isNotNull(account)) {
                            names.add(account.getUserNickName());
                        }
                    }
                    for (CreateDeptFriendInfoVm vm : friendsList) {
                        if (GeneralUtils.isNotNullOrEmpty(vm.getUserNickName())) {
                            names.add(vm.getUserNickName());
                        }
                        ids.add(vm.getUserId());
                    }
                }
                selectedIds.addAll(ids);//把选中的id加入list
                // An empty selection keeps the screen open and returns without setting a result.
                // It still records the click, because the tracking call at the end is skipped by
                // this return.
                if (selectedIds.size() == 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);//埋点统计代码
                    return;
                }

                // The result is written onto the launching intent itself and returned with
                // RESULT_OK.
                Intent intent = getIntent();
                intent.putStringArrayListExtra("selectIdsForResult", selectedIds);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.search_view:
                ids.clear();
                // The search screen gets the current selection under "selectIds" and is started
                // with request code 1001, which onActivityResult checks for.
                Intent intent1 = new Intent(this, LocalSearchForCalendarActivity.class);
                if ("CreateSchedule".equals(isActivityFrom)) {
                    intent1.putExtra("isActivityFrom", "CreateSchedule");
                }
                if (GeneralUtils.isNotNull(friendsList) && friendsList.size() > 0) {
                    for (CreateDeptFriendInfoVm vm : friendsList) {
                        ids.add(vm.getUserId());
                    }
                }
                selectedIds.addAll(ids);
                intent1.putStringArrayListExtra("selectIds", selectedIds);
                startActivityForResult(intent1, 1001);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);//埋点统计代码
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ids = null;
        friendsList = null;
        names = null;
    }

    /**
     * 好友组
     */
    public List<CreateDeptGroupVm> getFriendGroupDataToVm(List<FriendGroupsVM> friendGroupsVMList) {
        // Turns friend groups into group rows and returns an empty list for null input. Each
        // friend becomes one row with avatar, user id, display name and nickname. A null friend
        // still adds an empty row, so a group has as many rows as its friend list has entries.
        List<CreateDeptGroupVm> vmList = new ArrayList<>();
        if (GeneralUtils.isNull(friendGroupsVMList)) {
            return vmList;
        }
        for (FriendGroupsVM friendGroupsVM : friendGroupsVMList) {
            if (friendGroupsVM.getFriendGroupName().equals("我的设备")) {//不把我的设备添加到列表中
                continue;
            }
            friendGroupsVM.sort(null);
            CreateDeptGroupVm vm = new CreateDeptGroupVm();
            List<CreateDeptFriendInfoVm> infoVms = new ArrayList<>();
            if (friendGroupsVM.getFriendsList() != null && friendGroupsVM.getFriendsList().size() > 0) {
                for (FriendInfoVM friendInfoVM : friendGroupsVM.getFriendsList()) {//遍历好友组下的好友
                    CreateDeptFriendInfoVm infoVm = new CreateDeptFriendInfoVm();
                    if (GeneralUtils.isNotNull(friendInfoVM)) {
                        infoVm.setAvatorUrl(friendInfoVM.avatarUrl());
                        infoVm.setUserId(friendInfoVM.getFriend().getFriendUserId());
                        infoVm.setDisplayname(friendInfoVM.displayName());
                        infoVm.setUserNickName(friendInfoVM.getFriend().getUserNickName());
                    }
                    infoVms.add(infoVm);
                }
            }
            vm.setCreateDeptFriendInfoVmList(infoVms);
            vm.setGroupid(friendGroupsVM.getFriendGroupId());
            vm.setGroupName(friendGroupsVM.getFriendGroupName());
            vmList.add(vm);
        }
        return vmList;
    }

    /**
     * 部门组
     */
    public List<CreateDeptGroupVm> getDeptGroupDataToVm(String deptName) {
        // Builds one row for each department group found for the current user. Each member except
        // the current user becomes a child row.
        List<CreateDeptGroupVm> vmList = new ArrayList<>();
        List<Group> groupList = MTCoreData.getDefault().findAllDeptGroup(MTCoreData.getDefault().getUserid(), deptName);
        if (GeneralUtils.isNull(groupList)) {
            return vmList;
        }
        if (groupList.size() > 0) {
            for (Group group : groupList) {
                CreateDeptGroupVm vm = new CreateDeptGroupVm();
                List<CreateDeptFriendInfoVm> infoVms = new ArrayList<>();
                //查询部门下面的人员
                List<GroupUser> members = MTCoreData.getDefault().findAllDeptGroupUsersByGroupId(MTCoreData.getDefault().getUserid(), group.getGroupId());
                if (members != null && members.size() > 0) {
                    for (GroupUser groupUser : members) {
                        CreateDeptFriendInfoVm infoVm = new CreateDeptFriendInfoVm();
                        if (GeneralUtils.isNotNull(groupUser)) {
                            // The current user is skipped, so department groups never offer the
                            // user as a choice.
                            if (groupUser.getFriendUserId().equals(MTCoreData.getDefault().getUserid())) {
                                continue;
                            }
                            // A GroupUserVM is filled in only to work out the avatar and display
                            // name for the row.
                            GroupUserVM userVM = new GroupUserVM();
                            userVM.setGroupUser(groupUser);
                            userVM.setUserId(MTCoreData.getDefault().getUserid());
                            userVM.setGroupId(groupUser.getGroupId());
                            userVM.setGroupUserId(groupUser.getFriendUserId());
                            infoVm.setAvatorUrl(userVM.avatarUrl());
                            infoVm.setUserId(userVM.getGroupUserId());
                            infoVm.setDisplayname(userVM.displayName());
                            infoVm.setUserNickName(userVM.getGroupUser().getUserName());
                        }
                        infoVms.add(infoVm);
                        // The sort runs after each add, so the list is name-ordered after every
                        // member; the final order matches a single sort at the end.
                        Collections.sort(infoVms, new DeptGroupUserNameComparator());
                    }
                }
                vm.setCreateDeptFriendInfoVmList(infoVms);
                vm.setGroupid(group.getGroupId());
                // A non-empty remark is shown as the group label, otherwise the group's name.
                if (GeneralUtils.isNotNullOrEmpty(group.getGroupRemark())) {
                    vm.setGroupName(group.getGroupRemark());
                } else {
                    vm.setGroupName(group.getGroupName());
                }
                vmList.add(vm);
            }
        }
        return vmList;
    }


    /**
     * 除去list中重复的元素,并移除自己
     */
    public List<CreateDeptFriendInfoVm> removeDuplicate(List<CreateDeptFriendInfoVm> friendsList) {
        // Keeps the first occurrence of each user id, scanning j from the end so a removal does
        // not shift entries not yet checked. Example: ids A,B,A,C,B become A,B,C. The list passed
        // in is changed in place and also returned.
        for (int i = 0; i < friendsList.size() - 1; i++) {
            for (int j = friendsList.size() - 1; j > i; j--) {
                if (friendsList.get(j).getUserId().equals(friendsList.get(i).getUserId())) {
                    friendsList.remove(j);
                }
            }
        }
        // Then removes every entry whose id matches the current account's user id.
        Iterator<CreateDeptFriendInfoVm> iterator = friendsList.iterator();
        while (iterator.hasNext()) {
            CreateDeptFriendInfoVm infoVm = iterator.next();
            if (MTCoreData.getDefault().getSelfInfo().getAccount().getUserId().equals(infoVm.getUserId())) {
                iterator.remove();
            }
        }
        return friendsList;
    }

    /**
     * 搜索选择界面返回的onActivityResult方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed result from the search screen (request 1001) is handled, and it also
        // closes this screen. The search screen's id list becomes this screen's result; if that
        // list is absent, no result is set here before finishing.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ArrayList<String> idList = data.getStringArrayListExtra("selectIdsForResult");
            if (GeneralUtils.isNotNull(idList)) {
                Intent intent1 = getIntent();
                intent1.putStringArrayListExtra("selectIdsForResult", idList);
                setResult(RESULT_OK, intent1);
            }
            finish();
        }
    }

    public void showChooseDialog(String msg) {
        // Shows a one-button notice that cannot be cancelled or closed by touching outside it. The
        // first back-key press is consumed, and the listener callbacks are empty, so the button
        // does nothing extra here.
        dialog = new TMAlertDialog(this, msg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int flag) {

            }

            @Override
            public void singleOk(String str, int flag) {

            }

            @Override
            public void clickOk(String str, int flag) {

            }
        });
    }
}
