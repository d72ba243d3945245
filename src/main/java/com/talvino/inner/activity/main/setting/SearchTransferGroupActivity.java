/*
 * Lets the user search the members of one group, whose id comes from the "groupid" intent extra,
 * and pick one to transfer the group to. Each edit to the query field is capped at 30 length
 * units, then filtered through SearchUtil.getAddAdminFilter into the list shared with the adapter.
 * Tapping a row opens a confirm dialog that sends the transfer through ChatUtils.asynTransGroup.
 * Outcomes and group status changes arrive as MessageModel values on an MTRxBus subscription,
 * which is held from initData until onDestroy disposes it.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.bean.event.GroupOperationEvent;
import com.talvino.inner.bean.event.MainTabEvent;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.SearchUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.adapter.SearchGroupAdminAdaper;
import com.talvino.inner.view.chatView.SearchAndDelView;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendUserNameComparator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import de.greenrobot.event.EventBus;

import greendao.gen.Group;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class SearchTransferGroupActivity extends NewBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,View.OnTouchListener,View.OnFocusChangeListener {

    private RelativeLayout search_rel;
    private TextView cancel;
    private ListView list_view;
    /**
     * Backing list for the adapter; it is cleared and refilled in place so the adapter and
     * onItemClick positions see the same rows.
     */
    private ArrayList<SearchResultInfo> list = new ArrayList<>();

    /**
     * Handle of the MTRxBus subscription made in initData; onDestroy disposes it.
     */
    private Disposable subscribe;
    private String groupId = "";
    /**
     * Read from the "isActivityFrom" extra; onItemClick only starts a transfer when it equals
     * "transferGroupActivity".
     */
    private String isActivityFrom = "";
    /**
     * Shared by the transfer confirm dialog and the group status dialog, so transferTip dismisses
     * whichever of them is held here before building a new one.
     */
    private TMAlertDialog dialog;
    private TMActionBar mHeader;
    private SearchAndDelView search_view;
    private RelativeLayout rl_clear;
    private EditText text_query_del;
    private EmptyDataView emptyDataView;
    private SearchGroupAdminAdaper adapter;
    /**
     * Loads the group's member data for filtering; it is rebuilt when an avatar update arrives so
     * that filtering uses fresh data.
     */
    private SearchUtil searchUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupid");
        // initData binds the adapter to list_view and later reads text_query_del, so those views
        // must already be bound when this runs.
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_search;
    }

    @Override
    public void initViews(Context context, View view) {
        super.initViews(context, view);
        isActivityFrom = getIntent().getStringExtra("isActivityFrom");
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        String addGroupTransferAdmin = getString(R.string.del_group_user);
        mHeader.setActionTextTitle(addGroupTransferAdmin);
        search_rel = (RelativeLayout) findViewById(R.id.search_rel);
        cancel = (TextView) findViewById(R.id.cancel_query);
        list_view = (ListView) findViewById(R.id.list_view);
        search_view = (SearchAndDelView) findViewById(R.id.search_view);
        text_query_del = (EditText) search_view.findViewById(R.id.text_query_del);
        rl_clear = (RelativeLayout) search_view.findViewById(R.id.rl_clear);
        emptyDataView = (EmptyDataView) findViewById(R.id.view_data_empty);
        emptyDataView.setEmptyDataText(R.string.no_search_data);
        text_query_del.setHint("搜索");
        // The listener is never removed, so on every global layout pass the query field asks for
        // focus again and receives a click.
        text_query_del.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        text_query_del.requestFocus();
                        text_query_del.performClick();
                    }
                });
        isActivityFrom.equals("addGroupAdminActivity");

    }

    @Override
    public void initListeners() {
        super.initListeners();
        text_query_del.addTextChangedListener(textWatcher);
        text_query_del.setOnTouchListener(this);
        text_query_del.setOnFocusChangeListener(this);
        cancel.setOnClickListener(this);
        rl_clear.setOnClickListener(this);
        list_view.setOnTouchListener(this);
        list_view.setOnItemClickListener(this);
        // The search key on the soft keyboard ends editing: focus is cleared and the keyboard is
        // hidden.
        text_query_del.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    text_query_del.clearFocus();
                    hideKeyBoard();
                }
                // Returning false leaves the editor action to the default handling as well.
                return false;
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // "transferGroupActivity" is passed as the mode for this group's member search.
        searchUtil = new SearchUtil(groupId, "transferGroupActivity");
        adapter = new SearchGroupAdminAdaper(this, list);
        adapter.setActivityForm(isActivityFrom);
        list_view.setAdapter(adapter);
        // Maps bus messages to UI reactions: group stop, kick, exit and other-disable become
        // GroupOperationEvent values for this screen, and transfer outcomes close the screen or
        // show a toast.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel == null)
                    return;
                // Each group status case wraps the message parameter as a group id, so
                // onEventMainThread drops messages that concern other groups.
                switch (messageModel.getType()) {
                    case HandlerMsg.WHAT_GROUP_STOP:
                        Group group = new Group();
                        group.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_DISABLE_GROUP, group));
                        break;
                    case HandlerMsg.WHAT_GROUP_DELETE_USER:
                        Group group1 = new Group();
                        group1.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.KICK_OUT_GROUP, group1));
                        break;
                    case HandlerMsg.WHAT_GROUP_EXIT:
                    case HandlerMsg.WHAT_USER_QUIT:
                        Group group2 = new Group();
                        group2.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_EXIT_GROUP, group2));
                        break;
                    case HandlerMsg.WHAT_FRIEND_UPDATE_HEAD:
                    case HandlerMsg.WHAT_UPDATE_GROUP_AVATOR:
                        // The current query is trimmed and run again against the new SearchUtil,
                        // so the visible rows keep their filter after the reload.
                        searchUtil = new SearchUtil(groupId, "transferGroupActivity");
                        list.clear();
                        list.addAll(searchUtil.getAddAdminFilter(text_query_del.getText().toString().trim()));
                        adapter.notifyDataSetChanged();
                        break;
                    case HandlerMsg.WHAT_OTHER_QUIT:
                        if (!messageModel.getParam().equals(groupId))
                            return;
                        break;
                    case HandlerMsg.WHAT_OTHER_DISABLE_GROUP:
                        Group group3 = new Group();
                        group3.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.OTHER_DISABLE_GROUP, group3));
                        break;
                    case HandlerMsg.WHAT_TRANSFER_GROUP_SUCCESS:
                        // Result code 1000 tells the caller the transfer succeeded; it is set
                        // before finish so that the caller receives it.
                        setResult(1000);
                        finish();
                        ToastUtil.showOkToast(SearchTransferGroupActivity.this, R.string.transfer_group_success);
                        break;
                    case HandlerMsg.WHAT_TRANSFER_GROUP_TIMEOUT:
                        ToastUtil.showOkToast(SearchTransferGroupActivity.this, R.string.network_not_available);
                        break;
                    case HandlerMsg.WHAT_TRANSFER_GROUP_GROUP_USER_NOT_EXIST:
                        // No result is set on this path, so the caller sees the default result.
                        finish();
                        ToastUtil.showOkToast(SearchTransferGroupActivity.this, R.string.transfer_group_user_not_exits);
                        break;
                }
            }
        });
        // popKeyboard runs 100 ms later on the thread that called initData, through a Handler
        // bound to that thread's looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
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
        // Disposing first means no later bus message can reach list, which is set to null just
        // below.
        subscribe.dispose();
        subscribe = null;
        list = null;
        // Frees the data held by SearchUtil once the screen is gone.
        searchUtil.clearAllList();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.cancel_query:
                hideKeyBoard();
                finish();
                break;
            case R.id.rl_clear:
                // Clearing the text fires the watcher, which hides the clear button and refilters
                // with an empty query.
                text_query_del.setText("");
                break;
            default:
                break;
        }
        // Every click is reported to the analytics helper, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * Cursor position to restore after the watcher rewrites over-long text; it survives the
     * re-entrant call caused by setText.
     */
    private int mouse;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            // Length is measured by SDKUtils.getStrLength, not by char count, and the limit is 30
            // units.
            int contentLength = SDKUtils.getStrLength(content);
            if (contentLength > 30) {//大于规定的长度
                mouse = start;
                // str is the newly inserted run [start, start+count); frontStr and endStr are the
                // untouched text before and after it, and stdl starts as their combined length.
                String str = content.substring(start, count + start);
                String frontStr = content.substring(0, start);
                String endStr = content.substring(count + start, content.length());
                String std = frontStr + endStr;
                int stdl = SDKUtils.getStrLength(std);
                // Characters in the range U+4E00 to U+9FA5 count as 3 units, and any other piece
                // counts as 1.
                Pattern r = Pattern.compile("[\u4e00-\u9fa5]");

                boolean afterHigh = false;
                boolean highKept = false;
                // The inserted run is replayed one piece at a time, and each piece is kept only
                // while the total stays at 30 or below. Example: front plus end at 28 units and
                // "ab" typed gives 29, then 30, so both letters are kept. A single range character
                // on 28 would reach 31, so it is dropped and stdl goes back to 28.
                for (int i = 0; i < str.split("").length; i++) {
                    // Empty pieces from split("") are skipped and add nothing.
                    if (str.split("")[i].length() > 0) {
                        int lengthBefore = frontStr.length();
                        // If this piece is dropped, stdl is rolled back and mouse does not move,
                        // so the cursor stays after the last kept character.
                        if (r.matcher(str.split("")[i]).matches()) {
                            stdl = stdl + 3;
                            if (stdl <= 30) {
                                frontStr = frontStr + str.split("")[i];
                                ++mouse;
                            } else {
                                stdl = stdl - 3;
                            }
                        } else {
                            ++stdl;
                            if (stdl <= 30) {
                                frontStr = frontStr + str.split("")[i];
                                ++mouse;
                            } else {
                                --stdl;
                            }
                        }
                        // kept records whether this piece was appended, so the next piece can
                        // compare itself against it.
                        boolean kept = frontStr.length() > lengthBefore;
                        // This applies when the previous piece was a high surrogate and this one
                        // is a low surrogate. If the high half was kept and the low half dropped,
                        // the trailing high half is removed. If the low half was kept after a
                        // dropped high half, that low half is removed.
                        if (afterHigh && Character.isLowSurrogate(str.split("")[i].charAt(0)) && kept != highKept) {
                            // Only one half of the pair was kept; drop it so the pair stays whole.
                            frontStr = frontStr.substring(0, frontStr.length() - 1);
                            --stdl;
                            --mouse;
                        }
                        afterHigh = Character.isHighSurrogate(str.split("")[i].charAt(0));
                        highKept = kept;
                    }
                }
                // setText below calls onTextChanged again; that call is now within the limit, so
                // its else branch applies mouse as the selection and resets it to 0.
                text_query_del.setSelection(mouse);
                text_query_del.setText(frontStr + endStr);
            } else {
                // A positive mouse only happens on the re-entrant call made by the trimming
                // branch, so ordinary short edits leave the cursor alone.
                if (mouse > 0) {
                    text_query_del.setSelection(mouse);
                    mouse = 0;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
           // The clear button is visible only while the field has text.
           if(s.length() ==0){
                rl_clear.setVisibility(View.GONE);
            }else{
                rl_clear.setVisibility(View.VISIBLE);
            }

            // The list is refilled in place with the trimmed query's matches, so the adapter keeps
            // pointing at the same list.
            list.clear();
            list.addAll(searchUtil.getAddAdminFilter(text_query_del.getText().toString().trim()));
            // With no matches, the empty-data view replaces the list view.
            if(list!=null&&list.size()>0){
                list_view.setVisibility(View.VISIBLE);
                emptyDataView.setVisibility(View.GONE);
                adapter.setmList(list);
                adapter.notifyDataSetChanged();
            }else{
                emptyDataView.setVisibility(View.VISIBLE);
                list_view.setVisibility(View.GONE);
            }

        }
    };
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Without a network nothing happens beyond a toast. Each exit path still reports the tap
        // to the analytics helper.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showOkToast(this, R.string.network_not_available);
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            return;
        }
        // Position i indexes list directly, since the adapter shows that same list.
        if (isActivityFrom.equals("transferGroupActivity")) {   //群聊转让
            transferTip(list.get(i));
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            return;
        }
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);

    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.text_query_del:
                if (!b) {     //没有焦点
                    rl_clear.setVisibility(View.GONE);
                } else {   //有焦点
                    if (text_query_del.getText().toString().length() > 0) {
                        rl_clear.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching the field makes it focusable again after a list touch has turned that off.
        // Touching the list hides the keyboard and takes focus away from the field.
        switch (view.getId()) {
            case R.id.text_query_del:
                text_query_del.setFocusable(true);
                text_query_del.setFocusableInTouchMode(true);
                text_query_del.requestFocus();
                break;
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
        }
        // Returning false lets the touched view carry on with its own handling, such as cursor
        // placement or list scrolling and clicks.
        return false;
    }


    public void onEventMainThread(GroupOperationEvent event) {
        if (event == null)
            return;
        // Null events and events for any other group id are ignored. Every case that follows
        // therefore applies only to this screen's group.
        if (!groupId.equals(event.getGroup().getGroupId())) {
            return;
        }
        switch (event.getEventCode()) {
            case GroupOperationEvent.SELF_DISABLE_GROUP:

                if (groupId.equals(event.getGroup().getGroupId())) {
                    showDisableGroupDialog(event.getEventCode(), getString(R.string.you_disable_group));
                }

                break;
            case GroupOperationEvent.SELF_EXIT_GROUP:

                if (groupId.equals(event.getGroup().getGroupId())) {
                    showDisableGroupDialog(event.getEventCode(), getString(R.string.self_exit_from_group));
                }

                break;
            case GroupOperationEvent.KICK_OUT_GROUP:

                if (groupId.equals(event.getGroup().getGroupId())) {
                    showDisableGroupDialog(event.getEventCode(), getString(R.string.member_be_delete_from_group));
                }

                break;
            case GroupOperationEvent.OTHER_DISABLE_GROUP:
                // All four handled codes lead to the same blocking dialog; only the message text
                // differs.
                showDisableGroupDialog(event.getEventCode(), getString(R.string.group_been_disable));
                break;
        }
    }

    // 群状态变更的提醒框
    public void showDisableGroupDialog(final int eventCode, String tip) {
        // The dialog can be closed neither by the back key nor by touching outside, so its single
        // button is the only way forward.
        dialog = new TMAlertDialog(this, tip, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        // A first press of the back key is consumed by returning true. Repeated key events return
        // false.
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
            public void clickOk(String popText, int popIntType) {

            }

            @Override
            public void clickCancel(int popIntType) {

            }

            @Override
            public void singleOk(String popText, int popIntType) {
                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and closes the
                // activities above it, including this one. MainTabEvent(0, "") is then posted to
                // EventBus.
                Intent mainIntent = new Intent(SearchTransferGroupActivity.this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                EventBus.getDefault().post(new MainTabEvent(0, ""));
            }
        });
    }

    /**
     * 对取得到的姓名拼音的集合，进行排序
     *
     */

    private void sortName(List<String> list) {
        // Sorts the given list in place by FriendUserNameComparator's order.
        FriendUserNameComparator pinyinComparator6 = new FriendUserNameComparator();
        Collections.sort(list, pinyinComparator6);
    }

    public void popKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flags 0 requests the soft keyboard for the query field with no extra options.
        inputMethodManager.showSoftInput(text_query_del, 0);
    }


    /**
     * The prompt text, which includes the member's name, is fixed when the dialog is built. It is
     * built again on every call, after any dialog left in the same field is dismissed.
     */
    public void transferTip(final SearchResultInfo resultInfo) {
        // Any dialog still held in the field, the status dialog included, is dismissed before the
        // new one replaces it.
        if (dialog != null) {
            dialog.dismiss();
        }
        String replace = String.format(getResources().getString(R.string.transfer_group_msg), resultInfo.getName());
        dialog = new TMAlertDialog(this, replace, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            public void clickOk(String btnText, int keyId) {
                if (!NetworkUtil.isNetworkConnected(SearchTransferGroupActivity.this)) {
                    ToastUtil.showOkToast(SearchTransferGroupActivity.this, R.string.network_not_available);
                    return;
                }
                String userId = resultInfo.getId();
                // The server-time stamp serves as the message id of the transfer request. The
                // outcome comes back later as a bus message handled in initData.
                long message_id = TimeHelper.getServerTimeStamp();
                ChatUtils.asynTransGroup(groupId, userId, message_id);
            }

            public void clickCancel(int keyId) {
                // The field is nulled after dismissing, so the next transferTip finds nothing to
                // dismiss.
                dialog.dismiss();
                dialog = null;
            }

            public void singleOk(String btnText, int keyId) {
            }

        });
        dialog.show();

    }
}
