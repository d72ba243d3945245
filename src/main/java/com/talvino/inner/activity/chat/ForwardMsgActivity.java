/*
 * Lets the user pick a recipient for forwarding one message: a recent conversation, a search
 * result, or the user's own device row. The message content, meta, type, server id and chat type
 * are read from intent extras. The recent list keeps only friends that still exist and groups that
 * are still enabled, with pinned entries moved first. A list entry or the device row opens a
 * confirm dialog, which checks the network, whether the source message was revoked, and whether
 * the target is still valid before ChatUtils sends. A search result is sent without that dialog.
 * After sending, a success notice is posted on BizRxBus, and an MTRxBus subscription reacts to
 * success, finish and pinned-list updates.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.ForwardMsgModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.setting.LocalForwardSearchActivity;
import com.talvino.inner.bean.chating.ForwardRecentInfo;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.adapter.ForwardFileRecentAdapter;
import com.talvino.inner.view.chatView.SearchView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;
import greendao.gen.TopList;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ForwardMsgActivity extends NewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SearchView search_view_forward;
    private TMActionBar mHeader;
    private ListView list_view_forward;
    private ForwardFileRecentAdapter adapter;
    private RelativeLayout my_device_rel;
    /**
     * Shared with the adapter and reordered in place by userTopSort. ListView positions are one
     * higher than indexes here because of the header view.
     */
    private ArrayList<ForwardRecentInfo> list = new ArrayList<ForwardRecentInfo>();
    private String userId;

    private String msgContent;
    /**
     * Raw JSON from the extras; meta holds the parsed form and is serialized again on each send.
     */
    private String meta_str;
    private MessageMeta meta;
    private int msgType;
    private TMAlertDialog dialog;
    /**
     * Subscription to the MTRxBus message stream, disposed in onDestroy.
     */
    public Disposable subscribe;
    private String srvMsgId;
    /**
     * Chat type of the source message, used by isRevokeMsg: 0 looks in person messages, 1 in group
     * messages.
     */
    private int chatType;
    private TMAlertDialog sendDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData uses mHeader and list_view_forward, so initViews must already have bound them
        // by the time super.onCreate returns.
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forward_file_layout;
    }

    @Override
    public void initViews(Context context, View view) {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        // Inflated with no parent and added below as a non-selectable header, so the search box
        // and device row take list position 0.
        View headerView = LayoutInflater.from(context).inflate(R.layout.forward_recent_header_layout, null);
        search_view_forward = (SearchView) headerView.findViewById(R.id.search_view_forward);
        my_device_rel = (RelativeLayout) headerView.findViewById(R.id.my_device_rel);
        list_view_forward = (ListView) findViewById(R.id.list_view_forward);
        list_view_forward.addHeaderView(headerView, null, false);
    }

    @Override
    public void initListeners() {
        search_view_forward.setOnClickListener(this);
        list_view_forward.setOnItemClickListener(this);
        my_device_rel.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //get header title and left item
        initHeader();
        initIntentData();
        // The recent list is filled and pinned entries are moved before the adapter is created, so
        // the first draw is already sorted.
        getRecentContactDate();
        userTopSort();
        adapter = new ForwardFileRecentAdapter(this, list);
        list_view_forward.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Only three message types are handled; any other type, and a null message, are ignored.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel message) throws Exception {
                if(message!=null){
                    switch (message.getType()){
                        case HandlerMsg.WHAT_UPDATA_TOP_LIST_SUCCESS:
                            if(list!=null && adapter!=null){
                                // Re-sorts the existing list against the updated pinned cache,
                                // then redraws.
                                userTopSort();
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case HandlerMsg.WHAT_NOTIFY_SUCCESS_FORWARD:
                            // On success a toast is shown, the main screen is started and this
                            // screen closes.
                            showSendSuccess(R.string.forward_send);
                            startActivity(new Intent(ForwardMsgActivity.this,MainActivity.class));
                            finish();
                            break;
                        case HandlerMsg.WHAT_NOTIFY_FINISH_FORWARD:
                            finish();
                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }

    /**
     * Moves person (0) and group (1) entries whose id is in the pinned cache to the front, keeping
     * their relative order, and marks all other person and group entries unpinned. For example,
     * [A, B, C] with only C pinned becomes [C, A, B]. An empty cache returns before any flag
     * changes. Entries of other types are neither moved nor flagged.
     */
    private void userTopSort(){
        Map<String, TopList>   topListMapCache = MTDtManager.getDefault().getTopListMapCache();
        if(topListMapCache.isEmpty()){
            return;
        }
        Iterator<ForwardRecentInfo> iterator = list.iterator();
        List<ForwardRecentInfo> topList = new ArrayList<>();
        while(iterator.hasNext()){
            ForwardRecentInfo messageModel = iterator.next();
            if(messageModel.getType() == 0 || messageModel.getType() == 1){
                if(topListMapCache.containsKey(messageModel.getId())){
                    messageModel.setTop(true);
                    topList.add(messageModel);
                    iterator.remove();
                }else{
                    messageModel.setTop(false);
                }
            }
        }
        // Inserting at index 0 puts the pinned entries first; an entry that is no longer pinned
        // stays where it is but loses its flag.
        list.addAll(0,topList);
    }

    private void initIntentData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, the fields keep their defaults: null strings, and 0 for msgType and
        // chatType.
        if (GeneralUtils.isNotNull(bundle)) {
            meta_str = bundle.getString("meta");
            // meta stays null unless a non-empty meta string was passed.
            if (GeneralUtils.isNotNullOrEmpty(meta_str)){
                meta = JSONObject.parseObject(meta_str, MessageMeta.class);
            }
            msgContent = bundle.getString("msg_content");
            msgType = bundle.getInt("msg_type");
            srvMsgId = bundle.getString("msg_id");
            chatType = bundle.getInt("chat_type_key");
        }
    }

    private void initHeader() {
        userId = MTCoreData.getDefault().getUserid();
        mHeader.setTMActionBarListener(this);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionTextTitle(getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the search screen started with request code 998 that returned OK. Types 0,
        // 1 and 4 are sent at once, with no confirm dialog, revoke check or target check.
        if (requestCode == 998 && resultCode == RESULT_OK) {
            SearchResultInfo infos = (SearchResultInfo) data.getExtras().get("searchResultInfo");
            int type = infos.getType();
            String recentId = infos.getId();
            if (type == 0) {
                sendForwardMsg(type,msgType,recentId);
            } else if (type == 1) {
                sendForwardMsg(type,msgType,recentId);
            }else if (type == 4){
                sendForwardMsg(type,msgType,recentId);
            }
            // The success notice is posted whatever the type, even when nothing was sent.
            BizMtNotice message = new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NOTIFY_SUCCESS_FORWARD));
            BizRxBus.getDefault().post(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_view_forward:
                Intent intent = new Intent(this, LocalForwardSearchActivity.class);
                intent.putExtra("isfromActivity", "ForwardMsgActivity");
                startActivityForResult(intent, 998);
                break;
            case R.id.my_device_rel:
                // The own-device entry uses type 4 and the current user's id as target, so
                // sendForwardMsg puts it in the user-id field.
                ForwardRecentInfo infos = new ForwardRecentInfo();
                infos.setType(4);
                infos.setName("我的电脑");
                infos.setId(MTCoreData.getDefault().getUserid());
                infos.setIconUrl("file:///android_asset/avatar/device_PC.png");
                alertSendTipMsg(infos);
                break;
        }
        // Every click is reported to analytics after it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and is ignored; any other position maps to index position - 1,
        // so position 3 reads list.get(2).
        if (position == 0) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        int i = position - 1;
        final ForwardRecentInfo infos = list.get(i);
        final int type = infos.getType();
        // The target is checked again on click because the friend or group may have changed since
        // the list was built; entries of other types only get tracked.
        if (type == 0) {
            final String  chatId = infos.getId();
            if(!MTCoreData.getDefault().judgeFriendIsExist(DataWatcher.getInstance().getUserId(), chatId)){
                alertTipMsg(getResources().getString(R.string.forward_object_fail));
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            alertSendTipMsg(infos);
        } else if (type == 1) {
            final String  chatId = infos.getId();
            if(!MTCoreData.getDefault().judgeGroupEnable(DataWatcher.getInstance().getUserId(),chatId)){
                alertTipMsg(getResources().getString(R.string.forward_object_fail));
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            alertSendTipMsg(infos);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * Appends one entry per conversation that has a conversation object: type 0 only if the friend
     * still exists, type 1 only if the group is enabled, and other types are skipped. Entries are
     * added to the field list without clearing it, and that same list is returned.
     */
    public List<ForwardRecentInfo> getRecentContactDate() {
        List<ConversationInfoModel> conversationInfoModels = MTCoreData.getDefault().getAllConversationInfoModel().getConversationList();
        Iterator<ConversationInfoModel> iterator = conversationInfoModels.iterator();
        while (iterator.hasNext()) {
            ConversationInfoModel rcinfo = iterator.next();
            if (GeneralUtils.isNull(rcinfo.getConversation())) {
                continue;
            }
            if (rcinfo.getConversation().getRecentContactType() == 0) {
                if (GeneralUtils.isNotNull(rcinfo.getConversation())) {
                    if(MTCoreData.getDefault().judgeFriendIsExist(DataWatcher.getInstance().getUserId(),rcinfo.getConversation().getRecentId()) ) {
                        ForwardRecentInfo infos = new ForwardRecentInfo();
                        infos.setIconUrl(rcinfo.getConversationHeadUrl());
                        infos.setId(rcinfo.getConversation().getRecentId());
                        infos.setName(rcinfo.getConversationName());
                        infos.setType(0);
                        list.add(infos);
                    }
                }
            } else if (rcinfo.getConversation().getRecentContactType() == 1) {
                if (GeneralUtils.isNotNull(rcinfo.getConversation())) {
                    if(MTCoreData.getDefault().judgeGroupEnable(DataWatcher.getInstance().getUserId(), rcinfo.getConversation().getRecentId()))
                    {
                        ForwardRecentInfo infos = new ForwardRecentInfo();
                        infos.setIconUrl(rcinfo.getConversationHeadUrl());
                        infos.setId(rcinfo.getConversation().getRecentId());
                        infos.setName(rcinfo.getConversationName());
                        infos.setType(1);
                        list.add(infos);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void leftBtnClick() {
        finish();
    }

    @Override
    public String getName() {
        return getResources().getString(R.string.forward_msg);
    }

    @Override
    protected void onDestroy() {
        // Ends the bus subscription so no callback reaches the activity after it is destroyed.
        subscribe.dispose();
        subscribe = null;
        super.onDestroy();
    }

    /**
     * Reuses sendDialog if it is still open; cancel dismisses it and clears the field, so the next
     * call builds a new one. On OK the checks run in order: network, revoke state of the source
     * message, then target validity for types 0 and 1. Type 4 is sent without a target check, and
     * the success notice is posted after any send.
     */
    private void alertSendTipMsg(final ForwardRecentInfo infos) {
        if(GeneralUtils.isNull(infos)){
            return;
        }
        final int recentType = infos.getType();
        final String  recentId = infos.getId();
        if(sendDialog == null){
            sendDialog = new TMAlertDialog(this, "", TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        }
        sendDialog.setCancelable(false);
        sendDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Consuming the first Back press, together with setCancelable(false), keeps Back
                // from closing the dialog.
                return (i == KeyEvent.KEYCODE_BACK
                        && keyEvent.getRepeatCount() == 0);
            }
        });
        sendDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {

            @Override
            public void clickCancel(int buttonType) {
                sendDialog.dismiss();
                sendDialog = null;
            }

            @Override
            public void clickOk(String strInputText, int buttonType) {
                if (!NetworkUtil.isNetworkConnected(ForwardMsgActivity.this)) {
                    ToastUtil.showOkToast( ForwardMsgActivity.this, R.string.network_not_available);
                    return;
                }
                // A message revoked after this screen opened is caught here and a tip is shown
                // instead of sending.
                if(isRevokeMsg(chatType,srvMsgId)){
                    alertTipMsg(getResources().getString(R.string.forward_msg_revoke));
                    return;
                }
                if(recentType == 0){
                    if(!MTCoreData.getDefault().judgeFriendIsExist(DataWatcher.getInstance().getUserId(),recentId)){
                        alertTipMsg(getResources().getString(R.string.forward_object_fail));
                        return;
                    }
                    sendForwardMsg(recentType,msgType,recentId);
                }else if(recentType == 1){
                    if(!MTCoreData.getDefault().judgeGroupEnable(DataWatcher.getInstance().getUserId(),recentId)){
                        alertTipMsg(getResources().getString(R.string.forward_object_fail));
                        return;
                    }
                    sendForwardMsg(recentType,msgType,recentId);
                }else if(recentType == 4){
                    sendForwardMsg(recentType,msgType,recentId);
                }
                BizMtNotice message = new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NOTIFY_SUCCESS_FORWARD));
                BizRxBus.getDefault().post(message);

            }

            @Override
            public void singleOk(String strInputText, int buttonType) {
            }
        });
        sendDialog.show();
        // The text is set after show, and the dialog's own message is empty; the text is a fixed
        // prefix plus the target's name.
        sendDialog.setContenViewTextAndColor("确定发给：" + infos.getName(), getResources().getColor(R.color.black));
    }

    /**
     * @param recentType 0 person, 1 group, 4 own device
     * @param msgType
     * @param recentId
     */
    public void sendForwardMsg(int recentType, int msgType, String recentId) {
        // Type 1 fills the group-id field; types 0 and 4 fill the user-id field. The meta, content
        // and type are the same for every target.
        ForwardMsgModel forwardMsgModel = new ForwardMsgModel();
        forwardMsgModel.setMsgMeta(JSONObject.toJSONString(meta));
        forwardMsgModel.setMsg(msgContent);
        forwardMsgModel.setMessageType(msgType);
        if (recentType == 1) {
            forwardMsgModel.setToGroupIds(recentId);
        } else if (recentType == 0) {
            forwardMsgModel.setToUserIds(recentId);
        } else if (recentType == 4) {
            forwardMsgModel.setToUserIds(recentId);
        }
        ChatUtils.sendForwardFileMessage(forwardMsgModel);
    }

    /**
     * 发送成功提示
     *
     * @param msg
     */
    public void showSendSuccess(int msg) {
        mLayerHelper.showToast(msg);
    }

    /**
     * Builds the one-button tip dialog the first time and reuses it on later calls. The dialog
     * cannot be closed with Back or by touching outside it.
     */
    private void alertTipMsg(String tip) {
        if(dialog == null){
            dialog = new TMAlertDialog(this, tip, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        }
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return (i == KeyEvent.KEYCODE_BACK
                        && keyEvent.getRepeatCount() == 0);
            }
        });
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int buttonType) {
            }

            @Override
            public void clickOk(String strInputText, int buttonType) {
            }

            @Override

            public void singleOk(String strInputText, int buttonType) {
                // Pressing the single button closes the whole activity, so any failed check ends
                // the forward flow.
                finish();
            }

        });
        dialog.show();
        dialog.setSingleBtnText("确定");
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Looks up the source message by server id in the group store (chatType 1) or the person store
     * (chatType 0). Returns true when the stored type is either of the two revoke types; a message
     * that is not found, or any other chatType, gives false.
     */
    public boolean isRevokeMsg(int chatType,String srvMsgId){
        boolean isRevoke = false;
        if(chatType == 1){
            GroupMessageDB groupMessageDB = MTCoreData.getDefault().findGroupMsgByMsgId(DataWatcher.getInstance().getUserId(), srvMsgId);
            if (GeneralUtils.isNotNull(groupMessageDB)) {
                int messageType = groupMessageDB.getMsgType();
                if(messageType == MTMessageType.SELF_REVOKE_MESSAGE.value() || messageType == MTMessageType.REVOKE_MESSAGE.value() ){
                    isRevoke = true;
                }
            }
        }else if(chatType == 0){
            PersonMessage personMessage = MTCoreData.getDefault().findPersonMsgByMsgId(DataWatcher.getInstance().getUserId(), srvMsgId);
            if (GeneralUtils.isNotNull(personMessage)) {
                int messageType = personMessage.getMsgType();
                if(messageType == MTMessageType.SELF_REVOKE_MESSAGE.value() || messageType == MTMessageType.REVOKE_MESSAGE.value() ){
                    isRevoke = true;
                }
            }
        }
        return isRevoke;
    }
}
