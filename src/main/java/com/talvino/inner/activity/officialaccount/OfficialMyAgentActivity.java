/*
 * Shows the to-do detail for one official-account message as an expandable list grouped by group
 * identity, and acts on taps on its links. The message is looked up from the intent's account id
 * and server message id. Its JSON "msg" array is parsed into grouped child rows, and its optional
 * "meta" linkDesc map is attached to each row. Link taps arrive in msgLableByType, which opens a
 * chat, a web page, a download or an input dialog, or sends an HTTP request. A request's success
 * event comes back over MTRxBus, waits two seconds on the main-thread handler, then reloads the
 * message on a background thread and posts the new groups back to the adapter.
 */
package com.talvino.inner.activity.officialaccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.format.Time;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.chat.impl.OfficialMyAgentClickListener;
import com.talvino.inner.activity.chat.impl.SpanTextCallBack;
import com.talvino.inner.activity.webview.WebViewActivity;
import com.talvino.inner.activity.webview.WebViewForVpnActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bean.official.AgencyChildItemMsg;
import com.talvino.inner.bean.official.AgencyItemChildInfo;
import com.talvino.inner.bean.official.AgencyItemGroupInfo;
import com.talvino.inner.bean.official.AgencyItemMsg;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.MicKeyUtils;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.expandList.MyExtendableListViewAdapter;
import com.talvino.inner.view.header.TMActionBar;

import greendao.gen.OfficialAccountMsg;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class OfficialMyAgentActivity extends NewBaseActivity implements SpanTextCallBack, OfficialMyAgentClickListener {

    /**
     * Set in initViews; initData needs it to be non-null before it attaches the adapter.
     */
    private ExpandableListView expandableListView;
    /**
     * The activity passes itself as three constructor arguments, so it serves as the adapter's
     * span-text and click callbacks as well as its context.
     */
    private MyExtendableListViewAdapter agentInfoAdapter;
    private TMActionBar mHeader;
    /**
     * Server message id from the intent; together with officialAccountId it identifies the message
     * to load and to reload after a request succeeds.
     */
    private String srvMsgId;
    private String officialAccountId;
    private OfficialAccountMsg officialAccountMsg;
    private TMAlertDialog dialog;
    /**
     * Subscription to the MTRxBus message stream; onDestroy disposes it so no events reach a
     * finished activity.
     */
    public Disposable subscribe_official;

    /**
     * Filled by initMicKeyStatus only when isOpenKey is true; otherwise it keeps its earlier
     * value, which starts as null.
     */
    private String mic_key;
    private boolean isOpenKey = false;
    /**
     * Re-read from the "micKey" preferences on each tap of link type 2 or 4 before any routing
     * decision uses it.
     */
    private boolean isVpnOpen;

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity, the
     * main thread. What 1 is the delayed follow-up to a successful request; what 2 carries a
     * rebuilt group list from refreshRecycleData's worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent 2000 ms after a success event. It hides the loading dialog, shows the
                // success toast and starts the background reload, which later comes back here as
                // what 2.
                case 1:
                    showLoading(false, R.string.official_reqing);
                    showAlert(R.string.official_success);
                    refreshRecycleData();
                    break;
                // The list was built off the main thread, so it is handed to the adapter only
                // here, where changing views is allowed.
                case 2:
                    List<AgencyItemGroupInfo> ag = (List<AgencyItemGroupInfo>)msg.obj;
                    agentInfoAdapter.setData(ag);
                    agentInfoAdapter.setOtherData(officialAccountId, srvMsgId);
                    agentInfoAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * initData reads expandableListView and mHeader, so the views must already be bound through
     * initViews when super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_official_my_agent;
    }

    @Override
    public void initData() {
        // The adapter must exist before initIntentData runs, because both load paths write to it.
        agentInfoAdapter = new MyExtendableListViewAdapter(this, this, this);
        expandableListView.setAdapter(agentInfoAdapter);
        initHeader();
        initIntentData();
    }

    /**
     * Both success types only schedule handler message 1 after 2000 ms rather than refreshing at
     * once. Both failure types hide the loading dialog and show the failure toast straight away.
     */
    @Override
    public void initListeners() {
        subscribe_official = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel messageModel) throws Exception {
                        // Null events are ignored; unknown types fall through to the default case
                        // and do nothing.
                        if (messageModel != null) {
                            switch (messageModel.getType()) {
                                case HandlerMsg.WHAT_OFFICIAL_HTTP_GET_REQ_FAIL:
                                    showLoading(false, R.string.official_reqing);
                                    showAlert(R.string.operare_fail);
                                    break;
                                case HandlerMsg.WHAT_OFFICIAL_HTTP_GET_REQ_SUCCESS:
                                    handler.sendEmptyMessageDelayed(1, 2000);
                                    break;
                                case HandlerMsg.WHAT_UPDATE_OFFICIAL_SINGLE_MSG:
                                    handler.sendEmptyMessageDelayed(1, 2000);
                                    break;
                                case HandlerMsg.WHAT_OFFICIAL_HTTP_CONTENT_GET_REQ_FAIL:
                                    showLoading(false, R.string.official_reqing);
                                    showAlert(R.string.operare_fail);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Without extras nothing is loaded and the list stays empty.
     */
    private void initIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (GeneralUtils.isNotNull(bundle)) {
            srvMsgId = bundle.getString("official_msg_id");
            officialAccountId = bundle.getString("official_chat_id_key");
            // The lookup is keyed by the current user id plus the two intent ids. A null result
            // makes both load paths below return without touching the adapter.
            officialAccountMsg = MTCoreData.getDefault().findOfficialMsgBySrvMsgId(DataWatcher.getInstance().getUserId(),
                    officialAccountId, srvMsgId);
            // Meta counts as absent when the message is null, the meta is null or empty, or it is
            // the literal "{}". Only a message whose meta holds something else goes through
            // dealWithMeta.
            if (GeneralUtils.isNull(officialAccountMsg)
                    || GeneralUtils.isNullOrEmpty(officialAccountMsg.getMeta())
                    || officialAccountMsg.getMeta().equals("{}")) {
                dealWithOfficialMsgNotContantMate(officialAccountMsg);
            } else {
                dealWithOfficialMsgContantMate(officialAccountMsg);
            }
        }
    }

    //包含meta
    private void dealWithOfficialMsgContantMate(OfficialAccountMsg officialAccountMsg) {
        // The caller has already ruled out null, so this return guards only direct calls.
        if (GeneralUtils.isNull(officialAccountMsg)) {
            return;
        }
        // meta
        Map<String, String> mapAgentMeta = dealWithMeta(officialAccountMsg);
        // Groups are built from the message's "msg" JSON array; every child row also gets the
        // flattened linkDesc map from meta.
        List<AgencyItemMsg> alistAgentMsgs = getDifferOfficialItemMsg(officialAccountMsg.getMsg());
        List<AgencyItemGroupInfo> list = dealwith(mapAgentMeta, alistAgentMsgs);
        agentInfoAdapter.setData(list);
        agentInfoAdapter.setOtherData(officialAccountId, srvMsgId);
        agentInfoAdapter.notifyDataSetChanged();
    }

    //不包含meta
    private void dealWithOfficialMsgNotContantMate(OfficialAccountMsg officialAccountMsg) {
        if (GeneralUtils.isNull(officialAccountMsg)) {
            return;
        }
        // Same grouping as the meta path, except each child row gets a null map.
        List<AgencyItemMsg> alistNotHasMetaAgentMsgs = getDifferOfficialItemMsg(officialAccountMsg.getMsg());
        List<AgencyItemGroupInfo> list = dealwithNotIncludeMeta(alistNotHasMetaAgentMsgs);
        agentInfoAdapter.setData(list);
        agentInfoAdapter.setOtherData(officialAccountId, srvMsgId);
        agentInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViews(Context context, View v) {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        expandableListView = (ExpandableListView) findViewById(R.id.expend_list);
    }

    /**
     * Clearing the handler stops a pending two-second success message from refreshing the list
     * after destroy. Disposing stops bus events from calling showLoading on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (subscribe_official != null) {
            subscribe_official.dispose();
            subscribe_official = null;
        }
    }

    /**
     * url is a JSON string whose fields depend on type: 1 userId, 2 url, 3 url for a request, 4
     * outsideUrl, 5 outsideUrl and fileName, 6 subtitle, submitTip, url and an optional
     * enableEmpty. A JSON null from parsing makes cases 1 to 6 do nothing.
     */
    @Override
    public void msgLableByType(int type, String url,
                               String comeFrom, String testMsgMsgId, String svrMsgId) {
        JSONObject JSObject;
        Bundle mBundle;
        switch (type) {
            case 1:
                //跳转至点击点聊
                JSObject = JSONObject.parseObject(url);
                if (GeneralUtils.isNotNull(JSObject)) {
                    String clickChatId = JSObject.getString("userId");
                    // Tapping the current user's own id shows a non-cancelable alert instead of
                    // opening a chat with oneself.
                    if (clickChatId.equals(DataWatcher.getInstance().getUserId())) {
                        showAlarmDialog(getResources().getString(R.string.chat_alarm_msg));
                        return;
                    }
                    mBundle = new Bundle();
                    // Opens ChatListActivity with chat type 0 and an empty default name. NEW_TASK
                    // and CLEAR_TOP are combined so that an instance already in the stack comes to
                    // the front.
                    mBundle.putInt("chat_type_key", 0);
                    mBundle.putString("chat_id_key", clickChatId);
                    mBundle.putString("chat_default_name", "");
                    mBundle.putString("flag", "OfficialMyAgentActivity");
                    Intent send2ChatMainIntent = new Intent(this, ChatListActivity.class);
                    send2ChatMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    send2ChatMainIntent.putExtras(mBundle);
                    startActivity(send2ChatMainIntent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case 2:
                //跳转至urlUrl
                JSObject = JSONObject.parseObject(url);
                if (GeneralUtils.isNotNull(JSObject)) {
                    String urlResult = JSObject.getString("url");

                    // Read fresh on every tap so the routing below uses the current stored flag
                    // rather than a value cached from an earlier tap.
                    isVpnOpen = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE).
                            getBoolean("isVpnOpen", false);
                    Time t = new Time();
                    t.setToNow();
                    // Only the seconds component of the current time, not a full timestamp; at
                    // 10:15:42 lastTime is 42.
                    int lastTime = t.second;
                    // Checked first: a url accepted by Utils.isVpnList always opens the plain
                    // WebViewActivity, whatever the isVpnOpen flag says.
                    if (Utils.isVpnList(urlResult)) {
                        Intent intent = new Intent(this, WebViewActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("web_view_url", urlResult);
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        return;
                    }

                    // This branch and the next build the same intent, so any url accepted by
                    // isOpenVpnList reaches WebViewForVpnActivity whatever isVpnOpen holds. The
                    // flag is only passed on as read.
                    if (!isVpnOpen && Utils.isOpenVpnList(urlResult)) {
                        //极信加密，当前用户有极信卡、极信加密未开启
                        initMicKeyStatus();
                        Intent intent = new Intent(this, WebViewForVpnActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("web_view_url_vpn", urlResult);
                        bundle1.putBoolean("isOpenKey", isOpenKey);
                        bundle1.putBoolean("isVpnOpen", isVpnOpen);
                        bundle1.putString("key", mic_key);
                        bundle1.putInt("lastTime", lastTime);
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        return;
                    }
                    if (Utils.isOpenVpnList(urlResult)) {
                        //开启极信加密
                        initMicKeyStatus();
                        Intent intent = new Intent(this, WebViewForVpnActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("web_view_url_vpn", urlResult);
                        bundle1.putBoolean("isOpenKey", isOpenKey);
                        bundle1.putBoolean("isVpnOpen", isVpnOpen);
                        bundle1.putString("key", mic_key);
                        bundle1.putInt("lastTime", lastTime);
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        return;
                    }
                    // Fallback when neither list check accepts the url.
                    Intent intent = new Intent(this, WebViewActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("web_view_url", urlResult);
                    intent.putExtras(bundle1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case 3:
                //跳转至httpRequest
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showAlert(R.string.official_time_out_and_retry);
                    return;
                }
                // The spinner is shown before parsing. It is hidden by the bus failure events in
                // initListeners or by handler message 1 after a success.
                showLoading(true, R.string.official_reqing);
                JSONObject JSObjectHttp = JSONObject.parseObject(url);
                if (GeneralUtils.isNotNull(JSObjectHttp)) {
                    String httpUrl = JSObjectHttp.getString("url");
                    List<String> mPostParms = new ArrayList<>();
                    // The POST parameters hold a single value, the tapped row's server message id.
                    mPostParms.add(svrMsgId);
                    ChatUtils.sendOfficialHttpReq(comeFrom, testMsgMsgId, httpUrl, mPostParms);
                }
                break;
            case 4:
                //内嵌url跳转至innerUrl
                JSONObject jsonObject = JSONObject.parseObject(url);
                if (GeneralUtils.isNotNull(jsonObject)) {
                    isVpnOpen = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE).
                            getBoolean("isVpnOpen", false);
                    Time t = new Time();
                    t.setToNow();
                    int lastTime = t.second;
                    String outsideUrl = jsonObject.getString("outsideUrl");
                    // Utils.isVpnList still takes priority and opens the plain WebViewActivity
                    // without the official ids.
                    if (Utils.isVpnList(outsideUrl)) {
                        Intent intent = new Intent(this, WebViewActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("web_view_url", outsideUrl);
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        return;
                    }
                    // As in case 2, this branch and the next send the same extras, so the "vemic"
                    // substring alone picks OfficialWebForVpnActivity.
                    if (!isVpnOpen && outsideUrl.contains("vemic")) {
                        //极信加密，当前用户有极信卡、极信加密未开启
                        initMicKeyStatus();
                        Intent intent = new Intent(this, OfficialWebForVpnActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("web_view_url", outsideUrl);
                        bundle1.putString("web_view_officialId", comeFrom);
                        bundle1.putString("web_view_svrMsgId", testMsgMsgId);
                        bundle1.putBoolean("isOpenKey", isOpenKey);
                        bundle1.putBoolean("isVpnOpen", isVpnOpen);
                        bundle1.putString("key", mic_key);
                        bundle1.putInt("lastTime", lastTime);
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        return;
                    }

                    if (outsideUrl.contains("vemic")) {
                        initMicKeyStatus();
                        //开启极信加密
                        Intent intent = new Intent(this, OfficialWebForVpnActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("web_view_url", outsideUrl);
                        bundle1.putString("web_view_officialId", comeFrom);
                        bundle1.putString("web_view_svrMsgId", testMsgMsgId);
                        bundle1.putBoolean("isOpenKey", isOpenKey);
                        bundle1.putBoolean("isVpnOpen", isVpnOpen);
                        bundle1.putString("key", mic_key);
                        bundle1.putInt("lastTime", lastTime);
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        return;
                    }

                    // A url matched by neither check opens OfficialWebViewActivity with the url
                    // and both ids.
                    Intent intent = new Intent(this, OfficialWebViewActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("web_view_url", outsideUrl);
                    bundle1.putString("web_view_officialId", comeFrom);
                    bundle1.putString("web_view_svrMsgId", testMsgMsgId);
                    intent.putExtras(bundle1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case 5:
                JSONObject fileJsonObject = JSONObject.parseObject(url);
                if (GeneralUtils.isNotNull(fileJsonObject)) {
                    String outsideUrl = fileJsonObject.getString("outsideUrl");
                    String fileName = fileJsonObject.getString("fileName");
                    // The file id is the message id with "<>" appended; for message id "m42" it is
                    // "m42<>".
                    String fileId = testMsgMsgId + "<>";
                    Intent downloadActivityIntent = new Intent(this, OfficialDownLoadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("official_chat_id_key", officialAccountId);
                    bundle.putString("official_download_url", outsideUrl);
                    // Size is passed as 0 because the link JSON carries no file size.
                    bundle.putLong("official_file_size", 0L);
                    bundle.putString("official_file_name", fileName);
                    bundle.putString("official_msg_id", testMsgMsgId);
                    bundle.putString("official_file_id", fileId);
                    downloadActivityIntent.putExtras(bundle);
                    startActivity(downloadActivityIntent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case 6:
                //跳转至httpContentRequest
                try {
                    // Any exception while parsing or reading the fields is caught and printed, so
                    // a malformed link opens no dialog.
                    JSONObject httpConJsonObj = JSONObject.parseObject(url);
                    if (GeneralUtils.isNotNull(httpConJsonObj)) {
                        String dialogTitle = httpConJsonObj.getString("subtitle");
                        String submitTipStr = httpConJsonObj.getString("submitTip");
                        String urlStr = httpConJsonObj.getString("url");
                        // Empty input is allowed by default; only an explicit "enableEmpty" key
                        // can turn it off. For {"enableEmpty":false} an empty submission is
                        // refused with submitTip.
                        boolean enableEmpty = true;
                        boolean isHasKey = httpConJsonObj.containsKey("enableEmpty");
                        if (isHasKey) {
                            boolean isHasEnableEmpty = httpConJsonObj.getBoolean("enableEmpty");
                            enableEmpty = isHasEnableEmpty;
                        }
                        showDialog(dialogTitle, comeFrom, testMsgMsgId, urlStr, svrMsgId, submitTipStr, enableEmpty);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Thin wrappers over mLayerHelper so that bus callbacks and dialog listeners share one way to
     * show toasts and the progress dialog.
     */
    public void showAlert(int content) {
        mLayerHelper.showToast(content);
    }

    public void showMsg(String msg) {
        mLayerHelper.showToast(msg);
    }

    /**
     * show true opens the progress dialog with the given text; false hides it and ignores content.
     */
    public void showLoading(boolean show, int content) {
        if (show) {
            mLayerHelper.showProgressDialog(content);
        } else {
            mLayerHelper.hideProgressDialog();
        }
    }

    @Override
    public void msgLableMore(Context context, LinearLayout view, List<SpannableString> spannnbleStrings) {

    }

    @Override
    public void showLoadingDialogView() {
        showLoading(true, R.string.official_reqing);
    }

    /**
     * Made non-cancelable so the user must dismiss it with its one button.
     */
    public void showAlarmDialog(String content) {
        mLayerHelper.showAlert(content, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mLayerHelper.setAlertDialogCancelable(false);
    }

    /**
     * Reads the "micKey" preferences. isOpenKey becomes true only for micStatus 1, 9 or 7; a
     * missing value defaults to -1, which gives false.
     */
    private void initMicKeyStatus() {
        SharedPreferences sharedPreferences = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE);
        int micStatus = sharedPreferences.getInt("micStatus", -1);
        String dataOpenToken = sharedPreferences.getString("micKeyToken", "");
        String activationCode = sharedPreferences.getString("activationCode", "");
        if (micStatus == 1 || micStatus == 9 || micStatus == 7) {
            //用卡角度)加密开启，调用接口获取
            isOpenKey = true;
        } else {
            isOpenKey = false;
        }
        //激活
        if (isOpenKey) {
            // Activation runs before getMicKey so the key read afterwards is the one just
            // activated with the stored token and activation code.
            MicKeyUtils.activateSecureKey(this, dataOpenToken, activationCode);
            mic_key = MicKeyUtils.getMicKey(this);
        }
    }

    /**
     * Two-input dialog for an HTTP content request. The title is applied only when a new dialog is
     * created. The listener is replaced on every call so its closures see this call's url, ids,
     * tip and enableEmpty.
     */
    private void showDialog(String dialogTitle, final String comeFrom, final String testMsgMsgId,
                            final String urlStr, final String svrMsgId, final String submitTipStr, final boolean enableEmpty) {
        // dialog is set back to null on every closing path below, so each new tap normally builds
        // a fresh dialog with the current title.
        if (dialog == null) {
            dialog = new TMAlertDialog(this, dialogTitle, "", TMAlertDialog.MTDIALOG_THEME.HAS_TITLE_TWO_INPUT);
        }
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String string, int inputType) {
                //判断网络
                if (!NetworkUtil.isNetworkConnected(OfficialMyAgentActivity.this)) {
                    // When offline the dialog is closed and dropped, not left open, so the next
                    // tap starts over.
                    showAlert(R.string.official_time_out_and_retry);
                    dialog.dismiss();
                    dialog = null;
                    return;
                }

                // With enableEmpty false, blank input shows submitTip and returns while the dialog
                // stays open for another try.
                if (!enableEmpty) {
                    if (GeneralUtils.isNullOrEmpty(string)) {
                        showMsg(submitTipStr);
                        return;
                    }
                }

                // The spinner stays up until a bus event arrives: a content failure hides it
                // directly, and a success hides it through handler message 1.
                showLoading(true, R.string.official_reqing);
                ChatUtils.sendOfficialHttpContentReq(string, comeFrom, testMsgMsgId, urlStr, svrMsgId);
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void singleOk(String string, int inputType) {
            }

            // Cancel only closes and drops the dialog; no request is sent.
            @Override
            public void clickCancel(int inputType) {
                dialog.dismiss();
                dialog = null;
            }
        });
        // Outside taps cannot dismiss it, so it closes only through the listener paths that also
        // reset the field.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setEditTextHint("");
    }

    /**
     * The activity is its own action-bar listener, so the back button calls leftBtnClick, which
     * finishes the screen.
     */
    private void initHeader() {
        mHeader.setTMActionBarListener(this);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionTextTitle(getName());
    }

    @Override
    public void leftBtnClick() {
        this.finish();
    }

    @Override
    public String getName() {
        return "待办详情";
    }

    /**
     * Parses the message's JSON array into AgencyItemMsg objects and keeps only those with a
     * non-empty group identity. Any exception, such as a non-object element, stops parsing. The
     * items kept so far are returned, and null or unparsable input gives an empty list.
     */
    private List<AgencyItemMsg> getDifferOfficialItemMsg(String itemMsg) {
        List<AgencyItemMsg> alistItemMsgs = new ArrayList<>();
        try {
            //解析msg，用于循环增加item，增加msg
            JSONArray msgArray = JSONArray.parseArray(itemMsg);
            if (GeneralUtils.isNotNull(msgArray) && msgArray.size() > 0) {
                for (Object item : msgArray) {
                    //每次创建一个item
                    JSONObject adtJson = (JSONObject) item;
                    AgencyItemMsg agencyItemMsg = JSONObject.toJavaObject(adtJson, AgencyItemMsg.class);
                    //解析分组
                    if (agencyItemMsg != null && GeneralUtils.isNotNullOrEmpty(agencyItemMsg.getGroupIdentity())) {
                        // Order of the array is preserved, and items with the same group identity
                        // are not merged here.
                        alistItemMsgs.add(agencyItemMsg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alistItemMsgs;
    }

    /**
     * Collects the distinct group identities. A HashSet removes duplicates, so the array order is
     * not tied to the input order; ["b","a","b"] yields two names in an unspecified order.
     */
    public String[] msgItemGroupName(List<AgencyItemMsg> itemMsg) {
        List<String> alistItemGroupname = new ArrayList<>();
        HashSet<String> alist = new HashSet<>();
        for (AgencyItemMsg agencyItemMsg : itemMsg) {
            alist.add(agencyItemMsg.getGroupIdentity());
        }
        for (String str : alist) {
            alistItemGroupname.add(str);
        }

        String msgItemGroupName[] = new String[alistItemGroupname.size()];
        msgItemGroupName = alistItemGroupname.toArray(msgItemGroupName);
        return msgItemGroupName;
    }

    /**
     * Builds one group per parsed item, in input order, with the item's name, type and url. Each
     * child holds its msg text, the shared meta map and both ids. An item with a null or empty
     * items list produces no group.
     */
    public List<AgencyItemGroupInfo> dealwith(Map<String, String> meta, List<AgencyItemMsg> msgList) {

        List<AgencyItemGroupInfo> agencyItemGroupInfo = new ArrayList<>();

        for (AgencyItemMsg agencyMsg : msgList) {
            AgencyItemGroupInfo itemGroupMsg = new AgencyItemGroupInfo();
            List<AgencyItemChildInfo> alist = new ArrayList<>();
            itemGroupMsg.setName(agencyMsg.getGroupIdentity());
            itemGroupMsg.setType(agencyMsg.getType());
            itemGroupMsg.setUrl(agencyMsg.getUrl());

            if (!GeneralUtils.isNull(agencyMsg.getItems()) && agencyMsg.getItems().size() != 0) {
                for (AgencyChildItemMsg cb : agencyMsg.getItems()) {

                    AgencyItemChildInfo info = new AgencyItemChildInfo();
                    info.setMsg(cb.getMsg());
                    // The same map instance is shared by every child; refreshRecycleData passes
                    // null here, which gives the same result as dealwithNotIncludeMeta.
                    info.setMap(meta);
                    info.setSvrMsgId(srvMsgId);
                    info.setOfficialAccountId(officialAccountId);
                    alist.add(info);
                }
                itemGroupMsg.setItemMsg(alist);
                agencyItemGroupInfo.add(itemGroupMsg);
            }
        }
        return agencyItemGroupInfo;
    }

    /**
     * Same as dealwith with a null map: groups without children are dropped, and each child gets a
     * null map.
     */
    public List<AgencyItemGroupInfo> dealwithNotIncludeMeta(List<AgencyItemMsg> msgList) {

        List<AgencyItemGroupInfo> agencyItemGroupInfo = new ArrayList<>();

        for (AgencyItemMsg agencyMsg : msgList) {
            AgencyItemGroupInfo itemGroupMsg = new AgencyItemGroupInfo();
            List<AgencyItemChildInfo> alist = new ArrayList<>();
            itemGroupMsg.setName(agencyMsg.getGroupIdentity());
            itemGroupMsg.setType(agencyMsg.getType());
            itemGroupMsg.setUrl(agencyMsg.getUrl());

            if (!GeneralUtils.isNull(agencyMsg.getItems()) && agencyMsg.getItems().size() != 0) {
                for (AgencyChildItemMsg cb : agencyMsg.getItems()) {

                    AgencyItemChildInfo info = new AgencyItemChildInfo();
                    info.setMsg(cb.getMsg());
                    info.setMap(null);
                    info.setSvrMsgId(srvMsgId);
                    info.setOfficialAccountId(officialAccountId);
                    alist.add(info);
                }
                itemGroupMsg.setItemMsg(alist);
                agencyItemGroupInfo.add(itemGroupMsg);
            }
        }
        return agencyItemGroupInfo;
    }

    /**
     * The meta is a JSON object whose "linkDesc" value is itself a JSON string, so it is parsed
     * twice. The inner keys are copied with empty values skipped; linkDesc {"a":"x","b":""} yields
     * {a=x}.
     */
    public Map<String, String> dealWithMeta(OfficialAccountMsg msg) {
        Map<String, String> map = new HashMap<>();
        String meta = msg.getMeta();
        JSONObject meta_str_json = JSONObject.parseObject(meta);
        String meta_json_str = meta_str_json.getString("linkDesc");
        JSONObject meta_json = JSONObject.parseObject(meta_json_str);
        // A missing or JSON-null linkDesc parses to null here and gives an empty map rather than
        // null.
        if (meta_json == null) {
            return map;
        }
        for (String key : meta_json.keySet()) {
            String val = meta_json.getString(key);
            if (GeneralUtils.isNotNullOrEmpty(val)) {
                map.put(key, val);
            }
        }
        return map;
    }

    /**
     * Runs the database lookup and JSON work off the main thread. The result goes to the handler
     * as what 2 so only the main thread touches the adapter.
     */
    public void refreshRecycleData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Overwrites the shared field from the worker thread. A null result ends the
                // reload and leaves the current list as it is.
                officialAccountMsg = MTCoreData.getDefault().findOfficialMsgBySrvMsgId(DataWatcher.getInstance().getUserId(),
                        officialAccountId, srvMsgId);
                if (GeneralUtils.isNull(officialAccountMsg)) {
                    return;
                }
                // Uses the same absent-meta test as initIntentData, but here both cases go through
                // dealwith, with a null map when meta is absent.
                Map<String, String> mapAgentMeta = (GeneralUtils.isNullOrEmpty(officialAccountMsg.getMeta())
                        || officialAccountMsg.getMeta().equals("{}")) ? null : dealWithMeta(officialAccountMsg);
                List<AgencyItemMsg> alistAgentMsgs = getDifferOfficialItemMsg(officialAccountMsg.getMsg());
                List<AgencyItemGroupInfo> agencyItemGroupInfo = dealwith(mapAgentMeta, alistAgentMsgs);
                // The list goes in obj and is cast back to List<AgencyItemGroupInfo> in
                // handleMessage case 2.
                Message message = new Message();
                message.what = 2;
                message.obj = agencyItemGroupInfo;
                handler.sendMessage(message);

            }
        }).start();
    }
}
