/*
 * Handles a pull-log system notice: the protocol body is parsed as a PullLogSysNty protobuf, and
 * its log id is posted on BizRxBus, wrapped in a Notice with type UNKNOWN.
 */
package com.zennoza.tm.tminner.android.processor.sys;

import com.zennoza.tm.tminner.android.pojo.sys.Notice;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 系统通知_拉取日志处理器
 */
public class SysNtyPullLogProcessor extends AbstractProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {
        // Any Exception from parsing or posting is logged and swallowed, so a malformed body posts
        // nothing; only Throwables that are not Exceptions escape despite the throws clause.
        try {
            Messages.PullLogSysNty sysNty = Messages.PullLogSysNty.parseFrom(tmProtocol.getBody());
            printReceived(tmProtocol.getHead(), sysNty);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new Notice(sysNty.getLogId())));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

}
