/*
 * Turns the server's recent-contacts list into the conversation list and starts message fetching.
 * onMessage runs once while SDKContants.hasDealWithRecentContacts stays set. For each contact it
 * builds a conversation model and requests missing friend or group info. It then starts the person
 * and device message fetch and hands the models to dump2Db. On a new thread, dump2Db syncs the
 * models into the shared AllConversationInfoModel. It adds the verification entry and draft
 * conversations, and it requests group and official message fetches, capped per run. It also
 * starts the fetch monitor and finally resets the stored recent contacts to the server list.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.ConversationFetchList;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.local.LocalFetchMessageMonitorProcessor;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: 最近联系人
 * </p>
 */
public class RspRecentContactsProcessor extends AbstractProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {
        try {
            // The flag is set before parsing. If parsing fails, the flag stays set and later
            // responses still return here.
            if (SDKContants.hasDealWithRecentContacts) {
                return;
            }
            SDKContants.hasDealWithRecentContacts = true;
            Messages.RecentContactsRsp thisMsg = Messages.RecentContactsRsp.parseFrom(tmProtocol.getBody());
            printReceived(tmProtocol.getHead(), thisMsg);

            List<ConversationInfoModel> cvms = new ArrayList<>();
            for (Messages.RecentContactRsp msg : thisMsg.getRecentContactsList()) {
                ConversationInfoModel cvainfo = new ConversationInfoModel();
                Conversation cversationEntity = new Conversation();
                Pb2DbBean.toConversation(cversationEntity, msg);
                cversationEntity.setUserId(getUserId());
                cvainfo.setConversation(cversationEntity);
                // Inserting at index 0 reverses the server order. For server order A, B, C, cvms
                // ends as C, B, A, and the fetch loop in dump2Db walks that reversed order.
                cvms.add(0, cvainfo);
                // 检查当前friendList 以及 groupList，没有就拉取
                if (msg.getRecentContactType().equals(Messages.RecentContactType.PERSON)) {
                    // An unknown friend gets a placeholder model built from the id and equipment
                    // list, and a user-info request is sent for it.
                    FriendModel friendModel = MTDtManager.getDefault().findFriendModelByFriendUid(msg.getRecentId());
                    if (friendModel == null) {
                        friendModel = new FriendModel(getUserId(), msg.getRecentId(),msg.getEquipmentsList());
                        // 拉取新用户信息
                        MTCmd.sendProcessor(MTCmd.REQ_USER_INFO).getProcessor().doRequest(msg.getRecentId());
                    }
                    // 拉取新用户信息,且不存在昵称
                    if (friendModel.getFriend()!=null && friendModel.getFriend().getUserAlias() == null) {
                        // A second user-info request is sent when the friend entity exists but has
                        // no alias. A newly made placeholder can trigger both requests.
                        MTCmd.sendProcessor(MTCmd.REQ_USER_INFO).getProcessor().doRequest(msg.getRecentId());
                    }
                    MTDtManager.getDefault().addOrUpdateFriendInfoModel(msg.getRecentId(), friendModel);
                } else if (msg.getRecentContactType().equals(Messages.RecentContactType.GROUP)) {
                    // A group unknown to MTDtManager gets a group-info request. Contact types
                    // other than PERSON and GROUP get no lookup here.
                    if (GeneralUtils.isNull(MTDtManager.getDefault().findGroupInfoById(msg.getRecentId()))) {
                        MTCmd.sendProcessor(MTCmd.REQ_GroupInfo).getProcessor().doRequest(msg.getRecentId());
                    }
                }
            }
            // The person and device fetch starts before dump2Db, on the calling thread, so it does
            // not wait for the conversation list to be built.
            FetchPersonAndDeviceMsg();
            // All database and model work after this point runs on a separate plain Thread, so
            // onMessage returns at once.
            dump2Db(cvms);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * 把最近联系人落地
     */
    private void dump2Db(final List<ConversationInfoModel> cvms) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 更新最近联系人列表
                AllConversationInfoModel allConversationInfoModel = MTCoreData.getDefault()
                        .getAllConversationInfoModel();
                // sync2server receives the list in its reversed order. The verification and draft
                // entries are added afterwards, and the list is sorted with a null comparator.
                allConversationInfoModel.sync2server(cvms);
                logger.debug("sdk allConversationVm  size:"
                        + MTCoreData.getDefault().getAllConversationInfoModel().getConversationList().size());
                ConversationFetchList fetchList = new ConversationFetchList();
                // 再查检验证消息和草稿
                Conversation cvdb = conversationDb().isExitVerilicationContact(getUserId(),
                        SDKContants.recentContactType_addFriend);
                if (cvdb != null) {
                    ConversationInfoModel cvm = new ConversationInfoModel();
                    cvm.setConversation(cvdb);
                    // The verification entry counts as one unread item only when its timestamp is
                    // newer than the locally stored timestamp for its user and contact type. Equal
                    // timestamps leave it read.
                    long localTimestamp = lastTimestampDb().getDataTimestampByType(cvdb.getUserId(),
                            cvdb.getRecentContactType());
                    if (localTimestamp < cvdb.getTimestamp()) {
                        cvm.setUnread(1);
                    }
                    allConversationInfoModel.addConversationVerilication(cvm);
                }
                List<Conversation> cvs = conversationDb().getAllByType(getUserId(),
                        SDKContants.recentContactType_draftMsg);
                // Draft conversations are read from the database and added as they are, with no
                // unread count.
                if (cvs != null && cvs.size() > 0) {
                    for (Conversation c : cvs) {
                        ConversationInfoModel cvm = new ConversationInfoModel();
                        cvm.setConversation(c);
                        allConversationInfoModel.addConversation(cvm);
                    }
                }
                allConversationInfoModel.sort(null);
                // 更新最近联系人未读消息
                int i = 0; /* 限制群消息拉取总数 */
                // Stays true only if no conversation of type 1 or 3 had its module enabled. In
                // that case no group or official fetch is monitored.
                boolean isAllOfficialAndQun = true;
                for (ConversationInfoModel cvm : cvms) {
                    // i counts only requests actually sent. The check runs at the top of each
                    // pass, so after the 11th request i is 11 and the next pass breaks. That
                    // allows at most 11 group and official fetches per run.
                    if (i > 10) {// 限制拉取请求数
                        break;
                    }
                    Conversation c = cvm.getConversation();
                    // Type 1 conversations are fetched as groups and type 3 as official accounts.
                    // Every other type is skipped and does not count toward the cap.
                    if (c.getRecentContactType() == 1) {
                        // 群消息
                        if (MTDtManager.getDefault().getSdkConfig().isStartGroupModule) {
                            String dataId = c.getRecentId();
                            // 是否已请求过该群
                            if (!SDKUtils.containReqId(dataId, 1)) {
                                i++;
                                MTCmd.sendProcessor(MTCmd.REQ_FETCHMESSAGES).getProcessor().doRequest(dataId);
                                SDKUtils.putReqId(dataId, 1);
                                fetchList.startGroupFetch(dataId);
                            }
                            // Any enabled group conversation clears the flag, even when its id was
                            // already requested and no new request went out.
                            isAllOfficialAndQun = false;
                        }
                    } else if (c.getRecentContactType() == 3) {
                        // 官方消息
                        if (MTDtManager.getDefault().getSdkConfig().isStartOfficialModule) {
                            String dataId = c.getRecentId();
                            // Official accounts use the same skip-if-requested rule under kind 3.
                            // Their ids also go into the fetch list through startGroupFetch.
                            if (!SDKUtils.containReqId(dataId, 3)) {
                                i++;
                                MTCmd.sendProcessor(MTCmd.REQ_FETCH_OFFICIAL_ACCOUNT).getProcessor().doRequest(dataId);
                                SDKUtils.putReqId(dataId, 3);
                                fetchList.startGroupFetch(dataId);
                            }
                            isAllOfficialAndQun = false;
                        }
                    }
                }

                // With no group or official conversation to watch, an internal-version build
                // reports a finished GROUP fetch to the monitor directly. Other builds do nothing
                // here.
                if (isAllOfficialAndQun) { // 如果没有群也没有官方公众号会话,立即结束
                    if (MTDtManager.getDefault().getSdkConfig().isInternalVersion) {
                        ((LocalFetchMessageMonitorProcessor) MTCmd.LOCAL_FETCHMESSAGEMONITOR.getProcessor()).onFetchResp(
                                Messages.RecentContactType.GROUP, null, false);
                    }
                } else {
                    // 开始监听拉取群消息状态
                    MTCmd.sendProcessor(MTCmd.LOCAL_FETCHMESSAGEMONITOR).getProcessor().doRequest(fetchList);
                }
                // 按cvms重置数据库中的最近联系人
                conversationDb().resetRecentContractByViemModelList(getUserId(), cvms);
            }
        }).start();

    }

    /**
     * 拉取个人消息和设备消息
     */
    private void FetchPersonAndDeviceMsg() {
        // Sends REQ_FETCHMESSAGES with an empty id. A device-message fetch is added only when the
        // device module is enabled. A monitor then starts with a new, empty ConversationFetchList.
        SDKConfig sdkConfig = MTDtManager.getDefault().getSdkConfig();
        MTCmd.sendProcessor(MTCmd.REQ_FETCHMESSAGES).getProcessor().doRequest("");
        if (sdkConfig.isStartDeviceModule) {// 开启设备消息
            // Unlike the other requests, the device fetch goes through CmdWorker.doRequest rather
            // than calling the processor's doRequest directly.
            CmdWorker.doRequest((AbstractProcessor) MTCmd.sendProcessor(MTCmd.REQ_FETCH_DEVICE_MESSAGES).getProcessor(),
                    "");
        }
        // 启动拉取状态监听
        ConversationFetchList fetchList = new ConversationFetchList();
        MTCmd.sendProcessor(MTCmd.LOCAL_FETCHMESSAGEMONITOR).getProcessor().doRequest(fetchList);
    }
}
