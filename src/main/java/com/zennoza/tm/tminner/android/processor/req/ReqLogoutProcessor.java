/*
 * Sends a logout request and then clears the local session. doRequest first clears the
 * login-with-token flag. In the "micen" domain it sends without a pending context and runs cleanup
 * at once. In other domains it registers an AsynContent, so onReceipt or onTimeout runs the
 * cleanup later. Cleanup posts a LoginoutModel of success or timeout type on BizRxBus. Then, in a
 * finally block, it drops the reconnect flag, blanks the stored "userid", marks the self account
 * as logged out and resets both caches.
 */
package com.zennoza.tm.tminner.android.processor.req;

import android.content.SharedPreferences;

import com.zennoza.tm.tminner.android.pojo.sdkbean.account.LoginoutModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkenum.AccountLastAction;
import com.zennoza.tm.tminner.android.pojo.sdkenum.LoginOutType;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Account;

/**
 *
 *  退出请求器
 */

public class ReqLogoutProcessor extends AbstractProcessor<Void, Void> {

	private final L logger = new L(this.getClass().getSimpleName());
	/**
	 * Passed as the second AsynContent argument in doRequest; AsynContent decides its unit.
	 */
	final int timout = 30;

	@Override
	public Void doRequest(Void none) {
		// 构造消息体
		Messages.LogoutReq.Builder builder = Messages.LogoutReq.newBuilder();
		final String code = MTCmd.REQ_LOGOUT.getValue();

			String channelId = SDKContants.getDomain();
			// Cleared before either branch sends, so the flag is false whatever the domain and
			// whether or not a reply ever arrives.
			MTDtManager.getDefault().setLoginWithToken(false);
			if("micen".equals(channelId)){
				// micen 域不等待回执，发送后直接完成退出
				asynSend(code, builder.build());
				// Cleanup runs straight after sending, so the success event is posted before any
				// server reply; passing true means the timeout branch inside is not taken from
				// here.
				afterLogoutForMic(true);
			}else{
				// The context carries the command code and the request argument; this processor's
				// onReceipt or onTimeout settles it, and both skip cleanup in the "micen" domain
				// because doRequest has already done it there.
				asynSend(code, builder.build(), new AsynContent(code, timout
						, 30, 1, none));
			}
			
		return super.doRequest(none);
	}

	@Override
	public void onTimeout(Void timeReq) {
		 // The domain is checked again because in "micen" cleanup already ran in doRequest; only
		 // other domains post LOGOUT_OUT_TIME here.
		 String channelId = SDKContants.getDomain();
		if(!"micen".equals(channelId)){
			afterLogout(false);
		}
		
	}

	@Override
	public boolean onReceipt(TMProtocol protocol) {

		logger.info("退出成功，收到退出报文");

			String channelId = SDKContants.getDomain();
			if(!"micen".equals(channelId)){
				afterLogout(true);
			}
			
		// Returns true in every domain, whether or not cleanup ran.
		return true;
	}

	private void afterLogout(boolean logoutResult) {
		
		// The try covers only the event post; the finally block makes the local reset run even if
		// posting throws.
		try{
			if (logoutResult) {
				BizRxBus.getDefault()
				.post(new LoginoutModel(LoginOutType.LOGOUT_SUCCESS.getValue(), getUserId()));
				
			} else {
				BizRxBus.getDefault()
				.post(new LoginoutModel(LoginOutType.LOGOUT_OUT_TIME.getValue(), getUserId()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			MTCoreService.setIsReconnectSuccess(false);
			// Mode 0 is Context.MODE_PRIVATE; the "userid" entry is overwritten with an empty
			// string rather than removed, and commit writes synchronously.
			SharedPreferences sharedPreferences = MTSDKCore.getDefault().getAppContext()
					.getSharedPreferences("loginuser", 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("userid", "");
			editor.commit();

			UserInfoModel userInfoModel = MTCoreData.getDefault().getSelfInfo();
			// The account is only updated when both the self info and its account exist; otherwise
			// the caches are still reset below.
			if (GeneralUtils.isNotNull(userInfoModel)
					&& GeneralUtils.isNotNull(userInfoModel.getAccount())) {
				Account account = userInfoModel.getAccount();
				account.setLastAction(AccountLastAction.ACTION_OUT.value());
				// The user name is lower-cased before addOrUpdate stores the account with the
				// logged-out action.
				account.setUserName(account.getUserName().toLowerCase());
				accountDb().addOrUpdate(account);
			}
			// Caches are reset only after the account write, because that write reads the self
			// info from MTCoreData's cache.
			MTCoreData.getDefault().resetAllCache();
			MTDtManager.getDefault().resetAllStroeCache();
			
		}
	}
	
	/**
	 * Runs the same steps as afterLogout; doRequest calls it only in the "micen" branch and always
	 * with true.
	 */
	private void afterLogoutForMic(boolean logoutResult) {
		
		try{
			if (logoutResult) {
				BizRxBus.getDefault()
				.post(new LoginoutModel(LoginOutType.LOGOUT_SUCCESS.getValue(), getUserId()));
				
			} else {
				BizRxBus.getDefault()
				.post(new LoginoutModel(LoginOutType.LOGOUT_OUT_TIME.getValue(), getUserId()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			MTCoreService.setIsReconnectSuccess(false);
			SharedPreferences sharedPreferences = MTSDKCore.getDefault().getAppContext()
					.getSharedPreferences("loginuser", 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("userid", "");
			editor.commit();

			UserInfoModel userInfoModel = MTCoreData.getDefault().getSelfInfo();
			if (GeneralUtils.isNotNull(userInfoModel)
					&& GeneralUtils.isNotNull(userInfoModel.getAccount())) {
				Account account = userInfoModel.getAccount();
				account.setLastAction(AccountLastAction.ACTION_OUT.value());
				account.setUserName(account.getUserName().toLowerCase());
				accountDb().addOrUpdate(account);
			}
			MTCoreData.getDefault().resetAllCache();
			MTDtManager.getDefault().resetAllStroeCache();
			
		}
	}
}
