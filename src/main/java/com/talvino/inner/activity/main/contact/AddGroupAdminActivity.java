/*
 * Lets the user choose up to four administrators for one group and submit that choice. initData
 * loads the members of the group named by the group_id extra, lists current admins (user type 1)
 * ahead of other members, leaves out type 2 and preselects the admins. The same idList is shared
 * with the adapter, so toggling a row changes what the adapter highlights. The confirm button
 * colour shows whether the selection differs from the admins loaded at start. Confirming sends the
 * id list asynchronously; a bus subscription finishes the screen on success, shows a toast on
 * timeout and sets a flag when a WHAT_OTHER_QUIT message names this group.
 */
package com.talvino.inner.activity.main.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennoza.tm.tminner.android.pojo.req.AddGroupAdminData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.setting.SearchGroupAdminActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.viewmodel.GroupListUserVm;
import com.talvino.inner.view.adapter.AddGroupAdminAdapter;
import com.talvino.inner.view.chatView.SearchView;
import com.talvino.inner.view.header.TMActionBar;

import greendao.gen.GroupUser;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class AddGroupAdminActivity extends NewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Group id from the "group_id" extra; it is also passed to the search screen and matched
     * against bus messages.
     */
    private String groupId = "";
    /**
     * Members of the group as returned by MTCoreData; rows are built only when this is non-empty.
     */
    private List<GroupUser> groupUsersList = new ArrayList<>();
    /**
     * Rows in adapter order with admins first; onItemClick indexes this list by the clicked
     * position, so it must stay in step with the adapter.
     */
    private List<GroupListUserVm> groupUserVMs = new ArrayList<>();

    private TextView selectCount;
    private ListView listView;
    private AddGroupAdminAdapter adapter = null;
    private TextView add_admin_sure;
    private SearchView searchView;
    /**
     * Currently selected user ids, seeded with the existing admins and shared with the adapter
     * through setSelectId; onItemClick caps it at four.
     */
    private List<String> idList = new ArrayList<>();
    /**
     * Admin ids as loaded, used to decide whether the selection has changed.
     */
    private List<String> oldIdList = new ArrayList<>();

    /**
     * Scratch ArrayList used to pass the selection to the search screen.
     */
    private ArrayList<String> ids = new ArrayList<>();

    public Disposable subscribe;
    /**
     * Set when a WHAT_OTHER_QUIT message carries this group's id; it makes the confirm path drop
     * ids whose member lookup returns null.
     */
    private boolean isExitRsp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findView must run first, because initData fills the list view it finds and initListener
        // attaches listeners to those views.
        setContentView(getLayoutId());
        findView();
        initData();
        initListener();

    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupUsersList = MTCoreData.getDefault().getAllGroupUsers(groupId);
            // With no members, no adapter is created and the list stays empty.
            if (GeneralUtils.isNotNull(groupUsersList) && groupUsersList.size() > 0) {
                initGroupUser();
                showSelectCount();
                adapter = new AddGroupAdminAdapter(groupUserVMs, this);
                adapter.setSelectId(idList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        // The subscription is made even when there are no extras, so onDestroy always has one to
        // dispose.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel model) throws Exception {
                if (model != null) {
                    int type = model.getType();
                    switch (type) {
                        case HandlerMsg.WHAT_ADD_GROUP_ADMIN_SUCCESS:
                            // Finishes first, then shows the toast with the activity as context.
                            finish();
                            ToastUtil.showOkToast(AddGroupAdminActivity.this, R.string.save_success);
                            break;
                        case HandlerMsg.WHAT_ADD_GROUP_ADMIN_TIMEOUT:
                            ToastUtil.showOkToast(AddGroupAdminActivity.this, R.string.network_not_available);
                            break;
                        case HandlerMsg.WHAT_OTHER_QUIT:
                            // Messages about other groups are ignored.
                            if (!model.getParam().equals(groupId)) {
                                return;
                            }
                            isExitRsp = true;
                            break;
                    }
                }
            }
        });
    }

    /**
     * Builds the rows in two lists so existing admins (type 1) come before ordinary members; admin
     * ids also seed idList and are then copied into oldIdList. Example: members with types [0, 1,
     * 2, 1] give rows [second, fourth, first], and both id lists hold the ids of the second and
     * fourth.
     */
    private void initGroupUser() {
        oldIdList.clear();
        groupUserVMs.clear();
        List<GroupListUserVm> manageList = new ArrayList<>();
        List<GroupListUserVm> normalList = new ArrayList<>();
        for (GroupUser user : groupUsersList) {
            GroupListUserVm vm = new GroupListUserVm();
            vm.setGroupUser(user);
            vm.setGroupId(groupId);
            vm.setGroupUserId(user.getFriendUserId());
            // 用户类型为2的成员不列出
            if (user.getUserType() != 2) {
                if (user.getUserType() == 1) {
                    manageList.add(vm);
                    idList.add(vm.getGroupUserId());
                } else {
                    normalList.add(vm);
                }
            }
        }
        groupUserVMs.addAll(manageList);
        groupUserVMs.addAll(normalList);
        oldIdList.addAll(idList);
    }

    public void findView() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        listView = (ListView) this.findViewById(R.id.show_list_view);
        selectCount = (TextView) findViewById(R.id.selectCount);
        add_admin_sure = (TextView) findViewById(R.id.add_admin_sure);
        searchView = (SearchView) findViewById(R.id.search_view);
        // The header's right action is hidden and disabled; saving goes through the add_admin_sure
        // button instead.
        mHeader.setRightActionEnableStatus(false);
        mHeader.setActionRightVisible(View.GONE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionTextTitle(getString(R.string.set_group_admin_tip));
    }

    private void initListener() {
        mHeader.setTMActionBarListener(this);
        add_admin_sure.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        searchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_admin_sure:
                if (!NetworkUtil.isNetworkConnected(this)) {
                    ToastUtil.showOkToast(this, R.string.network_not_available);
                    return;
                }
                // Nothing is sent when there were no admins before and none are selected now;
                // clearing all existing admins still goes through with an empty list.
                if (idList.size() == 0 && oldIdList.size() == 0) {
                    return;
                }
                // After a quit message for this group, ids whose MTCoreData lookup returns null
                // are removed before sending; collecting them first avoids changing idList while
                // it is being iterated.
                if (isExitRsp && idList.size() > 0) {
                    List<String> list = new ArrayList<>();
                    for (String id : idList) {
                        GroupUser user = MTCoreData.getDefault()
                                .findGroupUserForEnabel(DataWatcher.getInstance().getUserId(), groupId, id);
                        if (user == null) {
                            list.add(id);
                        }
                    }
                    idList.removeAll(list);
                }
                addGroupAdmin(idList, groupId);
                break;
            case R.id.search_view:
                // Copies the selection into a fresh ArrayList for the extra; request code 998 is
                // matched in onActivityResult.
                ids.clear();
                Intent intent = new Intent(this, SearchGroupAdminActivity.class);
                ids.addAll(idList);
                intent.putExtra("groupid", groupId);
                intent.putStringArrayListExtra("selectIds", ids);
                intent.putExtra("isActivityFrom", "addGroupAdminActivity");
                startActivityForResult(intent, 998);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
        }
    }

    @Override
    public void leftBtnClick() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap toggles the member: a selected id is removed and any other id is added. A fifth
        // addition is undone at once with a toast, so at most four ids stay selected; that early
        // return leaves the adapter and the count untouched.
        GroupListUserVm vm = groupUserVMs.get(position);
        if (GeneralUtils.isNotNull(vm)) {
            String groupUserId = vm.getGroupUserId();
            if (idList.contains(groupUserId)) {
                idList.remove(groupUserId);
            } else {
                idList.add(groupUserId);
                if (idList.size() > 4) {
                    idList.remove(groupUserId);
                    ToastUtil.showOkToast(this, R.string.max_group_admin);
                    return;
                }
            }
            adapter.setSelectId(idList);
            adapter.notifyDataSetChanged();
        }
        showSelectCount();
    }

    /**
     * Shows the count and colours the confirm button. With nothing selected it is highlighted only
     * when admins existed before, since clearing them is a change. Otherwise it is highlighted
     * only when differList returns false. Example: old [a, b] and selected [b, a] give the
     * unselected colour.
     */
    private void showSelectCount() {
        if (GeneralUtils.isNotNull(idList)) {
            int count = idList.size();
            if (count == 0) {
                if (GeneralUtils.isNotNull(oldIdList) && oldIdList.size() > 0) {
                    add_admin_sure.setTextColor(getResources().getColor(R.color.selected_color));
                } else {
                    add_admin_sure.setTextColor(getResources().getColor(R.color.unselected_color));
                }
            } else {
                if (differList(oldIdList, idList)) {
                    add_admin_sure.setTextColor(getResources().getColor(R.color.unselected_color));
                } else {
                    add_admin_sure.setTextColor(getResources().getColor(R.color.selected_color));
                }
            }
            selectCount.setText("已选择:" + count + "人");
        }
    }

    /**
     * Returns true when both lists have the same size and every id in newList is also in oldList;
     * otherwise, including when oldList is null, it returns false. With no duplicate ids, true
     * means both lists hold the same set.
     */
    private boolean differList(List<String> oldList, List<String> newList) {
        if (GeneralUtils.isNotNull(oldList) && oldList.size() == newList.size()) {
            for (String id : newList) {
                if (!oldList.contains(id)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private void addGroupAdmin(List<String> idList, String groupId) {
        // When a quit message arrived, nothing is selected and at most one admin existed before,
        // the screen closes with a success toast; the request below is still built and sent
        // afterwards.
        if (isExitRsp && idList.size() == 0 && oldIdList.size() <= 1) {  // 被踢出群或主动退出群，并且确定时要给出提示
            finish();
            ToastUtil.showOkToast(this, R.string.save_success);
        }

        AddGroupAdminData data = new AddGroupAdminData();
        data.setGroupId(groupId);
        data.setUserIds(idList);
        // The outcome arrives later as a bus message handled by the subscription in initData.
        ChatUtils.asynAddGroupAdmin(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_admin;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops bus messages from reaching an activity that has been destroyed.
        subscribe.dispose();
        subscribe = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 998:
                // Result code 1000 from the search screen closes this screen too.
                if (resultCode == 1000) {
                    this.finish();
                }
                break;
            default:
                break;
        }
    }
}
