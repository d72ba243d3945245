/*
 * Lets the user search the members of one group and, when opened from the add-admin flow, tick up
 * to four of them as group admins and submit the choice. Typed text is cut to a 30-unit budget by
 * the TextWatcher. The text is then filtered through SearchUtil into the shared result list, which
 * the adapter renders. Ticked ids live in selectIds and are compared with the group's current
 * admins to colour the confirm button. The submission runs asynchronously, and its outcome, along
 * with group shutdown notices, arrives as MTRxBus messages; shutdown notices become a blocking
 * dialog that returns to MainActivity.
 */
package com.talvino.inner.activity.main.setting;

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

import com.zennoza.tm.tminner.android.pojo.req.AddGroupAdminData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.bean.event.GroupOperationEvent;
import com.talvino.inner.bean.event.MainTabEvent;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.SearchUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.adapter.SearchGroupAdminAdaper;
import com.talvino.inner.view.chatView.SearchAndDelView;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendUserNameComparator;

import de.greenrobot.event.EventBus;

import greendao.gen.Group;
import greendao.gen.GroupUser;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * One instance serves as click, item, touch and focus listener for the views wired in
 * initListener, and each callback dispatches on the view id.
 */
public class SearchGroupAdminActivity extends NewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, View.OnFocusChangeListener {

    private TMActionBar mHeader;

    private RelativeLayout search_rel;
    private SearchAndDelView search_view;
    private EditText text_query_del;
    private ListView list_view;
    private RelativeLayout rl_clear;
    private SearchGroupAdminAdaper adapter;
    private TextView cancel, selectCount;
    /**
     * Backing list handed to the adapter; every filter pass clears and refills this same instance
     * rather than replacing it.
     */
    private ArrayList<SearchResultInfo> list = new ArrayList<>();
    private LinearLayout lin_click;
    private EmptyDataView emptyDataView;

    private SearchUtil searchUtil;
    private String groupId = "";
    private String isActivityFrom = "";
    private ArrayList<Integer> selectPostions = new ArrayList<>();
    /**
     * Ids ticked in the current session; in add-admin mode it is replaced by the list passed in
     * the intent.
     */
    private ArrayList<String> selectIds = new ArrayList<>();
    private long myGroupType = 0;
    /**
     * Ids of group users whose user type is 1, taken when the screen opens and used as the
     * baseline for deciding whether the selection changed.
     */
    private List<String> oldIdList = new ArrayList<>();

    /**
     * Kept so onDestroy can dispose the MTRxBus subscription opened in initData.
     */
    private Disposable subscribe;
    private TMAlertDialog dialog;
    private TextView create_sure;
    private RelativeLayout bottom_lin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData uses views found in initView, and initListener comes last
        // because the text watcher needs the searchUtil and adapter that initData creates.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
        initListener();
    }

    public void initView() {
        selectIds.clear();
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
        text_query_del.setHint("搜索");

        //自动弹键盘
        text_query_del.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is never removed, so focus is requested and a click performed again
                // on every global layout pass, not only the first.
                text_query_del.requestFocus();
                text_query_del.performClick();
            }
        });
    }

    public void initListener() {
        text_query_del.addTextChangedListener(textWatcher);
        text_query_del.setOnTouchListener(this);
        text_query_del.setOnFocusChangeListener(this);
        lin_click.setOnTouchListener(this);
        cancel.setOnClickListener(this);
        create_sure.setOnClickListener(this);
        rl_clear.setOnClickListener(this);
        list_view.setOnTouchListener(this);
        list_view.setOnItemClickListener(this);
        text_query_del.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action closes the keyboard; returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    text_query_del.clearFocus();
                    hideKeyBoard();
                }
                return false;
            }
        });
    }


    @Override
    public void initData() {

        // The intent must carry isActivityFrom, since it is compared with equals below without a
        // null check.
        groupId = getIntent().getStringExtra("groupid");
        isActivityFrom = getIntent().getStringExtra("isActivityFrom");
        searchUtil = new SearchUtil(groupId, "addGroupAdminActivity");

        // Only in add-admin mode is the bottom bar shown and the admin baseline loaded; in any
        // other mode tapping a row does nothing.
        if (isActivityFrom.equals("addGroupAdminActivity")) {
            bottom_lin.setVisibility(View.VISIBLE);
            selectIds = getIntent().getStringArrayListExtra("selectIds");
            List<GroupUser> groupUsers = MTCoreData.getDefault().getAllGroupUsers(groupId);
            if (GeneralUtils.isNotNull(groupUsers) && groupUsers.size() > 0) {
                for (GroupUser user : groupUsers) {
                    if (user.getUserType() == 1) {
                        // Collects the baseline admin ids; with no group users the baseline stays
                        // empty, so any non-empty selection counts as a change.
                        oldIdList.add(user.getFriendUserId());
                    }
                }
            }
            showAdminSelectCount();
        }

        adapter = new SearchGroupAdminAdaper(SearchGroupAdminActivity.this, list);
        // The adapter receives the same selectIds reference that onItemClick later edits, and
        // notifyDataSetChanged redraws the rows against it.
        adapter.setExistIds(selectIds);
        adapter.setActivityForm(isActivityFrom);
        list_view.setAdapter(adapter);

        // Messages for other groups are only filtered out later, in onEventMainThread; here each
        // type is just mapped to a local action.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel messageModel) throws Exception {
                        if (messageModel == null) {
                            return;
                        }

                        switch (messageModel.getType()) {
                            case HandlerMsg.WHAT_OTHER_QUIT:
                                // Whether or not the id matches, this case ends without doing
                                // anything else.
                                if (!messageModel.getParam().equals(groupId)) {
                                    return;
                                }
                                break;
                            case HandlerMsg.WHAT_FRIEND_UPDATE_HEAD:
                            case HandlerMsg.WHAT_UPDATE_GROUP_AVATOR:
                                // A fresh SearchUtil is built so the changed head or avatar data
                                // is picked up, then the current trimmed query is re-run.
                                searchUtil = new SearchUtil(groupId, "addGroupAdminActivity");
                                list.clear();
                                list.addAll(searchUtil.getAddAdminFilter(text_query_del.getText().toString().trim()));
                                adapter.notifyDataSetChanged();
                                break;

                            case HandlerMsg.WHAT_GROUP_STOP:
                                // Each group shutdown type is wrapped in a Group that carries only
                                // the id from the message, so onEventMainThread can match it
                                // against groupId.
                                Group eventGroup = new Group();
                                eventGroup.setGroupId(messageModel.getParam());
                                onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_DISABLE_GROUP, eventGroup));
                                break;

                            case HandlerMsg.WHAT_GROUP_DELETE_USER:
                                Group eventGroup1 = new Group();
                                eventGroup1.setGroupId(messageModel.getParam());
                                onEventMainThread(new GroupOperationEvent(GroupOperationEvent.KICK_OUT_GROUP, eventGroup1));
                                break;
                            case HandlerMsg.WHAT_GROUP_EXIT:
                            case HandlerMsg.WHAT_USER_QUIT:
                                Group eventGroup2 = new Group();
                                eventGroup2.setGroupId(messageModel.getParam());
                                onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_EXIT_GROUP, eventGroup2));
                                break;
                            case HandlerMsg.WHAT_OTHER_DISABLE_GROUP:
                                Group eventGroup3 = new Group();
                                eventGroup3.setGroupId(messageModel.getParam());
                                onEventMainThread(new GroupOperationEvent(GroupOperationEvent.OTHER_DISABLE_GROUP, eventGroup3));
                                break;
                            case HandlerMsg.WHAT_ADD_GROUP_ADMIN_TIMEOUT:
                                // A timeout of the admin request is reported with the same message
                                // as having no network.
                                ToastUtil.showOkToast(SearchGroupAdminActivity.this, R.string.network_not_available);
                                break;
                            case HandlerMsg.WHAT_ADD_GROUP_ADMIN_SUCCESS:
                                // Result code 1000 tells the caller the admin list was saved; the
                                // toast is shown after finish, using this activity as context.
                                setResult(1000);
                                finish();
                                ToastUtil.showOkToast(SearchGroupAdminActivity.this, R.string.save_success);
                                break;
                        }
                    }
                });

        //延迟弹出键盘
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs 100 ms after initData, which gives the search field time to be laid out
                // before the soft keyboard is requested.
                popKeyboard();
            }
        }, 100);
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
        // The subscription is disposed first so no later message touches the list, which is nulled
        // right after.
        subscribe.dispose();
        subscribe = null;
        list = null;
        searchUtil.clearAllList();
    }

    /**
     * Keeps the query within 30 length units as measured by SDKUtils.getStrLength, then re-filters
     * the results on every change.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Cursor position worked out by a trim pass; the nested callback that setText triggers
        // uses it to put the cursor back.
        private int mouse;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            // Over budget: only the inserted span [start, start+count) is trimmed, and the text on
            // either side of it is kept whole.
            if (SDKUtils.getStrLength(str) > 30) {
                mouse = start;
                String temp = str.substring(start, start + count);
                String buffer0 = str.substring(0, start);
                String buffer2 = str.substring(start + count, str.length());
                String buffer1 = "";
                // The budget starts from the length of the untouched text around the insertion,
                // and each kept character is added to it.
                int i = SDKUtils.getStrLength(buffer0 + buffer2);
                Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
                // Splitting on the empty regex yields one-char strings, and any empty element is
                // skipped in the loop.
                String[] split = temp.split("");
                boolean afterHigh = false;
                boolean highKept = false;
                for (int j = 0; j < split.length; j++) {
                    if (split[j].isEmpty()) {
                        continue;
                    }
                    int lengthBefore = buffer1.length();
                    Matcher matcher = pattern.matcher(split[j]);
                    // A character in the CJK range costs 3 units and any other costs 1, and a
                    // character that would push the count past 30 is dropped. Example: with 28
                    // units outside, pasting "ab中" keeps a (29) and b (30), then drops 中 (33), so
                    // buffer1 is "ab" and mouse becomes start+2.
                    if (matcher.matches()) {
                        i = i + 3;
                        if (i > 30) {
                            i = i - 3;
                        } else {
                            buffer1 = buffer1 + split[j];
                            mouse++;
                        }
                    } else {
                        i++;
                        if (i > 30) {
                            i--;
                        } else {
                            buffer1 = buffer1 + split[j];
                            mouse++;
                        }
                    }
                    // kept is true when this character was appended; the surrogate check below
                    // uses it to compare with the preceding high surrogate.
                    boolean kept = buffer1.length() > lengthBefore;
                    if (afterHigh && Character.isLowSurrogate(split[j].charAt(0)) && kept != highKept) {
                        // Only one half of the pair was kept; drop it so the pair stays whole.
                        i -= SDKUtils.getStrLength(buffer1.substring(buffer1.length() - 1));
                        buffer1 = buffer1.substring(0, buffer1.length() - 1);
                        mouse--;
                    }
                    // Remembers whether this char opens a surrogate pair and whether it was kept,
                    // for the pair check on the next char.
                    afterHigh = Character.isHighSurrogate(split[j].charAt(0));
                    highKept = kept;
                }
                // The selection is set before setText; the nested onTextChanged that setText fires
                // then places the cursor through the else branch, provided the trimmed text is
                // within budget.
                text_query_del.setSelection(mouse);
                text_query_del.setText(buffer0 + buffer1 + buffer2);
            } else {
                // mouse is only non-zero right after a trim, so this restores the cursor once and
                // then resets it.
                if (mouse > 0) {
                    text_query_del.setSelection(mouse);
                    mouse = 0;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while there is text.
            if (s.length() == 0) {
                rl_clear.setVisibility(View.GONE);
            } else {
                rl_clear.setVisibility(View.VISIBLE);
            }

            list.clear();
            // The trimmed query is filtered again, and an empty result swaps the list for the
            // empty-data view.
            list.addAll(searchUtil.getAddAdminFilter(text_query_del.getText().toString().trim()));
            if (list != null && list.size() > 0) {
                list_view.setVisibility(View.VISIBLE);
                emptyDataView.setVisibility(View.GONE);
                adapter.setmList(list);
                adapter.notifyDataSetChanged();
            } else {
                emptyDataView.setVisibility(View.VISIBLE);
                list_view.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_clear:
                // Emptying the field runs the watcher, which re-filters with an empty query.
                text_query_del.setText("");
                break;
            case R.id.cancel_query:
                hideKeyBoard();
                finish();
                break;
            case R.id.create_sure:
                // Without a connection the request is not sent and only a toast is shown.
                if (!NetworkUtil.isNetworkConnected(this)) {
                    ToastUtil.showOkToast(this, R.string.network_not_available);
                    break;
                }
                // Nothing is sent only when both the selection and the baseline are empty, so an
                // emptied selection is still submitted when the group had admins.
                if (selectIds.size() == 0 && oldIdList.size() == 0) {
                    return;
                }
                addGroupAdmin(selectIds, groupId);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isActivityFrom.equals("addGroupAdminActivity")) {
            // Row positions index straight into list, the same list the adapter shows.
            String operationId = list.get(position).getId();
            if (selectIds.contains(operationId)) {
                selectIds.remove(operationId);
            } else {
                selectIds.add(operationId);
                // Taps cannot grow the selection past four: with four ticked, a fifth is added,
                // found to make five, removed again, and a toast shown without a redraw.
                if (selectIds.size() > 4) {
                    selectIds.remove(operationId);
                    ToastUtil.showOkToast(this, R.string.max_group_admin);
                    return;
                }
            }
            // The count label and confirm colour are refreshed before the rows redraw.
            showAdminSelectCount();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.text_query_del:
                // Losing focus always hides the clear button, and gaining it shows the button only
                // when there is text.
                if (!hasFocus) {
                    rl_clear.setVisibility(View.GONE);
                } else if (text_query_del.getText().toString().length() > 0) {
                    rl_clear.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the list hides the keyboard and makes the field unfocusable, and touching the
        // search area makes it focusable and focused again.
        switch (v.getId()) {
            case R.id.line_click:
                openKeyBoard(v);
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
        // Returning false lets each view go on with its normal touch handling, such as clicks and
        // list scrolling.
        return false;
    }

    public void onEventMainThread(GroupOperationEvent event) {
        if (event == null) {
            return;
        }
        // Events for any other group are ignored; each accepted code picks its own message string
        // for the same dialog.
        if (!groupId.equals(event.getGroup().getGroupId())) {
            return;
        }
        int eventCode = event.getEventCode();
        switch (eventCode) {
            case GroupOperationEvent.SELF_DISABLE_GROUP:
                showDisableGroupDialog(eventCode, getString(R.string.you_disable_group));
                break;
            case GroupOperationEvent.SELF_EXIT_GROUP:
                showDisableGroupDialog(eventCode, getString(R.string.self_exit_from_group));
                break;
            case GroupOperationEvent.KICK_OUT_GROUP:
                showDisableGroupDialog(eventCode, getString(R.string.member_be_delete_from_group));
                break;
            case GroupOperationEvent.OTHER_DISABLE_GROUP:
                showDisableGroupDialog(eventCode, getString(R.string.group_been_disable));
                break;
        }
    }

    public void showDisableGroupDialog(int eventCode, String msg) {

        // The dialog blocks the screen: it cannot be cancelled, a touch outside does nothing, and
        // the key listener below swallows the first back press.
        dialog = new TMAlertDialog(this, msg,
                TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //屏蔽按键
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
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
            public void singleOk(String msg, int eventCode) {
                // The single button clears the stack back to an existing MainActivity, then posts
                // a MainTabEvent on EventBus.
                Intent intent = new Intent(SearchGroupAdminActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                EventBus.getDefault().post(new MainTabEvent(0, ""));
            }

            @Override
            public void clickOk(String msg, int eventCode) {

            }

            @Override
            public void clickCancel(int eventCode) {

            }
        });

    }

    private void sortName(List<String> list) {
        // 排序
        Collections.sort(list, new FriendUserNameComparator());
    }

    /**
     * 弹出键盘
     */
    public void popKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard with no extra show options.
        inputManager.showSoftInput(text_query_del, 0);
    }

    private void showAdminSelectCount() {
        // Returns early when selectIds is null, which can happen if the intent carried no
        // selectIds list.
        if (!GeneralUtils.isNotNull(selectIds)) {
            return;
        }
        int selectSize = selectIds.size();
        // With nothing ticked, the button shows the active colour only when admins existed,
        // because clearing them is a change.
        if (selectSize == 0) {
            if (GeneralUtils.isNotNull(oldIdList) && oldIdList.size() > 0) {
                create_sure.setTextColor(getResources().getColor(R.color.selected_color));
            } else {
                create_sure.setTextColor(getResources().getColor(R.color.unselected_color));
            }
        } else {
            // A selection that matches the baseline leaves the button in the inactive colour.
            // Example: baseline [A,B] with selection [B,A] gives the inactive colour, while
            // selection [A] gives the active one.
            if (differList(oldIdList, selectIds)) {
                create_sure.setTextColor(getResources().getColor(R.color.unselected_color));
            } else {
                create_sure.setTextColor(getResources().getColor(R.color.selected_color));
            }
        }
        // The label shows the count of ticked ids, including any passed in through the intent.
        selectCount.setText("已选择:" + selectSize + "人");
    }

    /**
     * Returns true only when both lists have the same size and every selected id is in oldIdList,
     * so order does not matter; a null baseline returns false.
     */
    private boolean differList(List<String> oldIdList, List<String> selectIds) {
        if (GeneralUtils.isNotNull(oldIdList)) {
            if (oldIdList.size() != selectIds.size()) {
                return false;
            } else {
                for (String item : selectIds) {
                    if (!oldIdList.contains(item)) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Sends the request through ChatUtils and returns at once; success or timeout comes back later
     * as an MTRxBus message handled in initData.
     */
    private void addGroupAdmin(List<String> adminIds, String mGroupId) {
        AddGroupAdminData addGroupAdminData = new AddGroupAdminData();
        addGroupAdminData.setGroupId(mGroupId);
        addGroupAdminData.setUserIds(adminIds);
        ChatUtils.asynAddGroupAdmin(addGroupAdminData);
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout used by setContentView in onCreate.
        return R.layout.activity_local_search;
    }
}
