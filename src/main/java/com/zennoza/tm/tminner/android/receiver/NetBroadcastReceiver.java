/*
 * Reacts to network-change broadcasts by reading current availability through NetUtil and passing
 * it to the TCP service of MTCoreService, so the connection layer learns when the network comes or
 * goes.
 */
package com.zennoza.tm.tminner.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennoza.tm.tminner.android.pojo.viewmodel.network.NetworkEvent;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.network.nio.INioListener;
import com.zennoza.tm.tminner.network.receiver.NetUtil;
import com.prirator.android.lib.capability.log.L;

public class NetBroadcastReceiver extends BroadcastReceiver {

	private final L logger = new L(this.getClass().getSimpleName());
	private INioListener lister = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isNetavailable = NetUtil.isNetAvailable(context);
		NetworkEvent event = NetUtil.getNetworkState(context);
		// The TCP service is looked up on every broadcast rather than cached, so a service created
		// after registration is still reached.
		INioListener lister = MTCoreService.getService().getTcpService();
		logger.warn("connect log:reconnect onReceive : " + isNetavailable + "event" + event.getEventType());
		// When the core service has no TCP service yet, the broadcast is only logged and nothing
		// is forwarded.
		if(lister!=null){
			lister.onNetworkStatus(isNetavailable);
		}
	}
}
