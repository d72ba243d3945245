/*
 * Lets the user pick contacts from friend groups and department groups shown in an expandable
 * list, then either creates a new private group with them or invites them into an existing group,
 * depending on the "isActivityFrom" intent extra. initData builds the list data from DataWatcher
 * and MTCoreData, marks the existing members of the managed group, and subscribes to MTRxBus
 * messages. onChildClick flips cells in the adapter's selection matrix and keeps friendsList and
 * count in step with it. onClick on the confirm view deduplicates the selection and sends either
 * an invite request or a createGroup call, and the outcome comes back as a bus message handled in
 * initData's subscriber. Group stop, kick and exit messages for the managed group end in a modal
 * dialog that returns to MainActivity.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zennoza.tm.tminner.android.pojo.req.InviteJoinGroupData;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.search.group.GroupMemberSearchAppendActivity;
import com.talvino.inner.bean.event.GroupOperationEvent;
import com.talvino.inner.bean.event.MainTabEvent;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.constant.IntentAction;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.util.viewmodel.CreateDeptFriendInfoVm;
import com.talvino.inner.util.viewmodel.CreateDeptGroupVm;
import com.talvino.inner.util.viewmodel.DeptGroupUserNameComparator;
import com.talvino.inner.view.CustomExpandableListView;
import com.talvino.inner.view.adapter.CreateDeptGroupAdapter;
import com.talvino.inner.view.chatView.SearchView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendUserNameComparator;
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupUserVM;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import de.greenrobot.event.EventBus;

import greendao.gen.Account;
import greendao.gen.Friend;
import greendao.gen.Group;
import greendao.gen.GroupDivide;
import greendao.gen.GroupUser;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class CreateGroupActivity extends NewBaseActivity implements ExpandableListView.OnChildClickListener, View.OnClickListener {
    private CustomExpandableListView friendListView;
    private CreateDeptGroupAdapter adapter;
    private TextView numTv, sure;
    /**
     * Number of selected rows; onChildClick changes it together with friendsList, and it drives
     * the selected-count label and the confirm view's colour.
     */
    private int count = 0;
    /**
     * Selected row models in click order. The same user can be listed in a friend group and a
     * department group as separate model objects, so this list can hold one userId twice;
     * removeDuplicate handles that when confirming.
     */
    private List<CreateDeptFriendInfoVm> friendsList = new ArrayList<>();
    /**
     * Scratch list reused by onClick for invite ids, new-group member ids and the search screen's
     * selectIds; it is cleared before each use.
     */
    private ArrayList<String> ids = new ArrayList<>();
    /**
     * Names joined into the generated group name: the own account name plus the display names of
     * the selected users, sorted before joining.
     */
    private ArrayList<String> names = new ArrayList<>();
    /**
     * User ids already in the managed group, filled only in "createordeletegroupuser" mode; rows
     * with these ids ignore clicks and are handed to the adapter and the search screen.
     */
    private ArrayList<String> isGroupUserIds = new ArrayList<>();
    /**
     * Mode read from the intent and compared with a literal and with IntentAction tags to choose
     * between inviting and creating.
     */
    private String isActivityFrom = "";
    /**
     * Group being managed in invite mode; it is the invite target and the filter for group events
     * in onEventMainThread.
     */
    private String managerGroupId = "";
    private String deptId;
    private SearchView searchView;
    /**
     * Adapter data: friend groups first, department groups appended after them. Its indices are
     * the groupPosition values used by onChildClick and the first index of position.
     */
    private List<CreateDeptGroupVm> fatherList = new ArrayList<>();
    private List<CreateDeptGroupVm> secFatherList = new ArrayList<>();
    private TMAlertDialog dialog;
    private Disposable subscribe;
    /**
     * Selection matrix read from the adapter after its data is set, indexed
     * [groupPosition][childPosition], where 1 means selected; onChildClick flips cells and passes
     * the array back with setGroupselect.
     */
    private int[][] position;
    /**
     * Blocks repeated confirm taps; set when a request is sent and cleared only by a
     * create-failure message or a missing GroupDivide.
     */
    private boolean isOnlickCreatGroup = false;
    private TMActionBar mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData uses friendListView, which initViews assigns, so the views have to exist before
        // this call.
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    public void initViews(Context context, View viewRoot) {
        super.initViews(context, viewRoot);
        friendListView = (CustomExpandableListView) findViewById(R.id.create_groups_list);
        numTv = (TextView) findViewById(R.id.selectCount);
        sure = (TextView) findViewById(R.id.create_sure);
        searchView = (SearchView) findViewById(R.id.search_view);
        // count is still 0 when the views are created, so the confirm view starts in the
        // unselected colour.
        if (count == 0) {
            sure.setTextColor(getResources().getColor(R.color.unselected_color));
        }
        numTv.setText("已选择:" + count + "人");
    }

    @Override
    public void initListeners() {
        super.initListeners();
        friendListView.setOnChildClickListener(this);
        searchView.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    public void startActivity(Class<?> cls, Bundle bundle) {
        super.startActivity(cls, bundle);
    }

    @Override
    public void initData() {
        // Builds the list data, marks existing members, preselects nothing and subscribes to bus
        // messages; everything after this reads the views and intent set up earlier.
        super.initData();

        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.select_groupuser));

        isActivityFrom = getIntent().getStringExtra("isActivityFrom");
        managerGroupId = getIntent().getStringExtra("managerGroupId");
        deptId = getIntent().getStringExtra("deptId");
        adapter = new CreateDeptGroupAdapter(this, friendListView);
        // Registers this adapter with the DataWatcher singleton.
        DataWatcher.getInstance().setCreateDeptGroupAdapter(adapter);
        // Friend groups are converted first so they take the lowest group positions; department
        // groups for deptId are then appended.
        fatherList = getFriendGroupDataToVm(DataWatcher.getInstance().getAllFriendGroupsVM().getFriendGroups());
        secFatherList = getDeptGroupDataToVm(deptId);
        if (GeneralUtils.isNotNull(secFatherList)) {
            fatherList.addAll(secFatherList);
        }
        adapter.setDataSrc(fatherList);
        friendListView.setAdapter(adapter);
        // In invite mode the existing members' ids are collected so the adapter can mark them and
        // onChildClick can skip them.
        if (isActivityFrom.equals("createordeletegroupuser") && managerGroupId != null) {
            List<GroupUser> existsGroupUser = MTCoreData.getDefault().getAllGroupUsers(MTCoreData.getDefault().getUserid(), managerGroupId);
            for (int index = 0; index < existsGroupUser.size(); index++) {
                isGroupUserIds.add(existsGroupUser.get(index).getFriendUserId().toString());
            }
            adapter.setExistIds(isGroupUserIds);
            existsGroupUser.clear();
        }
        // Taken only after setDataSrc and setExistIds so the matrix matches the data now in the
        // adapter.
        position = adapter.getGroupselect();
        // Every group starts expanded; onHeadViewClick(i, 1) is called for each group position.
        for (int i = 0; i < fatherList.size(); i++) {
            friendListView.expandGroup(i);
            adapter.onHeadViewClick(i, 1);
        }
        // Group lifecycle messages are turned into GroupOperationEvent objects carrying only the
        // group id and passed to onEventMainThread, which drops any that are not for
        // managerGroupId. The subscription is disposed in onDestroy.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel sdkEventDTO) throws Exception {
                        if (sdkEventDTO != null) {
                            switch (sdkEventDTO.getType()) {
                                case HandlerMsg.WHAT_GROUP_STOP:
                                    Group group = new Group();
                                    group.setGroupId(sdkEventDTO.getParam());
                                    onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_DISABLE_GROUP, group));
                                    break;

                                case HandlerMsg.WHAT_GROUP_DELETE_USER:
                                    Group group1 = new Group();
                                    group1.setGroupId(sdkEventDTO.getParam());
                                    onEventMainThread(new GroupOperationEvent(GroupOperationEvent.KICK_OUT_GROUP, group1));
                                    break;

                                case HandlerMsg.WHAT_GROUP_EXIT:
                                case HandlerMsg.WHAT_USER_QUIT:
                                    Group group2 = new Group();
                                    group2.setGroupId(sdkEventDTO.getParam());
                                    onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_EXIT_GROUP, group2));
                                    break;

                                case HandlerMsg.WHAT_OTHER_DISABLE_GROUP:
                                    Group group3 = new Group();
                                    group3.setGroupId(sdkEventDTO.getParam());
                                    onEventMainThread(new GroupOperationEvent(GroupOperationEvent.OTHER_DISABLE_GROUP, group3));
                                    break;

                                // The flag stays true here so later taps on confirm do nothing;
                                // the new group's id and chat_type_key 1 open ChatListActivity
                                // with NEW_TASK and CLEAR_TOP.
                                case HandlerMsg.WHAT_CREATE_GROUP_SUCCESS:
                                    //创建群组成功，进入群聊
                                    isOnlickCreatGroup = true;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("chat_id_key", sdkEventDTO.getGroup().getGroupId());
                                    bundle.putInt("chat_type_key", 1);
                                    Intent intent = new Intent(CreateGroupActivity.this, ChatListActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    break;

                                case HandlerMsg.WHAT_INVITE_GROUP_USER_SUCCESS:
                                    // An invite success closes this screen.
                                    finish();
                                    break;

                                case HandlerMsg.WHAT_APP_CREATE_GROUP_FAIL:
                                    // Clearing the flag lets the user tap confirm again after a
                                    // failed create.
                                    isOnlickCreatGroup = false;
                                    ToastUtil.showOkToast(CreateGroupActivity.this, R.string.group_tip_create_fail);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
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
        // fatherList is also the adapter's data, so the same two indices select the row model the
        // user tapped.
        CreateDeptFriendInfoVm str = fatherList.get(groupPosition).getCreateDeptFriendInfoVmList().get(childPosition);
        // Existing members can't be toggled; the click is only tracked and no selection state
        // changes.
        if (isGroupUserIds.contains(str.getUserId())) {
            SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(parent, v, groupPosition, childPosition);
            return false;
        }

        // Toggles the row. Example: a first tap on group 0, child 2 sets position[0][2] to 1, adds
        // the model and makes count 1; a second tap sets it back to 0, removes that model and
        // makes count 0.
        if (position[groupPosition][childPosition] == 1) {
            position[groupPosition][childPosition] = 0;
            adapter.setGroupselect(position);
            friendsList.remove(str);
            count--;
        } else {
            position[groupPosition][childPosition] = 1;
            adapter.setGroupselect(position);
            friendsList.add(str);
            count++;
        }
        // Collapsing and expanding the group again rebuilds its child rows after the selection
        // change.
        friendListView.collapseGroup(groupPosition);
        friendListView.expandGroup(groupPosition);
        numTv.setText("已选择:" + count + "人");
        // The confirm view turns blue once at least one row is selected and back to the unselected
        // colour at zero.
        if (count > 0) {
            sure.setTextColor(getResources().getColor(R.color.blue_bg));
        } else {
            sure.setTextColor(getResources().getColor(R.color.unselected_color));
        }
        SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(parent, v, groupPosition, childPosition);
        // Returning false leaves the click unconsumed by this listener.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_sure:
                // Checks run in order: network, empty selection, then the repeat guard; each early
                // return still records the click.
                if (!NetworkUtil.isNetworkConnected(this)) {
                    ToastUtil.showOkToast(this, R.string.network_not_available);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (friendsList.size() == 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                if (isOnlickCreatGroup) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Set before any request goes out, so a second tap while waiting is ignored.
                isOnlickCreatGroup = true;

                // A deduplicated copy of friendsList without the own user; the invite branch below
                // iterates it too.
                List<CreateDeptFriendInfoVm> list2 = removeDuplicate(new ArrayList<CreateDeptFriendInfoVm>(friendsList));
                ids.clear();
                names.clear();
                // Invite mode sends only the deduplicated ids and the managed group id; no group
                // name is built, and success comes back as WHAT_INVITE_GROUP_USER_SUCCESS.
                if (isActivityFrom.equals("createordeletegroupuser")) {
                    //群管理选择新增的群成员
                    InviteJoinGroupData inviteJoinGroupData = new InviteJoinGroupData();
                    for (CreateDeptFriendInfoVm innerFriend : list2) {
                        ids.add(innerFriend.getUserId());
                    }

                    inviteJoinGroupData.setGroupId(managerGroupId);
                    inviteJoinGroupData.setUserIds(ids);
                    MTCmd.sendProcessor(MTCmd.REQ_INVITE_USER_JOIN_GROUP).getProcessor().doRequest(inviteJoinGroupData);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                //创建群的联系人
                try {
                    // The own name goes in first. If the self-info chain throws, the active
                    // account gives "alias(nickname)"; if that account is null as well, no own
                    // name is added.
                    names.add(MTCoreData.getDefault().getSelfInfo().getAccount().getAccoundShowName());
                } catch (Exception e) {
                    Account accountOperation = MTCoreData.getDefault().findActivateAccount();
                    if (GeneralUtils.isNotNull(accountOperation)) {
                        names.add(accountOperation.getUserAlias() + "(" + accountOperation.getUserNickName()+")");
                    }
                }
                // A name is added only when the display name is non-empty, but every user id is
                // added, so names can be shorter than ids.
                for (CreateDeptFriendInfoVm fatherSelestFriendVm1 : list2) {
                    if (GeneralUtils.isNotNullOrEmpty(fatherSelestFriendVm1.getDisplayname())) {
                        names.add(fatherSelestFriendVm1.getDisplayname());
                    }
                    ids.add(fatherSelestFriendVm1.getUserId());
                }
                // Sorting includes the own name, so it does not necessarily stay first.
                sort();
                // Each name is prefixed with the separator and substring(1) then drops the leading
                // one. Example: names [A, B] gives "、A、B" and then "A、B".
                String str = "";
                for (String s : names) {
                    str = str + "、" + s;
                }
                str = str.substring(1);
                // The boolean result decides below whether the shortened name gets an ellipsis.
                boolean judgeStringNum = Utils.judgeStringNum(str, 27);

                // The own user's GroupDivide supplies the divide id for createGroup; without one
                // the flag is cleared and the network toast is shown instead.
                GroupDivide baseDevide = MTCoreData.getDefault().getGroupDivideByUserId(MTCoreData.getDefault().getUserid());
                if (GeneralUtils.isNotNull(baseDevide)) {
                    String id = baseDevide.getGroupDivideId();
                    // If shortening leaves a trailing separator, it is replaced by "...";
                    // otherwise "..." is appended. Example: "A、B、" becomes "A、B...".
                    String groupName = Utils.subGroupName(str, 27);
                    if (judgeStringNum) {
                        if (groupName.endsWith("、")) {
                            groupName = groupName.substring(0, groupName.length() - 1) + "...";
                        } else {
                            groupName = groupName + "...";
                        }
                    }
                    // The result arrives later as WHAT_CREATE_GROUP_SUCCESS or
                    // WHAT_APP_CREATE_GROUP_FAIL in the bus subscriber.
                    doCreateGroup(groupName, ids, id, Messages.GroupCategory.PRIVATE);
                } else {
                    isOnlickCreatGroup = false;
                    ToastUtil.showOkToast(this, R.string.network_not_available);
                }
                break;

            case R.id.search_view:
                // The search screen gets the mode tag, the current selection as selectIds and, in
                // group-manager mode, the existing member ids and the group id.
                ids.clear();
                Intent intent = new Intent(CreateGroupActivity.this, GroupMemberSearchAppendActivity.class);
                if (isActivityFrom.equals(IntentAction.groupManagerTAG)) {
                    intent.putExtra("isActivityFrom", IntentAction.inviteGroupUsetTAG);
                    intent.putStringArrayListExtra("existIds", isGroupUserIds);
                    intent.putExtra("groupid", managerGroupId);
                } else if (this.isActivityFrom.equals(IntentAction.createGroupTAG)) {
                    intent.putExtra("isActivityFrom", IntentAction.createGroupTAG);
                }

                // selectIds comes straight from friendsList without deduplication.
                for (CreateDeptFriendInfoVm innerfriend : friendsList) {
                    ids.add(innerfriend.getUserId());
                }
                intent.putStringArrayListExtra("selectIds", ids);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
        // Records the click for the branches that end with break.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void doCreateGroup(String name, List<String> members, String groupDivideId, Messages.GroupCategory categoryType) {
        // Forwards the name, member ids and divide id to MTSDKCore.createGroup with the PRIVATE
        // category.
        MTSDKCore.getDefault().createGroup(name, members, groupDivideId, Messages.GroupCategory.PRIVATE);
    }


    public void sort() {
        FriendUserNameComparator comparator = new FriendUserNameComparator();
        // Sorts names in place with FriendUserNameComparator; onClick calls it after all names are
        // collected and before they are joined.
        Collections.sort(names, comparator);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops further bus messages from reaching this finished activity.
        subscribe.dispose();
        subscribe = null;
        ids = null;
        friendsList = null;
        names = null;
        isGroupUserIds = null;
    }

    public void showExitGroupDialog(int code, String message) {
        // Builds a modal dialog: it can't be cancelled, ignores outside touches and consumes the
        // first Back press. Its single button returns to MainActivity.
        dialog = new TMAlertDialog(this, message, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only a Back key event with repeat count 0 is consumed; every other key event is
                // passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The button text and listener are set after show().
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String content, int action) {
                // SINGLE_TOP with CLEAR_TOP brings back an existing MainActivity and removes the
                // screens above it; the posted MainTabEvent(0, "") follows.
                Intent it = new Intent(CreateGroupActivity.this, MainActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                EventBus.getDefault().post(new MainTabEvent(0, ""));
            }

            @Override
            public void clickOk(String content, int action) {
            }

            @Override
            public void clickCancel(int action) {
            }
        });
    }

    public void onEventMainThread(GroupOperationEvent event) {
        // Null events are ignored; the initData subscriber always passes a GroupOperationEvent
        // with a Group set.
        if (event == null) return;
        // Only events for the managed group are handled; without a managed group id none are.
        if (this.managerGroupId == null || !this.managerGroupId.equals(event.getGroup().getGroupId())) return;
        // Both disable events lead to showDisableGroupDialog and both leave events to
        // showExitGroupDialog; within each pair only the message text differs.
        switch (event.getEventCode()) {
            case GroupOperationEvent.SELF_DISABLE_GROUP:
                //管理员禁用群成功
                showDisableGroupDialog(event.getEventCode(), getString(R.string.you_disable_group));
                break;

            case GroupOperationEvent.SELF_EXIT_GROUP:
                //主动退出群成功
                showExitGroupDialog(event.getEventCode(), getString(R.string.self_exit_from_group));
                break;

            case GroupOperationEvent.KICK_OUT_GROUP:
                //被移出群
                showExitGroupDialog(event.getEventCode(), getString(R.string.member_be_delete_from_group));
                break;

            case GroupOperationEvent.OTHER_DISABLE_GROUP:
                //群已被禁用
                showDisableGroupDialog(event.getEventCode(), getString(R.string.group_been_disable));
                break;

            default:
                break;
        }


    }

    /**
     * Shows the same modal dialog and MainActivity navigation as showExitGroupDialog; only the
     * message passed in differs.
     */
    public void showDisableGroupDialog(int code, String message) {
        dialog = new TMAlertDialog(this, message, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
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
            public void singleOk(String content, int action) {
                Intent it = new Intent(CreateGroupActivity.this, MainActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                EventBus.getDefault().post(new MainTabEvent(0, ""));

            }

            @Override
            public void clickOk(String content, int action) {

            }

            @Override
            public void clickCancel(int action) {

            }
        });
    }

    /**
     * Converts friend groups into adapter group models and returns an empty list for null input.
     */
    public List<CreateDeptGroupVm> getFriendGroupDataToVm(List<FriendGroupsVM> friendGroupsVM) {
        List<CreateDeptGroupVm> f = new ArrayList<>();
        if (GeneralUtils.isNull(friendGroupsVM)) {
            return f;
        }
        for (FriendGroupsVM friendGroupsVMS : friendGroupsVM) {
            // A group whose name equals this fixed string is left out of the list.
            if (friendGroupsVMS.getFriendGroupName().equals("\u6211\u7684\u8bbe\u5907")) {
                continue;
            }
            // sort(null) is called on each group before its members are copied.
            friendGroupsVMS.sort(null);
            CreateDeptGroupVm g1 = new CreateDeptGroupVm();
            List<CreateDeptFriendInfoVm> members = new ArrayList<>();

            if (friendGroupsVMS.getFriendsList() != null && friendGroupsVMS.getFriendsList().size() > 0) {
                for (FriendInfoVM fi : friendGroupsVMS.getFriendsList()) {
                    // A model is added even when the friend entry is null; it is then left with no
                    // fields set.
                    CreateDeptFriendInfoVm sf1 = new CreateDeptFriendInfoVm();
                    if (GeneralUtils.isNotNull(fi)) {
                        sf1.setAvatorUrl(fi.avatarUrl());
                        sf1.setUserId(fi.getFriend().getFriendUserId());
                        sf1.setDisplayname(fi.displayName());
                        sf1.setUserNickName(fi.getFriend().getUserNickName());
                    }
                    members.add(sf1);
                }
            }
            g1.setCreateDeptFriendInfoVmList(members);
            g1.setGroupid(friendGroupsVMS.getFriendGroupId());
            g1.setGroupName(friendGroupsVMS.getFriendGroupName());
            f.add(g1);
        }
        return f;
    }

    public List<CreateDeptGroupVm> getDeptGroupDataToVm(String deptId) {
        List<CreateDeptGroupVm> f = new ArrayList<>();
        // Department groups of the current user for deptId; a null result gives an empty list.
        List<Group> groups = MTCoreData.getDefault().findAllDeptGroup(MTCoreData.getDefault().getUserid(), deptId);
        if (GeneralUtils.isNull((groups))) {
            return f;
        }
        if (groups.size() > 0) {
            for (Group group : groups) {
                CreateDeptGroupVm g1 = new CreateDeptGroupVm();
                List<CreateDeptFriendInfoVm> members = new ArrayList<>();
                List<GroupUser> deptGroupUsers = MTCoreData.getDefault().findAllDeptGroupUsersByGroupId(MTCoreData.getDefault().getUserid(), group.getGroupId());
                if (deptGroupUsers != null && deptGroupUsers.size() > 0) {
                    for (GroupUser gf : deptGroupUsers) {
                        CreateDeptFriendInfoVm sf1 = new CreateDeptFriendInfoVm();
                        if (GeneralUtils.isNotNull(gf)) {
                            // The own user is skipped before members.add, so the own account never
                            // appears in department groups.
                            if (gf.getFriendUserId().equals(MTCoreData.getDefault().getUserid())) {
                                continue;
                            }

                            // A GroupUserVM is built only to derive the avatar and the fallback
                            // display name.
                            GroupUserVM fi = new GroupUserVM();
                            fi.setGroupUser(gf);
                            fi.setUserId(MTCoreData.getDefault().getUserid());
                            fi.setGroupId(gf.getGroupId());
                            fi.setGroupUserId(gf.getFriendUserId());

                            sf1.setAvatorUrl(fi.avatarUrl());
                            sf1.setUserId(fi.getGroupUserId());

                            // If the member is also a friend, the friend's display name and
                            // nickname are used; otherwise the group user's display name and user
                            // name are used.
                            Friend tmpFriend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), gf.getFriendUserId());
                            if (GeneralUtils.isNotNull(tmpFriend)) {
                                FriendInfoVM friendInfoVM = ModelUtils.transModleToFriendVM(new FriendModel(tmpFriend));
                                sf1.setDisplayname(friendInfoVM.displayName());
                                sf1.setUserNickName(friendInfoVM.getFriend().getUserNickName());
                            } else {
                                sf1.setDisplayname(fi.displayName());
                                sf1.setUserNickName(fi.getGroupUser().getUserName());
                            }

                        }
                        // A null group user still adds an empty model, because this add sits
                        // outside the null check.
                        members.add(sf1);
                        // Sorting after each add leaves the finished list ordered by
                        // DeptGroupUserNameComparator.
                        Collections.sort(members, new DeptGroupUserNameComparator());
                    }
                }
                g1.setCreateDeptFriendInfoVmList(members);
                g1.setGroupid(group.getGroupId());
                // A non-empty group remark is shown in place of the group name.
                if (GeneralUtils.isNotNullOrEmpty(group.getGroupRemark())) {
                    g1.setGroupName(group.getGroupRemark());
                } else {
                    g1.setGroupName(group.getGroupName());
                }
                f.add(g1);
            }
        }
        return f;
    }

    //list 去重，并移除自己
    public List<CreateDeptFriendInfoVm> removeDuplicate(List<CreateDeptFriendInfoVm> list) {
        // Removes duplicates in place and returns the same list; onClick hands it a copy of
        // friendsList. j runs from the end down to i + 1, so removing at j never shifts an
        // entry that is still to be checked. Every entry needs a non-null userId.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                // Example with ids [a, b, a, c, b]: for i = 0 the entry at index 2 is removed,
                // giving [a, b, c, b]; for i = 1 the entry at index 3 is removed, giving [a, b,
                // c]. The first occurrence of each id is kept.
                if (list.get(j).getUserId().equals(list.get(i).getUserId())) {
                    list.remove(j);
                }
            }
        }
        // Iterator.remove drops the own account while iterating without a
        // ConcurrentModificationException. Like onClick, falls back when the self-info account
        // chain does not resolve.
        String selfId;
        try {
            selfId = MTCoreData.getDefault().getSelfInfo().getAccount().getUserId();
        } catch (Exception e) {
            selfId = MTCoreData.getDefault().getUserid();
        }
        for (Iterator<CreateDeptFriendInfoVm> it = list.iterator(); it.hasNext(); ) {
            CreateDeptFriendInfoVm dept = it.next();
            // If no own id can be found, nothing is removed.
            if (selfId != null && selfId.equals(dept.getUserId())) {
                it.remove();
            }

        }
        // The list returned is the one passed in, now without duplicates and without the own
        // account.
        return list;
    }
}
