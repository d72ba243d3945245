/*
 * Lets the user search contacts locally while typing, extend the search to the server by tapping
 * the list footer, select people, and then either invite them into an existing group or create a
 * new private group. The mode depends on whether a group id arrived in the intent. Local results
 * replace the adapter data. Server results have the own account and already known users removed on
 * a background thread, and are then appended after the local rows. The selected beans live in a
 * set that is cleared on every query change. A bus subscription reacts to success events and to
 * department info arriving for contacts that lacked it, and all subscriptions are disposed in
 * onDestroy.
 */
package com.talvino.inner.activity.main.search.group;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zennoza.tm.tminner.android.pojo.req.InviteJoinGroupData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.activity.main.contact.GroupDetailActivity;
import com.talvino.inner.activity.main.search.allstaff.AllStaffRecyclerBean;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.bean.friend.AddFriendInfo;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.bridge.http.AppITRequestResult;
import com.talvino.inner.bridge.http.AppOkHttpUtils;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.SearchUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.util.viewmodel.Param;
import com.talvino.inner.view.dialog.TMToastDialog;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendUserNameComparator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Account;
import greendao.gen.Friend;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class GroupMemberSearchAppendActivity extends BaseActivity<GroupMemberSearchAppendPresenter> implements IGroupMemberSearchAppendView, View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    private TextView tvCancel;
    private EditText etSearch;
    /**
     * Created with null data in the field initializer, so the list is empty until the first local
     * search; the item click listener, the request callbacks and the bus handler all read from
     * this one instance.
     */
    private GroupMemberSearchAppendAdapter adapter = new GroupMemberSearchAppendAdapter(null);
    private RecyclerView rvContent;
    private View footView;
    private ConstraintLayout ctFoot;
    private TMToastDialog mDialog;
    private SearchUtil searchUtil;
    /**
     * Bus subscription made in initListeners; it stays live for the life of the activity and is
     * disposed in onDestroy.
     */
    private Disposable subscribe;
    private Disposable createDisposable;
    /**
     * An empty value means create mode and a non-empty value means invite mode; initData fills it
     * from the "groupid" intent extra, and onClick, requestLocalUser and requesetServiceUser
     * branch on it.
     */
    private String groupId = "";
    private Disposable inviteDisposable;
    private TextView tvCreatEnsure;
    /**
     * Holds the beans currently toggled on; its size drives the confirm button and the counter,
     * and its ids are what createClike and inviteClick send. Because every new search builds fresh
     * beans, cleanSelector must empty it whenever the list is rebuilt.
     */
    private HashSet<AllStaffRecyclerBean> selectorUser = new HashSet<>();
    private TextView tvSelectorCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_member_search_append;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void initViews(Context context, View view) {
        etSearch = findViewById(R.id.et_search_input);
        tvCancel = findViewById(R.id.cancel_query);
        rvContent = findViewById(R.id.rv_content);
        tvCreatEnsure = findViewById(R.id.create_sure);
        tvSelectorCount = findViewById(R.id.selectCount);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvContent.setLayoutManager(layoutManager);
        rvContent.setAdapter(adapter);

        // Inflated once and reused: requestLocalUser adds it when no footer is present, and it is
        // removed after server results are appended or when the query is cleared.
        footView = View.inflate(this, R.layout.item_all_staff_footer, null);
        ctFoot = footView.findViewById(R.id.ct_all_staff);
        List<AllStaffRecyclerBean> data = new ArrayList<>();
    }

    @Override
    public void initListeners() {
        tvCancel.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
        ctFoot.setOnClickListener(this);
        tvCreatEnsure.setOnClickListener(this);

        //选中效果
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                AllStaffRecyclerBean bean = GroupMemberSearchAppendActivity.this.adapter.getData().get(position);
                // Rows whose enable flag is false cannot be toggled; the adapter draws them with a
                // separate icon instead of the select and unselect pair.
                if (!bean.isEnable()) {
                    return;
                }
                // Flip the bean's flag first and then mirror it in the set, so the flags drawn by
                // the adapter and the set's membership stay in step.
                boolean selector = !bean.isSelector();
                bean.setSelector(selector);
                if (bean.isSelector()) {
                    selectorUser.add(bean);
                } else {
                    selectorUser.remove(bean);
                }
                adapter.notifyDataSetChanged();
                notifySelector();
            }
        });

//=============================数据监听==================================
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel s) throws Exception {
                        if (s == null) {
                            return;
                        }
                        int type = s.getType();
                        switch (type) {
                            // Fires after the createGroup call made in createClike completes, so
                            // the screen closes once the group exists.
                            case HandlerMsg.WHAT_CREATE_GROUP_SUCCESS:
                                finish();
                                break;
                            case HandlerMsg.WHAT_STRANGER_INFO_UPDATE:
                                Log.i(TAG, "accept: 收到请求");
                                // The event param is a user id; this answers the
                                // asyncGetFriendInfo calls made in requestLocalUser for contacts
                                // that had no department info.
                                Friend friend = MTCoreData.getDefault().getFriendModelByfid(s.getParam()).getFriend();
                                if (friend == null) {
                                    return;
                                }
                                // Only the first row with the same id whose department is still
                                // empty gets filled, and the loop stops there, so rows that
                                // already have department info are left untouched.
                                for (AllStaffRecyclerBean data : adapter.getData()) {
                                    if (data.getId() != null && data.getId().equals(friend.getUserId()) && GeneralUtils.isNullOrEmpty(data.getDepartInfo())) {
                                        data.setDepartInfo(friend.getDepartInfo());
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                                break;
                            case HandlerMsg.WHAT_INVITE_GROUP_USER_SUCCESS:
                                Intent intent = new Intent(GroupMemberSearchAppendActivity.this, GroupDetailActivity.class);
                                // CLEAR_TOP with SINGLE_TOP brings back a GroupDetailActivity
                                // already in the task and finishes the activities above it, this
                                // screen included, instead of stacking a new copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * For example, two selections enable the button and show "已选择:2人"; with zero selections the
     * button is disabled, so createClike and inviteClick only run with at least one id.
     */
    private void notifySelector() {
        tvCreatEnsure.setEnabled(selectorUser.size() > 0);
        tvSelectorCount.setText("已选择:" + selectorUser.size() + "人");
    }

    private void cleanSelector() {
        selectorUser.clear();
        notifySelector();
    }


    @Override
    public void initData() {
        String isActivityFrom = getIntent().getStringExtra("isActivityFrom");
        groupId = getIntent().getStringExtra("groupid");
        // In invite mode SearchUtil gets the group id, which getGroupFilterFriends and
        // getFriendAndGroupUser then rely on; in create mode it searches friends only.
        if (GeneralUtils.isNotNullOrEmpty(groupId)) {
            searchUtil = new SearchUtil(groupId, true);
        } else {
            searchUtil = new SearchUtil(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing all three subscriptions keeps late bus events and late dedupe results from
        // touching a destroyed activity.
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        if (createDisposable != null) {
            createDisposable.dispose();
            createDisposable = null;
        }

        if (inviteDisposable != null) {
            inviteDisposable.dispose();
            inviteDisposable = null;
        }
    }

    /**
     * 请求本地联系人
     */
    @Override
    public void requestLocalUser(String querystr) {
        List<SearchResultInfo> list;
        // The query method follows the same mode switch as initData, so it always matches how
        // searchUtil was constructed.
        if (GeneralUtils.isNotNullOrEmpty(groupId)) {
            list = searchUtil.getGroupFilterFriends(querystr);
        } else {
            list = searchUtil.getFilterFriends(querystr);
        }
        List<AllStaffRecyclerBean> data = new ArrayList<>();
        //数据适配  搜索返回数据适配普通列表数据
        for (SearchResultInfo info : list) {
            // Each search hit is copied into a list bean, so local and server rows share one bean
            // type in the adapter.
            AllStaffRecyclerBean bean = new AllStaffRecyclerBean();
            bean.setEnable(info.isEnable());
            bean.setId(info.getId());
            bean.setType(info.getType());
            bean.setName(info.getName());
            bean.setNickName(info.getNickName());
            bean.setUserAlias(info.getUserAlias());
            bean.setIconUrl(info.getIconUrl());
            bean.setInitials(info.getInitials());
            bean.setQuanpin(info.getQuanpin());
            bean.setChinese(info.getChinese());
            bean.setDepartInfo(info.getDepartInfo());
            data.add(bean);
            // Contacts of type 0 that have no department info trigger an async lookup, and the
            // result comes back as a WHAT_STRANGER_INFO_UPDATE event.
            if (info.getType() == 0 && GeneralUtils.isNullOrEmpty(info.getDepartInfo())) {
                MTSDKCore.getDefault().asyncGetFriendInfo(info.getId());
            }
        }
        // With no local hits, a single placeholder row of type -1 is shown instead. Its empty,
        // non-null id is what the create-mode dedupe compares against server ids.
        if (data.size() == 0) {
            AllStaffRecyclerBean bean = new AllStaffRecyclerBean();
            bean.setId("");
            bean.setType(-1);
            bean.setName("无本地搜索结果");
            data.add(bean);
        }
        adapter.setNewData(data);
        // The check keeps the footer from being added again on each search, so at most one footer
        // is ever present.
        if (adapter.getFooterLayoutCount() == 0) {
            adapter.addFooterView(footView);
        }
    }

    /**
     * Creates the dialog lazily; if it is already showing, the new text is ignored. The text is
     * set after show.
     */
    private void showToast(String str) {
        if (mDialog == null) {
            mDialog = new TMToastDialog(this);
        }
        if (mDialog == null || mDialog.isShowing()) {
            return;
        }
        mDialog.show();
        mDialog.setTextMsg(str);
    }

    private void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 全局点击监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_query:
                finish();
                break;
            case R.id.ct_all_staff:
                // The footer tap starts a server search with the current trimmed text.
                String str = etSearch.getText().toString().trim();
                requesetServiceUser(str);
                break;
            case R.id.create_sure:
                // Without a network it returns early, so it tracks the click here, because the
                // shared tracking call at the end is skipped.
                if (!NetworkUtil.isNetworkConnected(this)) {
                    ToastUtil.showOkToast(this, R.string.network_not_available);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (GeneralUtils.isNotNullOrEmpty(groupId)) {
                    inviteClick();
                } else {
                    createClike();
                }
                break;
            default:
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Builds the default group name from the own name and each selected name. For example, a
     * sorted list of A, B and C becomes "、A、B、C", and substring(1) then gives "A、B、C". The result
     * is cut with Utils.subGroupName at 30, then a private group is requested in the user's
     * default group divide.
     */
    private void createClike() {
        List<String> listId = new ArrayList<>();
        List<String> list = new ArrayList<>();
        try {
            list.add(MTCoreData.getDefault().getSelfInfo().getAccount().getAccoundShowName());
        } catch (Exception e) {
            // 取不到自己的信息时使用当前账号的昵称
            Account userInfo = MTCoreData.getDefault().getCurrentAccount();
            if (GeneralUtils.isNotNull(userInfo)) {
                list.add(userInfo.getUserNickName());
            }
        }
        for (AllStaffRecyclerBean info : selectorUser) {
            list.add(info.getShowName());
            listId.add(info.getId());
        }
        sortName(list);
        String groupName = "";
        for (String name : list) {
            groupName += "、" + name;
        }
        // The button is only enabled with a selection, so the joined string starts with a
        // separator and has at least one name after it for substring(1) to keep.
        groupName = groupName.substring(1);
        String defaultGroupId = MTCoreData.getDefault().getGroupDivideByUserId(MTCoreData.getDefault().getUserid()).getGroupDivideId();
        groupName = Utils.subGroupName(groupName, 30);
        MTSDKCore.getDefault().createGroup(groupName, listId, defaultGroupId, Messages.GroupCategory.PRIVATE);
    }

    /**
     * 邀请
     */
    private void inviteClick() {
        // Sends the group id and the selected ids. A WHAT_INVITE_GROUP_USER_SUCCESS event on the
        // bus then opens the group details.
        InviteJoinGroupData data = new InviteJoinGroupData();
        List<String> ids = new ArrayList<>();
        for (AllStaffRecyclerBean friend : selectorUser) {
            ids.add(friend.getId());
        }
        data.setGroupId(groupId);
        data.setUserIds(ids);
        MTCmd.sendProcessor(MTCmd.REQ_INVITE_USER_JOIN_GROUP).getProcessor().doRequest(data);
    }

    /**
     * 服务器用户
     */
    @Override
    public void requesetServiceUser(String str) {
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showOkToast(this, R.string.network_not_available);
            return;
        }
        // The loading dialog is hidden on failure, when finishing or when data is null; otherwise
        // it stays up until updataAllStaff runs after the dedupe.
        showToast(getString(R.string.query_ing));
        String url = APPConfiguration.getServerHttpUrl() + "/tm/search/user.json";
        Log.i(TAG, "onSuccessful: " + System.currentTimeMillis());
        // The request is tagged with TAG, and its userName parameter is read from the search box
        // at call time with searchType "0".
        AppOkHttpUtils.requestAsyncGetEnqueueByTagWithNoCode(url,
                TAG,
                new AppITRequestResult<AddFriendInfo>() {
                    @Override
                    public void onSuccessful(List<AddFriendInfo> data) {
                        if (isFinishing()) {
                            hideDialog();
                            return;
                        }
                        if (data == null) {
                            hideDialog();
                            return;
                        }
                        // 去重
                        if (GeneralUtils.isNotNullOrEmpty(groupId)) {
                            removeSameInviteUser(data, searchUtil.getFriendAndGroupUser());
                        } else {
                            removeSameCreateUser(data, adapter.getData());
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code, AddFriendInfo data) {
                        if (isFinishing()) {
                            hideDialog();
                            return;
                        }
                        hideDialog();
                        // Code -1 shows the no-network message; any other code shows the server's
                        // message.
                        if (code == -1) {
                            ToastUtil.showOkToast(GroupMemberSearchAppendActivity.this, R.string.network_not_available);
                        } else {
                            ToastUtil.showOkToast(GroupMemberSearchAppendActivity.this, msg);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                },
                AddFriendInfo.class,
                new Param("userId", MTCoreData.getDefault().getUserid()),
                new Param("searchType", "0"),
                new Param("userName", etSearch.getText().toString().trim()),
                new Param("equipment", "MOBILE_ANDROID"));
    }

    /**
     * 去重后刷新界面
     */
    private void removeSameCreateUser(final List<AddFriendInfo> entity, final List<AllStaffRecyclerBean> localFriends) {
        // Filters entity in place on an io thread and hands the same list to updataAllStaff on the
        // main thread.
        createDisposable = Observable.create(new ObservableOnSubscribe<List<AddFriendInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AddFriendInfo>> e) throws Exception {
                Iterator<AddFriendInfo> addFriendInfoIterator = entity.iterator();
                AddFriendInfo nextAdd = null;
                while (addFriendInfoIterator.hasNext()) {
                    nextAdd = addFriendInfoIterator.next();
                    //优先判断是不是自己 自己被删除
                    if (nextAdd.getShowUserId().equals(DataWatcher.getInstance().getUserId())) {
                        addFriendInfoIterator.remove();
                        continue;
                    }
                    for (AllStaffRecyclerBean friend : localFriends) {
                        // Breaking right after remove matters: Iterator.remove may only be called
                        // once per next(), and a second call would throw IllegalStateException.
                        if (friend.getId().equals(nextAdd.getShowUserId())) {
                            addFriendInfoIterator.remove();
                            break;
                        }
                    }
                }
                e.onNext(entity);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AddFriendInfo>>() {
                    @Override
                    public void accept(List<AddFriendInfo> addFriendInfos) throws Exception {
                        updataAllStaff(addFriendInfos);
                    }
                });
    }

    /**
     * 列表排序
     */
    private void sortName(List<String> list) {
        // FriendUserNameComparator decides the order, so the joined group name follows it.
        Collections.sort(list, new FriendUserNameComparator());
    }

    /**
     * 去重后刷新界面
     */
    private void removeSameInviteUser(final List<AddFriendInfo> entity, final List<SearchResultInfo> localFriends) {
        // Same filtering as removeSameCreateUser, but against the SearchResultInfo list, because
        // in invite mode the adapter rows are not the reference set.
        inviteDisposable = Observable.create(new ObservableOnSubscribe<List<AddFriendInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AddFriendInfo>> e) throws Exception {
                Iterator<AddFriendInfo> addFriendInfoIterator = entity.iterator();
                AddFriendInfo nextAdd = null;
                while (addFriendInfoIterator.hasNext()) {
                    nextAdd = addFriendInfoIterator.next();
                    //优先判断是不是自己 自己被删除
                    if (nextAdd.getShowUserId().equals(DataWatcher.getInstance().getUserId())) {
                        addFriendInfoIterator.remove();
                        continue;
                    }
                    for (SearchResultInfo info : localFriends) {
                        if (info.getId().equals(nextAdd.getShowUserId())) {
                            addFriendInfoIterator.remove();
                            break;
                        }
                    }
                }
                e.onNext(entity);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AddFriendInfo>>() {
                    @Override
                    public void accept(List<AddFriendInfo> addFriendInfos) throws Exception {
                        updataAllStaff(addFriendInfos);
                    }
                });
    }


    /**
     * 将服务器搜索结果追加到列表
     */
    private void updataAllStaff(List<AddFriendInfo> searchResult) {
        //重新封装数据
        List<AllStaffRecyclerBean> allStaffRecyclerBeanList = new ArrayList<>();
        //添加外部联系人
        for (AddFriendInfo searchResultInfo : searchResult) {
            // Server hits become type 0 rows with department taken from the department name field.
            AllStaffRecyclerBean allStaffRecyclerBean = new AllStaffRecyclerBean();
            allStaffRecyclerBean.setId(searchResultInfo.getShowUserId());
            allStaffRecyclerBean.setType(0);
            allStaffRecyclerBean.setName(searchResultInfo.getUsername());
            allStaffRecyclerBean.setNickName(searchResultInfo.getNickname());
            allStaffRecyclerBean.setUserAlias(searchResultInfo.getUserAlias());
            allStaffRecyclerBean.setDepartInfo(searchResultInfo.getDepartmentname());
            String iconUrl = "";
            try {
                if (searchResultInfo.getUserface() == (Messages.HeadType.CUSTOM.getNumber())) {
                    //自定义头像
                    iconUrl = String.format(MTConf.PERSONAL_CUSTOM_HEAD, searchResultInfo.getFacefileid());
                } else {
                    iconUrl = "file:///android_asset/avatar/" + Integer.valueOf(Integer.parseInt(searchResultInfo.getFacefileid()) + 1) + ".png";
                }
            } catch (Exception e) {
            }
            allStaffRecyclerBean.setIconUrl(iconUrl);
            allStaffRecyclerBeanList.add(allStaffRecyclerBean);
        }
        List<AllStaffRecyclerBean> beanAdapter = adapter.getData();
        // With nothing new, a type -1 message row is appended: "未找到该成员" if the list already has
        // rows, otherwise "无更多结果".
        if (allStaffRecyclerBeanList.size() == 0) {
            if (beanAdapter.size() > 0) {
                AllStaffRecyclerBean allStaffRecyclerBean = new AllStaffRecyclerBean();
                allStaffRecyclerBean.setType(-1);
                allStaffRecyclerBean.setName("未找到该成员");
                allStaffRecyclerBeanList.add(allStaffRecyclerBean);
            } else {
                AllStaffRecyclerBean allStaffRecyclerBean = new AllStaffRecyclerBean();
                allStaffRecyclerBean.setType(-1);
                allStaffRecyclerBean.setName("无更多结果");
                allStaffRecyclerBeanList.add(allStaffRecyclerBean);
            }
        } else {
            //在有结果的情况下才显示
            allStaffRecyclerBeanList.get(0).setShowCut(true);
        }
        // Appends after the local rows and removes the footer, so the server search for this query
        // cannot be started twice; the next local search adds the footer back.
        adapter.addData(allStaffRecyclerBeanList);
        adapter.removeAllFooterView();
        adapter.notifyDataSetChanged();
        hideKeyBoard();
        hideDialog();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Blank text only shows a prompt. Returning false lets the editor's default action
        // handling continue.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (etSearch.getText().toString().trim().isEmpty()) {
                ToastUtil.showOkToast(this, "请输入内容搜索");
            } else {
                hideKeyBoard();
                requestLocalUser(etSearch.getText().toString().trim());
                cleanSelector();
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit clears the selection because the list is about to be rebuilt with new beans.
        // Empty text empties the list and removes the footer.
        cleanSelector();
        if (!etSearch.getText().toString().trim().isEmpty()) {
            requestLocalUser(etSearch.getText().toString().trim());
        } else {
            adapter.setNewData(new ArrayList<AllStaffRecyclerBean>());
            adapter.removeAllFooterView();
        }
    }

    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
