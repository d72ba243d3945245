/*
 * Observable hub for chat data: it caches friend-group, group-divide, conversation and
 * official-account view models and passes message events to java.util.Observable observers.
 * Setting friend, group or official view models also pushes them into any registered adapters and
 * calls notifyDataSetChanged. Received, updated and list-position events go through a Handler on
 * the main looper, whose handleMessage calls the matching notify method, so those observers run on
 * the main thread. Each notify method wraps notifyObservers between setChanged and clearChanged,
 * because Observable delivers nothing unless the changed flag is set.
 */
package com.talvino.inner.biz.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.session.UserSession;
import com.talvino.inner.testben.LoadOriginalMsg;
import com.talvino.inner.testben.MsgListPos;
import com.talvino.inner.testben.ObserverMessage;
import com.talvino.inner.view.adapter.ContractGroupAdapter;
import com.talvino.inner.view.adapter.ContractOfficialAdapter;
import com.talvino.inner.view.adapter.CreateDeptGroupAdapter;
import com.talvino.inner.view.adapter.CreateGroupAdapter;
import com.talvino.inner.view.adapter.FriendGroupAdapter;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.AllConversationVm;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.AllFriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.AllGroupDividesVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupDivideVM;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.AllOfficialInfosVm;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public class DataWatcher extends Observable {
    /**
     * Created lazily by getInstance; the constructor is public, so separate instances can also
     * exist, each with its own observers and cache.
     */
    private static volatile DataWatcher INSTANCE;
    protected L l = new L(getClass().getSimpleName());
    private AllFriendGroupsVM allFriendGroupsVM;
    private AllGroupDividesVM allGroupDividesVM;
    private AllConversationVm allConversationVm;
    private AllConversationVm pendingConversationVm;
    private AllOfficialInfosVm allOfficialInfoVm;
    /**
     * Adapters registered by views; the setters below push new data only into adapters that are
     * non-null here.
     */
    private FriendGroupAdapter friendGroupAdapter;
    private ContractGroupAdapter contractGroupAdapter;
    private CreateGroupAdapter createGroupAdapter;
    private CreateDeptGroupAdapter createDeptGroupAdapter;
    private ContractOfficialAdapter officialAdapter;


    public static DataWatcher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DataWatcher();
        }
        return INSTANCE;
    }

    public DataWatcher() {
    }

    public void setFriendGroupAdapter(FriendGroupAdapter friendGroupAdapter) {
        this.friendGroupAdapter = friendGroupAdapter;
    }

    public void setContractGroupAdapter(ContractGroupAdapter contractGroupAdapter) {
        this.contractGroupAdapter = contractGroupAdapter;
    }

    public void setCreateGroupAdapter(CreateGroupAdapter createGroupAdapter) {
        this.createGroupAdapter = createGroupAdapter;
    }

    public void setCreateDeptGroupAdapter(CreateDeptGroupAdapter createDeptGroupAdapter) {
        this.createDeptGroupAdapter = createDeptGroupAdapter;
    }

    public void setOfficialAdapter(ContractOfficialAdapter officialAdapter) {
        this.officialAdapter = officialAdapter;
    }

    public void updatePendingConversationVm(){

    }

    public AllConversationVm getPendingConversationVm() {
        return pendingConversationVm;
    }

    public void setPendingConversationVm(AllConversationVm pendingConversationVm) {
        this.pendingConversationVm = pendingConversationVm;
    }

    public AllFriendGroupsVM getAllFriendGroupsVM() {
        return allFriendGroupsVM;
    }

    /**
     * The friend-group and create-group adapters receive the same view model, and each is
     * refreshed only if it is registered.
     */
    public void setAllFriendGroupsVM(AllFriendGroupsVM allFriendGroupsVM) {
        this.allFriendGroupsVM = allFriendGroupsVM;
        if (friendGroupAdapter != null) {
            friendGroupAdapter.setDataSrc(allFriendGroupsVM);
            friendGroupAdapter.notifyDataSetChanged();
        }
        if (createGroupAdapter != null) {
            createGroupAdapter.setDataSrc(allFriendGroupsVM);
            createGroupAdapter.notifyDataSetChanged();
        }
    }

    public AllOfficialInfosVm getAllOfficialInfoVm() {
        return allOfficialInfoVm;
    }

    public void setAllOfficialInfoVm(AllOfficialInfosVm allOfficialInfoVm) {
        this.allOfficialInfoVm = allOfficialInfoVm;
        if (officialAdapter != null) {
            officialAdapter.setData(allOfficialInfoVm);
            officialAdapter.notifyDataSetChanged();
        }
    }

    public AllConversationVm getAllConversationVm() {
        return allConversationVm;
    }

    /**
     * Unlike the other view-model setters, this one refreshes no adapter.
     */
    public void setAllConversationVm(AllConversationVm allConversationVm) {
        this.allConversationVm = allConversationVm;
    }

    public AllGroupDividesVM getAllGroupDividesVM() {
        return allGroupDividesVM;
    }

    public void setAllGroupDividesVM(AllGroupDividesVM allGroupDividesVM) {
        this.allGroupDividesVM = allGroupDividesVM;

        if (contractGroupAdapter != null) {
            contractGroupAdapter.setDataSrc(allGroupDividesVM);
            contractGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the group adapter from the data it already holds, without setting new data.
     */
    public void setGroupDivideListNotify(){
        if(contractGroupAdapter != null){
            contractGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a view model that lists only groups whose groupCount is above 0; for example, counts
     * 3, 0 and 5 leave two entries. Null input yields an empty new AllGroupDividesVM.
     */
    public AllGroupDividesVM getNewDivideVms(AllGroupDividesVM allGroupDividesVM) {
        AllGroupDividesVM allGroupDividesVm = new AllGroupDividesVM();
        if(GeneralUtils.isNull(allGroupDividesVM)){
            return allGroupDividesVm;
        }
        allGroupDividesVm.setGroupDivides(allGroupDividesVM.getGroupDivies());

        AllGroupDividesVM newVms = new AllGroupDividesVM();
        //遍历方式去掉群组空的
        List<GroupDivideVM> groupDivideVMs =allGroupDividesVm.getGroupDivies();
        Iterator<GroupDivideVM> it = groupDivideVMs.iterator();
        while (it.hasNext()){

            GroupDivideVM groupDivideVM = it.next();
            if(groupDivideVM.groupCount() == 0){
                it.remove();
            }
        }
        newVms.setGroupDivides(groupDivideVMs);

        return newVms;
    }

    /**
     * Looks up the current user id through the session bridge on every call; the notify logic uses
     * it to find the peer in one-to-one messages.
     */
    public String getUserId(){
        return ((UserSession) BridgeFactory.getBridge("com.talvino.inner.USER_SESSION", TMApplication.getContext()))
                .getUserId();
    }


    /**
     * The chat id depends on contact type: 0 takes whichever of sender or recipient is not the
     * current user (for example, from "u2" to current "u1" gives "u2", and no id if both are the
     * current user); 1 takes the group id after the text is decoded; 3 takes the official account
     * id; 4 takes the current user's id; any other type sends nothing.
     */
    protected void notifyReceiveMsgObserver(MessageInfo msg, String myuserId) {
        // Must come before notifyObservers, or Observable skips delivery.
        this.setChanged();
        if (msg.getContactType().equals(0)) {
            ObserverMessage observerMessage = new ObserverMessage(0, msg);
            if (!msg.getFromUserId().equals(myuserId)) {
                observerMessage.setmChatId(msg.getFromUserId());
            } else if (!msg.getToUserId().equals(myuserId)) {
                observerMessage.setmChatId(msg.getToUserId());
            }
            notifyObservers(observerMessage);
        } else if (msg.getContactType().equals(1)) {
            //解码群组消息；使在前台显示
            msg.setMessage(MessageUtils.getChatListMsgContent(msg).toString());

            l.i("MsgObservermessage：" + msg.getMessage() + "msgid:" + msg.getSvrMsgId());

            notifyObservers(new ObserverMessage(0, msg, msg.getToGroupId()));
        } else if (msg.getContactType().equals(3)) {
            //公众号消息
            ObserverMessage observerMessage = new ObserverMessage(0, msg);
            observerMessage.setmChatId(msg.getOfficialAccountId());
            notifyObservers(observerMessage);
        } else if (msg.getContactType().equals(4)) {
            ObserverMessage observerMessage = new ObserverMessage(0, msg);
            observerMessage.setmChatId(getUserId());
            notifyObservers(observerMessage);
        }
        //回归open状态
        this.clearChanged();
    }

    /**
     * Same setChanged, notify and clearChanged wrapping as the other notify methods; the event
     * arrives already built by updateMsgToObserver.
     */
    protected void notifyUpdateMsgObserver(ObserverMessage msg) {
        this.setChanged();
        notifyObservers(msg);
        //回归open状态
        this.clearChanged();
    }

    protected void notifyMsgListObserverToFirst(MsgListPos msg) {
        this.setChanged();
        notifyObservers(msg);
        //回归open状态
        this.clearChanged();
    }

    protected void notifyMsgListObserverToLast(MsgListPos msg) {
        this.setChanged();
        notifyObservers(msg);
        //回归open状态
        this.clearChanged();
    }

    /**
     * Posts the list with position 0 to the main-thread handler, which later calls
     * notifyMsgListObserverToFirst; a null list posts nothing.
     */
    public void getMsgListToFirstObserver(List<MessageInfo> list, String chatId) {
        if (list != null) {
            MsgListPos msgListPos = new MsgListPos(0, list, chatId);
            // obtainMessage takes a pooled Message bound to mHandlerLocal, and sendToTarget queues
            // it there.
            Message msg = mHandlerLocal.obtainMessage();
            msg.what = HandlerMsg.WHAT_ADD_MSG_LIST_TO_FIRST;
            msg.obj = msgListPos;
            msg.sendToTarget();
        }
    }

    protected void notifyLoadOriginalFileObserver(LoadOriginalMsg msg) {
        this.setChanged();
        notifyObservers(msg);
        //回归open状态
        this.clearChanged();
    }


    /**
     * Hands the message to the main-thread handler, so observers run on the main thread even when
     * this is called from a worker; null is ignored.
     */
    public void receiveMsgToObserver(MessageInfo mMsgInfo) {
        if (mMsgInfo != null) {
            Message msg = mHandlerLocal.obtainMessage();
            msg.what = HandlerMsg.WHAT_RECEIVE_MSG;
            msg.obj = mMsgInfo;
            msg.sendToTarget();
        }
    }

    /**
     * Builds an update event of type 1 using the same chat-id rules as notifyReceiveMsgObserver,
     * resolved on the calling thread; unknown contact types return without posting.
     */
    public void updateMsgToObserver(MessageInfo mMsgInfo) {
        if (mMsgInfo != null) {
            ObserverMessage observerMessage = null;
            if (mMsgInfo.getContactType().equals(0)) {
                observerMessage = new ObserverMessage(1, mMsgInfo);
                if (!mMsgInfo.getFromUserId().equals(getUserId())) {
                    observerMessage.setmChatId(mMsgInfo.getFromUserId());
                } else if (!mMsgInfo.getToUserId().equals(getUserId())) {
                    observerMessage.setmChatId(mMsgInfo.getToUserId());
                }
            } else if (mMsgInfo.getContactType().equals(1)) {
                observerMessage = new ObserverMessage(1, mMsgInfo, mMsgInfo.getToGroupId());
            } else if (mMsgInfo.getContactType().equals(3)) {
                observerMessage = new ObserverMessage(1, mMsgInfo);
                observerMessage.setmChatId(mMsgInfo.getOfficialAccountId());
            } else if(mMsgInfo.getContactType().equals(4)) {
                observerMessage = new ObserverMessage(1, mMsgInfo);
                observerMessage.setmChatId(getUserId());
            }
            if (observerMessage == null) {
                return;
            }
            Message msg = mHandlerLocal.obtainMessage();
            msg.what = HandlerMsg.WHAT_UPDATE_MSG;
            msg.obj = observerMessage;
            msg.sendToTarget();
        }
    }

    /**
     * Unlike the other entry points, this notifies observers directly on the calling thread,
     * without the handler; null or empty ids are ignored.
     */
    public void loadOriginalFileMsgToObserver(String serverMsgId) {
        if (GeneralUtils.isNotNullOrEmpty(serverMsgId)) {
            LoadOriginalMsg loadOriginalMsg = new LoadOriginalMsg();
            loadOriginalMsg.setmType(1);
            loadOriginalMsg.setServerMsgId(serverMsgId);
            notifyLoadOriginalFileObserver(loadOriginalMsg);
        }
    }


    /**
     * Field initializers run during construction, so the handler exists before any method can post
     * to it; it is bound to the main looper whatever thread creates the instance.
     */
    private Handler mHandlerLocal = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerMsg.WHAT_RECEIVE_MSG:
                    //接收消息
                    MessageInfo msgInfo = (MessageInfo) msg.obj;
                    l.i("DataWatch仍上来message：" + msgInfo.getMessage() + "msgid:" + msgInfo.getSvrMsgId());
                    notifyReceiveMsgObserver(msgInfo, getUserId());
                    break;

                case HandlerMsg.WHAT_UPDATE_MSG:
                    //更新消息
                    ObserverMessage observerMsg = (ObserverMessage) msg.obj;
                    l.i("taskId：" + observerMsg.getMsg().getSendStatus() + "msgid:" + observerMsg
                            .getMsg().getMessage());
                    notifyUpdateMsgObserver(observerMsg);
                    break;
                case HandlerMsg.WHAT_ADD_MSG_LIST_TO_LAST:
                    //返回到最后一条消息
                    MsgListPos msgListPos = (MsgListPos) msg.obj;
                    notifyMsgListObserverToLast(msgListPos);
                    break;
                case HandlerMsg.WHAT_ADD_MSG_LIST_TO_FIRST:
                    //回到第一条消息
                    MsgListPos listPos = (MsgListPos) msg.obj;
                    notifyMsgListObserverToFirst(listPos);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Drops the cached friend, group and official view models; conversation view models and
     * registered adapters are kept.
     */
    public void clearDataWatch(){
        allFriendGroupsVM = null;
        allGroupDividesVM = null;
        allOfficialInfoVm = null;
    }

    @Override
    public synchronized void deleteObservers() {
        super.deleteObservers();
    }



}
