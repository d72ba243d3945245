/*
 * Lists a group's members so the current user can hand ownership of the group to one of them.
 * Members are loaded from MTCoreData by the group_id extra. Those with userType 2 are left out,
 * type 1 is listed before everyone else, and the same list backs the adapter and item clicks.
 * Tapping a member opens a confirmation dialog whose OK starts an asynchronous transfer through
 * ChatUtils. The outcome comes back on MTRxBus: success finishes with result 1000, a missing
 * member reloads the list, and a timeout shows a toast. The search screen is opened for result 998
 * and forwards 1000 the same way.
 */
package com.talvino.inner.activity.main.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.setting.SearchTransferGroupActivity;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.viewmodel.GroupListUserVm;
import com.talvino.inner.view.adapter.TransferGroupAdapter;
import com.talvino.inner.view.chatView.SearchView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.GroupUser;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class TransferGroupActivity extends NewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private SearchView searchView;
    private ListView listView;
    private TransferGroupAdapter adapter;
    private String groupId = "";
    /**
     * Shared with the adapter and rebuilt in place by initGroupUser, so item positions in
     * onItemClick map straight onto it.
     */
    private List<GroupListUserVm> groupUserVMs = new ArrayList<>();
    private List<GroupUser> groupUsersList = new ArrayList<GroupUser>();
    public Disposable subscribe;
    private TMAlertDialog dialog;
    private RelativeLayout bottom_lin;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findView();
        initData();
        initListener();
    }
    
    @Override
    public void initData() {
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            // The adapter is built only when members exist, so an empty group leaves the list
            // without an adapter.
            groupUsersList = MTCoreData.getDefault().getAllGroupUsers(groupId);
            if (GeneralUtils.isNotNull(groupUsersList) && groupUsersList.size() > 0) {
                initGroupUser();
                adapter = new TransferGroupAdapter(groupUserVMs, this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    int type = messageModel.getType();
                    switch (type) {
                        case HandlerMsg.WHAT_TRANSFER_GROUP_SUCCESS:
                            // Result code 1000 tells the caller the transfer succeeded.
                            // onActivityResult passes on the same code from the search screen.
                            setResult(1000);
                            finish();
                            ToastUtil.showOkToast(TransferGroupActivity.this, R.string.transfer_group_success);
                            break;
                        case HandlerMsg.WHAT_TRANSFER_GROUP_GROUP_USER_NOT_EXIST:
                            // The server said the chosen member no longer exists, so the list is
                            // reloaded from local data and redisplayed before the toast.
                            groupUsersList = MTCoreData.getDefault().getAllGroupUsers(groupId);
                            if (GeneralUtils.isNotNull(groupUsersList) && groupUsersList.size() > 0) {
                                initGroupUser();
                                adapter.setGroupUserVMs(groupUserVMs);
                                adapter.notifyDataSetChanged();
                            }
                            ToastUtil.showOkToast(TransferGroupActivity.this, R.string.transfer_group_user_not_exits);
                            break;
                        case HandlerMsg.WHAT_TRANSFER_GROUP_TIMEOUT:
                            ToastUtil.showOkToast(TransferGroupActivity.this, R.string.network_not_available);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
    
    /**
     * Rebuilds groupUserVMs in place. userType 2 is dropped, type 1 comes first and all other
     * types follow, each group keeping its load order. Example: types [0, 1, 2, 1] give [1, 1, 0].
     */
    private void initGroupUser() {
        groupUserVMs.clear();
        List<GroupListUserVm> middleVMS = new ArrayList<GroupListUserVm>();
        List<GroupListUserVm> leastVMS = new ArrayList<GroupListUserVm>();
        for (GroupUser groupUser : groupUsersList) {
            GroupListUserVm groupUserVM = new GroupListUserVm();
            groupUserVM.setGroupUser(groupUser);
            groupUserVM.setGroupId(groupId);
            groupUserVM.setGroupUserId(groupUser.getFriendUserId());
            if (groupUser.getUserType() == 2) {
                continue;
            } else if (groupUser.getUserType() == 1) {
                middleVMS.add(groupUserVM);
            } else {
                leastVMS.add(groupUserVM);
            }
        }
        groupUserVMs.addAll(middleVMS);
        groupUserVMs.addAll(leastVMS);
    }
    
    @Override
    public int getLayoutId() {
        // This reuses the group-admin layout. findView hides its bottom bar and right action.
        return R.layout.activity_group_admin;
    }
    
    public void findView() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        listView = (ListView) findViewById(R.id.show_list_view);
        searchView = (SearchView) findViewById(R.id.search_view);
        bottom_lin = (RelativeLayout) findViewById(R.id.bottom_lin);
        bottom_lin.setVisibility(View.GONE);
        mHeader.setRightActionEnableStatus(false);
        mHeader.setActionRightVisible(View.GONE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionTextTitle(getString(R.string.transfer_group));
    }
    
    private void initListener() {
        mHeader.setTMActionBarListener(this);
        listView.setOnItemClickListener(this);
        searchView.setOnClickListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter showing groupUserVMs in the same order, because position indexes
        // that list directly.
        GroupListUserVm userVm = groupUserVMs.get(position);
        if (GeneralUtils.isNotNull(userVm)) {
            transferTip(userVm);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_view) {
            Intent searchIntent = new Intent(this, SearchTransferGroupActivity.class);
            searchIntent.putExtra("groupid", groupId);
            searchIntent.putExtra("isActivityFrom", "transferGroupActivity");
            // Request code 998 is the one onActivityResult checks for.
            startActivityForResult(searchIntent, 998);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    
    public void transferTip(final GroupListUserVm userVm) {
        // The dialog and its tip text are rebuilt on every call so the tip names this userVm.
        if (dialog != null) {
            dialog.dismiss();
        }
        String nickName = userVm.getGroupListItemName();
        String tip = String.format(getResources().getString(R.string.transfer_group_msg), nickName);
        dialog = new TMAlertDialog(this, tip, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            
            @Override
            public void singleOk(String title, int only) {
            
            }
            
            @Override
            public void clickOk(String title, int only) {
                //检测网络
                if (!NetworkUtil.isNetworkConnected(TransferGroupActivity.this)) {
                    ToastUtil.showOkToast(TransferGroupActivity.this, R.string.network_not_available);
                    return;
                }
                // The dialog is not dismissed here. Success finishes the activity, and other
                // outcomes arrive as bus messages.
                transferGroup(userVm);
            }
            
            @Override
            public void clickCancel(int only) {
                // Clearing the field lets the next transferTip skip dismissing a dialog that is
                // already closed.
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.show();
    }
    
    /**
     * 转让群主
     *
     * @param userVm
     */
    private void transferGroup(GroupListUserVm userVm) {
        // The selected member's id is sent as the new owner, together with a timestamp taken from
        // server time.
        final String senderId = userVm.getGroupUserId();
        final long msgTimeSeries = TimeHelper.getServerTimeStamp();
        //转让群主
        ChatUtils.asynTransGroup(groupId, senderId, msgTimeSeries);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription so this finished activity stops receiving transfer results.
        subscribe.dispose();
        subscribe = null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful transfer from the search screen (result 1000) closes this screen too.
        // Any other return leaves the list open.
        if (requestCode == 998 && resultCode ==1000) {
            setResult(1000);
            finish();
        }
    }
}
