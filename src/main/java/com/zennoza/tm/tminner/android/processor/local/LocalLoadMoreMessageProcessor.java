/*
 * Loads an earlier page of up to 20 locally stored messages for one conversation, converts each
 * row to a MessageInfo view model, stores the list in MTCoreData and posts it on BizRxBus. The
 * request's contact type picks the source: 0 person, 1 group, 3 official account, 4 device. Any
 * other value, such as 2, posts nothing. The work is handed to CmdWorker.runnable as a Runnable,
 * so callers get the outcome from the bus notice, not from doRequest's return value.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.conversation.LoadMessage;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import greendao.gen.DeviceMessage;
import greendao.gen.GroupMessageDB;
import greendao.gen.OfficialAccountMsg;
import greendao.gen.PersonMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * LocalLoadMoreMessageProcessor：加载更多聊天记录（本地数据）
 */
public class LocalLoadMoreMessageProcessor extends AbstractProcessor<LoadMessage, Void> {


    /**
     * A null request schedules nothing but still reaches super.doRequest.
     */
    @Override
    public Void doRequest(final LoadMessage data) {
        if (data != null) {
            CmdWorker.runnable(new Runnable() {
                @Override
                public void run() {
                    //联系人(0) 群组(1)	部门(2)  公众号(3)  设备(4)
                    if (data.getContactType() == 0) {    //联系人
                        // Fetches at most 20 rows for this user and recent id, relative to the
                        // request's timestamp. A null result is treated as an empty page, so an
                        // empty list is still stored and posted.
                        List<PersonMessage> personMessages = personMsgDb().getMessagesByTime(data.getUserId(), data.getRecentId(), data.getTimeStamp(), 20);
                        if (personMessages == null) {
                            personMessages = new ArrayList<>();
                        }
                        List<MessageInfo> messageViewModels = new ArrayList<>();
                        // Walks the page from its last element to its first, so the posted list is
                        // the reverse of the query's order. A page returned as [m1, m2, m3] is
                        // posted as [m3, m2, m1]. The group, official-account and device branches
                        // do the same.
                        for (int i = personMessages.size() - 1; i >= 0; i--) {
                            PersonMessage personDb = personMessages.get(i);
                            MessageInfo viewModel = new MessageInfo();
                            viewModel.parseFrom(personDb);
                            messageViewModels.add(viewModel);
                        }

                        // The map holds a single entry keyed by the conversation's recent id. The
                        // WHAT_ADD_MSG_LIST_TO_FIRST code lets receivers tell this page apart from
                        // other message models on the bus.
                        Map<String, List<MessageInfo>> map = new HashMap<>();
                        map.put(data.getRecentId(), messageViewModels);
                        MTCoreData.getDefault().setMessageModel(new MessageModel(map, HandlerMsg.WHAT_ADD_MSG_LIST_TO_FIRST));
                        // The posted model is read back from MTCoreData right after being set, so
                        // the bus notice and the shared holder refer to the same model.
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));


                    } else if (data.getContactType() == 1) {         //群
                        // Same steps as the person branch, with rows read from the group message
                        // table.
                        List<GroupMessageDB> groupMessageDBs = groupMsgDb().getGroupMessagesByTime(data.getUserId(), data.getRecentId(), data.getTimeStamp(), 20);
                        if (groupMessageDBs == null) {
                            groupMessageDBs = new ArrayList<>();
                        }
                        List<MessageInfo> messageViewModels = new ArrayList<>();
                        for (int i = groupMessageDBs.size() - 1; i >= 0; i--) {
                            GroupMessageDB groupMessageDB = groupMessageDBs.get(i);
                            MessageInfo viewModel = new MessageInfo();
                            viewModel.parseFrom(groupMessageDB);
                            messageViewModels.add(viewModel);
                        }

                        Map<String, List<MessageInfo>> map = new HashMap<>();
                        map.put(data.getRecentId(), messageViewModels);
                        MTCoreData.getDefault().setMessageModel(new MessageModel(map, HandlerMsg.WHAT_ADD_MSG_LIST_TO_FIRST));
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
                    } else if (data.getContactType() == 3) {       //公众号
                        List<OfficialAccountMsg> officialAccountMsgs = officialMsgDb().getOfficialMsgByTime
                                (data.getUserId(), data.getRecentId(), data.getTimeStamp(), 20);
                        if (officialAccountMsgs == null) {
                            officialAccountMsgs = new ArrayList<>();
                        }
                        List<MessageInfo> messageViewModels = new ArrayList<>();
                        for (int i = officialAccountMsgs.size() - 1; i >= 0; i--) {
                            OfficialAccountMsg officialAccountMsg = officialAccountMsgs.get(i);
                            MessageInfo viewModel = new MessageInfo();
                            viewModel.parseFrom(officialAccountMsg);
                            messageViewModels.add(viewModel);
                        }

                        Map<String, List<MessageInfo>> map = new HashMap<>();
                        map.put(data.getRecentId(), messageViewModels);
                        // Official-account pages carry WHAT_ADD_OFFICIAL_MSG_LIST_TO_FIRST
                        // instead. Apart from the source table, this is the only difference from
                        // the person and group branches.
                        MTCoreData.getDefault().setMessageModel(new MessageModel(map, HandlerMsg.WHAT_ADD_OFFICIAL_MSG_LIST_TO_FIRST));
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
                    } else if (data.getContactType() == 4) {    //设备
                        // Device messages are queried by user and timestamp only, with no recent
                        // id, through DBHelper directly rather than a processor helper.
                        List<DeviceMessage> deviceMessages = DBHelper.getDefault().getDeviceMessageService().getMessagesByTime(data.getUserId(), data.getTimeStamp(), 20);
                        if (deviceMessages == null) {
                            deviceMessages = new ArrayList<>();
                        }
                        List<MessageInfo> messageViewModels = new ArrayList<>();
                        for (int i = deviceMessages.size() - 1; i >= 0; i--) {
                            DeviceMessage deviceMessage = deviceMessages.get(i);
                            MessageInfo viewModel = new MessageInfo();
                            viewModel.parseFrom(deviceMessage);
                            messageViewModels.add(viewModel);
                        }

                        Map<String, List<MessageInfo>> map = new HashMap<>();
                        // Keyed by getUserId(), the processor's current user, because the device
                        // query is not tied to a recent id.
                        map.put(getUserId(), messageViewModels);
                        MTCoreData.getDefault().setMessageModel(new MessageModel(map, HandlerMsg.WHAT_ADD_MSG_LIST_TO_FIRST));
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
                    }
                }
            });

        }

        return super.doRequest(data);
    }
}
