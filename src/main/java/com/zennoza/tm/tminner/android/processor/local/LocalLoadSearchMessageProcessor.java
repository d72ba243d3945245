/*
 * Loads every locally stored message between a start and an end time for one person conversation
 * (contact type 0) or group conversation (type 1). Each row is wrapped as a MessageInfo, and the
 * list is stored in MTCoreData and posted on BizRxBus. Other contact types post nothing. The work
 * runs inside a Runnable given to CmdWorker.runnable, and the result reaches callers only through
 * the bus notice.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.conversation.LoadSearchMessage;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * LocalLoadSearchMessageProcessor：加载查找聊天记录（本地数据）
 */
public class LocalLoadSearchMessageProcessor extends AbstractProcessor<LoadSearchMessage, Void> {

    @Override
    public Void doRequest(final LoadSearchMessage data) {
        // A null request schedules nothing yet still falls through to super.doRequest.
        if (data != null) {
            CmdWorker.runnable(new Runnable() {
                @Override
                public void run() {
                    //联系人(0) 群组(1)	部门(2) 公众号(3)
                    if (data.getContactType() == 0) {    //联系人
                        // Unlike load-more paging, there is no row limit here: the span from
                        // getStartTime to getEndTime decides how many rows come back. A null
                        // result becomes an empty list, so an empty result is still posted.
                        List<PersonMessage> messages = personMsgDb().getPersonBtwMsg(data.getUserId(), data.getRecentId(), data.getStartTime(), data.getEndTime());
                        if (messages == null) {
                            messages = new ArrayList<>();
                        }
                        List<MessageInfo> infoModels = new ArrayList<>();
                        // Keeps the query's order, whereas LocalLoadMoreMessageProcessor reverses
                        // its page.
                        for (int i = 0; i < messages.size(); i++) {
                            PersonMessage db = messages.get(i);
                            MessageInfo infoModel = new MessageInfo();
                            infoModel.parseFrom(db);
                            infoModels.add(infoModel);
                        }

                        Map<String, List<MessageInfo>> map = new HashMap<>();
                        map.put(data.getRecentId(), infoModels);
                        // WHAT_ADD_MSG_LIST_TO_FIRST_FOR_LOCLASEARCH lets receivers tell search
                        // results from load-more pages, which use WHAT_ADD_MSG_LIST_TO_FIRST. The
                        // map has one entry keyed by the recent id.
                        MTCoreData.getDefault().setMessageModel(new MessageModel(map, HandlerMsg.WHAT_ADD_MSG_LIST_TO_FIRST_FOR_LOCLASEARCH));
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
                    } else if (data.getContactType() == 1) {         //群
                        // Group rows come from getBetweenMessages with the same user, recent id
                        // and time bounds, then follow the person branch step for step.
                        List<GroupMessageDB> messages = groupMsgDb().getBetweenMessages(data.getUserId(), data.getRecentId(), data.getStartTime(), data.getEndTime());
                        if (messages == null) {
                            messages = new ArrayList<>();
                        }
                        List<MessageInfo> infoModels = new ArrayList<>();
                        for (int i = 0; i < messages.size(); i++) {
                            GroupMessageDB db = messages.get(i);
                            MessageInfo infoModel = new MessageInfo();
                            infoModel.parseFrom(db);
                            infoModels.add(infoModel);
                        }

                        Map<String, List<MessageInfo>> map = new HashMap<>();
                        map.put(data.getRecentId(), infoModels);
                        MTCoreData.getDefault().setMessageModel(new MessageModel(map, HandlerMsg.WHAT_ADD_MSG_LIST_TO_FIRST_FOR_LOCLASEARCH));
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
                    }
                }
            });

        }
        return super.doRequest(data);
    }
}
