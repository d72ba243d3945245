/*
 * Searches locally for a forward target and returns the chosen result to the caller. onTextChanged
 * caps the typed text by a weighted length. afterTextChanged then filters through SearchUtil into
 * list, which the adapter shows, switching to the empty view when nothing matches. Tapping a
 * friend (type 0) or group (type 1) first checks that the friend still exists or the group is
 * enabled; type 4 skips the check. A confirmation dialog follows, and on OK with a network, the
 * chosen SearchResultInfo goes back with RESULT_OK. The caller's fileName and isfromActivity
 * extras choose the dialog style and its text.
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

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.receiver.NetUtil;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.SearchUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.adapter.ForwardLocalSearchAdapter;
import com.talvino.inner.view.chatView.SearchAndDelView;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 本地搜索页面，选择转发对象
 */
public class LocalForwardSearchActivity extends NewBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, View.OnFocusChangeListener {

    private TextView cancel;
    private EditText text_query_del;
    private ListView list_view;
    private SearchUtil searchUtil;
    private ForwardLocalSearchAdapter adapter;

    /**
     * Backs the adapter. afterTextChanged replaces its contents in place, so the adapter keeps
     * seeing the same object; onDestroy sets it to null.
     */
    private ArrayList<SearchResultInfo> list = new ArrayList<SearchResultInfo>();
    private RelativeLayout rl_clear;
    /**
     * dialog is built once and reused with the text it was first given. sendDialog is discarded on
     * cancel, so the next pick builds it again.
     */
    private TMAlertDialog dialog, sendDialog;
    private LinearLayout lin_click;
    private SearchAndDelView search_view;
    private RelativeLayout search_rel;

    private EmptyDataView emptyDataView;
    private String fileName = "";
    private String isFromActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }


    @Override
    public void initViews(Context context, View view) {
        super.initViews(context, view);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        search_rel = (RelativeLayout) findViewById(R.id.search_rel);
        cancel = (TextView) findViewById(R.id.cancel_query);
        list_view = (ListView) findViewById(R.id.list_view);
        search_view = (SearchAndDelView) findViewById(R.id.search_view);
        text_query_del = (EditText) search_view.findViewById(R.id.text_query_del);
        lin_click = (LinearLayout) search_view.findViewById(R.id.line_click);
        rl_clear = (RelativeLayout) search_view.findViewById(R.id.rl_clear);
        emptyDataView = (EmptyDataView) findViewById(R.id.view_data_empty);
        text_query_del.setHint("搜索");
        emptyDataView.setEmptyDataText(R.string.no_search_data);
        // This listener stays registered, so every global layout pass requests focus again and
        // performs a click on the search field.
        text_query_del.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                text_query_del.requestFocus();
                text_query_del.performClick();
            }
        });
    }

    public int getLayoutId() {
        return R.layout.activity_forward_local_search;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        list = null;
        searchUtil.clearAllList();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        text_query_del.addTextChangedListener(textWatcher);
        text_query_del.setOnTouchListener(this);
        text_query_del.setOnFocusChangeListener(this);
        cancel.setOnClickListener(this);
        rl_clear.setOnClickListener(this);
        lin_click.setOnTouchListener(this);
        list_view.setOnTouchListener(this);
        text_query_del.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                // On the search key, focus leaves the field and the keyboard hides. Returning
                // false lets default handling continue; filtering has already happened in
                // afterTextChanged.
                if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                    text_query_del.clearFocus();
                    hideKeyBoard();
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // searchUtil must exist before the first text change, because afterTextChanged filters
        // through it.
        searchUtil = new SearchUtil(true);
        adapter = new ForwardLocalSearchAdapter(this,list);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(this);
        Handler handler = new Handler();
        // Posted with a 100 ms delay to the main thread, so the keyboard request runs after
        // onCreate has returned.
        handler.postDelayed(new Runnable() {
            public void run() {
                popKeyboard();
            }
        }, 100);
        //将文件名以及来自哪个activity的信息传入
        fileName = getIntent().getStringExtra("fileName");
        isFromActivity = getIntent().getStringExtra("isfromActivity");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_query: {
                hideKeyBoard();
                finish();
                break;
            }
            case R.id.rl_clear:
                text_query_del.setText("");
                break;
        }
        // Click tracking runs for every view passed in, including ids the switch ignores.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResultInfo info = list.get(position);
        int type = info.getType();
        // Type 4 goes straight to confirmation, and types other than 0, 1 and 4 only record the
        // click. A failed check shows a tip dialog whose OK closes the screen.
        if (type == 4) {
            SearchResultInfo searchResultInfo = list.get(position);
            alertSendTipMsg(searchResultInfo);
        } else if (type == 0) {
            if (!MTCoreData.getDefault().judgeFriendIsExist(DataWatcher.getInstance().getUserId(), info.getId())) {
                String stringss = getResources().getString(R.string.forward_object_fail);
                alertTipMsg(stringss);
                // Tracking is called before the early return so that each path records the click
                // exactly once.
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            alertSendTipMsg(info);
        } else if (type == 1) {
            if (!MTCoreData.getDefault().judgeGroupEnable(DataWatcher.getInstance().getUserId(), info.getId())) {
                String stringss = getResources().getString(R.string.forward_object_fail);
                alertTipMsg(stringss);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            alertSendTipMsg(info);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Caret position to restore. It carries from the trimming pass into the next onTextChanged
        // call, which the setText below triggers.
        private int mouse = 0;

        // 输入超过30个长度单位时，只保留新输入中能放下的字符（汉字按3计）
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String editable = s.toString();
            int length = SDKUtils.getStrLength(editable);
            // Example: the text outside the new input weighs 28, and the user pastes "ab中". a
            // brings it to 29 and b to 30, both kept. 中 would bring it to 33, so it is dropped.
            // The field becomes prefix + "ab" + suffix, with mouse at start + 2.
            if (length > 30) {
                mouse = start;
                // The text is split into three parts: the new input from start to start+count, the
                // prefix before it and the suffix after it. Only the new input is trimmed.
                String changeString = editable.substring(start, start+count);
                String settingString = editable.substring(0, start);
                String endString = editable.substring(start+count, editable.length());
                length = SDKUtils.getStrLength(settingString + endString);
                Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
                // split("") yields one string per char; the isEmpty check skips a possible leading
                // empty element.
                String[] chars = changeString.split("");
                boolean afterHigh = false;
                boolean highKept = false;
                for (int i = 0; i < chars.length; i++) {
                    if (chars[i].isEmpty()) {
                        continue;
                    }
                    int lengthBefore = settingString.length();
                    if (p.matcher(chars[i]).matches()) {
                        length += 3;
                        if (length <= 30) {
                            settingString = settingString + chars[i];
                            mouse++;
                        } else {
                            length -= 3;
                        }
                    } else {
                        length += 1;
                        if (length <= 30) {
                            settingString = settingString + chars[i];
                            mouse++;
                        } else {
                            length -=1;
                        }

                    }
                    boolean kept = settingString.length() > lengthBefore;
                    // Example: at weight 29, an emoji made of two chars arrives. The high
                    // surrogate counts 1 and is kept at 30, and the low surrogate would reach 31
                    // and is dropped. Because the two decisions differ, the kept high half is
                    // removed and mouse steps back.
                    if (afterHigh && Character.isLowSurrogate(chars[i].charAt(0)) && kept != highKept) {
                        // Only one half of the pair was kept; drop it so the pair stays whole.
                        length -= SDKUtils.getStrLength(settingString.substring(settingString.length() - 1));
                        settingString = settingString.substring(0, settingString.length() - 1);
                        mouse--;
                    }
                    afterHigh = Character.isHighSurrogate(chars[i].charAt(0));
                    highKept = kept;
                }
                // The selection is set before setText. setText fires onTextChanged again at a
                // length within the cap, which takes the branch below to reapply mouse and reset
                // it to 0.
                text_query_del.setSelection(mouse);
                text_query_del.setText(settingString + endString);
            } else if (mouse > 0) {
                text_query_del.setSelection(mouse);
                mouse = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the field has text.
            if (s.length() == 0) rl_clear.setVisibility(View.GONE);
            else rl_clear.setVisibility(View.VISIBLE);
            list.clear();
            // The query is trimmed, so a query of only spaces filters as an empty string.
            list.addAll(searchUtil.getFilter(text_query_del.getText().toString().trim()));

            // An empty result hides the list and shows the empty-data view instead.
            if (list != null && list.size() >0) {
                list_view.setVisibility(View.VISIBLE);
                emptyDataView.setVisibility(View.GONE);
            } else {
                emptyDataView.setVisibility(View.VISIBLE);
                list_view.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    };

    public void popKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text_query_del, 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reacts only to the search field. Losing focus hides the clear button, and gaining focus
        // shows it only when text is present.
        if (v.getId() == R.id.text_query_del) {
            if (!hasFocus) {
                rl_clear.setVisibility(View.GONE);
            } else {
                if (text_query_del.getText().toString().length() > 0) {
                    rl_clear.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.line_click:
                openKeyBoard(v);
                text_query_del.setFocusable(true);
                text_query_del.setFocusableInTouchMode(true);
                text_query_del.requestFocus();
                break;
            case R.id.list_view:
                hideKeyBoard();
                // Touching the result list hides the keyboard and makes the field unfocusable.
                // Touching the field or line_click restores focusability.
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
     * 提示弹出框
     */
    private void alertTipMsg(String content) {
        // The content string is used only when the dialog is first built; later calls reuse that
        // text.
        if (dialog == null) {
            dialog = new TMAlertDialog(this, content, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        }
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first Back press is swallowed. Together with setCancelable(false), this
                // leaves the button as the only way out, and singleOk closes the whole screen.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {

            @Override
            public void clickOk(String content, int type) {
            }

            @Override
            public void clickCancel(int type) {
            }

            @Override
            public void singleOk(String content, int type) {
                finish();
            }
        });
        dialog.show();
        // The button label and the outside-touch rule are applied after show.
        dialog.setSingleBtnText("确定");
        dialog.setCanceledOnTouchOutside(false);
    }

    private void alertSendTipMsg(SearchResultInfo searchResultInfo) {
        if (sendDialog == null) {
            // The style depends on the caller. File forwards get the two-line NO_TITLE_TWO_SHOW
            // theme, and message forwards get NO_TITLE_TWO.
            if(isFromActivity.equals("ForwardFileActivity")){
                sendDialog = new TMAlertDialog(this, "", TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO_SHOW);
            } else if (isFromActivity.equals("ForwardMsgActivity")){
                sendDialog = new TMAlertDialog(this, "", TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
            }
        }
        sendDialog.setCancelable(false);
        sendDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        sendDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String content, int type) {
                // With no network, a toast is shown and the dialog stays open for another try.
                if (!NetworkUtil.isNetworkConnected(LocalForwardSearchActivity.this)) {
                    ToastUtil.showOkToast(LocalForwardSearchActivity.this, R.string.network_not_available);
                    return;
                }
                // The result is added as a Serializable to this activity's own launch intent,
                // which then goes back as the result.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("searchResultInfo", searchResultInfo);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void clickCancel(int type) {
                // Dismissed and cleared, so the next pick builds a fresh dialog.
                sendDialog.dismiss();
                sendDialog = null;
            }

            @Override
            public void singleOk(String content, int type) {
            }
        });
        sendDialog.show();
        // The texts are set after show. For file forwards the target line gains a non-wifi warning
        // when NetUtil.getWifiApState returns false, and a second line names the selected file.
        if(isFromActivity.equals("ForwardFileActivity")){
            if (NetUtil.getWifiApState(this)) {
                sendDialog.setContenViewTextAndColor("确定发给：" + searchResultInfo.getName(), getResources().getColor(R.color.black));
            } else {
                sendDialog.setContenViewTextAndColor("当前为非wifi环境，确定发给：" + searchResultInfo.getName(), getResources().getColor(R.color.black));
            }
            sendDialog.setContenViewTwoTextAndColor("已选择文件：" + fileName, getResources().getColor(R.color.app_sign_color));
        } else if(isFromActivity.equals("ForwardMsgActivity")){
            sendDialog.setContenViewTextAndColor("确定发给：" + searchResultInfo.getName(), getResources().getColor(R.color.black));
        }

    }
}
