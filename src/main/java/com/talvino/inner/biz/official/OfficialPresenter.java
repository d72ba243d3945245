/*
 * Presents an official-account chat screen: initBundle reads the chat type, id, name and flag from
 * the bundle, loads the account name, quick-reply buttons and stored messages into the view, then
 * subscribes to MessageModel events on MTRxBus. Each event type goes to DataWatcher observers, to
 * a view update, or to a Handler that posts success alerts two seconds later. The chat id and type
 * set in initBundle are used by most later calls (send, refresh, open, close), so initBundle must
 * run first. closeOfficialChatWindow disposes the subscription that initBundle created.
 */
package com.talvino.inner.biz.official;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.zennoza.tm.tminner.android.pojo.conversation.LoadMessage;
import com.zennoza.tm.tminner.android.pojo.message.OfficialMsgFromTypeEnum;
import com.zennoza.tm.tminner.android.pojo.message.OfficialMsgShowTypeEnum;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.util.decodeMessage.ExpressionsUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bean.event.Event;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.bridge.notification.NotificationManager;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.TimeHelper;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm;
import com.googlecode.protobuf.format.JsonFormat;

import greendao.gen.Account;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OfficialPresenter extends BasePresenter <IOfficialView>{

    /**
     * Id of the official account this chat shows; empty until initBundle fills it, and compared
     * with MessageModel params to pick out events for this chat.
     */
    public String mChatId = "";
    private String mChatName = "";

    /**
     * Chat type; 3 is the only value this presenter handles as an official-account chat, and it is
     * also the bundle default.
     */
    private int mChatType = 3;
    /**
     * Created in initBundle, then disposed and set to null by closeOfficialChatWindow(true).
     */
    public  Disposable subscribe_official; // MessageModel 实时订阅

    public  String mChatFlag = "";//标记一个变化的消息来源的flag
    public String getmChatId() {
        return mChatId;
    }

    public int getmChatType() {
        return mChatType;
    }

    public void setmChatType(int mChatType) {
        this.mChatType = mChatType;
    }

    public void setmChatId(String mChatId) {
        this.mChatId = mChatId;
    }

    public String getCurrentUserId() {
        return mUserSession.getUserId();
    }

    public String getmChatName() {
        return mChatName;
    }


    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case FRIEND_SELF_HEAD_UPDATE:
                l.i(TAG + "FRIEND_SELF_HEAD_UPDATE , update account");
                Account selfInfo = MTCoreData.getDefault().getSelfInfo().getAccount();
                if (selfInfo != null) {
                    ChatUserInfoBean chatUserInfoBean = new ChatUserInfoBean(selfInfo);
                }

                break;
            case CONVERSATION_LIST_UPDATE:
                // The current chat is left out of the count, so the badge shows only other
                // conversations' unread messages.
                int count = MTCoreData.getDefault().getAllConversationInfoModel().allUnreadCountExceptOne(mChatId);
                processCount(count);
                break;
            case STRANGER_INFO_UPDATE:
            case REFRESH_INFO_MSG:
                l.i(TAG + "STRANGER_INFO_UPDATE , stranger info update");

                break;
            default:
                break;
        }

    }

    /**
     * Must get the screen's bundle before other calls; a missing key gives type 3 and empty
     * strings for the id, name and flag.
     */
    public void initBundle(Bundle mBundle) {
        mChatType = mBundle.getInt("official_chat_type_key", 3);
        mChatId = mBundle.getString("official_chat_id_key", "");
        mChatName = mBundle.getString("official_chat_default_name", "");
        mChatFlag = mBundle.getString("isfromActivity","");
        // Loads the title, quick replies and stored messages for the id just read.
        processInfoByTypeAndId(mChatType, mChatId);
        // The account status is a numeric string. "0" hides the input and settings, any other
        // number shows the settings icon, and a null or empty status changes neither. A
        // non-numeric status throws NumberFormatException from parseInt.
        String status = MTCoreData.getDefault().findOfficialAccount(MTCoreData.getDefault().getUserid(), mChatId).getStatus();
        if (GeneralUtils.isNotNullOrEmpty(status)) {
            //判断是否已经停用，停用了就将设置按钮隐藏，并且不显示输入框
            if (Integer.parseInt(status) == 0) {
                mvpView.hideEdtAndSet();
            } else {
                mvpView.ShowSettingIcon(R.drawable.head_setting);
            }
        }
        // Runs the unread-count refresh once by hand, so the badge is set before any bus event
        // arrives.
        onEventMainThread(Event.CONVERSATION_LIST_UPDATE);
        // Every MessageModel on the bus reaches this consumer, and types not listed do nothing.
        // Only the cases that compare getParam with mChatId filter out other chats' events.
        subscribe_official = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    switch (messageModel.getType()) {
                        case HandlerMsg.WHAT_UPDATE_OFFICIAL_MSG:
                            DataWatcher.getInstance().updateMsgToObserver(messageModel.getMessage());
                           
                            break;
                        case HandlerMsg.WHAT_RECEIVE_OFFICIAL_MSG:
                            DataWatcher.getInstance().receiveMsgToObserver(messageModel.getMessage());
                            break;
                        // Only the first key of the map is read; any further keys and their lists
                        // are not passed on here.
                        case HandlerMsg.WHAT_ADD_OFFICIAL_MSG_LIST_TO_FIRST:
                            Map<String, List<MessageInfo>> mMaps = messageModel.getMap();
                            if (!mMaps.isEmpty()) {
                                Iterator<String> aIterator = mMaps.keySet().iterator();
                                String  key;
                                List<MessageInfo> messageInfoList;
                                if (aIterator.hasNext()) {
                                    key = aIterator.next().toString();
                                    messageInfoList = mMaps.get(key);
                                    l.i("Message map key:" + key + ", msgList size:" + messageInfoList.size());
                                    DataWatcher.getInstance().getMsgListToFirstObserver(messageInfoList, key);
                                }
                            }
                            break;
                        case HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT:
                            onEventMainThread(Event.CONVERSATION_LIST_UPDATE);
                            break;
                        // The success alert and the observer update are not run now. They are
                        // posted to the handler with what 1 after a 2000 ms delay.
                        case HandlerMsg.WHAT_OFFICIAL_HTTP_GET_REQ_SUCCESS:
                            Message successMessage=new Message();
                            successMessage.what=1;
                            successMessage.obj=messageModel.getMessage();
                            handler.sendMessageDelayed(successMessage,2000);
                            break;
                        case HandlerMsg.WHAT_OFFICIAL_HTTP_GET_REQ_FAIL:
                            mvpView.showLoading(false, R.string.official_reqing);
                            mvpView.showAlert(R.string.operare_fail);
                            break;
                        case HandlerMsg.WHAT_OFFICIAL_ACCOUNT_UPDATA:
                            updataOfficialButton();//更新button
                            break;
                        // Timeouts show only while a dialog is up. The spinner is cleared only
                        // when the id is this chat's, but the error message shows for any id.
                        case HandlerMsg.WHAT_OFFICIAL_MENU_CLICK_TIMEOUT:
                            if (!mvpView.isDialogShow()) {
                                return;
                            }
                            if (messageModel.getParam().equals(mChatId)) {
                                mvpView.showLoading(false, 0);//去除进度条
                            }
                            mvpView.showErrorOrFailedMsg((R.string.msg_get_fail));
                            break;
                        // Deletion events for other accounts are skipped. For this account the
                        // view is told it was deleted, and the single-account info is requested
                        // again.
                        case HandlerMsg.WHAT_OFFICIAL_DELETE:
                            if (!messageModel.getParam().equals(mChatId)){
                                break;
                            }
                            mvpView.showLoading(false,0);
                            mvpView.officialAccountDel();

                            /**
                             * 重新获取服务号信息
                             */
                            MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_SINGLE_ACCOUNT).getProcessor().doRequest(mChatId);


                            break;
                        // Takes the same delayed path as the HTTP success case but with what 3,
                        // which shows the upload-success alert.
                        case HandlerMsg.WHAT_UPDATE_OFFICIAL_SINGLE_MSG:

                            Message succecssMassage=new Message();
                            succecssMassage.what=3;
                            succecssMassage.obj=messageModel.getMessage();
                            handler.sendMessageDelayed(succecssMassage,2000);

                            break;
                        case HandlerMsg.WHAT_OFFICIAL_HTTP_CONTENT_GET_REQ_FAIL:
                            mvpView.showLoading(false, R.string.official_reqing);
                            mvpView.showAlert(R.string.operare_fail);
                            break;
                        case HandlerMsg.WHAT_OFFICIAL_MEUN_CLICK_SUCCESS:
                            mvpView.showLoading(false, 0);
                            break;
                        case HandlerMsg.WHAT_OFFICIAL_MENU_UPDATE:
                            if (messageModel.getParam().equals(mChatId)) {
                                mvpView.refreshMenu();
                            }
                            break;
                        // A fresh menu request is sent for this chat and the error is shown; the
                        // spinner is cleared only if a dialog is showing.
                        case HandlerMsg.WHAT_OFFICIAL_MENU_OUTDATE:
                            MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_MENUS).getProcessor().doRequest(mChatId);
                            if (mvpView.isDialogShow()) {
                                mvpView.showLoading(false, R.string.official_reqing);
                            }
                            mvpView.showErrorOrFailedMsg(R.string.msg_get_fail);
                            break;
                        case HandlerMsg.WHAT_SAVE_DRAFT_MSG:
                            saveDraftMsgOnTime();
                            break;
                    }
                }
            }
        });
    }

    /**
     * 刷新按钮
     */
    private void updataOfficialButton() {
        // Quick-reply buttons are only built for type-3 chats with a view attached.
        if (mvpView==null||mChatType != 3){
            return;
        }
        OfficialInfoModel officialInfoModel = MTCoreData.getDefault().findOfficialInfoVmById(getCurrentUserId(),mChatId);
        if (officialInfoModel.getOfficialAccountInfo()==null){
            return;
        }
        try {
            // Quick replies are stored as a JSON array of strings, and each string is a JSON
            // object parsed into a protobuf QuickReply. For example, a two-element array gives two
            // buttons, handed to the view in one call.
            String items = officialInfoModel.getOfficialAccountInfo().getQuickReplies();
            if (GeneralUtils.isNotNullOrEmpty(items)) {
                List<String> replyList = JSON.parseArray(items, String.class);
                if (replyList == null) {
                    return;
                }
                List<Messages.QuickReply> messages = new ArrayList<>();
                for (String reply : replyList) {
                    JsonFormat jsonFormat = new JsonFormat();
                    ByteArrayInputStream input = new ByteArrayInputStream(reply.getBytes());
                    Messages.QuickReply.Builder builder = Messages.QuickReply.newBuilder();
                    // JsonFormat.merge fills the builder from the JSON text. A malformed entry
                    // throws, and the catch below then skips setOfficailButton, so the view keeps
                    // its old buttons.
                    jsonFormat.merge(input, builder);
                    messages.add(builder.build());
                }
                mvpView.setOfficailButton(messages);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives the delayed messages posted by the bus consumer: what 1 follows an HTTP request
     * success, what 3 a single-message update. Both end the loading state, show their alert, then
     * pass the MessageInfo in obj to DataWatcher observers.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    // The view may detach during the 2000 ms delay, so the UI calls are guarded;
                    // the observer update runs either way.
                    if (mvpView != null) {
                        mvpView.showLoading(false, R.string.official_reqing);
                        mvpView.showAlert(R.string.official_success);
                    }
                    MessageInfo messageInfo1 = (MessageInfo) msg.obj;
                    DataWatcher.getInstance().updateMsgToObserver(messageInfo1);
                    break;

                case 3:
                    if (mvpView != null) {
                        mvpView.showLoading(false, R.string.official_reqing);
                        mvpView.showAlert(R.string.operare_input_upload_success);
                    }
                    MessageInfo infor3 = (MessageInfo) msg.obj;
                    DataWatcher.getInstance().updateMsgToObserver(infor3);
                    break;
            }
        }
    };

    /**
     * 保存草稿消息
     */
    public void saveDraftMsgOnTime(){
        // Without a view there is no input text to read.
        if (mvpView == null)
            return;
        if (GeneralUtils.isNotNull(mvpView.getChatDraftMsg())) {
            // The draft text goes through ExpressionsUtils.phraseSendText before it is saved under
            // this chat's type and id.
            ChatUtils.syncSaveChatDraftMsg(mChatType,mChatId, ExpressionsUtils.phraseSendText(mvpView.getChatDraftMsg()));
        }
    }

    /**
     * Sends the chat title, quick-reply buttons and stored history to the view. For type 3 the
     * title is the stored account name when account info exists.
     */
    private void processInfoByTypeAndId(int ic, String chatId) {
        if (mvpView == null)
            return;
        if (ic == 3) {
            OfficialInfoModel officialInfoModel = MTCoreData.getDefault().findOfficialInfoVmById(getCurrentUserId(),mChatId);
            OfficialInfoVm officialInfoVm =new OfficialInfoVm(officialInfoModel.getOfficialAccountInfo());
            // When the wrapped account info is null, the default name from the bundle is shown
            // instead.
            if (officialInfoVm.getOfficialAccountInfo()!=null){
                l.i(TAG + " processInfoByTypeAndId: officialInfoVm is not null : " + officialInfoVm.getOfficialName());
                mvpView.onGetChatName(ic, officialInfoVm.getOfficialName());
                //显示按钮
                try {
                    String items = officialInfoVm.getOfficialAccountInfo().getQuickReplies();
                    if (GeneralUtils.isNotNullOrEmpty(items)) {
                        List<String> replyList = JSON.parseArray(items, String.class);
                        List<Messages.QuickReply> messages = new ArrayList<>();
                        if (replyList != null) {
                            for (String reply : replyList) {
                                JsonFormat jsonFormat = new JsonFormat();
                                ByteArrayInputStream input = new ByteArrayInputStream(reply.getBytes());
                                Messages.QuickReply.Builder builder = Messages.QuickReply.newBuilder();
                                jsonFormat.merge(input, builder);
                                messages.add(builder.build());
                                mvpView.setOfficailButton(messages);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                l.i(TAG + " processInfoByTypeAndId: officialInfoVm is null , stranger is null  : stranger name:" + mChatName);
                mvpView.onGetChatName(mChatType, mChatName);
            }
        }

        // For other chat types the history stays an empty list, so the view is still called once,
        // with no messages.
        List<com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo> messageInfos = new ArrayList<>();
        if (mChatType == 3) {
            // Loads this user's stored messages for the chat, up to the current server time.
            messageInfos = MTCoreData.getDefault().findOfficialMsg(MTCoreData.getDefault().getUserid(), chatId, TimeHelper.getServerTimeStamp());
        }

        mvpView.onChatMsgWithTypeAndId(ic, chatId, messageInfos);
    }


    /**
     * Puts the unread count in the title as the msg string plus the count in parentheses, capped
     * at "99+". For example, 5 gives "(5)" and 150 gives "(99+)"; zero or a negative count removes
     * it.
     */
    public void processCount(int count) {
        if (mvpView == null)
            return;
        if (count > 0) {
            String unReadCount = count > 99 ? "99+" : "" + count;
            String countTitle = mAppContext.getString(R.string.msg) + "(" + unReadCount + ")";
            mvpView.processUnReadCount(countTitle);
        } else {
            mvpView.withoutUnReadCount();
        }
    }


    /**
     * 打开服务号聊天窗口，并取消该服务号的通知
     */
    public void openOfficialChatWindow() {
        // Also cancels the notification whose id is the chat id's hashCode.
        ChatUtils.openChatWindow(mChatType, mChatId, true);
        NotificationManager.getInstance(TMApplication.getContext()).cancelNotificaitonById(mChatId.hashCode());
    }

    /**
     * 关闭当前聊天窗口，取消订阅并保存草稿
     */
    public void closeOfficialChatWindow(boolean clearHistory) {
        // With false nothing happens. With true the bus subscription is disposed first, so no more
        // events reach this presenter, then the window is closed and the draft saved.
        if (clearHistory) {
            subscribe_official.dispose();
            subscribe_official = null;
            ChatUtils.closeChatWindow(mChatType, mChatId, false);
            saveDraftMsgOnTime();
        }
    }

    public void pullDownRefresh(long timeStamp) {
        l.i(TAG + " pullDownRefresh time stamp :" + timeStamp + ", chatId:" + mChatId);
        // Asks for messages earlier than the given timestamp, for this user and chat.
        ChatUtils.loadEarlyMessage(new LoadMessage(mUserSession.getUserId(), mChatId, timeStamp, mChatType));
    }

    // Send msgs to the official account
    public void sendTextMsg(List<String> msgs) {
        // Each string becomes its own client message with a fresh server timestamp. It is added to
        // the list first, then handed to ChatUtils to send; an empty list sends nothing.
        String currentUserId = getCurrentUserId();
        for (String str : msgs) {
            long time = TimeHelper.getServerTimeStamp();
            MessageInfo msgInfo = new MessageInfo();
            msgInfo.setOfficialMsgMate("");
            msgInfo.setOfficialAccountId(mChatId);
            msgInfo.setContactType(mChatType);
            msgInfo.setTitle("");
            msgInfo.setFromUserId(currentUserId);
            msgInfo.setTimestamp(time);
            msgInfo.setShowType(OfficialMsgShowTypeEnum.OFFICIAL_MSG_SHOW_MSG);
            msgInfo.setFromType(OfficialMsgFromTypeEnum.MSG_FROM_CLI_MSG);
            msgInfo.setMessage(str);
            msgInfo.setResend(false);
            msgInfo.setSendId(currentUserId);
            mvpView.addMsgToChatList(msgInfo);
            ChatUtils.sendOfficialMessage(msgInfo);
        }
    }


    /**
     * 发送服务号消息
     */
    public void sendServicesOfficailMessage(Messages.QuickReply messages){
        // A tapped quick reply makes two messages: the question is shown as the user's sent
        // message, and the answer is stored as the account's menu-click reply.
        String currentUserId = getCurrentUserId();
        long time = TimeHelper.getServerTimeStamp();
        MessageInfo sendMsgInfo = new MessageInfo();//用户发送的信息
        sendMsgInfo.setOfficialMsgMate("");
        sendMsgInfo.setOfficialAccountId(mChatId);//号的ID
        sendMsgInfo.setContactType(mChatType);
        sendMsgInfo.setTitle("");
        sendMsgInfo.setFromUserId(currentUserId);
        sendMsgInfo.setTimestamp(time);
        sendMsgInfo.setShowType(OfficialMsgShowTypeEnum.OFFICIAL_MSG_SHOW_MSG);
        sendMsgInfo.setFromType(OfficialMsgFromTypeEnum.MSG_FROM_CLI_MSG);
        sendMsgInfo.setMessage(messages.getQuestion());//点击按钮所对应的数据显示
        sendMsgInfo.setResend(false);
        sendMsgInfo.setSendId(currentUserId);
        mvpView.addMsgToChatList(sendMsgInfo);//数据展示


        /**
         * 本地数据存储
         */
        MessageInfo getMsgInfo = new MessageInfo();//服务号给用户回复的信息
        getMsgInfo.setOfficialMsgMate("");
        getMsgInfo.setOfficialAccountId(mChatId);
        getMsgInfo.setContactType(mChatType);
        getMsgInfo.setTitle("");
        getMsgInfo.setFromUserId(mChatId);
        getMsgInfo.setShowType(OfficialMsgShowTypeEnum.OFFICIAL_MSG_SHOW_MSG);
        getMsgInfo.setFromType(OfficialMsgFromTypeEnum.MSG_FROM_MENU_CLICK);//菜单响应
        getMsgInfo.setMessage(messages.getAnswer());
        getMsgInfo.setResend(false);
        getMsgInfo.setSendId(currentUserId);
        // The reply gets send status 1 and no timestamp; only the sent message carries the server
        // time.
        getMsgInfo.setSendStatus(1);
        final MessageInfo finalS = sendMsgInfo;
        final MessageInfo finalG = getMsgInfo;
        // Both messages go to ChatUtils.sendLocalMessage together, under the sendMessage and
        // receiveMessage keys. Only the question was added to the view above.
        ChatUtils.sendLocalMessage(new HashMap<String, MessageInfo>() {
            {
                put("sendMessage", finalS);
                put("receiveMessage", finalG);
            }
        });
    }

    public void reSendMsg(MessageInfo msgInfo) {
        // Reuses the caller's MessageInfo: it is marked as a resend with send status -1 and a new
        // server timestamp, added to the list again, then resent.
        long time = TimeHelper.getServerTimeStamp();
        msgInfo.setResend(true);
        msgInfo.setTimestamp(time);
        msgInfo.setSendStatus(-1);

        mvpView.addMsgToChatList(msgInfo);
        ChatUtils.reSendOfficialMessage(msgInfo);
    }

}
