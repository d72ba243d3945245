/*
 * Lets the user pick contacts from friend groups and department groups, then creates a private
 * group chat from the picks. initData builds one expandable list of friend groups followed by
 * department groups. It can also preselect a friend passed in the intent, and it subscribes to
 * MTRxBus messages. onChildClick toggles picks in the adapter's position matrix and in
 * friendsList, and the confirm button de-duplicates them, builds a group name and calls
 * MTSDKCore.createGroup. The result and group status changes arrive on the subscription, which
 * opens the new chat, finishes, shows a toast or shows a blocking dialog; onDestroy disposes it.
 */
package com.talvino.inner.activity.main.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.setting.LocalSearchInfoActivity;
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
import greendao.gen.GroupUser;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ContactCreateGroupActivity extends NewBaseActivity implements ExpandableListView.OnChildClickListener,View.OnClickListener {
    private TMActionBar mHeader;
    private CustomExpandableListView friendListView;
    private TextView numTv, sure;
    /**
     * Number of picked users shown in numTv; onChildClick keeps it in step with friendsList, and
     * initData sets it from friendsList.size() in the preselect case.
     */
    private int count = 0;
    /**
     * Picked users in click order; removeDuplicate works on a copy of this list, so the on-screen
     * picks keep their duplicates.
     */
    private List<CreateDeptFriendInfoVm> friendsList = new ArrayList<>();
    /**
     * Reused buffer of user ids: filled for the search screen's selectIds extra, or for the
     * createGroup member list; it is cleared before each use.
     */
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    /**
     * User ids whose rows cannot be toggled; onChildClick returns early for these, and the adapter
     * receives the same list through setExistIds.
     */
    private ArrayList<String> isGroupUserIds = new ArrayList<>();
    private SearchView searchView;
    private String isActivityFrom = "";
    /**
     * Adapter data: friend groups first, then department groups appended. The group index of a
     * click and the first index of position both follow this order.
     */
    private List<CreateDeptGroupVm> fatherList = new ArrayList<>();
    private List<CreateDeptGroupVm> secFatherList = new ArrayList<>();
    private CreateDeptGroupAdapter adapter;
    /**
     * Selection matrix shared with the adapter, indexed [group][child], with 1 meaning picked and
     * 0 not. It is written back with setGroupselect after each toggle.
     */
    private int[][] position;
    private TMAlertDialog dialog;
    /**
     * MTRxBus subscription made in initData and disposed in onDestroy.
     */
    private Disposable subscribe;
    private String deptId;
    private String friendUid;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // initData uses friendListView, numTv and sure, so those views must already be bound by
        // initViews before this call.
        initData();
    }

    public void initViews(Context context, View view) {
        super.initViews(context, view);
        friendListView = (CustomExpandableListView) findViewById(R.id.create_groups_list);
        numTv = (TextView) findViewById(R.id.selectCount);
        sure = (TextView) findViewById(R.id.create_sure);
        searchView = (SearchView) findViewById(R.id.search_view);
    }

    public void initListeners() {
        super.initListeners();
        friendListView.setOnChildClickListener(ContactCreateGroupActivity.this);
        searchView.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    public void startActivity(Class<?> cls, Bundle sourceBundle) {
        super.startActivity(cls, sourceBundle);
    }

    public void initData() {
        super.initData();
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.select_groupuser));
        Intent intent = getIntent();
        isActivityFrom = intent.getStringExtra("isActivityFrom");
        deptId = intent.getStringExtra("deptId");
        friendUid = intent.getStringExtra("friendUid");
        // The adapter is handed to DataWatcher as well as to the list view, so the same instance
        // is reachable from both places.
        adapter = new CreateDeptGroupAdapter(this, friendListView);
        DataWatcher.getInstance().setCreateDeptGroupAdapter(adapter);
        // Friend groups come from DataWatcher's cached view models; department groups for deptId
        // are added after them, so group indexes in position follow this order.
        fatherList = getFriendGroupDataToVm(DataWatcher.getInstance().getAllFriendGroupsVM().getFriendGroups());
        secFatherList = getDeptGroupDataToVm(deptId);
        if (GeneralUtils.isNotNull(secFatherList)) {
            fatherList.addAll(secFatherList);
        }
        adapter.setDataSrc(fatherList);
        friendListView.setAdapter(adapter);
        // Preselect path. The friend from the intent is added to friendsList when found, and is
        // also put in isGroupUserIds so the row stays locked. count becomes 1 if the friend exists
        // and 0 if not.
        if (isActivityFrom.equals(IntentAction.contactCreateGroupTAG)) {
            updateChoosedStatus(friendUid);
            isGroupUserIds.add(friendUid);
            count = friendsList.size();
            numTv.setText("已选择:" + count + "人");
            if (count > 0) {
                sure.setTextColor(getResources().getColor(R.color.blue_bg));
            } else {
                sure.setTextColor(getResources().getColor(R.color.unselected_color));
            }
        }
        adapter.setExistIds(isGroupUserIds);
        // Fetched only after setDataSrc and setExistIds, so the matrix the adapter returns matches
        // the final group list.
        position = adapter.getGroupselect();
        // Each group is expanded and onHeadViewClick is called with 1 once per group index.
        for (int i = 0; i < fatherList.size(); i++) {
            friendListView.expandGroup(i);
            adapter.onHeadViewClick(i, 1);
        }
        // Results of createGroup and group status changes arrive here. Group events become a
        // GroupOperationEvent carrying only the group id from getParam, and are passed straight to
        // onEventMainThread.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override public void accept(MessageModel message) throws Exception {
                if (message != null) {
                    switch (message.getType()) {
                        case HandlerMsg.WHAT_CREATE_GROUP_SUCCESS: //打开新建群的聊天界面
                            Bundle bundle = new Bundle();
                            bundle.putString("chat_id_key", message.getGroup().getGroupId());
                            // Chat type 1 is passed to ChatListActivity together with the new
                            // group's id.
                            bundle.putInt("chat_type_key", 1);
                            Intent intent = new Intent(ContactCreateGroupActivity.this, ChatListActivity.class);
                            // NEW_TASK with CLEAR_TOP, so an existing ChatListActivity on the
                            // stack is brought back instead of another one being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            break;
                        case HandlerMsg.WHAT_INVITE_GROUP_USER_SUCCESS:
                            finish();
                            break;
                        case HandlerMsg.WHAT_APP_CREATE_GROUP_FAIL: //建群失败
                            ToastUtil.showOkToast(ContactCreateGroupActivity.this, R.string.group_tip_create_fail);
                            break;
                        case HandlerMsg.WHAT_GROUP_STOP: //自己组被禁用
                            Group group = new Group();
                            group.setGroupId(message.getParam());
                            onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_DISABLE_GROUP, group));
                            break;
                        case HandlerMsg.WHAT_GROUP_DELETE_USER: //组员被删除
                            Group group2 = new Group();
                            group2.setGroupId(message.getParam());
                            onEventMainThread(new GroupOperationEvent(GroupOperationEvent.KICK_OUT_GROUP, group2));
                            break;
                        case HandlerMsg.WHAT_GROUP_EXIT:
                        case HandlerMsg.WHAT_USER_QUIT: //自己退出群组
                            Group group4 = new Group();
                            group4.setGroupId(message.getParam());
                            onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_EXIT_GROUP, group4));
                            break;
                        case HandlerMsg.WHAT_OTHER_DISABLE_GROUP: //组被禁用
                            Group group5 = new Group();
                            group5.setGroupId(message.getParam());
                            onEventMainThread(new GroupOperationEvent(GroupOperationEvent.OTHER_DISABLE_GROUP, group5));
                            break;
                        default:
                    }
                }
            }
        });
    }

    public void leftBtnClick() {
        super.leftBtnClick();
    }

    public void rightBtnClick() {
        super.rightBtnClick();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // groupPosition indexes fatherList, so the merged friend-then-department order must match
        // what the adapter shows.
        CreateDeptFriendInfoVm friendInfoVm = fatherList.get(groupPosition).getCreateDeptFriendInfoVmList().get(childPosition);

        //判断用户是否已经存在于群组当中
        if (isGroupUserIds.contains(friendInfoVm.getUserId())) {
            //已经是群成员的
            SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(parent, view, groupPosition, childPosition);
            return false;
        }
        // Toggles the pick. A user listed in two groups can be added to friendsList twice, once
        // per row, and the confirm handler removes those duplicates.
        if (position[groupPosition][childPosition] == 1) {// 如果已经选中
            position[groupPosition][childPosition] = 0;
            adapter.setGroupselect(position);
            friendsList.remove(friendInfoVm);
            count--;
        } else {// 如果没有选中，则选中，并增加好友
            position[groupPosition][childPosition] = 1;
            adapter.setGroupselect(position);
            friendsList.add(friendInfoVm);
            count++;
        }
        // Collapsing and expanding the group redraws its rows so they show the new state from
        // position.
        friendListView.collapseGroup(groupPosition);
        friendListView.expandGroup(groupPosition);
        numTv.setText("已选择:" + count + "人");
        //准备进行创建群的判断逻辑
        if (count > 0) {
            sure.setTextColor(getResources().getColor(R.color.blue_bg));
        } else {
            sure.setTextColor(getResources().getColor(R.color.unselected_color));
        }
        SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(parent, view, groupPosition, childPosition);
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_group;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_view:
                // ids is rebuilt from friendsList so the search screen receives the current picks
                // as selectIds.
                ids.clear();
                Intent intent1 = new Intent(this, LocalSearchInfoActivity.class);
                if (isActivityFrom.equals(IntentAction.contactCreateGroupTAG)) {
                    intent1.putExtra("isActivityFrom",IntentAction.createGroupTAG);
                }
                for (CreateDeptFriendInfoVm friendInfoVm : friendsList) {
                    ids.add(friendInfoVm.getUserId());
                }
                intent1.putStringArrayListExtra("selectIds", ids);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.create_sure:
                // Returns before the shared tracking call at the end, so tracking is called here
                // directly.
                if(!NetworkUtil.isNetworkConnected(this)){
                    ToastUtil.showOkToast(this, R.string.network_not_available);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                //判断选中结果
                if (friendsList.size() == 0) {
                    break;
                }
                ids.clear();
                names.clear();
                //去重并去除自己
                List<CreateDeptFriendInfoVm> ok = removeDuplicate(new ArrayList<CreateDeptFriendInfoVm>(friendsList));
                //自己是以昵称命名的
                try {
                    // The signed-in user goes in first as alias(nickname). If the getSelfInfo
                    // chain throws, the current account is used instead, and no self name is added
                    // when that is null too.
                    names.add(MTCoreData.getDefault().getSelfInfo().getAccount().getUserAlias() + "(" + MTCoreData.getDefault().getSelfInfo().getAccount().getUserNickName() + ")");
                } catch (Exception e) {
                    Account account = MTCoreData.getDefault().getCurrentAccount();
                    if (GeneralUtils.isNotNull(account)) {
                        names.add(account.getUserAlias() + "(" + account.getUserNickName() + ")");
                    }
                }
                // Every remaining user goes into ids, but only users with a non-empty display name
                // go into names. The member list can therefore be longer than the list of names.
                for (CreateDeptFriendInfoVm info : ok) {
                    //跳过没有显示名的成员
                    if (GeneralUtils.isNotNullOrEmpty(info.getDisplayname())) {
                        names.add(info.getDisplayname());
                    }
                    ids.add(info.getUserId());
                }
                // names is sorted as a whole, including the self entry.
                sort();
                String name = "";
                for (String str : names) {
                    name += "、" + str;
                }
                // Each entry was prefixed with 、, so dropping the first character strips the
                // leading separator. Example: names [X, Y, Z] give 、X、Y、Z, which becomes X、Y、Z.
                name = name.substring(1);
                //对字符串作出判断
                boolean flag =
                        Utils.judgeStringNum(name, 27);
                String divide =
                        MTCoreData.getDefault().getGroupDivideByUserId(MTCoreData.getDefault().getUserid()).getGroupDivideId();
                String groupname = Utils.subGroupName(name, 27);
                // When judgeStringNum(name, 27) is true, "..." is added to the name cut by
                // subGroupName. A trailing separator is replaced, so A、B、 becomes A、B... and A、B
                // becomes A、B....
                if(flag){
                    if(groupname.endsWith("、")){
                        groupname = groupname.substring(0,groupname.length()-1) + "...";
                    } else {
                        groupname = groupname + "...";
                    }
                }
                // Only the request is sent here. Success or failure comes back as a MessageModel
                // on the MTRxBus subscription, which opens the chat or shows a toast.
                MTSDKCore.getDefault().createGroup(groupname, ids, divide, Messages.GroupCategory.PRIVATE);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    //排序
    public void sort() {
        FriendUserNameComparator comparator = new FriendUserNameComparator();
        // Sorts names with the same comparator type used for friend names.
        Collections.sort(names, comparator);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dispose runs before the field is cleared, so no bus message reaches this activity after
        // destroy.
        subscribe.dispose();
        subscribe = null;
        ids = null;
        friendsList = null;
        names = null;
        isGroupUserIds = null;
    }

    /**
     * Shows a modal one-button dialog. Its button returns to MainActivity and posts
     * MainTabEvent(0, "") on EventBus.
     */
    public void showExitGroupDialog(final int eventCode, String content) {
        this.dialog = new TMAlertDialog(this, content, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first back press, so back cannot close the dialog; together with
                // setCancelable(false) and the outside-touch setting, only the button leaves it.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String content, int buttonType) {
                Intent intent = new Intent(ContactCreateGroupActivity.this,
                        MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses the MainActivity already on the stack and
                // removes the activities above it, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                EventBus.getDefault().post(
                        new MainTabEvent(0, ""));
            }
            @Override public void clickOk(String content, int buttonType) {

            }
            @Override public void clickCancel(int buttonType) {

            }
        });
    }

    /**
     * Called directly from the MTRxBus consumer, not only through EventBus. Kick-out and self-exit
     * events show the exit dialog, the two disable events show the disable dialog, and other codes
     * are ignored.
     */
    public void onEventMainThread(GroupOperationEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getEventCode()) {
            case GroupOperationEvent.KICK_OUT_GROUP://成员删除
                showExitGroupDialog(event.getEventCode(),
                        getString(R.string.member_be_delete_from_group));
                break;
            case GroupOperationEvent.SELF_EXIT_GROUP://自己退出群组
                showExitGroupDialog(event.getEventCode(),
                        getString(R.string.self_exit_from_group));
                break;
            case GroupOperationEvent.OTHER_DISABLE_GROUP://组被禁用
                showDisableGroupDialog(event.getEventCode(),getString(R.string.group_been_disable));
                break;
            case GroupOperationEvent.SELF_DISABLE_GROUP://自己组被禁用
                showDisableGroupDialog(event.getEventCode(), getString(R.string.you_disable_group));
                break;
        }
    }
    /**
     * Built and behaves the same as showExitGroupDialog; only the message differs.
     */
    public void showDisableGroupDialog(int code, String content) {
        dialog = new TMAlertDialog(this, content, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String content, int buttonType) {
                Intent intent = new Intent(ContactCreateGroupActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                EventBus.getDefault().post(
                        new MainTabEvent(0, ""));
            }
            @Override public void clickOk(String content, int buttonType) {

            }
            @Override public void clickCancel(int buttonType) {

            }
        });
    }
    /**
     * 从好友表中获取初始数据
     *
     * @param receiveData
     * @return
     */
    public List<CreateDeptGroupVm> getFriendGroupDataToVm(List<FriendGroupsVM> receiveData) {
        // Returns an empty list, never null, when there is no source data, so initData can call
        // addAll on the result.
        List<CreateDeptGroupVm> createDeptGroupVms = new ArrayList<CreateDeptGroupVm>();
        if(GeneralUtils.isNull(receiveData)){
            return createDeptGroupVms;
        }
        CreateDeptGroupVm createDeptGroupVm = null;
        CreateDeptFriendInfoVm createDeptFriendInfoVm = null;
        for (FriendGroupsVM friendGroupsVm : receiveData) {
            // The friend group with this exact name is left out of the picker.
            if(friendGroupsVm.getFriendGroupName().equals("我的设备")){
                continue;
            }
            friendGroupsVm.sort(null);
            createDeptGroupVm = new CreateDeptGroupVm();
            List<CreateDeptFriendInfoVm> createDeptFriendInfoVmList = new ArrayList<CreateDeptFriendInfoVm>();
            if (friendGroupsVm.getFriendsList() != null && friendGroupsVm.getFriendsList().size()>0) {
                for (FriendInfoVM friendInfoVM : friendGroupsVm.getFriendsList()) {
                    // A new item is made for each source entry, and a null entry still adds a
                    // blank item, so the child count equals the source list size.
                    createDeptFriendInfoVm = new CreateDeptFriendInfoVm();
                    if(GeneralUtils.isNotNull(friendInfoVM)){
                        createDeptFriendInfoVm.setAvatorUrl(friendInfoVM.avatarUrl());
                        // The id comes from the Friend record, and that id is what selection,
                        // de-duplication and createGroup use.
                        createDeptFriendInfoVm.setUserId(friendInfoVM.getFriend().getFriendUserId());
                        createDeptFriendInfoVm.setDisplayname(friendInfoVM.displayName());
                        createDeptFriendInfoVm.setUserNickName(friendInfoVM.getFriend().getUserNickName());
                    }
                    createDeptFriendInfoVmList.add(createDeptFriendInfoVm);
                }
            }
            createDeptGroupVm.setCreateDeptFriendInfoVmList(createDeptFriendInfoVmList);
            createDeptGroupVm.setGroupid(friendGroupsVm.getFriendGroupId());
            createDeptGroupVm.setGroupName(friendGroupsVm.getFriendGroupName());
            createDeptGroupVms.add(createDeptGroupVm);
        }
        return createDeptGroupVms;
    }

    /**
     * 获取部门群中的成员
     *
     * @return
     */
    public List<CreateDeptGroupVm> getDeptGroupDataToVm(String Departmentid) {
        List<CreateDeptGroupVm> createDeptGroupVms = new ArrayList<CreateDeptGroupVm>();
        // Department groups are looked up by the signed-in user's id and the given department id.
        List<Group> grouplist = MTCoreData
                .getDefault()
                .findAllDeptGroup(
                        MTCoreData.getDefault()
                                .getUserid(), Departmentid);
        // A null lookup gives an empty list, not null.
        if(GeneralUtils.isNull(grouplist)){
            return createDeptGroupVms;
        }
        CreateDeptGroupVm createDeptGroupVm = null;
        CreateDeptFriendInfoVm createDeptFriendInfoVm = null;
        if (grouplist.size() > 0) {
            for (Group group : grouplist) {
                createDeptGroupVm = new CreateDeptGroupVm();
                List<CreateDeptFriendInfoVm> userList = new ArrayList<CreateDeptFriendInfoVm>();
                List<GroupUser> groupUserList = MTCoreData
                        .getDefault()
                        .findAllDeptGroupUsersByGroupId(
                                MTCoreData.getDefault()
                                        .getUserid(),
                                group.getGroupId());
                if (groupUserList != null && groupUserList.size() > 0) {
                    for (GroupUser groupUser : groupUserList) {
                        createDeptFriendInfoVm = new CreateDeptFriendInfoVm();
                        if (GeneralUtils.isNotNull(groupUser)) {
                            //自己不进行显示
                            if (groupUser.getFriendUserId().equals(MTCoreData.getDefault()
                                    .getUserid())) {
                                // Skips the signed-in user. The item made above for this entry is
                                // dropped without being added.
                                continue;
                            }
                            GroupUserVM vm = new GroupUserVM();
                            vm.setGroupUser(groupUser);
                            vm.setUserId(MTCoreData.getDefault().getUserid());
                            vm.setGroupId(groupUser.getGroupId());
                            vm.setGroupUserId(groupUser.getFriendUserId());
                            createDeptFriendInfoVm.setAvatorUrl(vm.avatarUrl());
                            createDeptFriendInfoVm.setUserId(vm.getGroupUserId());
                            // When the member is also a friend, the name and nickname come from
                            // the friend model; otherwise they come from the group member record.
                            FriendModel fm = MTCoreData.getDefault().getFriendModelByfid(groupUser.getFriendUserId());
                            if (GeneralUtils.isNotNull(fm) && GeneralUtils.isNotNull(fm.getFriend())) {
                                FriendInfoVM info = ModelUtils.transModleToFriendVM(fm);
                                createDeptFriendInfoVm.setDisplayname(info.displayName());
                                createDeptFriendInfoVm.setUserNickName(info.getFriend().getUserNickName());
                            } else {
                                createDeptFriendInfoVm.setDisplayname(vm.displayName());
                                createDeptFriendInfoVm.setUserNickName(vm.getGroupUser().getUserName());
                            }
                        }
                        // A null member still adds a blank item. The list is sorted again after
                        // every add, so it ends up ordered by DeptGroupUserNameComparator.
                        userList.add(createDeptFriendInfoVm);
                        //对所有的群成员作排序
                        Collections.sort(userList, new DeptGroupUserNameComparator());
                    }
                }
                createDeptGroupVm.setCreateDeptFriendInfoVmList(userList);
                createDeptGroupVm.setGroupid(group.getGroupId());
                // A non-empty group remark takes the place of the group name as the title.
                if (GeneralUtils.isNotNullOrEmpty(group.getGroupRemark())) {
                    createDeptGroupVm.setGroupName(group.getGroupRemark());
                } else {
                    createDeptGroupVm.setGroupName(group.getGroupName());
                }
                createDeptGroupVms.add(createDeptGroupVm);
            }
        }
        return createDeptGroupVms;
    }

    /**
     * Removes repeated user ids and then the signed-in user, in place: the list passed in is
     * changed and returned. Example: ids [a, b, a, c, b] become
     * [a, b, c].
     */
    public List<CreateDeptFriendInfoVm> removeDuplicate(List<CreateDeptFriendInfoVm> list) {
        //双层循环遍历比对删除法去重
        for (int i = 0; i < list.size() - 1; i++) {
            // Walks backward from the end so a removal does not shift indexes still to be visited.
            // Example: for [a, b, a, c, b] with i = 0, index 2 is removed; with i = 1, the last b
            // is removed.
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getUserId().equals(list.get(i).getUserId())) {
                    list.remove(j);
                }
            }
        }
        // Prefers the id from the self-info account and falls back to MTCoreData's user id if that
        // chain throws.
        String selfId;
        try {
            selfId = MTCoreData.getDefault().getSelfInfo().getAccount().getUserId();
        } catch (Exception e) {
            selfId = MTCoreData.getDefault().getUserid();
        }
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            CreateDeptFriendInfoVm vm = (CreateDeptFriendInfoVm) iterator.next();
            // Like onClick, falls back when the self-info account chain does not resolve.
            if (selfId != null && selfId.equals(vm.getUserId())) {
                iterator.remove();
            }
        }
        return list;
    }

    public void updateChoosedStatus(String touId) {
        // Looks the friend up for the user id held by DataWatcher. If no record is found, nothing
        // is added and the preselect count stays 0.
        Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), touId);
        if (GeneralUtils.isNotNull(friend)) {
            FriendInfoVM friendInfoVM = new FriendInfoVM(friend);
            CreateDeptFriendInfoVm createDeptFriendInfoVm = new CreateDeptFriendInfoVm();
            if (GeneralUtils.isNotNull(friendInfoVM)) {
                createDeptFriendInfoVm.setAvatorUrl(friendInfoVM.avatarUrl());
                createDeptFriendInfoVm.setUserId(friendInfoVM.getFriend().getFriendUserId());
                createDeptFriendInfoVm.setDisplayname(friendInfoVM.displayName());
                createDeptFriendInfoVm.setUserNickName(friendInfoVM.getFriend().getUserNickName());
                friendsList.add(createDeptFriendInfoVm);
            }
        }
    }
}
