/*
 * Shows the members of one group in a ListView and opens a member's profile or detail screen on
 * tap. initData picks one of two sources. By default refreshGroupUserList reads all group users on
 * a worker thread, orders them by role, and passes the list to the main thread as handler message
 * 1. When opened for IntentAction.queryPubGroup, it asks MTSDKCore for member ids and builds rows
 * when WHAT_RSP_GROUPUSERIDS arrives on MTRxBus. Other bus events schedule a full reload through
 * message 0 or patch single rows in place.
 */
package com.talvino.inner.activity.main.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.setting.ProfileActivity;
import com.talvino.inner.biz.chat.adapter.GroupListAdapter;
import com.talvino.inner.constant.IntentAction;
import com.talvino.inner.util.viewmodel.GroupListUserVmCompartor;
import com.talvino.inner.util.viewmodel.GroupListUserVm;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Account;
import greendao.gen.Friend;
import greendao.gen.GroupUser;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 群用户列表
 */
public class GroupUserListActivity extends NewBaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * MTRxBus subscription created in initData and disposed in onDestroy.
     */
    public Disposable subscribe;
    private TMActionBar mHeader;
    private ListView mListView;
    private GroupListAdapter adapter = null;
    private String groupId = "";
    /**
     * Row models shared with the adapter; reloads clear and refill this same list rather than
     * replacing it.
     */
    private List<GroupListUserVm> groupUserVMs = new ArrayList<GroupListUserVm>();
    /**
     * Written by the worker thread in refreshGroupUserList.
     */
    private List<GroupUser> list;
    /**
     * Launch source from the isActivityFrom extra. Null or empty becomes "", so the equals call in
     * initData can run.
     */
    private String isActivityFrom = "";
    private List<String> groupUserIds;
    /**
     * Friend record last looked up for a WHAT_STRANGER_RSP event.
     */
    private Friend friend;
    /**
     * Created on the main thread with its looper, so both message kinds are handled on the UI
     * thread. Message 0 starts a reload, and message 1 carries the sorted rows from the worker.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reload request, posted with a 500 ms delay by group-info and group-nickname
                // events.
                case 0:
                    mLayerHelper.showProgressDialog(R.string.loading_group_user);
                    // Clears the current rows before the background reload rebuilds them.
                    groupUserVMs.clear();
                    refreshGroupUserList();
                    break;
                case 1:
                    // The worker can finish after the screen has closed; its result is dropped in
                    // that case.
                    if (isDestroyed()) {
                        break;
                    }
                    mLayerHelper.hideProgressDialog();
                    groupUserVMs.clear();
                    // msg.obj is the list built in refreshGroupUserList. It is copied into the
                    // shared list so the adapter keeps working on the same reference.
                    groupUserVMs.addAll((List<GroupListUserVm>) msg.obj);
                    adapter.setGroupUserVMs(groupUserVMs);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mListView = (ListView) findViewById(R.id.group_user_list);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        initData();
    }

    @Override
    public String getName() {
        return getString(R.string.group_user);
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
    public void initData() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.check_group_user));
        mHeader.setTMActionBarListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            isActivityFrom = bundle.getString("isActivityFrom");
            if(GeneralUtils.isNullOrEmpty(isActivityFrom)){
                isActivityFrom = "";
            }
        }
        // Group-info updates and nickname updates for this group trigger a reload. The member-id
        // response builds rows, and stranger and single-user events patch one row.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel messageModel) throws Exception {
                        if (messageModel != null) {
                            String userId;
                            switch (messageModel.getType()) {
                                case HandlerMsg.WHAT_UPDATE_GROUP_INFO:
                                    // The reload runs 500 ms later as message 0; onDestroy removes
                                    // it if the screen closes first.
                                    handler.sendEmptyMessageDelayed(0, 500);
                                    break;
                                case HandlerMsg.WHAT_RSP_GROUPUSERIDS://查询群中哪些成员是公众号成功
                                    // Each returned id becomes one row appended to groupUserVMs,
                                    // which is not cleared here. The adapter is switched to query
                                    // mode before the rows are added.
                                    groupUserIds = new ArrayList<>();
                                    adapter.setQueryPub(true);
                                    groupUserIds.addAll(messageModel.getGroupUserIds());
                                    for (String groupUserId : groupUserIds) {
                                        GroupListUserVm vm = new GroupListUserVm();
                                        Friend friend = MTCoreData
                                                .getDefault()
                                                .getFriendByFriendUid(MTCoreData.getDefault().getUserid(),groupUserId);
                                        GroupUser groupUser = MTCoreData.getDefault()
                                                .findGroupUser(MTCoreData.getDefault().getUserid(), groupId, groupUserId);
                                        // Avatar data comes from the friend record when one
                                        // exists. A stored group user with no friend record gets
                                        // an empty head id and type. A missing group user is
                                        // replaced by a new GroupUser that carries the friend's
                                        // avatar only if the friend is known. Head type 1 maps to
                                        // CUSTOM and any other value to SYSTEM.
                                        if(groupUser != null){
                                            if(friend != null){
                                                groupUser.setUserHeadId(friend.getUserHeadId());
                                                groupUser.setUserHeadType(friend.getUserHeadType() == 1 ? "CUSTOM" : "SYSTEM");
                                            }else{
                                                groupUser.setUserHeadType("");
                                                groupUser.setUserHeadId("");
                                            }
                                        }else{
                                            groupUser = new GroupUser();
                                            if(friend != null){
                                                groupUser.setUserHeadId(friend.getUserHeadId());
                                                groupUser.setUserHeadType(friend.getUserHeadType() == 1 ? "CUSTOM" : "SYSTEM");
                                            }
                                        }
                                        vm.setGroupUser(groupUser);
                                        vm.setGroupId(groupId);
                                        vm.setGroupUserId(groupUserId);
                                        groupUserVMs.add(vm);
                                    }
                                    adapter.setGroupUserVMs(groupUserVMs);
                                    adapter.notifyDataSetChanged();
                                    break;
                                case HandlerMsg.WHAT_STRANGER_RSP:
                                    // Updates the avatar of the first row whose member id matches
                                    // the param, then stops. The friend record is read fresh from
                                    // MTCoreData, and the same 1-to-CUSTOM mapping is used.
                                    userId = messageModel.getParam();
                                    friend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), messageModel.getParam());
                                    for (GroupListUserVm vm : groupUserVMs) {
                                        if (userId.equals(vm.getGroupUserId())) {
                                            vm.getGroupUser().setUserHeadId(friend.getUserHeadId());
                                            vm.getGroupUser().setUserHeadType(friend.getUserHeadType() != 1 ? "SYSTEM" : "CUSTOM");
                                            vm.refreshIcon();
                                            break;
                                        }
                                    }
                                    break;
                                case HandlerMsg.WHAT_GROUP_SINGLE_USER:
                                    // Re-reads the matching member from the store and falls back
                                    // to the row's current GroupUser when none is found. It then
                                    // clears the head type and redraws the row.
                                    userId = messageModel.getParam();
                                    for (GroupListUserVm vm : groupUserVMs) {
                                        if (userId.equals(vm.getGroupUserId())) {
                                            GroupUser groupUser = MTCoreData.getDefault().findGroupUser(MTCoreData.getDefault().getUserid(), groupId, userId);
                                            if (groupUser == null) {
                                                groupUser = vm.getGroupUser();
                                            }
                                            groupUser.setUserHeadType("");
                                            vm.setGroupUser(groupUser);
                                            vm.refreshUI();
                                            break;
                                        }
                                    }
                                    break;
                                case HandlerMsg.WHAT_UPDATE_GROUP_NICKNAME_FOR_ALL:
                                    String updatedGroupId = messageModel.getParam();
                                    // Only a nickname change for this screen's group triggers a
                                    // reload.
                                    if (GeneralUtils.isNotNullOrEmpty(updatedGroupId) && updatedGroupId.equals(groupId)) {
                                        handler.sendEmptyMessageDelayed(0, 500);
                                    }
                                    break;
                            }
                        }
                    }
                });
        // isActivityFrom is "" by default or after the check above, so equals can be called on it.
        if (isActivityFrom.equals(IntentAction.queryPubGroup)) {
            MTSDKCore.getDefault().asyncGroupUserIds(groupId);
        } else {
            // The worker's result reaches the main thread as message 1 after initData returns, and
            // by then the adapter below has been created.
            mLayerHelper.showProgressDialog(R.string.loading_group_user);
            refreshGroupUserList();
        }
        // The adapter receives the shared groupUserVMs list, so later in-place changes appear
        // after notifyDataSetChanged.
        adapter = new GroupListAdapter(groupUserVMs, this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every exit path of this method calls SensorsDataAutoTrackHelper.trackListView with the
        // same arguments.
        if (groupUserVMs == null || groupUserVMs.isEmpty() || groupUserVMs.get(position) == null) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        GroupUser groupUser = groupUserVMs.get(position).getGroupUser();
        final String friendUserId = groupUser.getFriendUserId();
        Account account = MTCoreData.getDefault().getSelfInfo().getAccount();
        // Tapping the signed-in user's own row opens ProfileActivity instead of the friend detail
        // screen.
        if (account != null && friendUserId != null && friendUserId.equals(account.getUserId())) {
            startActivity(ProfileActivity.class, null);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("friend_user_id", friendUserId);
        bundle.putBoolean("from_group", true);
        String headId = groupUser.getUserHeadId();
        String headType = groupUser.getUserHeadType();
        String nickName;
        // The group nickname is shown when set; otherwise the user's own nickname is used.
        if (GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName())) {
            nickName = groupUser.getGroupNickName();
        } else {
            nickName = groupUser.getUserNickname();
        }
        // Friendship is looked up with the row's userId and friendUserId, and the result goes into
        // the is_my_friend extra.
        boolean isFriend = MTCoreData.getDefault().getIsFriend(groupUser.getUserId(), groupUser.getFriendUserId());
        bundle.putString("group_user_nick_name", nickName);
        bundle.putString("group_user_head_id", headId);
        bundle.putString("group_user_head_type", headType);
        bundle.putString("groupid", groupUser.getGroupId());
        if (isFriend) {
            bundle.putBoolean("is_my_friend", true);
        } else {
            bundle.putBoolean("is_my_friend", false);
        }
        startActivity(FriendDetailActivity.class, bundle);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscribe.dispose();
        subscribe = null;
        // Drops any pending delayed reload and any worker result not yet handled.
        handler.removeCallbacksAndMessages(null);
        adapter.clearHashMap();
    }

    /**
     * Runs on a new thread. Members with userType 2 come first, then 1, then all others, each
     * group sorted by GroupListUserVmCompartor. For types [0, 2, 1, 0] the order is 2, 1, 0, 0.
     * Message 1 then updates the UI on the main thread.
     */
    public void refreshGroupUserList() {
        // The worker only reads and sorts. All changes to groupUserVMs and the adapter happen in
        // the handler on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                list = MTCoreData.getDefault()
                        .getAllGroupUsers(MTCoreData.getDefault()
                                .getUserid(), groupId);
                List<GroupListUserVm> manageVms = new ArrayList<>();
                List<GroupListUserVm> adminVms = new ArrayList<>();
                List<GroupListUserVm> memberVms = new ArrayList<>();
                for (GroupUser groupUser : list) {
                    GroupListUserVm groupListUserVm = new GroupListUserVm();
                    groupListUserVm.setGroupUser(groupUser);
                    groupListUserVm.setGroupId(groupId);
                    groupListUserVm.setGroupUserId(groupUser.getFriendUserId());
                    if (groupUser.getUserType() == 2) {
                        manageVms.add(groupListUserVm);
                    }else if(groupUser.getUserType() == 1){
                        adminVms.add(groupListUserVm);
                    }else {
                        memberVms.add(groupListUserVm);
                    }
                }
                // The same comparator orders each role group separately, so sorting never moves a
                // member from one group to another.
                GroupListUserVmCompartor comparator = new GroupListUserVmCompartor();
                Collections.sort(manageVms,comparator);
                Collections.sort(adminVms,comparator);
                Collections.sort(memberVms,comparator);
                final List<GroupListUserVm> result = new ArrayList<>();
                result.addAll(manageVms);
                result.addAll(adminVms);
                result.addAll(memberVms);
                // The message is bound to handler with what 1 and the combined list as obj.
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_user_list;
    }
}
