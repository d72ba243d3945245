package com.zennoza.tm.tminner.utility;

import java.util.UUID;

/**
 * 超时表的键和本地消息 ID
 */
public class IDGenerator {
    private static final String CLI_SEQ_PREFIX = "cliSeqId_";

    /**
     * AsynTimeoutChecker 中以 cliSeqId 登记的键
     */
    public static String getKeyUseCliSeqId(int cliSeqId) {
        return CLI_SEQ_PREFIX + cliSeqId;
    }

    /**
     * 服务器分配 svrMsgId 之前使用的本地消息 ID
     */
    public static String getLocalMessageId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
