/*
 * Requests a domain user's info from the domain, domainUserId and domainUserName entries of a
 * string map, sending only while the link is up and reconnected. Offline it does nothing: no
 * notice is posted and no timeout is watched.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;

public class ReqDomainUserInfoProcessor extends AbstractMessageProcessor<Map<String,String>, Void> {

	@Override
    public Void doRequest(Map<String, String> params) {
		if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
			// A missing key yields null, and protobuf builder setters throw on null; nothing here
			// catches it.
			String domain = params.get("domain");
			String domainUserId = params.get("domainUserId");
			String domainUserName = params.get("domainUserName");
			Messages.DomainUserInfoReq.Builder builder = Messages.DomainUserInfoReq.newBuilder();
			builder.setDomain(domain);
			builder.setDomainUserId(domainUserId);
			builder.setDomainUserName(domainUserName);
			asynSend(MTCmd.REQ_DOMAIN_USER_INFO.getValue(), builder.build());
		}
	    return super.doRequest(params);
    }
}
