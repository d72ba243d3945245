package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.message.ConversationFetchList;
import com.zennoza.tm.tminner.android.pojo.viewmodel.network.NetworkEvent;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 监听登录后的离线消息拉取: 好友、群和公众号消息都拉取完毕后登录状态为 2 并发出 CONNECT_FETCH_END,
 * 然后补充拉取其余信息 (FETCHNOTIMPORTINFO). 超时未完成时补拉一次; 补拉也超时则发出 CONNECT_FETCH_TIMEOUT.
 */
public class LocalFetchMessageMonitorProcessor extends AbstractProcessor<ConversationFetchList, Void> {
    private static final int TIME_OUT_SECONDS = 30;
    private final L logger = new L(getClass().getSimpleName());
    private ConversationFetchList current;

    private static String monitorKey() {
        return MTCmd.LOCAL_FETCHMESSAGEMONITOR.getValue();
    }

    @Override
    public synchronized Void doRequest(ConversationFetchList fetchList) {
        if (current == null || isFinished(current)) {
            current = fetchList;
        } else {
            for (String id : fetchList.getFetchSet()) {
                current.startGroupFetch(id);
            }
            current.setFriendFinished(current.isFriendFinished() && fetchList.isFriendFinished());
            current.setGroupFinished(current.isGroupFinished() && fetchList.isGroupFinished());
            current.setOfficialFinished(current.getOfficialFinished() && fetchList.getOfficialFinished());
        }
        AsynTimeoutChecker.getDefault().addAsynContent(monitorKey(),
                new AsynContent<ConversationFetchList>(monitorKey(), TIME_OUT_SECONDS, TIME_OUT_SECONDS, 1, current));
        checkFinished(current, monitorKey());
        return super.doRequest(fetchList);
    }

    /**
     * 一类消息拉取完毕 (hasMore 为 false); reqKey 是群或公众号 ID
     */
    public synchronized void onFetchResp(Messages.RecentContactType type, String reqKey, boolean hasMore) {
        if (hasMore) {
            return;
        }
        if (current != null) {
            apply(current, type, reqKey);
            checkFinished(current, monitorKey());
        }
        AsynContent secondTry = AsynTimeoutChecker.getDefault().findContent(FetchNotImportInfoProcessor.KEY_FETCH);
        if (secondTry != null && secondTry.parameter instanceof ConversationFetchList) {
            ConversationFetchList list = (ConversationFetchList) secondTry.parameter;
            apply(list, type, reqKey);
            checkFinished(list, FetchNotImportInfoProcessor.KEY_FETCH);
        }
    }

    @Override
    public synchronized void onTimeout(ConversationFetchList fetchList) {
        logger.info("fetch message timeout, secondTry:" + fetchList.getSecondTry());
        if (fetchList == current) {
            current = null;
        }
        if (!fetchList.getSecondTry()) {
            fetchNotImportInfo();
        } else {
            MTDtManager.getDefault().setLoginStatus(2);
            BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.CONNECT_FETCH_TIMEOUT));
        }
    }

    private static void apply(ConversationFetchList list, Messages.RecentContactType type, String reqKey) {
        if (type == Messages.RecentContactType.PERSON) {
            list.setFriendFinished(true);
        } else if (type == Messages.RecentContactType.GROUP || type == Messages.RecentContactType.OFFICIAL_ACCOUNT) {
            list.removeGroup(reqKey);
        }
    }

    private static boolean isFinished(ConversationFetchList list) {
        return list.isFriendFinished() && list.isGroupFinished() && list.getOfficialFinished();
    }

    private void checkFinished(ConversationFetchList list, String key) {
        if (!isFinished(list)) {
            return;
        }
        AsynTimeoutChecker.getDefault().removeContent(key);
        if (list == current) {
            current = null;
        }
        logger.info("fetch message end, secondTry:" + list.getSecondTry());
        MTDtManager.getDefault().setLoginStatus(2);
        BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.CONNECT_FETCH_END));
        if (!list.getSecondTry()) {
            fetchNotImportInfo();
        }
    }

    private void fetchNotImportInfo() {
        CmdWorker.doRequest((AbstractProcessor) MTCmd.FETCHNOTIMPORTINFO.getProcessor(), null);
    }
}
