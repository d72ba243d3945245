/*
 * Replaces the pinned list. Each TopItem becomes a TopList row for the current user, holding its
 * target id, recent type and status numbers, and timestamp. The full list goes to the top list
 * service, then MTDtManager resets its copy. The base onMessage runs last, and parse errors are
 * not caught here.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.TopList;

import java.util.ArrayList;
import java.util.List;

public class RspTopListProcessor extends AbstractProcessor {

    public RspTopListProcessor() {
    }

    @Override public void onMessage(TMProtocol pro) throws Throwable {

        Messages.TopListRsp rsp = Messages.TopListRsp.parseFrom(pro.getBody());
        printReceived(pro.getHead(), rsp);

        // 数据入库
        if (rsp != null && rsp.getTopListList() != null) {
            List<TopList> topLists = new ArrayList<>();
            for (Messages.TopItem topItem : rsp.getTopListList()) {
                TopList topList = new TopList();
                topList.setUserId(getUserId());
                topList.setTargetId(topItem.getTargetId());
                // Recent type and status are stored as their enum wire numbers, not their names.
                topList.setRecentType(topItem.getRecentType().getNumber());
                topList.setStatus(topItem.getStatus().getNumber());
                topList.setTimestamp(topItem.getTimestamp());
                topLists.add(topList);
            }
            DBHelper.getDefault().getTopListService().updateAllTopList(getUserId(), topLists);

            MTDtManager.getDefault().resetTopList(topLists);
        }

        // This is reached only after storage succeeds; a parse failure above throws before it.
        super.onMessage(pro);
    }
}
