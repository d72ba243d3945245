/*
 * A searchable list screen whose behaviour is chosen by the isActivityFrom intent extra. It has
 * these modes: picking friends to invite into a group or to start a new group, picking group
 * members to delete, picking a member whose name and id go back to the caller, or a general search
 * whose row taps open a chat or official-account page. initViews reads the extras and shapes the
 * layout, and initData builds a SearchUtil and the first results and subscribes to MTRxBus. After
 * that, every edit of the query refills the shared list through the text watcher, which also caps
 * the query's weighted length. Selection lives in selectList (chosen results), selectPostions
 * (their indices in the current list) and createIds (ids handed in as already chosen), which
 * onItemClick and the watcher keep in step. The confirm button sends an invite, creates a group
 * or, after a dialog, requests member deletion, and group messages from the bus become
 * GroupOperationEvent dialogs in onEventMainThread.
 */
package com.talvino.inner.activity.main.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennoza.tm.tminner.android.pojo.req.DeleteGroupUserData;
import com.zennoza.tm.tminner.android.pojo.req.InviteJoinGroupData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.contact.GroupDetailActivity;
import com.talvino.inner.activity.officialaccount.OfficialAccountActivity;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.bean.event.GroupOperationEvent;
import com.talvino.inner.bean.event.MainTabEvent;
import com.talvino.inner.constant.IntentAction;
import com.talvino.inner.util.SearchUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.adapter.LocalSearchAdapter;
import com.talvino.inner.view.chatView.SearchAndDelView;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendUserNameComparator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import de.greenrobot.event.EventBus;

import greendao.gen.Account;
import greendao.gen.Group;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Registers itself as click, item-click, touch and focus listener, so each handler below tells its
 * sources apart by view id or by isActivityFrom.
 */
public class LocalSearchInfoActivity extends NewBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,View.OnTouchListener,View.OnFocusChangeListener{

    private ListView list_view;
    private TMActionBar mHeader;
    private EmptyDataView emptyDataView;
    private SearchAndDelView search_view;
    private EditText text_query_del;
    private RelativeLayout rl_clear;
    private RelativeLayout search_rel;
    private TextView cancel;
    private TextView selectCount;
    private LinearLayout lin_click;
    private TextView create_sure;
    private RelativeLayout bottom_lin;
    /**
     * Caret offset to restore after the watcher rewrites an over-long query; non-zero only between
     * the rewrite and the re-entrant onTextChanged call that setText triggers.
     */
    private int  mouse;
    private String groupId="";
    private String deptId;
    /**
     * Mode key from the isActivityFrom extra; initViews turns a missing value into an empty
     * string, so the equals checks never run on null, and any value matching no mode falls to the
     * general search branches.
     */
    private String isActivityFrom="";
    /**
     * userType of the current user's own row in delete mode, set by initListeners; while it is 1,
     * rows whose userType is 1 cannot be selected. Stays 0 when no row matches the current user
     * id.
     */
    private long myGroupType = 0;

    /**
     * Ids from the existIds extra; handed to the adapter, and in invite mode taps on rows with
     * these ids are ignored.
     */
    private ArrayList<String> existIds = new ArrayList<>();
    /**
     * Ids handed in through the selectIds extra as already chosen in invite and create modes;
     * initData turns them into selectList entries, and onItemClick removes an id once the user
     * deselects it.
     */
    private ArrayList<String> createIds = new ArrayList<>();
    /**
     * Current search results shown by the adapter; cleared and refilled in place on each query
     * change or data update rather than replaced.
     */
    private ArrayList<SearchResultInfo> list = new ArrayList<>();
    /**
     * Results the user has chosen; the confirm button sends ids taken from this list, not from
     * selectPostions.
     */
    private ArrayList<SearchResultInfo> selectList = new ArrayList<>();
    /**
     * Indices into list of the chosen results, passed to the adapter to mark rows; rebuilt by the
     * watcher after each refill because a chosen result can move to another index.
     */
    private ArrayList<Integer> selectPostions = new ArrayList<>();
    private Disposable mRxDisposable;
    private LocalSearchAdapter adapter;
    private SearchUtil searchUtil;
    /**
     * Most recent dialog; each show method overwrites it.
     */
    private TMAlertDialog dialog;
    /**
     * Caps the query at a weighted length of 30 and refilters the results on every edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
           String content = s.toString();
           int strLength = SDKUtils.getStrLength(content);
           // When the edited text exceeds 30, it is rebuilt from the untouched prefix and suffix
           // plus as many inserted characters as fit. Example: untouched text measured at 28 and a
           // paste of ab中 give 29 after a and 30 after b, both kept, while 中 would reach 33 and is
           // dropped, so the text becomes prefix + ab + suffix and the caret sits two places past
           // start.
           if(strLength>30){
               // mouse starts at the edit offset and advances once per kept character, ending just
               // after the last inserted character that fit.
               mouse=start;
               int editStart = start;
               int editEnd = editStart + count;
               String str1 = content.substring(editStart, editEnd);//被修改的字符
               String str2 = content.substring(0, editStart);
               String str3 = content.substring(editEnd, content.length());//未被修改的字符
               // lng starts from the weighted length of the text outside the edit, as measured by
               // SDKUtils.getStrLength; the loop then adds per inserted character.
               int lng = SDKUtils.getStrLength(str2 + str3);
               // Characters in this range add 3 to the running length; every other character adds
               // 1.
               Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
               // Splits the inserted text into single UTF-16 chars, so a character outside the
               // Basic Multilingual Plane arrives as two separate halves that are judged one by
               // one.
               String[] str = str1.split("");
               // afterHigh and highKept remember whether the previous char was a high surrogate
               // and whether it was kept, so the low half that follows can be compared with it.
               boolean afterHigh = false;
               boolean highKept = false;
               for (int i = 0; i < str.length; i++) {
                   // Skips any empty element the split yields.
                   if(!str[i].isEmpty()){
                       int lengthBefore = str2.length();
                       Matcher m = p.matcher(str[i]);
                       if(m.matches()){
                           lng+=3;
                           if(lng<=30){
                               str2+=str[i];//将修改的汉字加到未被修改的字符串
                               mouse+=1;
                           }else{
                               lng-=3;
                           }
                       }else{
                           lng++;
                           if(lng<=30){
                               str2+=str[i];//将修改的字加到未被修改的字符串
                               mouse+=1;
                           }else{
                               lng--;
                           }
                       }
                       // kept is true only when this char was just appended to str2.
                       boolean kept = str2.length() > lengthBefore;
                       // A low surrogate that got the opposite decision from its high half leaves
                       // str2 ending in a lone half; removing that last char and undoing its
                       // length and caret step leaves the whole pair out. Example: with room for
                       // one unit, the high half is kept and the low half is not, so the high half
                       // is taken back off.
                       if(afterHigh && Character.isLowSurrogate(str[i].charAt(0)) && kept != highKept){
                           // Only one half of the pair was kept; drop it so the pair stays whole.
                           lng-=SDKUtils.getStrLength(str2.substring(str2.length() - 1));
                           str2 = str2.substring(0, str2.length() - 1);
                           mouse-=1;
                       }
                       afterHigh = Character.isHighSurrogate(str[i].charAt(0));
                       highKept = kept;
                   }
               }
               // The selection is set before setText; setText runs this watcher again with text
               // within the limit, and the else-if branch below then places the caret at mouse, so
               // it lands just after the kept insertion.
               text_query_del.setSelection(mouse);
               text_query_del.setText(str2 + str3);
           }else if(mouse>0){
               text_query_del.setSelection(mouse);
               mouse=0;
           }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button shows only while the field has text.
            if (editable.length() == 0) {
                rl_clear.setVisibility(View.GONE);
            } else {
                rl_clear.setVisibility(View.VISIBLE);
            }
            // Refill list with the mode's filter on the trimmed query: invite and create modes
            // filter friends, the atTAG mode filters group users, and every other mode uses the
            // general filter.
            list.clear();
            if(isActivityFrom.equals(IntentAction.inviteGroupUsetTAG)){
                list.addAll(searchUtil.getFilterFriends(text_query_del.getText().toString().trim()));
            }else if(isActivityFrom.equals(IntentAction.atTAG)){
                list.addAll(searchUtil.getFilterGroupUserList(text_query_del.getText().toString().trim()));
            }else if(isActivityFrom.equals(IntentAction.createGroupTAG)){
                list.addAll(searchUtil.getFilterFriends(text_query_del.getText().toString().trim()));
            }else{
                list.addAll(searchUtil.getFilter(text_query_del.getText().toString().trim()));
            }
            // Selections survive refiltering: for each chosen result still present in list, its
            // new index is recorded. Example: a chosen contact at index 5 before the query changed
            // and at index 1 after it gives selectPostions [1].
            selectPostions.clear();
            for (int j = 0; j < selectList.size(); j++) {
                if (list.contains(selectList.get(j))) {
                    int id = list.indexOf(selectList.get(j));
                    if(selectPostions.contains(id)){
                        return;
                    }
                    selectPostions.add(id);
                }
            }
            // With no results, the empty view replaces the list.
            if (list == null || list.size() <= 0) {
                emptyDataView.setVisibility(View.VISIBLE);
                list_view.setVisibility(View.GONE);
            } else {
                list_view.setVisibility(View.VISIBLE);
                emptyDataView.setVisibility(View.GONE);
            }
            adapter.setPositions(selectPostions);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The group and department ids are read before initData, which uses groupId to build
        // SearchUtil and deptId to choose the department member list.
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupid");
        deptId = getIntent().getStringExtra("deptId");
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_search;
    }

    @Override
    public void initViews(Context mContext, View view) {
        super.initViews(mContext, view);
        createIds.clear();
        // isActivityFrom is assigned here; initData and every handler branch on it.
        isActivityFrom = getIntent().getStringExtra("isActivityFrom");
        if (GeneralUtils.isNullOrEmpty(isActivityFrom)) {
            isActivityFrom = "";
        }
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.del_group_user));
        search_rel = (RelativeLayout) findViewById(R.id.search_rel);
        cancel = (TextView) findViewById(R.id.cancel_query);
        list_view = (ListView) findViewById(R.id.list_view);
        search_view = (SearchAndDelView) findViewById(R.id.search_view);
        text_query_del = (EditText) search_view.findViewById(R.id.text_query_del);
        lin_click = (LinearLayout) search_view.findViewById(R.id.line_click);
        rl_clear = (RelativeLayout) search_view.findViewById(R.id.rl_clear);
        emptyDataView = (EmptyDataView) findViewById(R.id.view_data_empty);
        selectCount = (TextView) findViewById(R.id.selectCount);
        create_sure = (TextView) findViewById(R.id.create_sure);
        create_sure.setTextColor(getResources().getColor(R.color.unselected_color));
        bottom_lin = (RelativeLayout) findViewById(R.id.bottom_lin);
        emptyDataView.setEmptyDataText(R.string.no_search_data);
        // Invite and create modes start with the ids chosen on the previous screen, show their
        // count as 已选择:N人 and colour the confirm button blue when at least one is chosen.
        if (isActivityFrom.equals(IntentAction.inviteGroupUsetTAG)) {
            bottom_lin.setVisibility(View.VISIBLE);
            createIds = getIntent().getStringArrayListExtra("selectIds");
            selectCount.setText("已选择:" + createIds.size() + "人");
            if(createIds.size()>0){
                create_sure.setTextColor(getResources().getColor(R.color.blue_bg));
            }
        }
        if (isActivityFrom.equals(IntentAction.createGroupTAG)) {
            bottom_lin.setVisibility(View.VISIBLE);
            createIds = getIntent().getStringArrayListExtra("selectIds");
            selectCount.setText("已选择:" + createIds.size() + "人");
            if(createIds.size()>0){
                create_sure.setTextColor(getResources().getColor(R.color.blue_bg));
            }
        }
        text_query_del.setHint("搜索");
        // Delete mode shows the header and bottom bar but hides the search bar, and starts the
        // count at zero.
        if (isActivityFrom.equals("deletegroupuser")) {
            bottom_lin.setVisibility(View.VISIBLE);
            search_rel.setVisibility(View.GONE);
            mHeader.setVisibility(View.VISIBLE);
            selectCount.setText("已选择:0人");
        } else {
            // Other modes request focus on the query field and click it on each global layout
            // pass, so typing can start at once.
            text_query_del.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // 让EditText获取焦点
                            text_query_del.requestFocus();
                            text_query_del.performClick();
                        }
                    });
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The watcher is attached here, so text changes before this point don't refilter.
        text_query_del.addTextChangedListener(textWatcher);
        text_query_del.setOnTouchListener(this);
        text_query_del.setOnFocusChangeListener(this);
        lin_click.setOnTouchListener(this);
        cancel.setOnClickListener(this);
        create_sure.setOnClickListener(this);
        rl_clear.setOnClickListener(this);
        list_view.setOnTouchListener(this);
        // The IME search action only clears focus and hides the keyboard, since filtering already
        // happens in the watcher; returning false leaves the default editor-action handling in
        // place.
        text_query_del.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    text_query_del.clearFocus();
                    hideKeyBoard();// 隐藏键盘
                }
                return false;
            }
        });
        // Records the current user's own userType in delete mode from whatever list holds when
        // this runs; onItemClick reads it to block selecting rows of userType 1.
        if (isActivityFrom.equals("deletegroupuser")) {
            for (int i = 0; i < list.size(); i++) {
                if (MTCoreData.getDefault().getUserid().equals(list.get(i).getId())) {
                    myGroupType = list.get(i).getUserType();
                }
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        existIds = getIntent().getStringArrayListExtra("existIds");
        // Invite and create modes search friends and department users, then match each preselected
        // id to its result; ids with no match are skipped, and only the first match per id is
        // added.
        if (isActivityFrom.equals(IntentAction.inviteGroupUsetTAG)) {
            searchUtil = new SearchUtil(true);
            List<SearchResultInfo> selectInfos = searchUtil.initFriendsAndDeptUsers();
            for (int i = 0; i < createIds.size(); i++) {
                for (int j = 0; j < selectInfos.size(); j++) {
                    if (createIds.get(i).equals(selectInfos.get(j).getId())) {
                        selectList.add(selectInfos.get(j));
                        break;
                    }
                }
            }
        } else if (isActivityFrom.equals(IntentAction.deleteGroupUserTAG)) {
            searchUtil = new SearchUtil(groupId);
            if (GeneralUtils.isNotNullOrEmpty(deptId)) {
                List<SearchResultInfo> searchResultInfos = searchUtil.initDeptGroupUsers(true, deptId);
                if(GeneralUtils.isNotNull(searchResultInfos) && searchResultInfos.size() > 0) {
                    list_view.setVisibility(View.VISIBLE);
                    bottom_lin.setVisibility(View.VISIBLE);
                    emptyDataView.setVisibility(View.GONE);
                    list.addAll(searchResultInfos);
                } else {
                    bottom_lin.setVisibility(View.GONE);
                    emptyDataView.setVisibility(View.VISIBLE);
                    list_view.setVisibility(View.GONE);
                    emptyDataView.setEmptyDataText(R.string.no_data_dept_del);
                }
            } else {
                // Without a department, list starts as all group users, and no query filter is
                // applied.
                list.addAll(searchUtil.initUsers(false));
            }
        } else if (isActivityFrom.equals(IntentAction.createGroupTAG)) {
            searchUtil = new SearchUtil(true);
            List<SearchResultInfo> selectInfos = searchUtil.initFriendsAndDeptUsers();
            for (int i = 0; i < createIds.size(); i++) {
                for (int j = 0; j < selectInfos.size(); j++) {
                    if (createIds.get(i).equals(selectInfos.get(j).getId())) {
                        selectList.add(selectInfos.get(j));
                        break;
                    }
                }
            }
        } else {
            // General search: an empty groupId builds SearchUtil(false), a non-empty one a
            // group-scoped SearchUtil; list stays empty until the first query edit.
            if(groupId.equals("")){
                searchUtil = new SearchUtil(false);
            }else{
                searchUtil = new SearchUtil(groupId);
            }
        }
        // Binds the adapter to list; later refreshes mutate list and call notifyDataSetChanged.
        adapter = new LocalSearchAdapter(this,list);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(this);
        adapter.setExistIds(existIds);
        adapter.setActivityForm(isActivityFrom);
        // Subscribes to MessageModel events on MTRxBus until onDestroy disposes the subscription.
        mRxDisposable = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if(null != messageModel) {
                    switch (messageModel.getType()) {
                        // Avatar changes rebuild SearchUtil for the mode and reload list with the
                        // current query, so rows pick up new avatars.
                        case HandlerMsg.WHAT_FRIEND_UPDATE_HEAD:
                        case HandlerMsg.WHAT_UPDATE_GROUP_AVATOR:
                            //重新加载搜索结果
                            if (isActivityFrom.equals(IntentAction.createGroupTAG)) {
                                searchUtil = new SearchUtil(true);
                            } else if (groupId.equals("")) {
                                searchUtil = new SearchUtil(false);
                            } else {
                                searchUtil = new SearchUtil(groupId);
                            }
                            list.clear();
                            if (isActivityFrom.equals(IntentAction.inviteGroupUsetTAG)) {
                                list.addAll(searchUtil.getFilterFriends(text_query_del.getText().toString().trim()));
                            } else if (isActivityFrom.equals(IntentAction.atTAG)) {
                                list.addAll(searchUtil.getFilterGroupUserList(text_query_del.getText().toString().trim()));
                            } else if (isActivityFrom.equals(IntentAction.createGroupTAG)) {
                                list.addAll(searchUtil.getFilterFriends(text_query_del.getText().toString().trim()));
                            } else if (isActivityFrom.equals(IntentAction.deleteGroupUserTAG)) {
                                if (GeneralUtils.isNotNullOrEmpty(deptId)) {
                                    List<SearchResultInfo> deptUsers = searchUtil.initDeptGroupUsers(true, deptId);
                                    if (GeneralUtils.isNotNull(deptUsers)) {
                                        list.addAll(deptUsers);
                                    }
                                } else {
                                    list.addAll(searchUtil.initUsers(false));
                                }
                            } else {
                                list.addAll(searchUtil.getFilter(text_query_del.getText().toString().trim()));
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case HandlerMsg.WHAT_OTHER_QUIT:
                            break;
                        // A deletion result is acted on only for this screen's group: show the
                        // success toast and close.
                        case HandlerMsg.WHAT_DELETE_GROUP_USER_SUCCESS:
                            if (messageModel.getParam().equals(groupId)) {
                                ToastUtil.showOkToast(LocalSearchInfoActivity.this, R.string.del_friend_success);
                                finish();
                            }
                            break;
                        // Brings up GroupDetailActivity; CLEAR_TOP removes activities above an
                        // existing instance and SINGLE_TOP delivers the intent to that instance
                        // instead of creating a new one.
                        case HandlerMsg.WHAT_INVITE_GROUP_USER_SUCCESS:
                            Intent intent = new Intent(LocalSearchInfoActivity.this, GroupDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            break;
                        // Group lifecycle messages carry the group id as param; each is wrapped in
                        // a Group holding only that id and passed to onEventMainThread, which
                        // ignores other groups.
                        case HandlerMsg.WHAT_GROUP_STOP: {
                            Group group = new Group();
                            group.setGroupId(messageModel.getParam());
                            onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_DISABLE_GROUP, group));
                            break;
                        }
                        case HandlerMsg.WHAT_GROUP_DELETE_USER: {
                            Group group = new Group();
                            group.setGroupId(messageModel.getParam());
                            onEventMainThread(new GroupOperationEvent(GroupOperationEvent.KICK_OUT_GROUP, group));
                            break;
                        }
                        case HandlerMsg.WHAT_GROUP_EXIT:
                        case HandlerMsg.WHAT_USER_QUIT: {
                            Group group = new Group();
                            group.setGroupId(messageModel.getParam());
                            onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_EXIT_GROUP, group));
                            break;
                        }
                        case HandlerMsg.WHAT_OTHER_DISABLE_GROUP: {
                            Group group = new Group();
                            group.setGroupId(messageModel.getParam());
                            onEventMainThread(new GroupOperationEvent(GroupOperationEvent.OTHER_DISABLE_GROUP, group));
                            break;
                        }
                        // Losing admin rights while on the delete screen shows a dialog whose
                        // button closes the screen.
                        case HandlerMsg.WHAT_RESET_GROUP_ADMIN:
                            if (isActivityFrom.equals("deletegroupuser")) {
                                showExitActivityDialog("您已被取消管理员身份");
                            }
                            break;
                        case HandlerMsg.WHAT_DEPT_GROUP_USER_FAIL: {
                            Group group = new Group();
                            group.setGroupId(messageModel.getParam());
                            onEventMainThread(new GroupOperationEvent(GroupOperationEvent.UPDATE_GROUP_USER_DELETE_FAIL, group));
                            break;
                        }
                        case HandlerMsg.WHAT_GROUP_MANAGER_FAIL: {
                            Group group = new Group();
                            group.setGroupId(messageModel.getParam());
                            onEventMainThread(new GroupOperationEvent(GroupOperationEvent.UPDATE_GROUP_MANAGER_DELETE_FAIL, group));
                            break;
                        }
                    }
                }
            }
        });
        // Shows the keyboard 100 ms later rather than at once, after the current setup pass has
        // finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popKeyboard();
            }
        },100);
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
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops bus events from reaching the fields that are nulled below.
        mRxDisposable.dispose();
        mRxDisposable = null;
        list = null;
        selectList = null;
        searchUtil.clearAllList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_clear:
                // Clearing the text triggers the watcher, which refills list for the empty query.
                text_query_del.setText("");
                break;
            case R.id.cancel_query:
                hideKeyBoard();
                finish();
                break;
            case R.id.create_sure:
                // Each early return records the click with the analytics helper itself, because
                // the call at the end of the method is skipped.
                if (!NetworkUtil.isNetworkConnected(LocalSearchInfoActivity.this)) {
                    ToastUtil.showOkToast(LocalSearchInfoActivity.this, R.string.network_not_available);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Nothing is sent while no result is selected.
                if (selectList.size() == 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Invite sends the group id with the selected ids; the subscriber in initData
                // reacts to WHAT_INVITE_GROUP_USER_SUCCESS.
                if (isActivityFrom.equals(IntentAction.inviteGroupUsetTAG)) {
                    InviteJoinGroupData data = new InviteJoinGroupData();
                    ArrayList<String> users = new ArrayList<>();
                    for (SearchResultInfo info : selectList) {
                        users.add(info.getId());
                    }
                    data.setGroupId(groupId);
                    data.setUserIds(users);
                    MTCmd.sendProcessor(MTCmd.REQ_INVITE_USER_JOIN_GROUP).getProcessor().doRequest(data);
                }else if(isActivityFrom.equals(IntentAction.createGroupTAG)){
                    ArrayList<String> users = new ArrayList<>();
                    ArrayList<String> names = new ArrayList<>();
                    // The new group's name is built from the user's own nickname, taken from the
                    // self info or, if reading it throws, from the current account, plus each
                    // selected nickname that isn't null or empty.
                    String groupname = "";
                    try {
                        Account account = MTCoreData.getDefault().getSelfInfo().getAccount();
                        names.add(account.getUserNickName());
                    } catch (Exception e) {
                        Account account = MTCoreData.getDefault().getCurrentAccount();
                        if (GeneralUtils.isNotNull(account)) {
                            names.add(account.getUserNickName());
                        }
                    }
                    for (SearchResultInfo info : selectList) {
                        if (GeneralUtils.isNotNullOrEmpty(info.getNickName())) {
                            names.add(info.getNickName());
                        }
                        // Every selected id is sent, even when its nickname is empty and left out
                        // of the name.
                        users.add(info.getId());
                    }
                    // Names are sorted with FriendUserNameComparator and joined with 、;
                    // substring(1) strips the separator placed before the first name. Example:
                    // sorted [A, B, C] builds 、A、B、C and becomes A、B、C.
                    sortName(names);
                    for (String name : names) {
                        groupname = groupname + "、" + name;
                    }
                    groupname = groupname.substring(1);
                    // The group is created under the current user's group division.
                    String divideId = MTCoreData.getDefault().getGroupDivideByUserId(MTCoreData.getDefault().getUserid()).getGroupDivideId();
                    groupname = Utils.subGroupName(groupname, 30);//App层限制30个字符以内
                    MTSDKCore.getDefault().createGroup(groupname, users, divideId, Messages.GroupCategory.PRIVATE);
                } else if (isActivityFrom.equals("deletegroupuser")) {
                    // Delete mode asks for confirmation first; only clickOk sends the request, and
                    // the subscriber in initData closes the screen on
                    // WHAT_DELETE_GROUP_USER_SUCCESS for this group.
                    dialog = new TMAlertDialog(LocalSearchInfoActivity.this,
                            getString(R.string.sure_del), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
                    dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {

                        @Override
                        public void singleOk(String code, int flag) {
                        }

                        @Override
                        public void clickOk(String code, int flag) {
                            ArrayList<String> ids = new ArrayList<String>();
                            for (int i = 0; i < selectList.size(); i++) {
                                ids.add(selectList.get(i).getId());
                            }
                            DeleteGroupUserData deleteGroupUserData = new DeleteGroupUserData(groupId, ids);
                            MTCmd.sendProcessor(MTCmd.REQ_DELETE_GROUP_USER).getProcessor().doRequest(deleteGroupUserData);
                        }

                        @Override
                        public void clickCancel(int flag) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    });
                    dialog.show();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int posi = -1;
        // Invite mode toggles selection of the tapped row, keeping selectList, selectPostions and
        // the count label in step.
        if (isActivityFrom.equals(IntentAction.inviteGroupUsetTAG)) {
            if(existIds.contains(list.get(position).getId())){
                //已有的成员不可选择
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            // selectList.contains relies on SearchResultInfo equality; a hit deselects the row.
            if (selectList.contains(list.get(position))) {
                selectList.remove(list.get(position));
                selectPostions.remove(Integer.valueOf(position));
            } else {
                // A row not found in selectList whose id was preselected is matched by id instead:
                // that entry is removed and the id dropped from createIds, so the next tap selects
                // it through the plain add path.
                if (createIds.contains(list.get(position).getId())) {
                    for (int i = 0; i < selectList.size(); i++) {
                        if (list.get(position).getId().equals(selectList.get(i).getId())) {
                            posi = i;
                            selectList.remove(posi);
                            selectPostions.remove(Integer.valueOf(position));
                        }
                    }
                    createIds.remove(list.get(position).getId());
                } else {
                    selectList.add(list.get(position));
                    // The position is recorded at most once.
                    if(selectPostions.contains(position)){
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }
                    selectPostions.add(position);
                }
            }
            // Refresh the label and button colour: blue while anything is selected, the unselected
            // colour otherwise.
            selectCount.setText("已选择:" + selectList.size() + "人");
            if(selectList.size()>0){
                create_sure.setTextColor(getResources().getColor(R.color.blue_bg));
            }else{
                create_sure.setTextColor(getResources().getColor(R.color.unselected_color));
            }
            adapter.setPositions(selectPostions);
            adapter.notifyDataSetChanged();
        }else if (isActivityFrom.equals("deletegroupuser")) {
            // Delete mode toggles too, but rows of userType 2 can never be selected, and rows of
            // userType 1 can't be while the user's own type is 1; deselecting is always allowed.
            if (selectList.contains(list.get(position))) {
                selectList.remove(list.get(position));
                selectPostions.remove(Integer.valueOf(position));
            } else {
                if (list.get(position).getUserType() == 2) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                if (list.get(position).getUserType() == 1 && myGroupType == 1) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                selectList.add(list.get(position));
                if(selectPostions.contains(position)){
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                selectPostions.add(position);
            }
            selectCount.setText("已选择:" + selectList.size() + "人");
            if(selectList.size()>0){
                create_sure.setTextColor(getResources().getColor(R.color.blue_bg));
            }else{
                create_sure.setTextColor(getResources().getColor(R.color.unselected_color));
            }
            adapter.setPositions(selectPostions);
            adapter.notifyDataSetChanged();
        } else if (isActivityFrom.equals(IntentAction.createGroupTAG)) {
            // Create mode toggles like invite mode without the existing-member check, and
            // deselecting also drops the id from createIds.
            if (selectList.contains(list.get(position))) {
                selectList.remove(list.get(position));
                selectPostions.remove(Integer.valueOf(position));
                createIds.remove(list.get(position).getId());
            } else {
                if (createIds.contains(list.get(position).getId())) {
                    for (int i = 0; i < selectList.size(); i++) {
                        if (list.get(position).getId().equals(selectList.get(i).getId())) {
                            selectList.remove(i);
                            selectPostions.remove(Integer.valueOf(position));
                        }
                    }
                    createIds.remove(list.get(position).getId());
                } else {
                    selectList.add(list.get(position));
                    selectPostions.add(position);
                }
            }
            if(selectList.size()>0){
                create_sure.setTextColor(getResources().getColor(R.color.blue_bg));
            }else{
                create_sure.setTextColor(getResources().getColor(R.color.unselected_color));
            }
            selectCount.setText("已选择:" + selectList.size() + "人");
            adapter.setPositions(selectPostions);
            adapter.notifyDataSetChanged();
        }else if(isActivityFrom.equals(IntentAction.atTAG)){
            // The atTAG mode returns the row's shown name under atname and its id under userid
            // with RESULT_OK, then closes.
            Intent intent = new Intent();
            intent.putExtra("atname",((TextView)(view.findViewById(R.id.item_name_tv))).getText().toString());
            intent.putExtra("userid",list.get(position).getId());
            setResult(RESULT_OK,intent);
            finish();
        }else{
            // General search: results of type 3 open the official account page instead of a chat.
            if(list.get(position).getType()==3){
                //公众号
                Intent intent = new Intent(this, OfficialAccountActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("official_chat_type_key", 3);
                bundle.putString("official_chat_id_key", list.get(position).getId());
                bundle.putString("official_chat_default_name", list.get(position).getName());
                bundle.putString("isfromActivity", "isFromLocalSerachActivity");
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            // The user's own entry opens no chat unless its type is 4; a toast is shown instead.
            if(list.get(position).getId().equals(MTCoreData.getDefault().getUserid())
                    && list.get(position).getType() != 4) {
                mLayerHelper.showToast(R.string.can_not_talk_to_self);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            // Opens a chat with the result's type and id, started for a result under request code
            // 105.
            Intent intent = new Intent(this, ChatListActivity.class);
            Bundle bundle = new Bundle();;
            bundle.putInt("chat_type_key", list.get(position).getType());
            bundle.putString("chat_id_key", list.get(position).getId());
            bundle.putString("flag", "isFromLocalSerachActivity");
            intent.putExtras(bundle);
            startActivityForResult(intent, 105);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.text_query_del:
                // The clear button hides on focus loss and reappears on focus only when there is
                // text, matching the watcher's rule.
                if (!hasFocus) {
                    rl_clear.setVisibility(View.GONE);
                } else if (text_query_del.getText().toString().length() > 0) {
                    rl_clear.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching the search box area opens the keyboard and makes the field focusable again;
        // touching the list hides the keyboard and makes the field unfocusable. Returning false
        // lets each view still handle the touch itself.
        int id = view.getId();
        switch (id) {
            case R.id.line_click:
                openKeyBoard(view);
                text_query_del.setFocusable(true);
                text_query_del.setFocusableInTouchMode(true);
                text_query_del.requestFocus();
                break;
            case R.id.list_view:
                hideKeyBoard();
                text_query_del.setFocusable(false);
                break;
            case R.id.text_query_del:
                text_query_del.setFocusable(true);
                text_query_del.setFocusableInTouchMode(true);
                text_query_del.requestFocus();
                break;
        }
        return false;
    }

    /**
     * Handles group events only for this screen's group; a null event or another group's id is
     * ignored.
     */
    public void onEventMainThread(GroupOperationEvent event) {
        if (null == event) {
            return;
        }
        if (!groupId.equals(event.getGroup().getGroupId())) {
            return;
        }
        switch (event.getEventCode()) {
            case GroupOperationEvent.SELF_DISABLE_GROUP:
                showDisableGroupDialog(event.getEventCode(), getString(R.string.you_disable_group));
                break;
            case GroupOperationEvent.SELF_EXIT_GROUP:
                showDisableGroupDialog(event.getEventCode(), getString(R.string.self_exit_from_group));
                break;
            case GroupOperationEvent.KICK_OUT_GROUP:
                showDisableGroupDialog(event.getEventCode(), getString(R.string.member_be_delete_from_group));
                break;
            case GroupOperationEvent.OTHER_DISABLE_GROUP:
                showDisableGroupDialog(event.getEventCode(), getString(R.string.group_been_disable));
                break;
            // UPDATE_GROUP_INFO shows a notice and reloads list from the group's member
            // references.
            case GroupOperationEvent.UPDATE_GROUP_INFO:
                showNormalGroupDialog(getString(R.string.cancel_manager));
                list.clear();
                list.addAll(searchUtil.initGroupUserRef(groupId, true));
                adapter.notifyDataSetChanged();
                break;
            case GroupOperationEvent.UPDATE_GROUP_USER_DELETE_FAIL:
                showNormalGroupDialog(getString(R.string.dept_group_user_delete_fail));
                break;
            case GroupOperationEvent.UPDATE_GROUP_MANAGER_DELETE_FAIL:
                showNormalGroupDialog(getString(R.string.group_manager_delete_fail));
                break;
        }
    }

    /**
     * 群解散或者群禁用
     * @param eventCode 事件CODE
     * @param tips 提示语
     */
    public void showDisableGroupDialog(int eventCode, String tips) {
        // The dialog can't be cancelled or closed by an outside touch, and the key listener
        // consumes the first back press, so the single button is the way out.
        dialog = new TMAlertDialog(this, tips, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        // The button returns to MainActivity, clearing activities above it, and posts
        // MainTabEvent(0, "") on EventBus.
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String code, int flag) {
                Intent intent = new Intent(LocalSearchInfoActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                EventBus.getDefault().post(new MainTabEvent(0, ""));
            }

            @Override
            public void clickOk(String code, int flag) {
            }

            @Override
            public void clickCancel(int flag) {
            }
        });
    }

    /**
     * 普通群操作对话框
     * @param tips 提示语
     */
    public void showNormalGroupDialog(String tips) {
        // Same non-dismissible setup as the disable dialog, but its button only closes this
        // screen.
        dialog = new TMAlertDialog(this, tips, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String code, int flag) {
                finish();
            }

            @Override
            public void clickOk(String code, int flag) {
            }

            @Override
            public void clickCancel(int flag) {
            }
        });
    }

    /**
     * Sorts the given list in place.
     */
    private void sortName(List<String> namelist) {
        Collections.sort(namelist, new FriendUserNameComparator());
    }

    public void showExitActivityDialog(String tips) {
        // Same setup as showNormalGroupDialog; the bus subscriber uses it when admin rights are
        // removed in delete mode.
        dialog = new TMAlertDialog(this, tips, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String code, int flag) {
                finish();
            }

            @Override
            public void clickOk(String code, int flag) {
            }

            @Override
            public void clickCancel(int flag) {
            }
        });
    }

    /**
     * 弹出键盘
     */
    public void popKeyboard() {
        //键盘管理器
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard for the query field, with no extra flags.
        m.showSoftInput(text_query_del, 0);
    }

}
