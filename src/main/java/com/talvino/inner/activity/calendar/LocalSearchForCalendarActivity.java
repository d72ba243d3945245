/*
 * Lets the user search local contacts and pick schedule participants when launched with
 * isActivityFrom set to "CreateSchedule"; in any other mode the result list stays empty and taps
 * do nothing. initViews reads the launch extras and the preselected ids, and initData resolves
 * those ids to records from SearchUtil and attaches the adapter. Each edit of the search field
 * passes through the TextWatcher, which caps the input length, refilters list and maps the chosen
 * records to their positions in it. The chosen records live in selectList, and selectPostions
 * mirrors them as indexes into the current list for the adapter to mark. Confirming returns the
 * chosen ids plus the current user's id as the "selectIdsForResult" extra with RESULT_OK.
 */
package com.talvino.inner.activity.calendar;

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

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.util.SearchUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.adapter.LocalSearchAdapter;
import com.talvino.inner.view.chatView.SearchAndDelView;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LocalSearchForCalendarActivity extends NewBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, View.OnTouchListener, View.OnFocusChangeListener {
    private TMActionBar mHeader;
    private ListView list_view;
    private LocalSearchAdapter adapter;
    private RelativeLayout search_rel;
    private TextView cancel;
    private SearchAndDelView search_view;
    private EditText text_query_del;
    private RelativeLayout rl_clear;
    private EmptyDataView emptyDataView;

    /**
     * Current search results, cleared and refilled on every text change; item taps index into it,
     * so a position is only meaningful for the latest query.
     */
    private ArrayList<SearchResultInfo> list = new ArrayList<>();
    private String isActivityFrom = "";
    private TextView create_sure, selectCount;
    /**
     * Records the user has chosen; unlike list it is kept across queries.
     */
    private ArrayList<SearchResultInfo> selectList = new ArrayList<>();
    /**
     * Indexes into list of the records held in selectList, rebuilt after each query and handed to
     * the adapter for marking.
     */
    private ArrayList<Integer> selectPostions = new ArrayList<>();
    private ArrayList<String> createIds = new ArrayList<>();//当前已选择的id
    /**
     * Result buffer filled by the create_sure click.
     */
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private LinearLayout lin_click;
    private RelativeLayout bottom_lin;
    private SearchUtil searchUtil;
    private TMAlertDialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void initViews(Context context, View rootView) {
        super.initViews(context, rootView);
        createIds.clear();
        // Normalized to "" so the isActivityFrom.equals checks in every handler are never called
        // on null.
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

        if (isActivityFrom.equals("CreateSchedule")) {
            bottom_lin.setVisibility(View.VISIBLE);
            // In CreateSchedule mode the ids the caller already chose replace the cleared list;
            // the confirm button turns blue only when at least one id was passed.
            createIds = getIntent().getStringArrayListExtra("selectIds");
            selectCount.setText("已选择:" + createIds.size() + "人");
            if (createIds.size() > 0) {
                create_sure.setTextColor(getResources().getColor(R.color.blue_bg));
            }
        }
        text_query_del.setHint("搜索");
    }

    @Override
    public void initListeners() {
        super.initListeners();
        text_query_del.addTextChangedListener(textWatcher);
        text_query_del.setOnTouchListener(this);
        text_query_del.setOnFocusChangeListener(this);
        lin_click.setOnTouchListener(this);
        cancel.setOnClickListener(this);
        create_sure.setOnClickListener(this);
        rl_clear.setOnClickListener(this);
        // Touching the list hides the keyboard and makes the field unfocusable; touching the field
        // or the line_click area makes it focusable again (see onTouch).
        list_view.setOnTouchListener(this);

        text_query_del.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    text_query_del.clearFocus();
                    hideKeyBoard();
                }
                // Returning false also leaves the editor action to default handling.
                return false;
            }
        });

        // The listener is never removed, so every global layout pass gives the search field focus
        // again and clicks it.
        final ViewTreeObserver observer = text_query_del.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                text_query_del.requestFocus();
                text_query_del.performClick();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Reads isActivityFrom and createIds, which initViews sets, so this must run after
        // initViews. Each preselected id is matched to its record among the friends and department
        // users; the break keeps the first match, and ids with no match are dropped.
        if (isActivityFrom.equals("CreateSchedule")) {
            searchUtil = new SearchUtil(true);
            List<SearchResultInfo> dbRecords = searchUtil.initFriendsAndDeptUsers();
            for (int j = 0; j < createIds.size(); j++) {
                for (int i = 0; i < dbRecords.size(); i++) {
                    if (createIds.get(j).equals(dbRecords.get(i).getId())) {
                        selectList.add(dbRecords.get(i));
                        break;
                    }
                }
            }
        }
        // list starts empty and is first filled on a text change.
        adapter = new LocalSearchAdapter(this, list);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(this);
        adapter.setActivityForm(isActivityFrom);
        // The keyboard request is posted to the main thread 100 ms later instead of being made
        // inline.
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
        list = null;
        selectList = null;
        // searchUtil exists only if initData ran in CreateSchedule mode.
        if (searchUtil != null) {
            searchUtil.clearAllList();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_query:
                hideKeyBoard();
                finish();
                break;
            case R.id.rl_clear:
                text_query_del.setText("");
                break;

            case R.id.create_sure:
                ids.clear();
                // The network check comes first, so when offline the button only shows a toast.
                if (!NetworkUtil.isNetworkConnected(this)) {//网络不通
                    ToastUtil.showOkToast(LocalSearchForCalendarActivity.this, R.string.network_not_available);
                    return;
                }

                if (isActivityFrom.equals("CreateSchedule")) {//选择完參與人
                    if (GeneralUtils.isNotNull(selectList) && selectList.size() > 0) {
                        for (SearchResultInfo resultInfo : selectList) {
                            ids.add(resultInfo.getId());
                        }
                    }
                    // The current user's id is appended after the chosen records' ids.
                    ids.add(MTCoreData.getDefault().getUserid());
                    if (ids.size() == 0)
                        return;
                    Intent intent = getIntent();
                    // The launching intent is reused to carry the result.
                    intent.putStringArrayListExtra("selectIdsForResult", ids);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (isActivityFrom.equals("CreateSchedule")) {
            // Tapping a chosen record unselects it; membership is decided by equals on
            // SearchResultInfo.
            if (selectList.contains(list.get(position))) {
                selectList.remove(list.get(position));
                // The cast to Integer makes remove(Object) drop the value position, not the
                // element at index position.
                selectPostions.remove((Integer) position);
            } else {
                // The current user counts toward the cap: with 18 records chosen, 18+1=19 passes
                // and a 19th is added; with 19 chosen, 19+1=20 reaches 20 and the dialog shows
                // instead. So at most 19 other participants can be picked.
                if (selectList.size() + 1 >= 20) {
                    showChooseDialog(getResources().getString(com.talvino.inner.R.string.schedule_choose_user));
                    return;
                }
                selectList.add(list.get(position));
                if (selectPostions.contains(position)) return;
                selectPostions.add(position);
            }

            // The +1 counts the current user, whose id create_sure appends, so 3 chosen records
            // show as 已选择:4人.
            selectCount.setText("已选择:" + (selectList.size() + 1) + "人");
            if (selectList.size() + 1 > 0) {
                create_sure.setTextColor(getResources().getColor(R.color.blue_bg));
            } else {
                create_sure.setTextColor(getResources().getColor(R.color.unselected_color));
            }
            // The adapter gets the updated positions before it redraws, so its marks follow the
            // selection.
            adapter.setPositions(selectPostions);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.text_query_del:
                // The clear button shows only while the field is focused and non-empty;
                // afterTextChanged keeps it in step during edits.
                if (!hasFocus) {
                    rl_clear.setVisibility(View.GONE);
                } else {
                    if (text_query_del.getText().toString().length() > 0) {
                        rl_clear.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.list_view:
                hideKeyBoard();
                text_query_del.setFocusable(false);
                break;
            case R.id.line_click:
                openKeyBoard(view);
                text_query_del.setFocusable(true);
                text_query_del.setFocusableInTouchMode(true);
                text_query_del.requestFocus();
                break;
            case R.id.text_query_del:
                text_query_del.setFocusable(true);
                text_query_del.setFocusableInTouchMode(true);
                text_query_del.requestFocus();
                break;
            default:
                break;

        }
        // Returning false lets each touch continue to the view's own handling, such as scrolling
        // or placing the cursor.
        return false;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String temp = s.toString();
            // The length is measured with SDKUtils.getStrLength against a cap of 30; within the
            // cap only a pending cursor position is restored.
            int len = SDKUtils.getStrLength(temp);
            int maxLen = 30;
            // Over the cap, the inserted run (count chars at start) is added back one char at a
            // time to the text around it, counting 3 per CJK char and 1 per other char. A char
            // that would exceed 30 is skipped, but later chars are still tried. Example: if
            // str1+str2 measures 27 and "x汉y" is pasted, x reaches 28 and is kept, 汉 would reach
            // 31 and is skipped, and y reaches 29 and is kept, giving str1+"xy"+str2 with mouse at
            // start+2.
            if (len > maxLen) {//超过最大长度时，只保留不超过长度的字符
                mouse = start;//获取光标位置
                String newStr = temp.substring(start, start + count);//把要输入的字符提出来
                String str1 = temp.substring(0, start);//控件中原来的字符串被切割为两部分
                String str2 = temp.substring(start + count, temp.length());
                len = SDKUtils.getStrLength(str1 + str2);//获取切割后str1与str2的最新长度
                Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");//汉字的字体范围从\u4e00到\u9fa5
                // split("") yields one-char pieces (UTF-16 units), and the isEmpty check skips any
                // empty piece; a supplementary character therefore arrives as a high surrogate and
                // then a low surrogate.
                String[] strtemp = newStr.split("");
                // afterHigh records that the previous piece was a high surrogate, and highKept
                // records whether it was appended, so the low half that follows can be compared
                // with it.
                boolean afterHigh = false;
                boolean highKept = false;
                for (int j = 0; j < strtemp.length; j++) {
                    if (!strtemp[j].isEmpty()) {
                        int lengthBefore = str1.length();
                        if (pattern.matcher(strtemp[j]).matches()) {//如果输入的是汉字
                            len = len + 3;//汉字按三个字节算
                            if (len <= maxLen) {
                                str1 = str1 + strtemp[j];
                                mouse++;//记录下标（光标位置），最后做光标定位用,每输入一个字符向后移动一位
                            } else {
                                len = len - 3;//超出长度不追加，把已经计算过的长度减回去
                            }
                        } else {
                            len++;
                            if (len <= maxLen) {
                                str1 = str1 + strtemp[j];
                                mouse++;
                            } else {
                                len--;
                            }
                        }
                        // True when this piece was appended to str1.
                        boolean kept = str1.length() > lengthBefore;
                        // A low surrogate after a high one where only one of the two fitted:
                        // either way the unpaired half is the last char of str1, so removing it
                        // and stepping mouse back keeps len, the text and the cursor consistent.
                        if (afterHigh && Character.isLowSurrogate(strtemp[j].charAt(0)) && kept != highKept) {
                            // Only one half of the pair was kept; drop it so the pair stays whole.
                            len -= SDKUtils.getStrLength(str1.substring(str1.length() - 1));
                            str1 = str1.substring(0, str1.length() - 1);
                            mouse--;
                        }
                        afterHigh = Character.isHighSurrogate(strtemp[j].charAt(0));
                        highKept = kept;
                    }
                }
                // setText re-enters this watcher with the rebuilt text; if that text is within the
                // cap, the else branch moves the cursor to mouse there.
                text_query_del.setSelection(mouse);//定位光标位置
                text_query_del.setText(str1 + str2);//修改
            } else {
                // Reached on the watcher call triggered by setText above: it places the cursor
                // after the kept input and resets mouse, so later ordinary edits leave the cursor
                // alone.
                if (mouse > 0) {
                    text_query_del.setSelection(mouse);
                    mouse = 0;
                }
            }
        }

        // Cursor target carried from the over-cap pass to the follow-up call caused by setText; 0
        // is treated as nothing pending.
        int mouse;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                rl_clear.setVisibility(View.GONE);
            } else {
                rl_clear.setVisibility(View.VISIBLE);
            }


            // Refills list from scratch on every edit, including an empty query.
            list.clear();
            // searchUtil is created only in this mode, so the same check guards the filter call;
            // the query is the trimmed field text.
            if (isActivityFrom.equals("CreateSchedule")) {
                list.addAll(searchUtil.getFilterFriends(text_query_del.getText().toString().trim()));

            }
            // Rebuilt from scratch: each chosen record still present in the new results
            // contributes its index in list, so a chosen record now at index 4 records 4.
            selectPostions.clear();
            for (int i = 0; i < selectList.size(); i++) {
                if (list.contains(selectList.get(i))) {
                    int posi = list.indexOf(selectList.get(i));
                    if (selectPostions.contains(posi)) {
                        return;
                    }
                    selectPostions.add(posi);
                }
            }


            // Switches between the result list and the empty view; outside CreateSchedule list
            // stays empty, so the empty view shows after any edit.
            if (list != null && list.size() > 0) {
                list_view.setVisibility(View.VISIBLE);
                emptyDataView.setVisibility(View.GONE);
            } else {
                emptyDataView.setVisibility(View.VISIBLE);
                list_view.setVisibility(View.GONE);
            }
            adapter.setPositions(selectPostions);
            adapter.notifyDataSetChanged();
        }
    };

    public void popKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text_query_del, 0);
    }

    //显示选择Dialog
    public void showChooseDialog(String content) {
        // Modal notice shown when the participant cap is reached: setCancelable(false) and
        // setCanceledOnTouchOutside(false) block the usual dismissals, and all three listener
        // callbacks are empty.
        dialog = new TMAlertDialog(this, content, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        // 监听back按钮点击
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first Back press (repeat count 0) so it cannot close the dialog;
                // other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
            public void clickOk(String value, int code) {

            }

            @Override
            public void clickCancel(int code) {

            }

            @Override
            public void singleOk(String value, int code) {

            }
        });
    }
}
