/*
 * Shows one group's details (header image, the first three members, mute and pin switches,
 * nickname, remark and signature rows, and exit or disable actions) and doubles as a join screen
 * when opened with search-result extras. onResume rebuilds a GroupDetailVm from the local store or
 * from the intent extras, fills the member preview through subList, binds it and runs initData to
 * shape the layout. User actions either open other screens with the group id or start async
 * requests through ChatUtils and the view model. Their outcomes come back as MessageModel events
 * on MTRxBus, handled by the single subscriber set up in initListeners. Group-wide state changes
 * are routed into onEventMainThread, whose blocking dialogs set a result code and finish the
 * screen.
 */
package com.talvino.inner.activity.main.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.chat.CreateGroupActivity;
import com.talvino.inner.activity.chat.RecorderSearchNewActivity;
import com.talvino.inner.activity.main.setting.GroupFileActivity;
import com.talvino.inner.activity.main.setting.LocalSearchInfoActivity;
import com.talvino.inner.activity.main.setting.ProfileActivity;
import com.talvino.inner.bean.event.GroupOperationEvent;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.constant.IntentAction;
import com.talvino.inner.databinding.ActivityGroupDetailBinding;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.viewmodel.GroupDetailVm;
import com.talvino.inner.view.HeadZoomScrollView;
import com.talvino.inner.view.SwitchButton;
import com.talvino.inner.view.chatView.TMRoundImageView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.dialog.TMProgressDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Account;
import greendao.gen.Group;
import greendao.gen.GroupSetting;
import greendao.gen.GroupUser;
import greendao.gen.TopList;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 群详情
 */
public class GroupDetailActivity extends NewBaseActivity implements View.OnClickListener, HeadZoomScrollView.OnScrollListener {
    /**
     * Data-binding root, created in initViews and given the current GroupDetailVm on every
     * onResume and on most bus refreshes.
     */
    private ActivityGroupDetailBinding binding = null;
    /**
     * Replaced by a new instance in each onResume; click handlers and bus handlers always act on
     * whichever instance is current.
     */
    private GroupDetailVm groupDetailVm;
    /**
     * Key for every lookup, request and screen launched from here; several bus cases drop events
     * whose param is a different group id.
     */
    private String groupId; //查看群组的group Id
    private SwitchButton mMsgRemind;
    private SwitchButton cbGroupDetailTop;
    private RelativeLayout mGroupUserLayout;
    private RelativeLayout group_file;
    /**
     * Member preview for the avatar row: at most three users from subList, with the first type-2
     * user first; iconClick(i) reads element i, so avatar_1 to avatar_3 map to indices 0 to 2.
     */
    private List<GroupUser> list = new ArrayList<>();
    private ImageView addUserIv;
    private ImageView deleteUserIv;
    private LinearLayout userHeadViewLin;
    private TMRoundImageView headView1;
    private TMRoundImageView headView2;
    private TMRoundImageView headView3;
    private TextView clearRecord;
    private TextView searchRecord;
    private TextView addGroupTv;
    private HeadZoomScrollView scrollView_detail;
    private ImageView imageView;
    private TMActionBar mHeader;
    private RelativeLayout my_group_nick;
    private RelativeLayout group_remark_rel;
    private RelativeLayout group_signature_rel;
    private TextView stop_group_tv;
    /**
     * Group shown by onResume: loaded from the core store on normal entry, or a stub holding only
     * the search-result id, name, number and head id when activityFrom is set.
     */
    private Group group;
    private RelativeLayout group_operate_manager;//操作管理者
    private TextView stopGroupTv;
    /**
     * Value of the comefrom extra; empty means an existing group was opened, joinGroupTAG switches
     * initData to the join layout, and WHAT_JOIN_GROUP_SUCCESS only acts when it is non-empty.
     */
    private String activityFrom;
    private String groupname;//用户只查看该群的全局搜索里出来的群名，群号，群头像
    private String groupnum;
    private String groupheadId;
    private String groupcount;//查看该群的群成员数量
    private TextView mGroupName;
    private ImageView mOpenGroupIcon;
    private TMAlertDialog clearDialog; //清空记录的弹框
    /**
     * Set only on initData's non-join path; when it equals DEPT the add-member and remove-member
     * launches also pass deptId.
     */
    private String groupCategory;
    private String deptId;
    /**
     * Null until setGroupSetting first runs, since a boxed Boolean starts unset.
     */
    private Boolean isChecked;//存放switchButton点击前的状态
    /**
     * Subscription to MTRxBus MessageModel events made in initListeners; disposed in onDestroy so
     * no event reaches the finished screen.
     */
    private Disposable subscribe;
    /**
     * Created lazily by showProcessDialog while a join request runs; dismissed by the join
     * success, join error and operation-code-1 timeout handlers.
     */
    private TMProgressDialog progressDialog;
    private ImageView edit_group_name;

    /**
     * Reads the launch extras first so onResume can choose between the stored group and the
     * search-result stub; without a bundle every extra field stays null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Empty-string defaults keep activityFrom and the search fields non-null whenever a
            // bundle is present; group_id has no default.
            activityFrom = bundle.getString("comefrom", "");
            groupId = bundle.getString("group_id");
            groupcount = bundle.getString("groupcount", "");
            groupnum = bundle.getString("groupnum", "");
            groupname = bundle.getString("groupname", "");
            groupheadId = bundle.getString("groupheadId", "");
        }

        //刷新置顶状态
        updateTopState();

    }

    /**
     * Group option code of the last invite-success event. A toast only shows when a new event
     * carries a different code, e.g. codes 7, 7, 8 give two toasts. Reset to 0 in onDestroy.
     */
    private int lastReqId = 0; // 上次请求码，初始为0

    @Override
    protected void onResume() {
        super.onResume();
        // A new view model per resume, so every return to the screen starts from values re-read
        // from the store rather than from the previous instance.
        groupDetailVm = new GroupDetailVm();

        // Membership check against the local database: only a group whose my-group status is
        // GROUP_ENABLE marks the user as a member; a missing group leaves hasInGroup unset here.
        Group group = MTCoreData.getDefault().findGroupInfoFromDB(MTCoreData.getDefault().getUserid(), groupId);
        if (group != null) {
            if (group.getMyGroupStatus().equals("GROUP_ENABLE")) {
                groupDetailVm.setHasInGroup(true);
            }
        }
        // Empty activityFrom means normal entry, so the full group comes from the core. Otherwise
        // only the search-result fields are known, and the member count comes from the groupcount
        // extra.
        if (GeneralUtils.isNullOrEmpty(activityFrom)) {
            this.group = MTCoreData.getDefault().getGroupById(groupId);
        } else {
            this.group = new Group();
            this.group.setGroupId(groupId);
            this.group.setGroupName(groupname);
            this.group.setGroupNo(groupnum);
            this.group.setHeadId(groupheadId);
            groupDetailVm.setSearchCount(groupcount);
        }

        // The same list instance is reused on each resume, so it must be cleared before the
        // refill; e.g. a group with five members yields three entries after a second resume, not
        // six.
        if (GeneralUtils.isNotNull(list) && list.size() > 0) {
            list.clear();
        }
        list.addAll(subList());
        groupDetailVm.setGroup(this.group);
        groupDetailVm.setList(list);
        // Binding happens after group and list are set. initData reads groupDetailVm.getGroup(),
        // so it must run after setGroup.
        binding.setGroupdetail(groupDetailVm);
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    public void initViews(Context context, View view) {
        // DataBindingUtil.setContentView makes the binding own the content view, so lookups
        // through the binding root and through the activity resolve in the same hierarchy.
        binding = DataBindingUtil.setContentView(this, getLayoutId());


        addGroupTv = binding.getRoot().findViewById(R.id.add_group_tv);
        addGroupTv.setOnClickListener(this);

        mHeader = (TMActionBar) binding.getRoot().findViewById(R.id.sf_header);
        imageView = (ImageView) binding.getRoot().findViewById(R.id.image_bg);
        // Transparent action bar over the zooming header image; onScroll hides and shows its
        // title.
        mHeader.getAction_container().setBackgroundResource(R.color.translucent);
        mHeader.showTitleBottonDiverInVisiable();
        // The activity is the bar's listener, which is why leftBtnClick and rightBtnClick are
        // overridden below.
        mHeader.setTMActionBarListener(this);
        mGroupUserLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.group_user_layout);//群成员
        group_file = (RelativeLayout) binding.getRoot().findViewById(R.id.group_file);//群文件管理
        mMsgRemind = (SwitchButton) findViewById(R.id.msg_remind);//  消息免打扰
        cbGroupDetailTop = (SwitchButton) findViewById(R.id.sb_group_detail_top);// 是否置顶
        addUserIv = (ImageView) findViewById(R.id.add_group_user);
        userHeadViewLin = (LinearLayout) findViewById(R.id.group_user_lin);
        deleteUserIv = (ImageView) findViewById(R.id.delete_group_user);
        headView1 = (TMRoundImageView) findViewById(R.id.avatar_1);
        headView2 = (TMRoundImageView) findViewById(R.id.avatar_2);
        headView3 = (TMRoundImageView) findViewById(R.id.avatar_3);
        clearRecord = (TextView) findViewById(R.id.clear_group_record);
        searchRecord = (TextView) findViewById(R.id.search_group_record);
        scrollView_detail = (HeadZoomScrollView) binding.getRoot().findViewById(R.id.scrollView_detail_group);
        my_group_nick = (RelativeLayout) findViewById(R.id.my_groupnick_rel);
        group_signature_rel = (RelativeLayout) findViewById(R.id.group_signature_rel);
        group_remark_rel = (RelativeLayout) findViewById(R.id.group_remark_rel);
        stop_group_tv = (TextView) findViewById(R.id.stop_group_tv);
        group_operate_manager = (RelativeLayout) findViewById(R.id.group_operate_manager_rel);
        edit_group_name = (ImageView) findViewById(R.id.edit_group_name);

    }

    /**
     * Sends the pin change for this group through ChatUtils, with 1 for pinned and 0 for unpinned.
     * The bus cases WHAT_UPDATA_TOP_LIST_SUCCESS and WHAT_UPDATA_TOP_LIST_TIME_OUT both re-read
     * the cached state through updateTopState.
     */
    private void changeTopList(boolean isTop) {
        if (NetworkUtil.isNetworkConnected(GroupDetailActivity.this)) {
            // 调用后台接口
            ChatUtils.asynChangeTopList(1, groupId, isTop ? 1 : 0);

            // SensorsData统计事件
            if (isTop) {
                // The analytics event is sent only when pinning, tagged with a chat_type property;
                // a JSON error is only printed and does not affect the request already sent.
                try {
                    final JSONObject json = new JSONObject();
                    json.put("chat_type", "群");
                    SensorsDataUtil.strack(SensorsEventName.SetConversationTop.eventName, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Offline, no request is sent; the switch is toggled through noResponseToggle and a
            // network toast is shown.
            cbGroupDetailTop.noResponseToggle(true);
            ToastUtil.showOkToast(GroupDetailActivity.this, getString(R.string.network_not_available));
        }
    }

    @Override
    public void initListeners() {
        // Wires every clickable row to onClick, the two switches to their request methods and the
        // bus to one subscriber; must run after initViews, since it dereferences the views found
        // there.
        headView1.setOnClickListener(this);
        headView2.setOnClickListener(this);
        headView3.setOnClickListener(this);
        mGroupUserLayout.setOnClickListener(this);
        group_file.setOnClickListener(this);

        // The mute switch has both a click listener and a checked-change listener, and both send
        // the switch's current isChecked() to setGroupSetting.
        mMsgRemind.setOnClickListener(this);
        mMsgRemind.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked, boolean isResponseClick) {
                setGroupSetting(groupId, mMsgRemind.isChecked());
            }
        });

        // 是否置顶
        cbGroupDetailTop.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked, boolean isResponseClick) {
                // Uses the listener's isChecked argument rather than reading the switch again.
                changeTopList(isChecked);
            }
        });
        addUserIv.setOnClickListener(this);
        deleteUserIv.setOnClickListener(this);
        clearRecord.setOnClickListener(this);
        searchRecord.setOnClickListener(this);
        scrollView_detail.setOnScrollListener(this);
        my_group_nick.setOnClickListener(this);
        group_signature_rel.setOnClickListener(this);
        group_remark_rel.setOnClickListener(this);
        stop_group_tv.setOnClickListener(this); //退出群或者解散群
        group_operate_manager.setOnClickListener(this); //进入群管理界面
        edit_group_name.setOnClickListener(this);
        // One subscriber handles every MessageModel type; several cases compare the param with
        // groupId first, and the refreshing cases repeat the onResume steps of reloading the
        // group, refilling list and rebinding.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {

                if (null == messageModel) {
                    return;
                }
                switch (messageModel.getType()) {
                    // A remark change for this group reloads the group from the core and rebinds,
                    // so the remark row shows the new value.
                    case HandlerMsg.WHAT_UPDATE_GROUP_REMARK:
                        if (messageModel.getParam().equals(groupId)) {
                            Group group = MTCoreData.getDefault().getGroupById(groupId);
                            groupDetailVm.setGroup(group);
                            binding.setGroupdetail(groupDetailVm);
                        }
                        break;
                    case HandlerMsg.WHAT_UPDATE_GROUPSETTING_SUCCESS:
                        // Shows a toast only when mute was turned on; turning it off succeeds
                        // silently.
                        if (GroupDetailActivity.this.mMsgRemind.isChecked()) {
                            showMsg(getString(R.string.group_no_tip_setting));
                        }
                        break;
                    case HandlerMsg.WHAT_OTHER_QUIT:
                        // Another member left. The early return skips other groups, then the
                        // preview and member count are refreshed; executePendingBindings applies
                        // the change at once rather than on the next frame.
                        if (!messageModel.getParam().equals(groupId)) {
                            return;
                        }
                        Group group = MTCoreData.getDefault().getGroupById(groupId);
                        list.clear();
                        list.addAll(subList());
                        groupDetailVm.setGroup(group);
                        groupDetailVm.setList(list);
                        groupDetailVm.getGroupUserCount();
                        binding.setGroupdetail(groupDetailVm);
                        binding.executePendingBindings();
                        break;
                    // Unlike WHAT_OTHER_QUIT there is no group filter: any count update rebuilds
                    // the preview from this screen's groupId.
                    case HandlerMsg.WHAT_UPDATE_GROUPUSER_COUNT:
                        Group userGroup = MTCoreData.getDefault().getGroupById(groupId);
                        list.clear();
                        list.addAll(subList());
                        groupDetailVm.setGroup(userGroup);
                        groupDetailVm.setList(list);
                        groupDetailVm.getGroupUserCount();
                        binding.setGroupdetail(groupDetailVm);
                        binding.executePendingBindings();
                        break;
                    case HandlerMsg.WHAT_UPDATE_GROUP_AVATOR:
                        // Reads the group named in the event param rather than groupId, then
                        // reloads the header background through initBgImage before rebinding.
                        Group groupInfoFromDB = MTCoreData.getDefault().findGroupInfoFromDB(MTCoreData.getDefault().getUserid(), messageModel.getParam());
                        groupDetailVm.setGroup(groupInfoFromDB);
                        initBgImage();

                        binding.setGroupdetail(groupDetailVm);
                        break;
                    case HandlerMsg.WHAT_QUERY_GROUP_COUNT:
                        // Asks the core for this group's users again after a 5000 ms delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MTSDKCore.getDefault().getGroupUserById(groupId);
                            }
                        }, 5000);

                        break;
                    case HandlerMsg.WHAT_UPDATA_TOP_LIST_TIME_OUT:
                        // The pin request timed out: an error is shown and the switch is reset
                        // from the cached top list, so it matches the stored state.
                        GroupDetailActivity.this.showMsg(GroupDetailActivity.this.getString(R.string.common_net_error));
                        updateTopState();
                        break;
                    case HandlerMsg.WHAT_UPDATE_GROUPSETTING_ERROR:
                        showMsg(getString(R.string.network_not_available));
                        // Restores the mute switch from the state stored by setGroupSetting.
                        GroupDetailActivity.this.mMsgRemind.setChecked(!isChecked);
                        break;
                    // Head and group-info updates share one refresh of the group and member
                    // preview, without a group filter.
                    case HandlerMsg.WHAT_UPDATE_HEAD:
                    case HandlerMsg.WHAT_UPDATE_GROUP_INFO:
                        Group group1 = MTCoreData.getDefault().getGroupById(groupId);
                        list.clear();
                        list.addAll(subList());
                        groupDetailVm.setGroup(group1);
                        groupDetailVm.setList(list);
                        binding.setGroupdetail(groupDetailVm);
                        break;
                    case HandlerMsg.WHAT_TRANSFER_GROUP_NTY:
                        // Applies to this group only; the refresh reruns subList, so a member who
                        // now has type 2 moves to the first avatar.
                        if (!groupId.equals(messageModel.getParam())) {
                            return;
                        }
                        Group groupById = MTCoreData.getDefault().getGroupById(groupId);
                        list.clear();
                        list.addAll(subList());
                        groupDetailVm.setGroup(groupById);
                        groupDetailVm.setList(list);
                        binding.setGroupdetail(groupDetailVm);
                        break;
                    case HandlerMsg.WHAT_UPDATE_GROUP_NICKNAME_FOR_SINGLE:
                        String operateUserId = messageModel.getParam();
                        // Rebinds only when the nickname change was made by the current user;
                        // changes by other members are ignored here.
                        if (GeneralUtils.isNotNullOrEmpty(operateUserId) && operateUserId.equals(DataWatcher.getInstance().getUserId())) {
                            Group needUpdateGroup = MTCoreData.getDefault().getGroupById(groupId);
                            groupDetailVm.setGroup(needUpdateGroup);
                            binding.setGroupdetail(groupDetailVm);
                        }
                        break;
                    case HandlerMsg.WHAT_JOIN_GROUP_ERROR:
                        // The progress dialog from the join click closes first. Codes 5, 9 and 8
                        // each open a blocking message dialog; any other code just closes the
                        // progress.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        switch (messageModel.getGroupOptionCode()) {
                            case 5:
                                showNormalGroupDialog(getString(R.string.forbidden_join_group));
                                break;
                            case 9:
                                showNormalGroupDialog(getString(R.string.group_has_been_disabled));
                                break;
                            case 8:
                                showNormalGroupDialog(getString(R.string.group_change_to_private));
                                break;
                        }

                        break;
                    case HandlerMsg.WHAT_INVITE_GROUP_USER_SUCCESS:
                        if (lastReqId != messageModel.getGroupOptionCode()) {
                            ToastUtil.showOkToastUnlimit(GroupDetailActivity.this, R.string.add_friend_success);
                        }
                        lastReqId = messageModel.getGroupOptionCode();
                        break;

                    case HandlerMsg.WHAT_WHAT_USER_QUIT_ACTIVE:
                        // The user's own exit completed: SELF_EXIT_GROUP is returned to the caller
                        // and the screen closes without a dialog.
                        Intent intent = new Intent();
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("group_operate_code", GroupOperationEvent.SELF_EXIT_GROUP);
                        intent.putExtras(bundle1);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;

                    case HandlerMsg.WHAT_EXIT_GROUP_TIMEOUT:
                    case HandlerMsg.WHAT_DISABLE_GROUP_TIMEOUT:
                        // Exit and disable timeouts only show a toast; the screen stays open.
                        ToastUtil.showOkToast(GroupDetailActivity.this, R.string.network_not_available);
                        break;
                    case HandlerMsg.WHAT_DISABLE_GROUP_ACTIVE:
                        // The user's own disable completed: same pattern as the exit case, with
                        // SELF_DISABLE_GROUP as the result code.
                        Intent intent1 = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("group_operate_code", GroupOperationEvent.SELF_DISABLE_GROUP);
                        intent1.putExtras(bundle);
                        setResult(RESULT_OK, intent1);
                        finish();

                        break;
                    case HandlerMsg.WHAT_GROUP_STOP:
                        // The cases from here build a Group holding only the event's group id and
                        // pass it to onEventMainThread, which ignores other groups and shows a
                        // dialog that finishes the screen on confirm.
                        Group changeGroup = new Group();
                        changeGroup.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_DISABLE_GROUP, changeGroup));
                        break;
                    case HandlerMsg.WHAT_GROUP_DELETE_USER:
                        Group updateGroup = new Group();
                        updateGroup.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.KICK_OUT_GROUP, updateGroup));
                        break;
                    case HandlerMsg.WHAT_GROUP_EXIT:
                    case HandlerMsg.WHAT_USER_QUIT:
                        Group exitGroup = new Group();
                        exitGroup.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_EXIT_GROUP, exitGroup));
                        break;
                    case HandlerMsg.WHAT_OTHER_DISABLE_GROUP:
                        Group expireGroup = new Group();
                        expireGroup.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.OTHER_DISABLE_GROUP, expireGroup));
                        break;
                    case HandlerMsg.WHAT_JOIN_GROUP_SUCCESS:
                        // Only the join screen reacts, and only for the same group id: it closes
                        // the progress dialog and opens the group chat.
                        if (GeneralUtils.isNotNullOrEmpty(activityFrom)) {
                            Group gg = messageModel.getGroup();
                            if (gg.getGroupId().equals(groupId)) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                joinToChatListActivity(gg.getGroupId());
                            }
                        }

                        break;
                    case HandlerMsg.WHAT_REQ_TIME_OUT:
                        int operation_code = messageModel.getGroupOptionCode();
                        // Only operation code 1 closes the join progress and shows a network
                        // toast; timeouts with other codes are ignored.
                        if (operation_code == 1) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ToastUtil.showOkToast(GroupDetailActivity.this, R.string.network_not_available);
                        }
                        break;

                    case HandlerMsg.WHAT_UPDATA_TOP_LIST_SUCCESS:
                        // The pin change was confirmed, so the switch is refreshed from the cache.
                        updateTopState();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Pinned means a cached top-list entry for this group whose status equals 1; no entry, or any
     * other status, shows the switch off.
     */
    private void updateTopState() {
        TopList topList = MTDtManager.getDefault().getTopListMapCache().get(groupId);
        boolean değer = topList != null && topList.getStatus().equals(1);
        cbGroupDetailTop.setChecked(değer);
    }

    @Override
    public void initData() {
        // Screen width in pixels, used to space the avatar row on the member layout.
        int width = getResources().getDisplayMetrics().widthPixels;
        // Reloads the header background from the current view model's avatar URL.
        initBgImage();

        // Join layout: hides every row that needs membership (avatars, nickname, remark,
        // signature, mute, record actions, files, management) and puts the view model in join
        // mode.
        if (activityFrom.equals(IntentAction.joinGroupTAG)) {
            mHeader.setActionTextTitle(getString(R.string.add_group));
            userHeadViewLin.setVisibility(View.GONE);
            findViewById(R.id.my_groupnick_rel).setVisibility(View.GONE);
            findViewById(R.id.group_remark_rel).setVisibility(View.GONE);
            findViewById(R.id.group_signature_rel).setVisibility(View.GONE);
            findViewById(R.id.msg_remind_rel).setVisibility(View.GONE);
            clearRecord.setVisibility(View.GONE);
            searchRecord.setVisibility(View.GONE);
            group_file.setVisibility(View.GONE);
            group_operate_manager.setVisibility(View.GONE);
            groupDetailVm.setIsActivityFrom(IntentAction.joinGroupTAG);
        } else {
            mHeader.setActionTextTitle(getString(R.string.group_detail_info));
            // Gap between row items: screen width minus two 12dp side paddings minus five 50dp
            // items, split over four gaps. With 1080 px and dip2px returning 36 and 150, (1080 -
            // 72 - 750) / 4 = 64 after integer division.
            int width2 = (width - DensityUtil.dip2px(12) * 2 - DensityUtil.dip2px(50) * 5) / 4;
            // One LayoutParams object is shared by the last four items, so each gets the same left
            // margin; the first avatar keeps its own.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) headView2.getLayoutParams();
            //设置左上右下的边距
            layoutParams2.setMargins(width2, 0, 0, 0);

            headView2.setLayoutParams(layoutParams2);
            headView3.setLayoutParams(layoutParams2);
            addUserIv.setLayoutParams(layoutParams2);
            deleteUserIv.setLayoutParams(layoutParams2);
            // Category and department id are cached only on this path; the add-member and
            // remove-member clicks read them.
            groupCategory = groupDetailVm.getGroup().getGroupCategory();
            deptId = groupDetailVm.getGroup().getDeptId();

        }


        // Mute flag for this user and group from the core; initSetting treats 0 as off and any
        // other value as on.
        int i = MTCoreData.getDefault().
                getGroupNotifySet(groupId, DataWatcher.getInstance().getUserId());
        initSetting(i);


    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.add_group_tv:
                // Members go straight to the chat. Non-members start a join that shows a progress
                // dialog until a join-success, join-error or operation-1 timeout event closes it.
                if (groupDetailVm.isHasInGroup()) {
                    joinToChatListActivity(groupId);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (NetworkUtil.isNetworkConnected(this)) {
                    showProcessDialog(this, getString(R.string.add_friend_ing));
                    groupDetailVm.joinGroupClick();
                } else {
                    ToastUtil.showOkToast(this, R.string.network_not_available);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                break;
            case R.id.group_user_layout:
                bundle = new Bundle();
                bundle.putString("group_id", groupId);
                //是否是通过搜索添加群
                if (!groupDetailVm.isHasInGroup()) {
                    // Non-members open the member list in the public-group mode.
                    bundle.putString("isActivityFrom", IntentAction.queryPubGroup);
                }
                startActivity(GroupUserListActivity.class, bundle);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.group_file:
                intent = new Intent(this, GroupFileActivity.class);
                intent.putExtra("group_id", groupId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.msg_remind:
                // Same call the mute switch's own listeners make.
                setGroupSetting(groupId, this.mMsgRemind.isChecked());
                break;
            case R.id.avatar_1:
                // Avatar views map to list indices 0, 1 and 2 of the subList preview.
                iconClick(0);
                break;
            case R.id.avatar_2:
                iconClick(1);
                break;
            case R.id.avatar_3:
                iconClick(2);
                break;
            case R.id.add_group_user:
                intent = new Intent(this, CreateGroupActivity.class);
                intent.putExtra("isActivityFrom", "createordeletegroupuser");
                intent.putExtra("managerGroupId", groupId);
                // DEPT groups also pass deptId, both values having been read on initData's
                // non-join path.
                if (groupCategory.equals("DEPT")) {
                    intent.putExtra("deptId", deptId);
                }
                startActivity(intent);
                this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.delete_group_user:
                intent = new Intent(this, LocalSearchInfoActivity.class);
                intent.putExtra("isActivityFrom", "deletegroupuser");
                intent.putExtra("groupid", groupId);
                if (groupCategory.equals("DEPT")) {
                    intent.putExtra("deptId", deptId);
                }
                startActivity(intent);
                this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.clear_group_record:
                // The dialog is built once and reused, but its listener is replaced on each click.
                if (clearDialog == null) {
                    clearDialog = new TMAlertDialog(this, getString(R.string.warn_clear_record), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
                }
                clearDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
                    @Override
                    public void clickOk(String text, int backCode) {
                        //用户同意清记录
                        MTCoreData.getDefault().clearGroupRecord(MTCoreData.getDefault().getUserid(), groupId);
                        // After the stored records are cleared, a notice carrying the group id and
                        // code 704 is posted on BizRxBus, then the in-memory messages for this
                        // group's recent contact are dropped.
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(groupId, 704)));
                        //清空缓存中的聊天列表
                        MTCoreData.getDefault().clearMessageCache(groupId, Messages.RecentContactType.GROUP);
                        // The confirmation toast is delayed by 500 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showOkToast(GroupDetailActivity.this, R.string.has_clear_record);
                            }
                        }, 500);
                    }

                    @Override
                    public void singleOk(String text, int backCode) {
                    }

                    @Override
                    public void clickCancel(int backCode) {
                    }
                });
                clearDialog.show();
                break;
            case R.id.search_group_record:
                intent = new Intent(this, RecorderSearchNewActivity.class);
                intent.putExtra("isGroup", true);
                intent.putExtra("chatId", groupId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.stop_group_tv:

                // The view model decides whether this button disables the group or leaves it; both
                // paths ask for confirmation first.
                if (groupDetailVm.isShowStopGroup()) {
                    disableGroup();
                } else {
                    exitGroup();
                }
                break;
            case R.id.group_signature_rel:
                // Admins (user type 1 or 2) open the signature screen with isUpdate true. Others
                // open it with isUpdate false, and an empty signature only shows a toast.
                boolean isTrue = onJudgeIsAdmin();
                //判断是否是管理员
                if (isTrue) {
                    bundle = new Bundle();
                    bundle.putString("group_id", groupId);
                    bundle.putString("groupName", groupDetailVm.getGroupName());
                    bundle.putString("group_signature", groupDetailVm.groupSign());
                    bundle.putBoolean("isUpdate", true);
                    startActivity(GroupSignatureActivity.class, bundle);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    if (GeneralUtils.isNullOrEmpty(groupDetailVm.groupSign())) {
                        showMsg(getString(R.string.group_sign_no_update));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    bundle = new Bundle();
                    bundle.putBoolean("isUpdate", false);
                    bundle.putString("group_id", groupId);
                    bundle.putString("groupName", groupDetailVm.getGroupName());
                    bundle.putString("group_signature", groupDetailVm.groupSign());
                    startActivity(GroupSignatureActivity.class, bundle);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.my_groupnick_rel:
                bundle = new Bundle();
                bundle.putString("group_id", groupId);
                bundle.putString("groupName", groupDetailVm.getGroupName());
                // The same screen is opened for nickname, remark and group name, distinguished
                // only by the isfromActivity extra and the value passed with it.
                bundle.putString("group_remark_or_nickname", groupDetailVm.groupNickName());
                bundle.putString("isfromActivity", "GroupNickName");
                startActivity(GroupRemarkAndNickNameActivity.class, bundle);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;


            case R.id.group_remark_rel:
                bundle = new Bundle();
                bundle.putString("group_id", groupId);
                bundle.putString("groupName", groupDetailVm.getGroupName());
                bundle.putString("group_remark_or_nickname", groupDetailVm.groupRemark());
                bundle.putString("isfromActivity", "GroupRemark");
                startActivity(GroupRemarkAndNickNameActivity.class, bundle);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.group_operate_manager_rel:
                bundle = new Bundle();
                bundle.putString("group_id", groupId);
                startActivity(GroupManagerActivity.class, bundle);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.edit_group_name:
                bundle = new Bundle();
                bundle.putString("group_id", groupId);
                bundle.putString("group_remark_or_nickname", groupDetailVm.getGroup().getGroupName());
                bundle.putString("isfromActivity", "GroupName");
                startActivity(GroupRemarkAndNickNameActivity.class, bundle);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Looks up the current user's own membership row; a missing row or a null type yields false,
     * and types 1 and 2 yield true.
     */
    private boolean onJudgeIsAdmin() {
        boolean isTrue = false;
        String userId = DataWatcher.getInstance().getUserId();
        GroupUser groupUser = MTCoreData.getDefault().findGroupUser(userId, groupId, userId);
        if (GeneralUtils.isNotNull(groupUser) && GeneralUtils.isNotNull(groupUser.getUserType())) {
            long userType = groupUser.getUserType();
            if (userType == 1L || userType == 2L) {
                isTrue = true;
            }

        }
        return isTrue;
    }

    /**
     * Builds a GroupSetting for the current user with messageSetting 1 when b is true and 0
     * otherwise, records b in isChecked and sends it async; success and error arrive as bus
     * events. Offline, b is still recorded, the switch goes through noResponseToggle and a toast
     * is shown.
     */
    public void setGroupSetting(String groupid, boolean b) {
        if (NetworkUtil.isNetworkConnected(GroupDetailActivity.this)) {
            GroupSetting groupSetting = new GroupSetting();
            String userid = MTCoreData.getDefault().getUserid();
            groupSetting.setUserId(userid);
            groupSetting.setGroupId(groupid);
            if (b) {
                groupSetting.setMessageSetting(1);
            } else {
                groupSetting.setMessageSetting(0);
            }
            isChecked = b;
            ChatUtils.asyncUpdateGroupUserSetting(groupSetting);
        } else {
            isChecked = b;
            mMsgRemind.noResponseToggle(true);
            showMsg(getString(R.string.network_not_available));
        }
    }


    /**
     * 这里发一下群有关的状态修改 的通知
     */
    public void onEventMainThread(GroupOperationEvent events) {
        // Ignores null events and events for other groups. Exit and kick-out use
        // showExitGroupDialog, own and others' disable use showDisableGroupDialog, and each passes
        // its event code through as the result.
        if (events == null) {
            return;
        }
        Group group1 = events.getGroup();
        if (!groupId.equals(group1.getGroupId())) {
            return;
        }
        switch (events.getEventCode()) {
            case GroupOperationEvent.SELF_EXIT_GROUP://关闭聊天页面
                showExitGroupDialog(events.getEventCode(), getString(R.string.self_exit_from_group));
                break;
            case GroupOperationEvent.SELF_DISABLE_GROUP://群被禁用
                showDisableGroupDialog(events.getEventCode(), getString(R.string.you_disable_group));

                break;
            case GroupOperationEvent.OTHER_DISABLE_GROUP:
                showDisableGroupDialog(events.getEventCode(), getString(R.string.group_been_disable));
                break;
            case GroupOperationEvent.KICK_OUT_GROUP:
                showExitGroupDialog(events.getEventCode(), getString(R.string.member_be_delete_from_group));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes first so no bus event calls into the activity while it is torn down, then
        // releases the dialog references.
        subscribe.dispose();
        subscribe = null;
        lastReqId = 0;
        dialog = null;
        clearDialog = null;
        super.onDestroy();
    }

    public void initSetting(int flag) {
        // 0 means not muted; any other flag value turns the switch on.
        if (flag == 0) {
            mMsgRemind.setChecked(false);
        } else {
            mMsgRemind.setChecked(true);
        }
    }


    private void showMsg(String msg) {
        ToastUtil.showOkToast(GroupDetailActivity.this, msg);
    }

    private TMAlertDialog dialog;

    /**
     * Blocking one-button dialog: not cancelable, no outside-touch dismissal and the first
     * back-key event is consumed, so only the button acts. The button sets RESULT_OK with
     * group_operate_code equal to code and finishes.
     */
    public void showDisableGroupDialog(final int code, String msg) {

        dialog = new TMAlertDialog(GroupDetailActivity.this, msg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes only the first back-key event (repeat count 0).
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
            public void singleOk(String text, int backCode) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("group_operate_code", code);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void clickOk(String text, int backCode) {

            }

            @Override
            public void clickCancel(int backCode) {

            }
        });

    }

    /**
     * Behaves as showDisableGroupDialog; onEventMainThread sends the exit and kick-out codes here.
     */
    public void showExitGroupDialog(final int code, String msg) {

        dialog = new TMAlertDialog(GroupDetailActivity.this, msg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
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
            public void singleOk(String text, int backCode) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("group_operate_code", code);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void clickOk(String text, int backCode) {

            }

            @Override
            public void clickCancel(int backCode) {

            }
        });

    }


    /**
     * 点击用户头像进入个人详情
     */
    public void iconClick(int i) {
        // Index i must be below list.size(), which is at most three. The current user opens their
        // own profile; anyone else opens FriendDetailActivity with the group nickname (the account
        // nickname when that is empty), head data and friend status.
        GroupUser groupUser = list.get(i);
        String otherID = groupUser.getFriendUserId();
        Account self = MTCoreData.getDefault().getSelfInfo().getAccount();
        if (GeneralUtils.isNotNull(self) && otherID.equals(self.getUserId())) {
            startActivity(ProfileActivity.class, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("friend_user_id", otherID);
            bundle.putBoolean("from_group", true);
            String userHeadId = groupUser.getUserHeadId();
            String userHeadType = groupUser.getUserHeadType();
            String nickName = GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName()) ? groupUser.getGroupNickName() : groupUser.getUserNickname();
            //判断好友还是非好友
            boolean isFriend = MTCoreData.getDefault().getIsFriend(groupUser.getUserId(), groupUser.getFriendUserId());


            bundle.putString("group_user_nick_name", nickName);

            bundle.putString("group_user_head_id", userHeadId);

            bundle.putString("group_user_head_type", userHeadType);

            bundle.putString("groupid", groupUser.getGroupId());

            if (isFriend) {
                bundle.putBoolean("is_my_friend", true);
            } else {
                bundle.putBoolean("is_my_friend", false);
            }
            startActivity(FriendDetailActivity.class, bundle);
        }
    }

    /**
     * Reads every member of this group for the current user, moves the first one whose userType is
     * 2 to the front and trims the result to three; e.g. [A, B, C(type 2), D] becomes [C, A, B, D]
     * and then [C, A, B]. Any exception while reading or reordering clears the list, so the caller
     * gets an empty preview.
     */
    private List<GroupUser> subList() {
        int size = 3;
        List<GroupUser> groupUsers = new ArrayList<>();
        try {
            groupUsers.addAll(MTCoreData.getDefault().getAllGroupUsers(MTCoreData.getDefault().getUserid(), groupId));
            // 群主排在第一位
            for (int i = 0; i < groupUsers.size(); i++) {
                Long userType = groupUsers.get(i).getUserType();
                if (userType == 2) {
                    GroupUser groupUser = groupUsers.get(i);
                    groupUsers.remove(i);
                    groupUsers.add(0, groupUser);
                    break;
                }
            }
            // List.subList returns a view backed by the copied list; groups with fewer than three
            // members keep all of them.
            if (groupUsers.size() >= size) {
                groupUsers = groupUsers.subList(0, size);
            }
        } catch (Exception e) {
            groupUsers.clear();
        }
        return groupUsers;
    }

    @Override
    public String getName() {
        return "群资料";
    }


    /**
     * Same blocking dialog as the exit and disable ones, but its single-button callback is empty,
     * so the activity does not finish after a join error.
     */
    public void showNormalGroupDialog(String msg) {
        dialog = new TMAlertDialog(GroupDetailActivity.this, msg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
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
            public void singleOk(String text, int backCode) {

            }

            @Override
            public void clickOk(String text, int backCode) {

            }

            @Override
            public void clickCancel(int backCode) {

            }
        });

    }


    /**
     * 显示加载进度条弹出框
     *
     * @param context 上下文
     * @param msg     提示文言
     */
    private void showProcessDialog(Context context, String msg) {
        // Reuses one progress dialog, updating its text, and only calls show() when it is not
        // already showing, so repeated join clicks do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new TMProgressDialog(context, msg);
        } else {
            progressDialog.setLoadingMsg(msg);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public boolean isFragmentActivity() {
        return false;
    }

    /**
     * Opens the group chat with chat type 1. The flag value follows hasInGroup: members get
     * isFromLocalSerachActivity, and a join in progress gets isAddGroup.
     */
    private void joinToChatListActivity(String chatId) {
        Bundle bundle = new Bundle();
        bundle.putString("chat_id_key", chatId);
        bundle.putInt("chat_type_key", 1);
        Intent intent = new Intent(this, ChatListActivity.class);
        if (groupDetailVm.isHasInGroup()) {
            bundle.putString("flag", "isFromLocalSerachActivity");
        } else {
            bundle.putString("flag", "isAddGroup");
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Loads the group avatar with Glide into a plain target and passes it to changeColor with the
     * title colour; on failure the default group head gets the same overlay, so a failed load
     * still gives a tinted header.
     */
    public void initBgImage() {
        //加载群头像作为背景
        mGlideManager.load(groupDetailVm.avatarUrl()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_default_group_head);
                changeColor(drawable, getResources().getColor(R.color.title_bule));
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                changeColor(resource, getResources().getColor(R.color.title_bule));
            }
        });

    }

    /**
     * Stacks the image under a nearly opaque colour layer: alpha 0xf5 is 245 of 255, so about 4%
     * of the image shows through.
     */
    private void changeColor(Drawable drawable, int i) {
        ColorDrawable colorDrawable = new ColorDrawable(i); // 该处传入需要的背景颜色
        colorDrawable.setAlpha(0xf5); //alpha值应该设0-255哈

        Drawable[] arrayDrawable = new Drawable[2];//新建一个数组
        arrayDrawable[0] = drawable;
        arrayDrawable[1] = colorDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable); //利用LayerDrawable 把2个图层画出来
        imageView.setImageDrawable(layerDrawable);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); //使图片裁剪适应
    }


    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // A vertical offset above 30 px hides the header title; scrolling back to 30 or less shows
        // it again.
        if (t > 30) { //滑动后隐藏标题
            mHeader.setActionTextTitleVisible(View.GONE);
        } else {
            mHeader.setActionTextTitleVisible(View.VISIBLE);
        }
    }


    /**
     * The confirmation dialog comes from the shared dialog field. On OK with a network, a success
     * message shows and the exit is sent with the server timestamp; offline, only a toast shows.
     * Cancel dismisses the dialog and clears the field, so the next request builds a new one.
     */
    public void exitGroup() {
        if (dialog == null) {
            dialog = new TMAlertDialog(this, getString(R.string.exit_group_msg), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        }

        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String text, int backCode) {

            }

            @Override
            public void clickOk(String text, int backCode) {
                if (NetworkUtil.isNetworkConnected(GroupDetailActivity.this)) {
                    long time = TimeHelper.getServerTimeStamp();
                    showAlert(String.format(getResources().getString(R.string.exit_group_success_msg), groupDetailVm.getGroupName()));
                    ChatUtils.asynExitGroup(groupId, time);
                } else {
                    ToastUtil.showOkToast(GroupDetailActivity.this, R.string.network_not_available);
                }


            }

            @Override
            public void clickCancel(int backCode) {
                dialog.dismiss();
                dialog = null;
            }

        });
        dialog.show();
    }

    /**
     * Same confirmation flow as exitGroup for disabling the group, with no timestamp passed to the
     * request.
     */
    private void disableGroup() {
        if (dialog == null) {
            dialog = new TMAlertDialog(this, getString(R.string.disable_group_msg), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        }

        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String text, int backCode) {

            }

            @Override
            public void clickOk(String text, int backCode) {
                if (NetworkUtil.isNetworkConnected(GroupDetailActivity.this)) {
                    showAlert(String.format(getResources().getString(R.string.disable_group_success_msg), groupDetailVm.getGroupName()));
                    ChatUtils.asynDisableGroup(groupId);

                } else {
                    ToastUtil.showOkToast(GroupDetailActivity.this, R.string.network_not_available);
                }


            }

            @Override
            public void clickCancel(int backCode) {
                dialog.dismiss();
                dialog = null;
            }

        });
        dialog.show();
    }

    /**
     * Shows the text through the base class's layer helper.
     */
    public void showAlert(String value) {
        mLayerHelper.showToast(value);
    }


}
