/*
 * Handles a notice that new system notices exist by issuing a get-system-notice request through
 * CmdWorker with the notice's timestamp. The notice content itself is not read here. Failures are
 * caught and logged.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 新系统通知
 */
public class NtyNewSysProcessor extends AbstractMessageProcessor {
    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.NewSysNty nty = Messages.NewSysNty.parseFrom(message.getBody());
            printReceived(message.getHead(), nty);

            // The processor comes from the command enum and is cast to AbstractProcessor, the type
            // doRequest takes.
            CmdWorker.doRequest((AbstractProcessor) MTCmd.REQ_GETSYSNTY.getProcessor(), nty.getTimestamp());

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
