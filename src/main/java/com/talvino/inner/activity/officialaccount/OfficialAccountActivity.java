/*
 * Runs the chat screen for an official account. It shows the account's messages in a
 * pull-to-refresh list, with a menu and text-input panel and a row of quick-reply buttons, and
 * turns taps on messages, links and labels into new screens, dialogs or requests. initData creates
 * and attaches an OfficialPresenter and passes it the launch extras. The presenter then calls back
 * through the IOfficialView methods here to set the title, fill the list, add messages and report
 * results. Before opening another screen, the activity usually posts message 1 to its handler,
 * which asks the presenter to save the draft text. Link, label and menu URLs go through the same
 * branching between the plain and VPN web views, using key and VPN state read from the "micKey"
 * preferences.
 */
package com.talvino.inner.activity.officialaccount;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.zennoza.tm.tminner.android.pojo.message.OfficialMsgTypeEnum;
import com.zennoza.tm.tminner.android.pojo.req.OfficialMenuClickReqData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.util.decodeMessage.ExpressionsUtils;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.lib.util.device.Device;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BasePermissionActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.chat.DoubleEnlargeActivity;
import com.talvino.inner.activity.chat.ShowPhotoActivity;
import com.talvino.inner.activity.chat.impl.RefreshResultCallBack;
import com.talvino.inner.activity.chat.impl.SpanPhoneLinkCallBack;
import com.talvino.inner.activity.chat.impl.SpanTextCallBack;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.setting.ProfileActivity;
import com.talvino.inner.activity.webview.WebViewActivity;
import com.talvino.inner.activity.webview.WebViewForVpnActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.chat.adapter.OfficialMsgListAdapter;
import com.talvino.inner.biz.official.IOfficialView;
import com.talvino.inner.biz.official.OfficialPresenter;
import com.talvino.inner.util.AppStatusManager;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.DealTxtUtils;
import com.talvino.inner.util.MicKeyUtils;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.PopupList;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.dialog.TMSelectDialog;
import com.talvino.inner.view.internal.PullToRefreshBase;
import com.talvino.inner.view.internal.PullToRefreshListView;
import com.talvino.inner.view.official.OfficialButtonRecyclerView;
import com.talvino.inner.view.official.OfficialOperationPanelView;
import com.talvino.inner.view.official.OfficialPanelListener;
import com.talvino.inner.view.popupWindow.PromptViewHelper;
import com.talvino.inner.view.resizelayout.ResizeRelativeLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.ChatDraftMsg;
import greendao.gen.OfficialMenu;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Serves as the presenter's view and as the listener for keyboard resizing, the panel, clicks,
 * long clicks, pull-to-refresh, text and phone spans and the select dialog. Most methods below are
 * therefore entered from those components or from the presenter, not from each other.
 */
public class OfficialAccountActivity extends BasePermissionActivity<OfficialPresenter> implements IOfficialView,
        ResizeRelativeLayout.OnKeyBoardCallBack, OfficialPanelListener,
        View.OnClickListener, View.OnLongClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        RefreshResultCallBack, SpanTextCallBack, SpanPhoneLinkCallBack, TMSelectDialog.SelectDialogItemCallBack {

    /**
     * Root layout that reports keyboard show and hide to onKeyBoardVisiable once initListeners
     * registers this activity.
     */
    private ResizeRelativeLayout mRoot;
    /**
     * Bottom panel holding the account menus and the draft text box that getChatDraftMsg and
     * setDraftMsgToTextView read and write.
     */
    private OfficialOperationPanelView panelView;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mMsgLv;
    /**
     * Created anew in each onChatMsgWithTypeAndId call, so it is null until the presenter delivers
     * the first history. addMsgToChatList, onRefresh and listView_To_Bottom use it without a null
     * check.
     */
    private OfficialMsgListAdapter mAdatper;
    private PromptViewHelper mPopHelper;
    /**
     * The most recently bound copy popup; each long click replaces it, so dismissPopHelperBg only
     * reaches the latest one.
     */
    private PopupList normalViewPopupList;
    /**
     * Id of the open account. It starts empty and is overwritten by onChatMsgWithTypeAndId; menu
     * lookups and the download bundle read whatever value it holds at that moment.
     */
    public String chatingId = "";
    /**
     * Option labels for the phone-number selector, rebuilt on each phone-link tap.
     */
    private List<String> mlist;
    /**
     * Set only by initMicKeyStatus from the stored key status, then copied into VPN web-view
     * bundles.
     */
    private boolean isOpenKey = false;
    /**
     * Re-read from preferences before each URL is routed, so it reflects the latest stored value,
     * not the state at screen start.
     */
    private boolean isVpnOpen;
    /**
     * Key string read by initMicKeyStatus when the key is open; otherwise it keeps its previous
     * value, which is null before the first read.
     */
    private String mic_key;
    /**
     * Stored in alertTag when the permission alert offers to go to settings.
     */
    public static final int ALERT_GOTO_SETTING = 5;
    /**
     * Records which permission alert showPermissionRationale last opened; -1 until one has been
     * shown.
     */
    private int alertTag = -1;
    public static final int ALERT_REQ_CALL_PERMISSION = 7;
    /**
     * Phone-link selector; cleared on dismiss and in onItemSelected so that a later tap builds a
     * new one.
     */
    private TMSelectDialog mListSelector;
    /**
     * Second-level selector for adding a number to a new or existing contact.
     */
    private TMSelectDialog mAddSelector;
    private String localIp = "";
    /**
     * Input dialog for type-6 labels; set back to null after each OK or cancel.
     */
    private TMAlertDialog dialog;
    /**
     * Runs on the looper of the thread that constructs the activity. Message 1 is the only code
     * handled: it asks the presenter to save the draft, and callers post it just before they open
     * another screen.
     */
    private Handler offical_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                //保存草稿
                presenter.saveDraftMsgOnTime();
            }
        }
    };
    /**
     * Row of quick-reply buttons filled by setOfficailButton.
     */
    private OfficialButtonRecyclerView officialButtonRecyclerView;

    /**
     * Left empty: scrolling here goes through listView_To_Bottom, and the call permission is
     * handled in onRequestPermissionsResult and showPermissionRationale.
     */
    @Override
    public void smoothToBottom() {}

    @Override
    public void hasPermission() {}

    @Override
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void initViews(Context context, View container) {
        mRoot = (ResizeRelativeLayout) findViewById(R.id.official_rootlayout);
        panelView = findViewById(R.id.view_panel);
        officialButtonRecyclerView = findViewById(R.id.ob_officail_button);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The adapter, selection and friction are set on the inner ListView held by the
        // pull-to-refresh wrapper, not on the wrapper itself.
        mMsgLv = mPullRefreshListView.getRefreshableView();
        // A translucent selector hides the default row highlight when an item is pressed.
        mMsgLv.setSelector(R.color.translucent);
        // Scales the platform's default scroll friction by five, so flings through the history
        // slow down sooner.
        mMsgLv.setFriction(5.0f*ViewConfiguration.getScrollFriction());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_officail_account;
    }

    @Override
    public void initListeners() {
        mPullRefreshListView.setOnRefreshListener(this);
        mRoot.setCallBack(this);
        // A touch anywhere on the list closes an open copy popup and hides the keyboard. Returning
        // false leaves the touch to the list, so scrolling and item clicks still work.
        mMsgLv.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                dismissPopHelperBg();
                mLayerHelper.hideSoftKeyboard(arg0);
                return false;
            }
        });
        // Quick-reply tap. A reply with no answer is sent as the user's own text through
        // sendOfficialMsg, and one that carries an answer goes to the presenter. An analytics
        // timer is ended before the send and an event is logged after it.
        officialButtonRecyclerView.setButtonClick(new Function2<Integer, Messages.QuickReply, Unit>() {
            @Override
            public Unit invoke(Integer integer, Messages.QuickReply quickReply) {
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("question",quickReply.getQuestion());
                    // Ends the timer named for quick questions. Any failure here is only printed,
                    // so the reply is still sent.
                    SensorsDataUtil.trackTimerEnd("OfficialQuickQuestion",jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (GeneralUtils.isNullOrEmpty(quickReply.getAnswer())){
                    sendLocalOfficailMessage(quickReply);
                }else {
                    sendServicesOfficailMessage(quickReply);
                }
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("question",quickReply.getQuestion());
                    SensorsDataUtil.strack(SensorsEventName.OfficialQuickQuestion.eventName,jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // null serves as the Unit result the Kotlin function type expects from this Java
                // callback.
                return null;
            }
        });


    }

    /**
     * Replies that carry an answer are handled entirely by the presenter.
     */
    private void sendServicesOfficailMessage(Messages.QuickReply quickReply) {
        presenter.sendServicesOfficailMessage(quickReply);
    }

    /**
     * Only the question text is used; it goes out as an ordinary outgoing text message.
     */
    private void sendLocalOfficailMessage(Messages.QuickReply quickReply) {
        sendOfficialMsg(quickReply.getQuestion());
    }

    @Override
    protected void onResume() {
        // In this class presenter is assigned only in initData, which returns before creating it
        // when checkAppStatus is true; the check keeps onResume from dereferencing null in that
        // case. The chat window is opened before super.onResume runs.
        if(presenter != null){
            presenter.openOfficialChatWindow();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending draft-save message so the handler cannot call the presenter after the
        // screen is torn down.
        if(offical_handler != null){
            offical_handler.removeMessages(1);
        }
        // The adapter exists only after the first history arrived, hence the check before
        // unregistering its observer.
        if(mAdatper != null){
            mAdatper.removeObserver();
        }
        if(presenter != null){
            presenter.closeOfficialChatWindow(true);
        }
        try{
            // System.gc only requests a collection, and the runtime may ignore it.
            System.gc();
        }catch (Exception e){
            e.printStackTrace();;
        }
        super.onDestroy();
    }

    /**
     * Returns true only when the status manager reports 0; initData treats that as the signal to
     * skip all setup.
     */
    private boolean checkAppStatus(){
        if(AppStatusManager.getInstance().getAppStatus() == 0){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void initData() {
        // With status 0 the method returns before the panel listener, header, presenter and draft
        // are set up.
        if(checkAppStatus()){
            return;
        }

        panelView.setmListner(this);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        // attachView runs before initBundle, so the presenter already has its view when it reads
        // the extras.
        presenter = new OfficialPresenter();
        presenter.attachView(this);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            presenter.initBundle(bundle);
        }
        // Menus are looked up by the logged-in user id and the chatingId value current at this
        // point.
        panelView.setMenuList(MTCoreData.getDefault().findOfficialMenus(MTCoreData.getDefault().getUserid(), chatingId));
        // The draft is looked up with the user, chat type and chat id the presenter holds after
        // initBundle.
        ChatDraftMsg chatDraftMsg = MTCoreData.getDefault().findChatDraftMsgFromDB(
                presenter.getCurrentUserId(), presenter.getmChatType(), presenter.getmChatId());
        if(GeneralUtils.isNotNull(chatDraftMsg)){
            List<OfficialMenu> officialMenuList = MTCoreData.getDefault()
                    .findOfficialMenus(MTCoreData.getDefault().getUserid(), chatingId);
            // The panel is opened only when a draft exists and the account has at least one stored
            // menu. The draft text is put back either way, after handlerExpression turns it into a
            // SpannableString.
            if (GeneralUtils.isNotNull(officialMenuList) && officialMenuList.size() > 0) {
                setPenelViewOpen();
            }
            setDraftMsgToTextView(MessageUtils.handlerExpression(chatDraftMsg.getDraftMsg()));
        }
        ChatUtils.SendOfficialSingleAccount(chatingId);//在进入聊天窗口的时候，调用此该接口获取公众号信息
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, and the presenter re-reads
        // its extras for the reused screen.
        setIntent(intent);
        presenter.initBundle(intent.getExtras());
    }

    @Override
    public void leftBtnClick() {
        // The back action depends on presenter.mChatFlag. Coming from local search or the chat
        // list, the screen just finishes. With an empty flag, MainActivity is brought forward:
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance and removes the activities above
        // it. Any other flag takes neither branch, and super.leftBtnClick runs in every case.
        dismissPopHelperBg();
        if("isFromLocalSerachActivity".equals(presenter.mChatFlag)){
            finish();
        }else if("isFromChatListActivity".equals(presenter.mChatFlag)){
            finish();
        }else if(GeneralUtils.isNullOrEmpty(presenter.mChatFlag)){
            Intent intent = new Intent(this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
        // Saves the draft through the handler, then opens the account's settings screen using the
        // presenter's chat id.
        offical_handler.sendEmptyMessage(1);
        Intent intent = new Intent(this , OfficialSettingActivity.class);
        intent.putExtra("officialId" , presenter.mChatId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
    @Override
    public void onGetChatName(int Type, String showName) {
        mHeader.setActionTextTitle(showName);
    }

    @Override
    public void ShowSettingIcon(int black) {
        // black is passed straight to setActionRightDrawable, so callers must supply a drawable
        // resource id.
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionRightDrawable(black);
    }

    @Override
    public void processUnReadCount(String unReadCount) {
        // Shows the unread-count text beside the back icon; withoutUnReadCount puts back the plain
        // icon.
        mHeader.setActionLeftDrawableWithText(R.drawable.back, unReadCount);
    }

    @Override
    public void withoutUnReadCount() {
        mHeader.setActionLeftDrawable(R.drawable.back);
    }

    @Override
    public void onChatMsgWithTypeAndId(int chatType, String chatingId, List<MessageInfo> msgList) {
        // Called with the initial history. PULL_FROM_START means only a pull at the top of the
        // list triggers onRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.chatingId = chatingId;
        // Builds a new adapter each time, replacing any earlier one. This activity is passed as
        // the click, long-click and span listener, so the row callbacks come back to the methods
        // below.
        mAdatper = new OfficialMsgListAdapter(this,this,this,mGlideManager,mMsgLv, chatType,
                presenter.getCurrentUserId(),chatingId, this,this,this);
        mAdatper.initChatUserInfo();
        mMsgLv.setAdapter(mAdatper);
        mAdatper.setData(msgList);
        listView_To_Bottom();
        // An empty history starts a refresh at once. onRefresh then falls back to the server time,
        // because the new adapter holds no items.
        if(msgList.isEmpty()){
            l.i(TAG + " msgList is empty , so auto refresh. chatId:" + chatingId);
            onRefresh(mPullRefreshListView);
        }
    }

    @Override
    public void addMsgToChatList(MessageInfo info) {
        // Needs the adapter from onChatMsgWithTypeAndId. The scroll is queued with a 500 ms delay,
        // so it runs after notifyDataSetChanged below has returned.
        mAdatper.addMsg(info);
        listView_To_Bottom();
        mAdatper.notifyDataSetChanged();
    }

    @Override
    public void dismissPopHelperBg() {
        // Only the popup kept in normalViewPopupList has its pressed background cleared.
        if(this.normalViewPopupList != null){
            this.normalViewPopupList.dismissViewBg();
        }
    }

    @Override
    public void hideEdtAndSet() {
        // Hides the settings action and the whole input panel, so the user can no longer type or
        // use menus.
        mHeader.setActionRightVisible(View.GONE);
        panelView.setVisibility(View.GONE);
    }

    public void listView_To_Bottom(){
        // Does not scroll directly: it posts the scroll message to the adapter's own handler with
        // a 500 ms delay. The adapter must already exist.
        mAdatper.updateHandler.sendEmptyMessageDelayed(HandlerMsg.WHAT_LV_SCROLL_TO_BOTTOM,500);
    }

    @Override
    public void sendOfficialMsg(String message) {
        // Closes any copy popup, then hands the presenter the message list that
        // ChatUtils.getTextMsgList builds from the text.
        dismissPopHelperBg() ;
        presenter.sendTextMsg(ChatUtils.getTextMsgList(message));
    }

    @Override
    public void loadUrl(String sandAdrr) {
        offical_handler.sendEmptyMessage(1);
         // The URL is the part at index 3 after splitting on double quotes. For key="first"
         // other="second" the parts are key=, first, other= and second, so the URL is second. The
         // split drops trailing empty parts, and fewer than four parts throws
         // ArrayIndexOutOfBoundsException.
         String v = sandAdrr.split("\"")[3];
        // The VPN flag is re-read from the "micKey" preferences on every call, so a change made on
        // another screen takes effect here.
        isVpnOpen = TMApplication.getContext().getSharedPreferences("micKey", MODE_PRIVATE).getBoolean("isVpnOpen", false);
        // Only the seconds field of the current local time is taken and sent as lastTime; it is a
        // seconds-of-minute value, not a full timestamp.
        Time time = new Time();
        time.setToNow();
        int last = time.second;
        // Order matters. A URL on the VPN list opens the plain web view even if it is also on the
        // open-VPN list. An open-VPN URL opens the VPN web view with the key state, and every
        // other URL opens the plain web view.
        if(Utils.isVpnList(v)) {
            Intent intent = new Intent(OfficialAccountActivity.this ,WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("web_view_url",v);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else if(!isVpnOpen && Utils.isOpenVpnList(v)){
            // Refreshes isOpenKey and mic_key just before they are copied into the bundle.
            initMicKeyStatus();
            Intent intent = new Intent(OfficialAccountActivity.this ,WebViewForVpnActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("web_view_url_vpn",v);
            bundle.putBoolean("isOpenKey",isOpenKey);
            bundle.putBoolean("isVpnOpen",isVpnOpen);
            bundle.putString("key",mic_key);
            bundle.putInt("lastTime",last);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else if(Utils.isOpenVpnList(v)){
            initMicKeyStatus();
            Intent intent = new Intent(OfficialAccountActivity.this ,WebViewForVpnActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("web_view_url_vpn",v);
            bundle.putBoolean("isOpenKey",isOpenKey);
            bundle.putBoolean("isVpnOpen",isVpnOpen);
            bundle.putString("key",mic_key);
            bundle.putInt("lastTime",last);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else {
            Intent intent = new Intent(OfficialAccountActivity.this ,WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("web_view_url",v);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }

    }

    @Override
    public void sendMenuMsg(String officailId, String menuId) {
        // Shows a progress dialog, then sends a menu-click request for the account and menu
        // through the MTCmd processor. This method does not hide the dialog.
        mLayerHelper.showProgressDialog(R.string.msg_getting);
        MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_MENU_CLICK).getProcessor()
                .doRequest(new OfficialMenuClickReqData(officailId, menuId));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh asks for earlier history. The bound is one below the first list item's
        // timestamp: if the first item is at 1700000, the bound is 1699999, which leaves that item
        // itself outside it. With an empty list the server time is used. The adapter must exist.
        long time = 0L ;
        if (mAdatper.getCount() > 0) {
            time = mAdatper.getItem(0).getTimestamp() - 1;
        }else {
            time = TimeHelper.getServerTimeStamp();
        }
        presenter.pullDownRefresh(time);
    }

    /**
     * Left empty: this screen does not use the hasMore flag.
     */
    @Override
    public void nextRefresh(boolean hasMore) {}

    @Override
    public void refreshFinish() {
        // Stops the refresh spinner once the presenter has finished loading.
        mPullRefreshListView.onRefreshComplete();
    }

    /**
     * Uptime in ms of the last unpaired tap on a message text; 0 means no pending tap. It is
     * shared by every message text, so taps on two different messages within 800 ms also count as
     * a double tap.
     */
    private long firstClickTime = 0;
    @Override
    public void onClick(View v) {
        // Any click first closes an open copy popup.
        dismissPopHelperBg();

        switch (v.getId()) {
            case R.id.official_receive_content_tv:
            case R.id.official_send_content_tv:
                String msgTV = ((TextView)v).getText().toString();
                //双击放大文字
                if(firstClickTime > 0) {
                    long currentTime = SystemClock.uptimeMillis();
                    if ( currentTime - firstClickTime < 800) {
                        Intent intent = new Intent(OfficialAccountActivity.this ,DoubleEnlargeActivity.class);
                        intent.putExtra("enlargetv",msgTV);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        firstClickTime = 0;
                    }else{
                        firstClickTime = currentTime;
                    }
                }else{
                    firstClickTime = SystemClock.uptimeMillis();
                }
                break;
            case R.id.official_send_text_state_ibtn:
                MessageInfo msg = (MessageInfo) v.getTag();
                // Every exit records the click for analytics exactly once. The early returns call
                // trackViewOnClick themselves, because they skip the call at the end of the
                // method.
                if (msg == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The failed item is removed from the list before the presenter resends it.
                mAdatper.removeMsg(msg);
                presenter.reSendMsg(msg);
                break;
            case R.id.official_chat_item_push_info:
            case R.id.official_text_link_ll:
                MessageInfo msgInfo = (MessageInfo) v.getTag();
                if (GeneralUtils.isNull(msgInfo)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                int type = msgInfo.getOfficialMsgType().value();
                // Only link and media-link messages react; other types just record the click.
                if(type == OfficialMsgTypeEnum.OFFICIAL_MSG_LINK.value() || type == OfficialMsgTypeEnum.OFFICIAL_MSG_MEDIA_LINK.value()){
                    String matData = msgInfo.getOfficialMsgMate();
                    if(!GeneralUtils.isNotNullOrEmpty(matData)){
                        break;
                    }
                    // textLink is read from the message's meta JSON with fastjson. A missing meta
                    // or an empty link ends the case without opening anything.
                    String textLink =  (String)com.alibaba.fastjson.JSONObject.parseObject(matData).get("textLink");
                    if(!GeneralUtils.isNotNullOrEmpty(textLink)){
                        break;
                    }
                    // The same routing as loadUrl follows, applied to textLink.
                    offical_handler.sendEmptyMessage(1);
                    isVpnOpen = TMApplication.getContext().getSharedPreferences("micKey", MODE_PRIVATE).getBoolean("isVpnOpen", false);
                    Time time = new Time();
                    time.setToNow();
                    int last = time.second;
                    if(Utils.isVpnList(textLink)) {
                        Intent intent = new Intent(OfficialAccountActivity.this ,WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url",textLink);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }else if(!isVpnOpen && Utils.isOpenVpnList(textLink)){
                        initMicKeyStatus();
                        Intent intent = new Intent(OfficialAccountActivity.this ,WebViewForVpnActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url_vpn",textLink);
                        bundle.putBoolean("isOpenKey",isOpenKey);
                        bundle.putBoolean("isVpnOpen",isVpnOpen);
                        bundle.putString("key",mic_key);
                        bundle.putInt("lastTime",last);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }else if(Utils.isOpenVpnList(textLink)){
                        initMicKeyStatus();
                        Intent intent = new Intent(OfficialAccountActivity.this ,WebViewForVpnActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url_vpn",textLink);
                        bundle.putBoolean("isOpenKey",isOpenKey);
                        bundle.putBoolean("isVpnOpen",isVpnOpen);
                        bundle.putString("key",mic_key);
                        bundle.putInt("lastTime",last);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }else {
                        Intent intent = new Intent(OfficialAccountActivity.this ,WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url",textLink);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
                break;
            case R.id.official_sender_head_iv://点击聊天窗口中自己的头像
                offical_handler.sendEmptyMessage(1);
                startActivity(ProfileActivity.class,null);
                break;
            case R.id.official_receiver_head_iv://点击聊天窗口中公众号头像
                // The avatar's tag must hold the account id as a String; an empty tag opens
                // nothing.
                String officialId = (String)v.getTag();
                if(GeneralUtils.isNotNullOrEmpty(officialId)){
                    offical_handler.sendEmptyMessage(1);
                    Bundle bundle = new Bundle();
                    bundle.putString("officialId",officialId);
                    // Starts the settings screen for a result, using request code 106.
                    startActivityForResult(OfficialSettingActivity.class, 106,bundle);
                }
                break;
            default:
                break;
        }
        // Records the click for every path that reaches the end of the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public boolean onLongClick(final View v) {
        // Each supported row gets a one-item copy popup bound to it. The popup is stored in
        // normalViewPopupList so that dismissPopHelperBg can reach it, and the row shows its
        // pressed background until a copy restores the normal one. The message is read from the
        // view's tag when the copy is chosen.
        dismissPopHelperBg();
        List<String> list = new ArrayList<>();
        switch (v.getId()) {
            case R.id.lin_push_official:
                list.add(getString(R.string.copy));
                normalViewPopupList = new PopupList(this);
                normalViewPopupList.bind(v, list, new PopupList.PopupListListener() {
                    @Override
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextViewMsg, int contextPosition, int position) {
                        if (position == 0) {
                            ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            MessageInfo msgInfo = (MessageInfo)v.getTag();
                            // Copies the title, a newline and the processed message text. The
                            // newline keeps the result non-empty, so this copy always happens.
                            String content = msgInfo.getTitle() + "\n" + DealTxtUtils.newInstans(OfficialAccountActivity.this).dealWithOfficalMsg(msgInfo.getMessage());
                            if (GeneralUtils.isNotNullOrEmpty(content)) {
                                c.setText(content);
                                v.setBackgroundResource(R.drawable.item_push_bg);
                            }
                        }
                    }
                });
                v.setBackgroundResource(R.drawable.item_push_press_bg);
                break;
            case R.id.official_send_text_ll:
                list.add(getString(R.string.copy));
                normalViewPopupList = new PopupList(this);
                normalViewPopupList.bind(v, list, new PopupList.PopupListListener() {
                    @Override
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextViewMsg, int contextPosition, int position) {
                        if (position == 0) {
                            ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the text that getFromatedText returns. An empty result copies
                            // nothing and leaves the pressed background in place.
                            String content = ExpressionsUtils.getFromatedText(((MessageInfo)v.getTag()).getMessage());
                            if (GeneralUtils.isNotNullOrEmpty(content)) {
                                c.setText(content);
                                v.setBackgroundResource(R.drawable.talk_bg_right_normal);
                            }
                        }
                    }
                });
                v.setBackgroundResource(R.drawable.talk_bg_right_pressed);
                break;
            case R.id.official_receive_text_ll:
                list.add(getString(R.string.copy));
                normalViewPopupList = new PopupList(this);
                normalViewPopupList.bind(v, list, new PopupList.PopupListListener() {
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                        return true;
                    }

                    public void onPopupListClick(View contextView, int contextPosition, int position) {
                        if (position == 0) {
                            ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            String content = ExpressionsUtils.getFromatedText(((MessageInfo)v.getTag()).getMessage());
                            if (GeneralUtils.isNotNullOrEmpty(content)) {
                                c.setText(content);
                                v.setBackgroundResource(R.drawable.talk_bg_left_normal);

                            }
                        }
                    }
                });
                // Pressed background for a received bubble; the copy above restores
                // talk_bg_left_normal.
                v.setBackgroundResource(R.drawable.talk_bg_left_pressed);
                break;
            default:
                break;
        }
        // Returning false reports the long click as not consumed.
        return false;
    }

    @Override
    public void onKeyBoardVisiable(boolean visiable, int heightDiff) {
        // Any keyboard change closes the copy popup. When the keyboard opens, the list's bottom
        // edge in pixels is passed to setSelection as the position.
        dismissPopHelperBg();
        if(visiable){
            mMsgLv.setSelection(mMsgLv.getBottom());
        }
    }

    @Override
    public void msgLableByType(int msgType, String mate , String officialId,String svrMsgId ,String key) {
        // Handles a tap on a message label by type; each type reads its own keys from the mate
        // JSON. Type 1 opens ChatListActivity for a user, 2 a web page, 3 an HTTP request, 4 an
        // article page, 5 a file download, 6 an input dialog and 10 an image preview; other types
        // do nothing.
        switch(msgType){
            case 1:
                com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(mate);
                if(GeneralUtils.isNotNull(object)){
                    // A mate without userId gives null, and the equals call below then throws
                    // NullPointerException.
                    final String userId = object.getString("userId");
                    // A label that points at the current user shows a non-cancelable alert instead
                    // of opening a chat with oneself.
                    if (userId.equals(presenter.getCurrentUserId())) {
                        showAlarmDialog(getResources().getString(R.string.chat_alarm_msg));
                    }else{
                        offical_handler.sendEmptyMessage(1);
                        Bundle bundle = new Bundle();
                        // Opens a one-to-one chat: chat type 0, the label's user id, no default
                        // name, and a flag that marks this screen as the source.
                        bundle.putInt("chat_type_key", 0);
                        bundle.putString("chat_id_key", userId);
                        bundle.putString("chat_default_name", "");
                        bundle.putString("flag","officialAccountActivity");
                        Intent intent = new Intent(this , ChatListActivity.class);
                        // CLEAR_TOP with NEW_TASK removes activities above an existing
                        // ChatListActivity in its task before it is shown.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
                break;
            case 2:
                //网页链接
                com.alibaba.fastjson.JSONObject jsonObject1 = com.alibaba.fastjson.JSONObject.parseObject(mate);
                if(GeneralUtils.isNotNull(jsonObject1)) {
                    offical_handler.sendEmptyMessage(1);
                    // Same four-way routing as loadUrl, using the "url" key of the label data.
                    String url = jsonObject1.getString("url");
                    isVpnOpen = TMApplication.getContext().getSharedPreferences("micKey", MODE_PRIVATE).getBoolean("isVpnOpen", false);
                    Time time = new Time();
                    time.setToNow();
                    int last = time.second;
                    if(Utils.isVpnList(url)) {
                        Intent intent = new Intent(OfficialAccountActivity.this ,WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url",url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }else if(!isVpnOpen && Utils.isOpenVpnList(url)){
                        initMicKeyStatus();
                        Intent intent = new Intent(OfficialAccountActivity.this ,WebViewForVpnActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url_vpn",url);
                        bundle.putBoolean("isOpenKey",isOpenKey);
                        bundle.putBoolean("isVpnOpen",isVpnOpen);
                        bundle.putString("key",mic_key);
                        bundle.putInt("lastTime",last);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }else if(Utils.isOpenVpnList(url)){
                        initMicKeyStatus();
                        Intent intent = new Intent(OfficialAccountActivity.this ,WebViewForVpnActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url_vpn",url);
                        bundle.putBoolean("isOpenKey",isOpenKey);
                        bundle.putBoolean("isVpnOpen",isVpnOpen);
                        bundle.putString("key",mic_key);
                        bundle.putInt("lastTime",last);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }else {
                        Intent intent = new Intent(OfficialAccountActivity.this ,WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url",url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
                break;
            case 3:
                // With no network, only a toast is shown and no request is sent.
                if(!NetworkUtil.isNetworkConnected(this)
                        ){
                    showAlert(R.string.official_time_out_and_retry);
                    break;
                }
                // The progress dialog is shown before the JSON is parsed. The request carries this
                // label's key as a one-element list.
                showLoading(true,R.string.official_reqing);
                com.alibaba.fastjson.JSONObject jsonObject3 = com.alibaba.fastjson.JSONObject.parseObject(mate);
                if(GeneralUtils.isNotNull(jsonObject3)){
                    String jsonUrl = jsonObject3.getString("url");
                    List<String> keys = new ArrayList<>();
                    keys.add(key);
                    ChatUtils.sendOfficialHttpReq(officialId,svrMsgId,jsonUrl,keys);
                }
                break;
            case 4:
                //图文
                com.alibaba.fastjson.JSONObject object1 = com.alibaba.fastjson.JSONObject.parseObject(mate);
                if(GeneralUtils.isNotNull(object1)) {
                    offical_handler.sendEmptyMessage(1);
                    isVpnOpen = TMApplication.getContext().getSharedPreferences("micKey", MODE_PRIVATE).getBoolean("isVpnOpen", false);
                    Time time = new Time();
                    time.setToNow();
                    int last = time.second;
                    String outsideUrl = object1.getString("outsideUrl");
                    // Type 4 routes differently. A VPN-list URL opens the plain web view. A URL
                    // containing the substring checked below opens OfficialWebForVpnActivity, with
                    // the same intent whatever isVpnOpen holds. Any other URL opens
                    // OfficialWebViewActivity. The last two also receive the account and server
                    // message ids.
                    if(Utils.isVpnList(outsideUrl)){
                        Intent intent = new Intent(OfficialAccountActivity.this ,WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url",outsideUrl);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }else if(!isVpnOpen && outsideUrl.contains("vemic")){
                        initMicKeyStatus();
                        Intent intent = new Intent(OfficialAccountActivity.this ,OfficialWebForVpnActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url",outsideUrl);
                        bundle.putString("web_view_officialId",officialId);
                        bundle.putString("web_view_svrMsgId",svrMsgId);
                        bundle.putBoolean("isOpenKey",isOpenKey);
                        bundle.putBoolean("isVpnOpen",isVpnOpen);
                        bundle.putString("key",mic_key);
                        bundle.putInt("lastTime",last);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }else if(outsideUrl.contains("vemic")){
                        initMicKeyStatus();
                        Intent intent = new Intent(OfficialAccountActivity.this ,OfficialWebForVpnActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url",outsideUrl);
                        bundle.putString("web_view_officialId",officialId);
                        bundle.putString("web_view_svrMsgId",svrMsgId);
                        bundle.putBoolean("isOpenKey",isOpenKey);
                        bundle.putBoolean("isVpnOpen",isVpnOpen);
                        bundle.putString("key",mic_key);
                        bundle.putInt("lastTime",last);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }else {
                        Intent intent = new Intent(OfficialAccountActivity.this ,OfficialWebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("web_view_url",outsideUrl);
                        bundle.putString("web_view_officialId",officialId);
                        bundle.putString("web_view_svrMsgId",svrMsgId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
                break;
            case 5:
                com.alibaba.fastjson.JSONObject jsonObject5 = com.alibaba.fastjson.JSONObject.parseObject(mate);
                //文件下载
                if(GeneralUtils.isNotNull(jsonObject5)) {
                    offical_handler.sendEmptyMessage(1);
                    String url = jsonObject5.getString("outsideUrl");
                    String fileName = jsonObject5.getString("fileName");
                    // file_id is the server message id followed by "<>": "m42" becomes "m42<>".
                    // The file size is sent as 0.
                    String file_id = svrMsgId + "<>";
                    Intent intent = new Intent(OfficialAccountActivity.this ,OfficialDownLoadActivity.class);
                    Bundle bundle = new Bundle();
                    // chatingId holds the id last delivered by onChatMsgWithTypeAndId.
                    bundle.putString( "official_chat_id_key", chatingId);
                    bundle.putString("official_download_url",url);
                    bundle.putLong("official_file_size",0);
                    bundle.putString("official_file_name",fileName);
                    bundle.putString("official_msg_id",svrMsgId);
                    bundle.putString("official_file_id",file_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case 6:
                try {
                    com.alibaba.fastjson.JSONObject jsonObject6 = com.alibaba.fastjson.JSONObject.parseObject(mate);
                    if(GeneralUtils.isNotNull(jsonObject6)){
                        // enableEmpty defaults to true when the key is absent, so empty input is
                        // then accepted. Any parse or lookup error is printed, and no dialog
                        // appears.
                        showDialog(jsonObject6.getString("subtitle"),officialId,svrMsgId
                                ,jsonObject6.getString("url"),key,jsonObject6.getString("submitTip"),jsonObject6.containsKey("enableEmpty")?jsonObject6.getBoolean("enableEmpty"):true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try{
                    com.alibaba.fastjson.JSONObject jsonObject10 = com.alibaba.fastjson.JSONObject.parseObject(mate);
                    if (GeneralUtils.isNotNull(jsonObject10)) {
                        String url = jsonObject10.getString("url");
                        // Single-image preview: the list holds one message built from the URL, the
                        // start index is 0, and the URL also serves as the message id.
                        ArrayList<Object> imagePathList = new ArrayList<>();
                        imagePathList.add(DealTxtUtils.structureNewMsg(url));
                        Intent intent = new Intent(OfficialAccountActivity.this,
                                ShowPhotoActivity.class);

                        intent.putExtra("singleImageIndex", 0);
                        intent.putExtra("singleImageMsgId", url);
                        intent.putExtra("imagePathLists", imagePathList);
                        intent.putExtra("msg_type", presenter.getmChatType());
                        startActivity(intent);
                        // Fades this screen out with no enter animation; errors in this case are
                        // swallowed without logging.
                        overridePendingTransition(0, R.anim.activity_fade_out);

                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void msgLableMore(Context mContext, LinearLayout mLinear, List<SpannableString> mlist) {
        // Adds label views only when a list was given, with this activity as the label callback
        // that leads back to msgLableByType.
        if(GeneralUtils.isNotNull(mlist)) {
            DealTxtUtils.newInstans(mContext).addOfficialMsgLable(mContext, mLinear, mlist,false,this);
        }
    }

    public void showAlarmDialog(final String alertStr) {
        // A title-less, single-button alert that the user cannot dismiss with back.
        mLayerHelper.showAlert(alertStr, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mLayerHelper.setAlertDialogCancelable(false);
    }

    @Override
    public void showAlert(int tip) {
        // Despite its name, this shows a toast, not a dialog.
        mLayerHelper.showToast(tip);
    }

    /**
     * Toast variant for a plain string, such as the submit tip of the input dialog.
     */
    public void showMsg(String tip){
        mLayerHelper.showToast(tip);
    }

    @Override
    public void showLoading(boolean show, int tip) {
        // Shows or hides the shared progress dialog, depending on show.
        if (show)
            mLayerHelper.showProgressDialog(tip);
        else
            mLayerHelper.hideProgressDialog();
    }

    @Override
    public boolean isDialogShow() {
        // Reports whether the layer helper's dialog is currently showing.
        if(mLayerHelper.isShowing()){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void refreshMenu() {
        // Reloads menus for the current chatingId from the local store.
        panelView.setMenuList(MTCoreData.getDefault().findOfficialMenus(MTCoreData.getDefault().getUserid(), chatingId));
    }

    @Override
    public void officialAccountDel() {
        // A deleted account hides input and settings, then shows a toast with the fetch-failure
        // text.
        hideEdtAndSet();
        ToastUtil.showOkToast(this , R.string.msg_get_fail);
    }

    @Override
    public void showErrorOrFailedMsg(int tip) {
        mLayerHelper.showToast(tip);
    }

    @Override
    public String getChatDraftMsg() {
        // The draft is whatever text the panel's edit box holds at the time of the call.
        return panelView.mMsgEdt.getText().toString();
    }

    @Override
    public void setDraftMsgToTextView(SpannableString sp) {
        panelView.mMsgEdt.setText(sp);
    }

    @Override
    public void setPenelViewOpen() {
        // Opens the panel so that a restored draft is visible.
        panelView.showDraftBoard();
    }

    @Override
    public void setOfficailButton(List<Messages.QuickReply> list) {
        // Replaces the quick-reply buttons with the list the presenter supplies.
        officialButtonRecyclerView.setOfficailButtonList(list);
    }

    private void showDialog(final String subtitle,final String officialId,final String svrMsgId,final String url,final String key ,final String submitTip,final boolean enableEmpty) {
        // Builds the input dialog only when none exists. An existing one keeps its original
        // subtitle and just receives a new listener.
        if (null == dialog) {
            dialog = new TMAlertDialog(this,subtitle
                    ,"",TMAlertDialog.MTDIALOG_THEME.HAS_TITLE_TWO_INPUT);
        }
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String edtText, int from) {
                // Offline: a toast is shown, and the dialog is closed and cleared without sending.
                if(!NetworkUtil.isNetworkConnected(OfficialAccountActivity.this)){
                    showAlert(R.string.official_time_out_and_retry);
                    dialog.dismiss();
                    dialog = null;
                    return;
                }
                // With enableEmpty false and empty text, submitTip is shown and the dialog stays
                // open for another try.
                if(!enableEmpty && GeneralUtils.isNullOrEmpty(edtText)){
                    showMsg(submitTip);
                    return;
                }
                // Shows progress, sends the text with the account id, server message id, URL and
                // key, then closes and clears the dialog so the next call builds a new one.
                showLoading(true,R.string.official_reqing);
                //http向后台请求
                ChatUtils.sendOfficialHttpContentReq(edtText,officialId,svrMsgId,url,key);
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickCancel(int from) {
                dialog.dismiss();
                dialog = null;
            }

            // Left empty: the two-button input theme routes its actions through clickOk and
            // clickCancel.
            @Override
            public void singleOk(String edtText, int from) {

            }
        });
        // Only the buttons close the dialog; touching outside it does nothing. The hint is cleared
        // after show.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setEditTextHint("");
    }

    @Override
    public void msgLinkType(int jumpType, String url) {
        // Jump type 0 is a phone number and 1 a web URL; other values do nothing.
        switch(jumpType){
            case 0:
                // The three labels must be the same resource strings that onItemSelected compares
                // against.
                mlist = new ArrayList<>();
                mlist.add(getResources().getString(R.string.call_str));
                mlist.add(getResources().getString(R.string.copy_str));
                mlist.add(getResources().getString(R.string.add_contract_str));
                // An existing selector is reused with the number it was built with. Its dismiss
                // listener below clears the field, so a later tap builds a new one.
                if(mListSelector == null){
                    mListSelector = new TMSelectDialog(this,this,mlist,url);
                }
                mListSelector.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(mListSelector != null ){
                            mListSelector.cancel();
                            mListSelector = null;
                        }
                    }
                });
                mListSelector.show();
                break;
            case 1:
                // Same four-way routing as loadUrl, using the link's URL.
                offical_handler.sendEmptyMessage(1);
                isVpnOpen = TMApplication.getContext().getSharedPreferences("micKey", MODE_PRIVATE).getBoolean("isVpnOpen", false);
                Time time = new Time();
                time.setToNow();
                int last = time.second;
                if(Utils.isVpnList(url)) {
                    Intent intent = new Intent(OfficialAccountActivity.this ,WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("web_view_url",url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }else if(!isVpnOpen && Utils.isOpenVpnList(url)){
                    initMicKeyStatus();
                    Intent intent = new Intent(OfficialAccountActivity.this ,WebViewForVpnActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("web_view_url_vpn",url);
                    bundle.putBoolean("isOpenKey",isOpenKey);
                    bundle.putBoolean("isVpnOpen",isVpnOpen);
                    bundle.putString("key",mic_key);
                    bundle.putInt("lastTime",last);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }else if(Utils.isOpenVpnList(url)){
                    initMicKeyStatus();
                    Intent intent = new Intent(OfficialAccountActivity.this ,WebViewForVpnActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("web_view_url_vpn",url);
                    bundle.putBoolean("isOpenKey",isOpenKey);
                    bundle.putBoolean("isVpnOpen",isVpnOpen);
                    bundle.putString("key",mic_key);
                    bundle.putInt("lastTime",last);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }else {
                    Intent intent = new Intent(OfficialAccountActivity.this ,WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("web_view_url",url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
        }
    }

    private void initMicKeyStatus() {
        SharedPreferences sharedPreferences =TMApplication.getContext().getSharedPreferences("micKey",
                MODE_PRIVATE);
        // A missing status reads as -1, which counts as closed; a missing token or code reads as
        // an empty string.
        int micKeyStatus = sharedPreferences.getInt("micStatus", -1);
        String tokken = sharedPreferences.getString("micKeyToken", "");
        String activationCode = sharedPreferences.getString("activationCode", "");
        // Statuses 1, 7 and 9 count as an open key, and every other value as closed.
        if (micKeyStatus == 1||micKeyStatus==9||micKeyStatus==7) {
            isOpenKey = true;

        } else {
            isOpenKey = false;
        }

        // Only an open key is activated with the stored token and code and then read into mic_key.
        if (isOpenKey) {
            MicKeyUtils.activateSecureKey(this, tokken, activationCode);
            mic_key = MicKeyUtils.getMicKey(this);
        }
    }

    @Override
    public void onItemSelected(String choice, String phone) {
        // Both selectors send their choices here, so both are cancelled and cleared first
        // whichever one fired.
        if(mListSelector != null){
            mListSelector.cancel();
            mListSelector = null;
        }
        if(mAddSelector != null){
            mAddSelector.cancel();
            mAddSelector = null;
        }

        // The choice is matched against localized resource strings, so the option labels must come
        // from the same resources.
        if(getResources().getString(R.string.call_str).equals(choice)){
            // Without CALL_PHONE, below API 23 only the rationale alert is shown; from 23 the
            // runtime request is made with code 105. In both cases this tap does not place the
            // call.
            if (lacksPermission(Manifest.permission.CALL_PHONE)) {
                if (Build.VERSION.SDK_INT < 23) {
                    showPermissionRationale(Manifest.permission.CALL_PHONE, 105);
                    return;
                }
                reqPermission(Manifest.permission.CALL_PHONE, 105);
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            // ACTION_CALL with a tel: URI dials the number directly, which is why CALL_PHONE is
            // required.
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else if(getResources().getString(R.string.copy_str).equals(choice)){
            ClipboardManager c = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            if (GeneralUtils.isNotNullOrEmpty(phone)) {
                c.setText(phone);
            }
        }else if(getResources().getString(R.string.add_contract_str).equals(choice)){
            List<String> mList = new ArrayList<>();
            mList.add(getResources().getString(R.string.add_new_contract_str));
            mList.add(getResources().getString(R.string.add_exist_contract_str));
            // Second-level selector offering a new or an existing contact; its choice comes back
            // to this method.
            mAddSelector = new TMSelectDialog(this,this,mList,phone);
            mAddSelector.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(mAddSelector != null ){
                        mAddSelector.cancel();
                        mAddSelector = null;
                    }
                }
            });
            mAddSelector.show();

        }else if(getResources().getString(R.string.add_new_contract_str).equals(choice)){
            // Each setType call replaces the previous type, so the intent carries the raw-contact
            // directory type. The number fills the phone field.
            Intent intent = new Intent(Intent.ACTION_INSERT,Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
            intent.setType("vnd.android.cursor.dir/person");
            intent.setType("vnd.android.cursor.dir/contact");
            intent.setType("vnd.android.cursor.dir/raw_contact");
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else if(getResources().getString(R.string.add_exist_contract_str).equals(choice)){
            // Lets the contacts app choose a contact to edit, and adds the number as a work phone.
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType("vnd.android.cursor.item/contact");
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 105 is handled here. An empty result or a denial shows the rationale alert. A
        // grant shows a fixed alert only when the device brand name equals the string checked.
        if (requestCode == 105) {
            if (grantResults.length == 0 || grantResults[0] != PermissionChecker.PERMISSION_GRANTED) {
                showPermissionRationale(Manifest.permission.CALL_PHONE, 105);
            }else{
                if (Device.getInstance().getBrand().name().equals("xiaomi")) {
                    mLayerHelper.showAlert("麦通正在申请拨打电话权限" , TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
                    mLayerHelper.getAlertDialog().setOKText("确定");
                    mLayerHelper.getAlertDialog().setCancelable(false);
                    mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
                    mLayerHelper.getAlertDialog().show();
                }
            }

        }

    }

    @Override
    public void showPermissionRationale(String permission, int requestCode) {
        if(requestCode == 105) {
            // shouldShowRequestPermissionRationale is true after an earlier denial without "don't
            // ask again". It is false once that box is ticked, and also before the first request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                // 没权限，申请，没有勾选 “不在提醒”
                alertTag = ALERT_REQ_CALL_PERMISSION ;
                // Both alerts use the same tip built from the call strings; only the OK label and
                // alertTag differ.
                String tip = String.format(getString(R.string.permission_tip_new) , getString(R.string.call) , getString(R.string.permission_tip_call_tip));

                mLayerHelper.showAlert(getString(R.string.call) , tip);
                mLayerHelper.getAlertDialog().setCancelText(getString(R.string.cancel));
                mLayerHelper.getAlertDialog().setOKText(getString(R.string.sure));
            } else {
                // 没权限，申请，勾选 “不在提醒”
                alertTag = ALERT_GOTO_SETTING ;
                String tip = String.format(getString(R.string.permission_tip_new) , getString(R.string.call) , getString(R.string.permission_tip_call_tip));
                mLayerHelper.showAlert(getString(R.string.call) , tip);
                mLayerHelper.getAlertDialog().setCancelText(getString(R.string.cancel));
                mLayerHelper.getAlertDialog().setOKText(getString(R.string.go_setting));
            }
        }
        // The tag and the non-cancelable settings apply to whatever alert the helper holds, even
        // for request codes other than 105.
        mLayerHelper.getAlertDialog().setTag(requestCode);
        mLayerHelper.getAlertDialog().setCancelable(false);
        mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
        mLayerHelper.getAlertDialog().show();
    }



    @Override
    public String getName() {
        // Returns null; no name is given for this screen.
        return null;
    }
}
