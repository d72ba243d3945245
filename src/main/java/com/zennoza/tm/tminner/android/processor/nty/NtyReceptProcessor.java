/*
 * Matches a receipt notice to a pending request. The head's client sequence id is turned into the
 * key the timeout checker uses. If an entry exists under that key, its command's processor
 * receives onReceipt on CmdWorker, and the entry is removed afterwards. Receipts with no pending
 * entry are logged and otherwise ignored.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.utility.IDGenerator;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class NtyReceptProcessor extends AbstractProcessor<Void, Void> {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(final TMProtocol message) throws Throwable {
        try {
            logger.info("ReceptNty Head: " + message.getHead().toString());
            Messages.ReceptNty nty = Messages.ReceptNty.parseFrom(message.getBody());
            logger.info("ReceptNty body: " + nty.toString());

            // This key form must match the one findContent and removeContent are given elsewhere,
            // or no entry is found.
            final String seqId = IDGenerator.getKeyUseCliSeqId(message.getHead().getCliSeqId());
            AsynContent asynContent = AsynTimeoutChecker.getDefault().findContent(seqId);
            if (GeneralUtils.isNotNull(asynContent)) {
                final AbstractProcessor processor = (AbstractProcessor) MTCmd.parse(asynContent.cmd).getProcessor();
                // The work is handed off, so the entry is removed only after onReceipt returns on
                // that worker; until then the timeout checker still holds it.
                CmdWorker.runnable(new Runnable() {
                    @Override
                    public void run() {
                        processor.onReceipt(message);

                        //清除计时器
                        AsynTimeoutChecker.getDefault().removeContent(seqId);
                    }
                });
            }
        } catch (Exception e) {
            // Only the message is logged; no stack trace is printed here.
            logger.error(e.getMessage());
        }
    }
}
