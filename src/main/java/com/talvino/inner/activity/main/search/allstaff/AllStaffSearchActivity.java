/*
 * Runs an in-app search screen: typing (debounced 400 ms) or the keyboard's search action filters
 * local data through AllStaffSearchUtil. The matches are regrouped into device, contact, group and
 * official-account sections, each with at most three visible rows. A footer below the local
 * results starts a server-side staff search. Its hits are filtered against the contacts already
 * shown on a background thread, then appended as extra rows. Row taps open a chat or
 * official-account screen, a bus listener refreshes department text when stranger info changes,
 * and the three disposables held in fields are released in onDestroy.
 */
package com.talvino.inner.activity.main.search.allstaff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.officialaccount.OfficialAccountActivity;
import com.talvino.inner.bean.chating.AllStaffSearchResultInfo;
import com.talvino.inner.bean.friend.AddFriendInfo;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.bridge.http.AppITRequestResult;
import com.talvino.inner.bridge.http.AppOkHttpUtils;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.AllStaffSearchUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.viewmodel.Param;
import com.talvino.inner.view.dialog.TMToastDialog;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Friend;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class AllStaffSearchActivity extends BaseActivity<AllStaffSearchPresenter> implements IAllStaffSearchView, View.OnClickListener, TextView.OnEditorActionListener {

    private EditText etSearch;
    private TextView tvCancel;
    private RecyclerView rvContent;
    /**
     * Created with no data and shared by the item listeners, the bus listener and every search
     * step; its list alone decides what the screen shows.
     */
    private AllStaffSearchAdapter adapter=new AllStaffSearchAdapter(null);
    /**
     * Inflated once in initViews and not attached there; requestLocalUser adds it when no footer
     * is present, and updataAllStaff removes it once server results arrive, until the next local
     * search adds it again.
     */
    private View footView;
    private ConstraintLayout ctFoot;
    private TMToastDialog mDialog;
    /**
     * Visible contact rows (type 0, at most three) from the latest local search; removeSameUser
     * compares server hits against a copy of it.
     */
    private List<AllStaffSearchResultInfo> personList;
    private AllStaffSearchUtil searchUtil;
    /**
     * subscribe holds the bus listener, removeDispose the latest server-result filtering and
     * editSubscribe the debounced text stream; onDestroy disposes all three.
     */
    private io.reactivex.disposables.Disposable subscribe;
    private io.reactivex.disposables.Disposable removeDispose;
    private Disposable editSubscribe;

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_staff_search;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_query:
                finish();
                break;
            // A footer click sends the current trimmed query to the server search.
            case R.id.ct_all_staff:
                requesetServiceUser(etSearch.getText().toString().trim());

                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews(Context context, View contentView) {
        etSearch = findViewById(R.id.et_search_input);
        tvCancel = findViewById(R.id.cancel_query);
        rvContent=findViewById(R.id.rv_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvContent.setLayoutManager(linearLayoutManager);
        rvContent.setAdapter(adapter);
        footView=View.inflate(this, R.layout.item_all_staff_footer,null);
        ctFoot=footView.findViewById(R.id.ct_all_staff);

    }

    @Override
    public void initListeners() {
        tvCancel.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        // Text changes wait for 400 ms of quiet before edtiTextChange runs, so fast typing acts
        // only on the last text; RxTextView also emits the current text on subscribe, so an empty
        // field is cleared once the debounce passes.
        editSubscribe = RxTextView.textChanges(etSearch)
                .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> edtiTextChange(charSequence.toString()));
        ctFoot.setOnClickListener(this);
        searchUtil = new AllStaffSearchUtil();
        searchUtil = new AllStaffSearchUtil();
        // Only ordinary and group-user rows react here; type -1 placeholder rows get the empty
        // view type and are ignored.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent;
            Bundle bundle;
            int itemViewType = adapter.getItemViewType(position);
            if (itemViewType== AllStaffSearchAdapter.SEARCH_ITEM_TYPE_SAMPLE|| itemViewType== AllStaffSearchAdapter.SEARCH_ITEM_TYPE_GROUP_USER){
            AllStaffSearchResultInfo allStaffSearchResultInfo= this.adapter.getData().get(position);
            // Type 3 rows are official accounts and open OfficialAccountActivity with their id and
            // name.
            if (allStaffSearchResultInfo.getType()==3) {
                intent = new Intent(this, OfficialAccountActivity.class);
                bundle = new Bundle();
                bundle.putInt("official_chat_type_key", 3);
                bundle.putString("official_chat_id_key", allStaffSearchResultInfo.getId());
                bundle.putString("official_chat_default_name", allStaffSearchResultInfo.getName());
                bundle.putString("isfromActivity","isFromLocalSerachActivity");
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else {
                // An id of "0" marks a user that does not exist, so only a toast is shown and no
                // chat opens.
                if (allStaffSearchResultInfo.getId().equals("0")) {
                    ToastUtil.showOkToast(this,R.string.user_no_exit);
                    return;
                }
                intent = new Intent(this, ChatListActivity.class);
                bundle = new Bundle();
                // The chat type passed on is the row type, except that GROUP_USER_TYPE rows become
                // 1 and ALL_STAFF_TYPE rows become 0; a type 1 group row, for example, stays 1.
                int type = allStaffSearchResultInfo.getType();
                if(allStaffSearchResultInfo.getType()==AllStaffSearchResultInfo.GROUP_USER_TYPE){
                    type = 1;
                }else if (allStaffSearchResultInfo.getType()==AllStaffSearchResultInfo.ALL_STAFF_TYPE) {
                    type = 0;
                }
                bundle.putInt("chat_type_key", type);
                bundle.putString("chat_id_key", allStaffSearchResultInfo.getId());
                // The nickname is used as the chat title, and the plain name is used when the
                // nickname is null or empty.
                bundle.putString("chat_default_name", GeneralUtils.isNullOrEmpty(allStaffSearchResultInfo.getNickName()) ? allStaffSearchResultInfo.getName() : allStaffSearchResultInfo.getNickName());
                bundle.putString("flag", "isFromLocalSerachActivity");
                intent.putExtras(bundle);
                startActivityForResult(intent, 105);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

            }}
        });
        // Child clicks come only from tv_more_staff, which the adapter shows only on a row whose
        // moreSearchResult is non-empty; the hidden rows are inserted right after that row and its
        // list is cleared, so the button hides on redraw and the rows cannot be inserted twice.
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            List<AllStaffSearchResultInfo> allStaffSearchResultInfos = ((AllStaffSearchAdapter) baseQuickAdapter).getData();
            AllStaffSearchResultInfo allStaffSearchResultInfo = allStaffSearchResultInfos.get(position);
            List<AllStaffSearchResultInfo> moreSearchResult = allStaffSearchResultInfo.getMoreSearchResult();
            allStaffSearchResultInfos.addAll(position + 1, moreSearchResult);
            moreSearchResult.clear();
            baseQuickAdapter.notifyDataSetChanged();
        });
        // On a stranger-info update, the message param is looked up as a friend id in MTCoreData;
        // the first row with that id and a non-null department takes the friend's department, and
        // the list is redrawn only when a row changed.
        subscribe = MTRxBus.getDefault()
                .tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel messageModel) throws Exception {
                        if (messageModel!=null&&messageModel.getType()== HandlerMsg.WHAT_STRANGER_INFO_UPDATE){
                            Log.i(TAG, "accept: 收到请求");
                            Friend friend = MTCoreData.getDefault().getFriendModelByfid(messageModel.getParam()).getFriend();
                            if (friend==null){
                                return;
                            }
                            boolean isUpdata=false;
                            for (AllStaffSearchResultInfo allStaffSearchResultInfos:adapter.getData()){
                                if (allStaffSearchResultInfos.getId() != null && allStaffSearchResultInfos.getId().equals(friend.getUserId())){
                                    // Rows with a null department are skipped, and the loop goes
                                    // on to later rows with the same id.
                                    if (allStaffSearchResultInfos.getDepartInfo()!=null) {
                                        allStaffSearchResultInfos.setDepartInfo(friend.getDepartInfo());
                                        isUpdata=true;
                                        break;
                                    }
                                }
                            }

                            if (isUpdata){
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }
                });
    }

    /**
     * The argument is not read; the field is reread and trimmed. Blank text clears the rows and
     * the footer, and any other text runs the local search.
     */
    private void edtiTextChange(String s) {
        if (!etSearch.getText().toString().trim().isEmpty()) {
            requestLocalUser(etSearch.getText().toString().trim());
        } else {
            adapter.setNewData(new ArrayList<AllStaffSearchResultInfo>());
            adapter.removeAllFooterView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing each subscription stops bus callbacks, server filter results and text events
        // from reaching the destroyed activity; nulling the fields makes the checks hold on a
        // repeat call.
        if (subscribe!=null){
            subscribe.dispose();
            subscribe=null;
        }
        if (removeDispose!=null) {
            removeDispose.dispose();
            removeDispose=null;
        }
        if (editSubscribe!=null) {
            editSubscribe.dispose();
            editSubscribe=null;
        }
    }

    /**
     * Rebuilds the list from scratch for the trimmed field text, not from key, sorting matches
     * into per-type sections before handing them to the adapter.
     */
    @Override
    public void requestLocalUser(String key) {
        //过滤数据
        List<AllStaffSearchResultInfo> allStaffSearchResultInfos = searchUtil.getFilter(etSearch.getText().toString().trim());
        // The order these lists are concatenated in fixes the section order: devices, contacts,
        // groups, official accounts; matches of any other type are dropped.
        ArrayList<AllStaffSearchResultInfo> newList = new ArrayList<>();
        ArrayList<AllStaffSearchResultInfo> deviceList = new ArrayList<>();
        personList = new ArrayList<>();
        ArrayList<AllStaffSearchResultInfo> groupList = new ArrayList<>();
        ArrayList<AllStaffSearchResultInfo> officalList = new ArrayList<>();
        //组装item 类型
        for (int i = 0; i < allStaffSearchResultInfos.size(); i++) {
            AllStaffSearchResultInfo allStaffSearchResultInfo = allStaffSearchResultInfos.get(i);
            int type = allStaffSearchResultInfo.getType();
            // Cut-line flags follow the filter's own order, before regrouping: the first match and
            // every match whose type differs from the previous one get a section header, except
            // that a change onto a GROUP_USER_TYPE row gets none.
            if (i == 0) {
                allStaffSearchResultInfo.setShowCutLine(true);
            } else if (type != allStaffSearchResultInfos.get(i - 1).getType()) {
                if (allStaffSearchResultInfo.getType() != AllStaffSearchResultInfo.GROUP_USER_TYPE) {
                    allStaffSearchResultInfo.setShowCutLine(true);
                } else {
                    allStaffSearchResultInfo.setShowCutLine(false);
                }

            } else {
                allStaffSearchResultInfo.setShowCutLine(false);
            }
            // Each section keeps three visible rows, and later matches go into the third row's
            // moreSearchResult; with five contacts, for example, the first three land in
            // personList and the fourth and fifth hang off the third, behind its more button.
            if (type == 4) {
                //我的设备
                if (deviceList.size() >= 3) {
                    deviceList.get(deviceList.size() - 1).getMoreSearchResult().add(allStaffSearchResultInfo);
                } else {
                    deviceList.add(allStaffSearchResultInfo);
                }
            } else if (type == 0) {
                //联系人
                if (personList.size() >= 3) {
                    personList.get(personList.size() - 1).getMoreSearchResult().add(allStaffSearchResultInfo);
                } else {
                    personList.add(allStaffSearchResultInfo);
                }
            } else if (type == 1 || type == AllStaffSearchResultInfo.GROUP_USER_TYPE) {
                //群
                if (groupList.size() >= 3) {
                    // Groups and group users share one section and one three-row limit.
                    groupList.get(groupList.size() - 1).getMoreSearchResult().add(allStaffSearchResultInfo);
                } else {
                    groupList.add(allStaffSearchResultInfo);
                }

            } else if (type == 3) {
                //公众号
                if (officalList.size() >= 3) {
                    officalList.get(officalList.size() - 1).getMoreSearchResult().add(allStaffSearchResultInfo);

                } else {
                    officalList.add(allStaffSearchResultInfo);
                }

            }
        }
        //添加新数据
        newList.addAll(deviceList);
        newList.addAll(personList);
        newList.addAll(groupList);
        newList.addAll(officalList);
        // With no match a single type -1 row saying there are no local results is shown in the
        // empty layout; because the list is then non-empty, a later empty server reply adds "no
        // more results" rather than "member not found".
        if (newList.size() == 0) {
            AllStaffSearchResultInfo allStaffSearchResultInfo = new AllStaffSearchResultInfo();
            allStaffSearchResultInfo.setId("");
            allStaffSearchResultInfo.setType(-1);
            allStaffSearchResultInfo.setName("无本地搜索结果");
            newList.add(allStaffSearchResultInfo);
        }
        // Replaces the whole list, so server rows appended by an earlier footer search are
        // dropped.
        adapter.setNewInstance(newList);
        // The footer count check keeps consecutive local searches from adding the footer twice.
        if (adapter.getFooterLayoutCount()==0){
            adapter.addFooterView(footView);
        }
    }

    /**
     * Creates the dialog on first use; while it is already showing, the call does nothing, so its
     * text is not replaced.
     */
    private void showToast(String msg) {
        if (mDialog == null) {
            mDialog = new TMToastDialog(this);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
            mDialog.setTextMsg(msg);
        }
    }

    private void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void requesetServiceUser(String key) {
        // Without a connection only a toast is shown, and neither the dialog nor the request
        // starts.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showOkToast(this, R.string.network_not_available);
            return;
        }
        showToast(getString(R.string.query_ing));
        // The request sends the own user id, searchType "0", the trimmed field text (not key) and
        // the device tag.
        String url = APPConfiguration.getServerHttpUrl() + "/tm/search/user.json";
        Log.i(TAG, "onSuccessful: "+System.currentTimeMillis());
        AppOkHttpUtils.requestAsyncGetEnqueueByTagWithNoCode(url, TAG,
                new AppITRequestResult<AddFriendInfo>() {
                    @Override
                    public void onSuccessful(List<AddFriendInfo> result) {
                        // If the activity is finishing, the dialog is closed and the results are
                        // dropped.
                        if (isFinishing()) {
                            hideDialog();
                            return;
                        }
                        if (result==null){
                            hideDialog();
                            return;
                        }
                        // The dialog stays open here; updataAllStaff closes it after the filtered
                        // rows are added.
                        removeSameUser(result,adapter.getData());

                    }

                    @Override
                    public void onFailure(String msg, int code, AddFriendInfo data) {
                        if (isFinishing()) {
                            hideDialog();
                            return;
                        }
                        hideDialog();
                        // Code -1 is reported as a network error; any other code shows the
                        // server's message.
                        if (code == -1) {
                            ToastUtil.showOkToast(AllStaffSearchActivity.this, R.string.network_not_available);
                        } else {
                            ToastUtil.showOkToast(AllStaffSearchActivity.this, msg);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                }, AddFriendInfo.class, new Param("userId", MTCoreData.getDefault().getUserid()),
                new Param("searchType", "0"), new Param("userName", etSearch.getText().toString().trim()), new Param("equipment", "MOBILE_ANDROID"));

    }
   private void removeSameUser(final List<AddFriendInfo> entity, List<AllStaffSearchResultInfo> results){
        // A snapshot taken on the main thread, so the background loop walks a copy rather than the
        // field that later searches replace; only the up to three visible contacts are compared,
        // not the ones kept in moreSearchResult.
        final List<AllStaffSearchResultInfo> shownPersons = new ArrayList<>(personList);
        removeDispose = Observable.create(new ObservableOnSubscribe<List<AddFriendInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AddFriendInfo>> emitter) throws Exception {
                // Removal goes through the iterator so the list can shrink while it is walked; the
                // labeled continue moves to the next hit right after a removal, so iter.remove is
                // not called twice for one element.
                Iterator<AddFriendInfo> iter = entity.iterator();
                A:while (iter.hasNext()) {
                    AddFriendInfo addFriendInfo = iter.next();
                    // The signed-in user's own entry is dropped first, then any hit whose id
                    // matches a contact already shown.
                    if (addFriendInfo.getShowUserId().equals(DataWatcher.getInstance().getUserId())) {
                        iter.remove();
                    } else {
                        for (AllStaffSearchResultInfo psresult : shownPersons) {
                            if (psresult.getId().equals(addFriendInfo.getShowUserId())) {
                                iter.remove();
                                continue A;
                            }
                        }
                    }
                }
                // The same list, shrunk in place, is emitted once on the io thread and handed to
                // updataAllStaff on the main thread.
                emitter.onNext(entity);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AddFriendInfo>>() {
                    @Override
                    public void accept(List<AddFriendInfo> addFriendInfos) throws Exception {
                        updataAllStaff(addFriendInfos);
                    }
                });
   }
    /**
     * Turns the filtered server hits into ALL_STAFF_TYPE rows and appends them below the local
     * rows.
     */
    private void updataAllStaff(List<AddFriendInfo> result) {
        ArrayList arrayList = new ArrayList();
        for (AddFriendInfo addFriendInfo:result){
            AllStaffSearchResultInfo allStaffSearchResultInfo = new AllStaffSearchResultInfo();
            allStaffSearchResultInfo.setId(addFriendInfo.getShowUserId());
            allStaffSearchResultInfo.setType(AllStaffSearchResultInfo.ALL_STAFF_TYPE);
            allStaffSearchResultInfo.setName(addFriendInfo.getUsername());
            allStaffSearchResultInfo.setNickName(addFriendInfo.getNickname());
            allStaffSearchResultInfo.setDepartInfo(addFriendInfo.getDepartmentname());
            allStaffSearchResultInfo.setUserAlias(addFriendInfo.getUserAlias());
            String iconUr = "";
            try {
                // A custom head builds its URL from MTConf.PERSONAL_CUSTOM_HEAD and the face file
                // id; otherwise the id is a zero-based index into the bundled avatars, so id "4"
                // gives avatar/5.png. A non-numeric id throws, the exception is swallowed, and the
                // URL stays empty.
                if (addFriendInfo.getUserface() == Messages.HeadType.CUSTOM.getNumber()) {
                    //自定义头像
                    iconUr = String.format(MTConf.PERSONAL_CUSTOM_HEAD, addFriendInfo.getFacefileid());
                } else {
                    //默认头像
                    iconUr = "file:///android_asset/avatar/"+(Integer.parseInt(addFriendInfo.getFacefileid()) + 1)+".png";
                }
            } catch (Exception e) {
            }
            allStaffSearchResultInfo.setIconUr(iconUr);
            arrayList.add(allStaffSearchResultInfo);
        }
        List<AllStaffSearchResultInfo> adapterData = adapter.getData();
        // With no hits left, one type -1 row is appended: "no more results" when local rows exist,
        // or "member not found" when the list is empty.
        if (arrayList.size()==0){
            if (adapterData.size()>0) {
                AllStaffSearchResultInfo allStaffSearchResultInfo = new AllStaffSearchResultInfo();
                allStaffSearchResultInfo.setType(-1);
                allStaffSearchResultInfo.setName("无更多结果");
                arrayList.add(allStaffSearchResultInfo);
            }else {
                AllStaffSearchResultInfo allStaffSearchResultInfo = new AllStaffSearchResultInfo();
                allStaffSearchResultInfo.setType(-1);
                allStaffSearchResultInfo.setName("未找到该成员");
                arrayList.add(allStaffSearchResultInfo);
            }
        }else {
            ((AllStaffSearchResultInfo) arrayList.get(0)).setShowCutLine(true);
        }

        // The first server row carries a cut line, so a header for the staff section separates it
        // from the local rows; the footer is removed, and the keyboard and dialog are closed.
        adapter.addData(arrayList);
        adapter.removeAllFooterView();
        adapter.notifyDataSetChanged();
        hideKeyBoard();
        hideDialog();
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; an empty field gives a "please enter content" toast
        // instead of a search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (etSearch.getText().toString().trim().isEmpty()) {
                ToastUtil.showOkToast(this,"请输入内容搜索");
            } else {
                hideKeyBoard();
                requestLocalUser(etSearch.getText().toString().trim());
            }
        }
        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs.
        return false;
    }
}
