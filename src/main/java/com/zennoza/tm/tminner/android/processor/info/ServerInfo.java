/*
 * Handles a server-info message. After the base handling, it decodes the message body as a
 * protobuf ServerInfo and copies the intranet IP list and the RTC app id into static fields of
 * SDKContants, where the rest of the SDK reads them. It then logs the decoded message.
 */
package com.zennoza.tm.tminner.android.processor.info;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ServerInfo extends AbstractProcessor{

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        super.onMessage(message);
        Messages.ServerInfo serverInfo = Messages.ServerInfo.parseFrom(message.getBody());
        if (serverInfo.getIntranetIpsList() != null) {
            SDKContants.ipList = serverInfo.getIntranetIpsList();
        }
        // A null or empty app id leaves the previously stored value in place.
        if (GeneralUtils.isNotNullOrEmpty(serverInfo.getRtcAppId())) {
            SDKContants.rtcAppId = serverInfo.getRtcAppId();
        }
        logger.info(serverInfo.toString());
    }
}
