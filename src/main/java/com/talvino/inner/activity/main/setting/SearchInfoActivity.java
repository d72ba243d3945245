/*
 * Searches the server for users or, when the launching intent sets isGroup, for groups, and opens
 * the detail screen of a tapped result. Pressing the keyboard's search key runs clickQuery, which
 * checks the network and sends one of two asynchronous GET requests whose callbacks refill the
 * list that backs the adapter. A text watcher caps the query at a weighted length of 30 and
 * restores the cursor afterwards. Focus, touch and text callbacks show or hide the clear button,
 * and make the field focusable again after a user search turns that off.
 */
package com.talvino.inner.activity.main.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.contact.FriendDetailActivity;
import com.talvino.inner.activity.main.contact.GroupDetailActivity;
import com.talvino.inner.bean.JoinGroupInfo;
import com.talvino.inner.bean.friend.AddFriendInfo;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.bridge.http.AppITRequestResult;
import com.talvino.inner.bridge.http.AppOkHttpUtils;
import com.talvino.inner.bridge.http.OkHttpManager;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.constant.IntentAction;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.util.viewmodel.AddFriendInfoVM;
import com.talvino.inner.util.viewmodel.Param;
import com.talvino.inner.view.adapter.AddFriendAdapter;
import com.talvino.inner.view.chatView.SearchAndDelView;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchInfoActivity extends NewBaseActivity implements View.OnClickListener,View.OnFocusChangeListener,View.OnTouchListener{
    private ListView list_view;
    private EmptyDataView relativeLayout;
    private EditText text_query_del;
    private TextView cancel;
    /**
     * Backing list handed to the adapter in initData; each request clears it, its success callback
     * appends the new rows, and the item click handler reads group fields from it by position.
     */
    private List<AddFriendInfoVM> list = new ArrayList<>();
    private AddFriendAdapter addFriendAdapter;
    protected OkHttpManager mOkHttpManager;
    private SearchAndDelView search_view;
    private RelativeLayout rl_clear;
    private LinearLayout lin_click;
    /**
     * Read from the launching intent in initData; it selects the group request, the group hint and
     * the group detail screen instead of the user ones.
     */
    private boolean isGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }
    @Override
    public void initListeners() {
        text_query_del.setOnFocusChangeListener(this);
        cancel.setOnClickListener(this);
        text_query_del.addTextChangedListener(watcher);
        text_query_del.setOnTouchListener(this);
        lin_click.setOnTouchListener(this);
        rl_clear.setOnClickListener(this);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item serves the null check and the user branch, while the group
                // branch reads the same position from list.
                AddFriendInfoVM addFriendInfoVM = addFriendAdapter.getItem(position);
                if (addFriendInfoVM != null) {
                    if (SearchInfoActivity.this.isGroup) {
                        Intent intent = new Intent(SearchInfoActivity.this, GroupDetailActivity.class);
                        Bundle bundle = new Bundle();
                        //从哪个界面进入
                        bundle.putString("comefrom",IntentAction.joinGroupTAG);
                        bundle.putString("group_id",list.get(position).getAddGroupInfo().getGroupId());
                        bundle.putString("groupname",list.get(position).getAddGroupInfo().getGroupName());
                        bundle.putString("groupcount",list.get(position).getAddGroupInfo().getGroupUserCount());
                        bundle.putString("groupnum",list.get(position).getAddGroupInfo().getGroupNum());
                        bundle.putString("groupheadId",list.get(position).getAddGroupInfo().getHeadId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // A show user id of "0" marks a result with no real user; the click is
                        // tracked before the early return, since the tracking call at the end
                        // would otherwise be skipped.
                        if(addFriendInfoVM.getAddFriendInfo().getShowUserId().equals("0")){//判断是否存在
                            showAlert(R.string.user_no_exit);
                            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                            return;
                        }
                        //如果是自己
                        if(addFriendInfoVM.getAddFriendInfo().getShowUserId().equals(DataWatcher.getInstance().getUserId()) ){
                            // Tapping one's own entry opens the profile screen with no extras
                            // instead of the friend detail screen.
                            startActivity(ProfileActivity.class,null);
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putString("friend_user_id", addFriendInfoVM.getAddFriendInfo().getShowUserId());
                            bundle.putString("friend_remark", addFriendInfoVM.displayName());
                            bundle.putString("group_id", addFriendInfoVM.getAddFriendInfo().getShowUserId());//单聊时，改成和friendUserId一样的
                            bundle.putString("group_user_head_id", addFriendInfoVM.getAddFriendInfo().getFacefileid());
                            bundle.putString("group_user_nick_name", addFriendInfoVM.displayName());
                            bundle.putString("isFromSerach", "isFromSerachActivity");
                            // The head type extra is added only for the SYSTEM or CUSTOM head
                            // numbers; any other userface value leaves it out of the bundle.
                            if (addFriendInfoVM.getAddFriendInfo().getUserface()== Messages.HeadType.SYSTEM.getNumber()) {
                                bundle.putString("group_user_head_type", "SYSTEM");
                            } else if (addFriendInfoVM.getAddFriendInfo().getUserface() == Messages.HeadType.CUSTOM.getNumber()) {
                                bundle.putString("group_user_head_type", "CUSTOM");
                            }
                            startActivityForResult(FriendDetailActivity.class, 106, bundle);
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        text_query_del.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query, and clearing focus afterwards hides the
                // clear button through onFocusChange; returning false leaves the editor's default
                // handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clickQuery();
                    text_query_del.clearFocus();
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        addFriendAdapter = new AddFriendAdapter(this,list,relativeLayout,list_view);
        list_view.setAdapter(addFriendAdapter);

        // Defaults to a user search when the extra is absent; group mode only swaps the hint here.
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        if(isGroup){
            text_query_del.setHint("请输入群号、群名称");
        }
        text_query_del.requestFocus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initViews(Context context, View view) {
        cancel=(TextView) findViewById(R.id.cancel_query);
        list_view= (ListView) findViewById(R.id.list_view);
        search_view = (SearchAndDelView) findViewById(R.id.search_view);
        text_query_del = (EditText) search_view.findViewById(R.id.text_query_del);
        lin_click = (LinearLayout) search_view.findViewById(R.id.line_click);
        rl_clear = (RelativeLayout) search_view.findViewById(R.id.rl_clear);
        relativeLayout = (EmptyDataView) findViewById(R.id.view_data_empty);
        // Empty-result text used by the view handed to the adapter along with the list.
        relativeLayout.setEmptyDataText(R.string.no_search_data);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_query:
                hideKeyBoard();
                finish();
                break;
            case R.id.rl_clear:
                // Emptying the text runs the watcher, whose afterTextChanged then hides this clear
                // button.
                text_query_del.setText("");
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void clickQuery(){
        if (!NetworkUtil.isNetworkConnected(this)) {
            showAlert(R.string.network_not_available);
            return;
        }
        // The trimmed text goes to the group request even when empty; only the user search rejects
        // an empty query, and requestServiceData reads the field again itself rather than taking
        // this value.
        String qcontent = text_query_del.getText().toString().trim();
        if(isGroup){
            requestGroup(qcontent);
        }else{
            if (GeneralUtils.isNullOrEmpty(qcontent)) {
                showAlert(R.string.query_content);
                return;
            }
            // The user search always sends searchType "0" from this path.
            String searchType = "0";
            requestServiceData(searchType);
        }
    }


    // Limits the input to a length of 30 (Chinese characters count as 3) and keeps the cursor position
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            int len = Utils.getStrLength(content);
            // Over the limit, the inserted span is re-added one character at a time after the
            // prefix until the budget runs out, and the text after the insertion is kept whole.
            // For example, if the text without the insertion measures 28 and "xyz" is typed at the
            // end, x and y are kept at 29 and 30, z is dropped and mouse ends at start + 2.
            if(len > 30){
                // mouse starts at the insertion point and advances past each kept character, so it
                // ends where the cursor belongs in the rebuilt text.
                mouse = start;
                String add = content.substring(start,start+count);
                String starts = content.substring(0,start);
                String ends = content.substring(start+count,content.length());

                // The remaining budget is measured on the text with the inserted span removed.
                int currentLen = Utils.getStrLength(starts+ends);
                // Characters in this range cost 3 in the loop below; anything else, including each
                // half of a surrogate pair, costs 1.
                Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                // Splitting on the empty pattern yields one string per char; the length check
                // below skips the empty leading element that some Java versions produce.
                String[] b = add.split("");
                boolean afterHigh = false;
                boolean highKept = false;
                for(int jj = 0; jj < b.length; jj++){
                    if(b[jj].length()!=0){
                        int lengthBefore = starts.length();
                        //判断是否是中文
                        Matcher m = p.matcher(b[jj]);
                        if(m.matches()){
                            currentLen+=3;
                            // A rejected character is undone rather than ending the loop, so a
                            // later cheaper one, such as a cost-1 character after a rejected
                            // cost-3 one, can still fit.
                            if(currentLen<=30){
                                starts += b[jj];
                                mouse ++ ;
                            }else{
                                currentLen-=3;
                            }

                        }else{

                            currentLen++;
                            if(currentLen<=30){
                                starts += b[jj];
                                mouse ++ ;
                            }else{
                                currentLen--;
                            }
                        }
                        boolean kept = starts.length() > lengthBefore;
                        // When a high surrogate is followed by a low one, kept and highKept tell
                        // whether each half fit. If they differ, the half that was kept is the
                        // last char of starts: the high one when the low was rejected, the low one
                        // when the high was rejected. Dropping it and undoing its cost of 1 and
                        // its cursor step keeps a pair from being split.
                        if(afterHigh && Character.isLowSurrogate(b[jj].charAt(0)) && kept != highKept){
                            // Only one half of the pair was kept; drop it so the pair stays whole.
                            starts = starts.substring(0, starts.length() - 1);
                            currentLen--;
                            mouse --;
                        }
                        // Remembered for the next char so the pair check above knows whether it
                        // follows a high surrogate and whether that half was kept.
                        afterHigh = Character.isHighSurrogate(b[jj].charAt(0));
                        highKept = kept;
                    }
                }
                // The selection is set on the old text, then setText re-enters onTextChanged. With
                // the rebuilt text within the limit, that nested call takes the else branch, moves
                // the cursor to mouse and resets it to 0, because setText alone resets the
                // selection.
                text_query_del.setSelection(mouse);
                text_query_del.setText(starts+ends);
            }else{
                // mouse is nonzero only right after a truncation, so ordinary edits leave the
                // cursor alone; a truncation that leaves the cursor at 0 skips this step.
                if (mouse > 0 ){
                    text_query_del.setSelection(mouse);
                    mouse = 0;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while the field holds text.
            if (s.length() == 0) {
                rl_clear.setVisibility(View.GONE);
            } else {
                rl_clear.setVisibility(View.VISIBLE);
            }


        }
    };
    /**
     * Cursor position carried from a truncating onTextChanged call into the nested call triggered
     * by its setText.
     */
    private int mouse;

    public void showAlert(int resId) {
        mLayerHelper.showToast(resId);
    }
    /**
     * Progress dialog shown while a request runs; the success and failure callbacks of both
     * requests hide it.
     */
    public void showSearchAlert(int resId){ mLayerHelper.showToastDialog(resId);}
    public void hideSearchAlert(){ mLayerHelper.hideToastDialog();}
    public void requestServiceData(final String searchType) {
        // The field stays unfocusable until onTouch makes it focusable again.
        text_query_del.setFocusable(false);
        // Old results are removed and the view refreshed before the reply arrives, since the
        // callbacks only append to list.
        list.clear();
        addFriendAdapter.notifyDataSetChanged();
        showSearchAlert(R.string.query_ing);

        AppOkHttpUtils.requestAsyncGetEnqueueByTagWithNoCode(APPConfiguration.getServerHttpUrl() + "/tm/search/user.json",
                TAG,new AppITRequestResult<AddFriendInfo>(){

                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onSuccessful(List<AddFriendInfo> snapshotEntities) {
                        // Each returned user is wrapped in a view model and the list is handed
                        // back to the adapter; an empty reply leaves list empty.
                        hideSearchAlert();
                        for(AddFriendInfo e:snapshotEntities){
                            AddFriendInfoVM vm = new AddFriendInfoVM(e);
                            list.add(vm);
                        }
                        addFriendAdapter.setData(list);
                        addFriendAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorNo, AddFriendInfo e) {
                        // An error number of -1 gets the local no-network message; any other
                        // failure shows the server's message.
                        if(errorNo==-1){
                            ToastUtil.showOkToast(SearchInfoActivity.this,R.string.network_not_available);
                        }else{
                            ToastUtil.showOkToast(SearchInfoActivity.this , errorMsg);
                        }
                        hideSearchAlert();
                    }
                },AddFriendInfo.class,
                new Param("userId", MTCoreData.getDefault().getUserid()),
                new Param("searchType", searchType),
                new Param("userName", text_query_del.getText().toString().trim()),
                new Param("equipment","MOBILE_ANDROID"));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.text_query_del:
                // Losing focus always hides the clear button; gaining it shows the button only
                // when the field has text.
                if (!hasFocus) {
                    rl_clear.setVisibility(View.GONE);
                } else {
                    //有内容时可见
                    if (text_query_del.getText().toString().length() > 0) {
                        rl_clear.setVisibility(View.VISIBLE);
                    }

                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both the field and the surrounding click area restore the focusability that
        // requestServiceData turns off, and the area also opens the keyboard. Returning false lets
        // the touch continue to normal handling.
        switch (v.getId()) {
            case R.id.text_query_del:
                text_query_del.setFocusable(true);
                text_query_del.setFocusableInTouchMode(true);
                text_query_del.requestFocus();
                break;
            case R.id.line_click:
                openKeyBoard(v);
                text_query_del.setFocusable(true);
                text_query_del.setFocusableInTouchMode(true);
                text_query_del.requestFocus();
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Unlike the user search, this one leaves the field focusable and sends the query text it is
     * given, which may be empty, along with fixed domain, language and device parameters.
     */
    public void requestGroup(String qcontent) {
        list.clear();
        addFriendAdapter.notifyDataSetChanged();
        showSearchAlert(R.string.query_ing);
        AppOkHttpUtils.requestAsyncGetEnqueueByTagWithNoCode(APPConfiguration.getServerHttpUrl() +
                        "/im/qun/search.json",
                TAG,new AppITRequestResult<JoinGroupInfo>(){


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onSuccessful(List<JoinGroupInfo> joinGroupInfos) {
                        hideSearchAlert();
                        for(JoinGroupInfo e:joinGroupInfos){
                            // Groups are wrapped in the same view model type as users, through its
                            // two-argument constructor, so one adapter serves both modes.
                            AddFriendInfoVM vm = new AddFriendInfoVM(e,1);
                            list.add(vm);
                        }
                        addFriendAdapter.setData(list);
                        addFriendAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorNo, JoinGroupInfo joinGroupInfo) {
                        // Failures are reported the same way as in the user search: -1 shows the
                        // no-network message, any other error shows the server's message.
                        if(errorNo==-1){
                            ToastUtil.showOkToast(SearchInfoActivity.this,R.string.network_not_available);
                        }else{
                            ToastUtil.showOkToast(SearchInfoActivity.this , errorMsg);
                        }
                        hideSearchAlert();
                    }
                },JoinGroupInfo.class,
                new Param("domain", "talvino"),
                new Param("lang", "zh_CN"),
                new Param("equipment", "MOBILE_ANDROID"),
                new Param("numOrName", qcontent));
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
