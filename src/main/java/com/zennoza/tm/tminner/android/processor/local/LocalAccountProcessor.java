/*
 * Restores a previously stored account from the local database and signs it in again. The database
 * lookup uses the user name together with the current domain from SDKContants. doRequest accepts
 * only an account whose last action is ACTION_NORMAL. It then loads cached official accounts,
 * friend groups, group info and, once per process, conversations. After that it waits for the TCP
 * connection and sends a login request. checkChangeAccount runs the same cache loads for a user
 * found by account name, then by user relationship, then by the user id saved in the "loginuser"
 * preferences. The static SDKContants.hasGetLastMessage flag, which LocalConversationProcessor
 * also sets, keeps the conversation load from running twice.
 */
package com.zennoza.tm.tminner.android.processor.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zennoza.tm.tminner.android.AndroidPhone;
import com.zennoza.tm.tminner.android.pojo.req.LoginData;
import com.zennoza.tm.tminner.android.pojo.sdkenum.AccountLastAction;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.util.AccountUtlis;
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Account;
import greendao.gen.UserRelationShip;

import java.util.concurrent.TimeUnit;

public class LocalAccountProcessor extends AbstractProcessor<String, Boolean> {

    private final L logger = new L(getClass().getSimpleName());

    /**
     * The value is the user name. The method returns true before the login is sent, because
     * localInit only schedules its work on CmdWorker 50 ms later. A missing account, or one whose
     * last action differs, returns false and starts nothing.
     */
    @Override
    public Boolean doRequest(String value) {

        logger.info("account is userName" + value + "-----" + SDKContants.getDomain());
        Account account = accountDb().getAccountByName(value, SDKContants.getDomain());

        if (account != null && account.getLastAction() == AccountLastAction.ACTION_NORMAL.value().longValue()) {
            logger.info("account has been login before");
            MTCoreData.getDefault().updateUserAccount(account);
            // The stored password is decrypted here and passed in plain form to the delayed login
            // request.
            localInit(account.getUserId(), account.getUserName(), AccountUtlis.decryptPwd(account.getPassword()));
            return true;
        } else {
            if (account == null) {
                logger.info("account is null");
            }
            logger.info("account not logined");
        }

        return false;
    }

    /**
     * Only the first branch writes the given password, re-encrypted, back to the account. The two
     * fallback branches load data for an existing account but leave its password untouched. If
     * none of the three lookups finds an account, nothing is loaded.
     */
    public void checkChangeAccount(String userName, String pwd) {
        Account account = accountDb().getAccountByName(userName, SDKContants.getDomain());
        if (GeneralUtils.isNotNull(account)) {
            logger.i("RspLoginProcessor account has");
            account.setPassword(AccountUtlis.encryptPwd(pwd));
            accountDb().addOrUpdate(account);
            String userid = account.getUserId();
            MTCoreData.getDefault().updateUserAccount(account);
            MTCmd.sendProcessor(MTCmd.LOCAL_OFFICIALACCOUNTS).getProcessor().doRequest(userid);
            MTCmd.sendProcessor(MTCmd.LOCAL_LOADFRIENDGROUPS).getProcessor().doRequest(userid);
            MTCmd.sendProcessor(MTCmd.LOCAL_GROUPSINFO).getProcessor().doRequest(userid);
            // The flag is set before the request, so any later caller in this process skips the
            // conversation load.
            if (!SDKContants.hasGetLastMessage) {
                logger.i("createFragment RspLoginProcessor account has");
                SDKContants.hasGetLastMessage = true;
                MTCmd.sendProcessor(MTCmd.LOCAL_CONVERSATION).getProcessor().doRequest(userid);
            }
        } else {
            //先用userrelationship来获取用户信息
            UserRelationShip userRelationShip = DBHelper.getDefault().getUserRelationShipService().getUserRelationShipByUserName(userName, SDKContants.getDomain());
            // Second lookup: the user id comes from the relationship record, but the account
            // itself must still exist under that id.
            if (GeneralUtils.isNotNull(userRelationShip)) {
                logger.info("RspLoginProcessor userRelationShip has");
                String userid = userRelationShip.getUserId();
                Account account_ = accountDb().getAccount(userid);
                if (GeneralUtils.isNotNull(account_)) {
                    MTCoreData.getDefault().updateUserAccount(account_);
                    MTCmd.sendProcessor(MTCmd.LOCAL_OFFICIALACCOUNTS).getProcessor().doRequest(userid);
                    MTCmd.sendProcessor(MTCmd.LOCAL_LOADFRIENDGROUPS).getProcessor().doRequest(userid);
                    MTCmd.sendProcessor(MTCmd.LOCAL_GROUPSINFO).getProcessor().doRequest(userid);
                    if (!SDKContants.hasGetLastMessage) {
                        SDKContants.hasGetLastMessage = true;
                        MTCmd.sendProcessor(MTCmd.LOCAL_CONVERSATION).getProcessor().doRequest(userid);
                    }
                }
            } else {
                // Third lookup uses the "loginuser" preferences. The default of "" for the
                // "userid" key sends a missing id to the final else branch.
                SharedPreferences sharedPre = MTSDKCore.getDefault().getAppContext().getSharedPreferences("loginuser", Context.MODE_PRIVATE);
                String userid = sharedPre.getString("userid", "");
                if (GeneralUtils.isNotNullOrEmpty(userid)) {
                    logger.info("RspLoginProcessor userid has" + userid);
                    Account account_ = accountDb().getAccount(userid);
                    if (GeneralUtils.isNotNull(account_)) {
                        MTCoreData.getDefault().updateUserAccount(account_);
                        MTCmd.sendProcessor(MTCmd.LOCAL_OFFICIALACCOUNTS).getProcessor().doRequest(userid);
                        MTCmd.sendProcessor(MTCmd.LOCAL_LOADFRIENDGROUPS).getProcessor().doRequest(userid);
                        MTCmd.sendProcessor(MTCmd.LOCAL_GROUPSINFO).getProcessor().doRequest(userid);
                        if (!SDKContants.hasGetLastMessage) {
                            SDKContants.hasGetLastMessage = true;
                            MTCmd.sendProcessor(MTCmd.LOCAL_CONVERSATION).getProcessor().doRequest(userid);
                        }
                    }
                } else {
                    logger.info("RspLoginProcessor userid has not ");
                }
            }
        }


    }

    /**
     * 本地缓存拉取
     */
    private void localInit(final String userid, final String userName, final String passwd) {
        // Runs on CmdWorker after a 50 ms delay. Cached data is loaded first, so it can be shown
        // before the network login completes.
        CmdWorker.runnableAfter(new Runnable() {
            public void run() {
                logger.info("ReqLoginProcessor localInit");
                // Marks that the local cache load has started for this process.
                SDKContants.hasLocalInit = true;

                MTCmd.sendProcessor(MTCmd.LOCAL_OFFICIALACCOUNTS).getProcessor().doRequest(userid);
                MTCmd.sendProcessor(MTCmd.LOCAL_LOADFRIENDGROUPS).getProcessor().doRequest(userid);
                MTCmd.sendProcessor(MTCmd.LOCAL_GROUPSINFO).getProcessor().doRequest(userid);
                if (!SDKContants.hasGetLastMessage) {
                    SDKContants.hasGetLastMessage = true;
                    MTCmd.sendProcessor(MTCmd.LOCAL_CONVERSATION).getProcessor().doRequest(userid);
                }
                // Loops until the TCP service reports a connection. This blocks this worker task,
                // and the login request is never sent while the socket is down.
                while (true) {
                    if (MTCoreService.getService().getTcpService().isConnected()) break;

                }

                // The login processor is cast to AbstractProcessor so it can be run through
                // CmdWorker.doRequest with the LoginData.
                AbstractProcessor processor = (AbstractProcessor) MTCmd.sendProcessor(MTCmd.REQ_LOGIN).getProcessor();
                LoginData loginRequest;
                // Below API level 23, a fixed marker in the device info string is replaced with
                // "others" before sending. On every other path the info goes unchanged. Status
                // ONLINE, role PARENT_MOBILE and the device UUID are the same in all three cases.
                if (Build.VERSION.SDK_INT < 23) {
                    if (AndroidPhone.getInstance().info().contains("huawei")) {
                        loginRequest = new LoginData(userName, passwd, Messages.Status.ONLINE.name(), Messages.Role.PARENT_MOBILE.name(), AndroidPhone.getInstance().info().replace("huawei", "others"), AndroidPhone.getInstance().getMyUUID());

                    } else {
                        loginRequest = new LoginData(userName, passwd, Messages.Status.ONLINE.name(), Messages.Role.PARENT_MOBILE.name(), AndroidPhone.getInstance().info(), AndroidPhone.getInstance().getMyUUID());
                    }
                } else {
                    loginRequest = new LoginData(userName, passwd, Messages.Status.ONLINE.name(), Messages.Role.PARENT_MOBILE.name(), AndroidPhone.getInstance().info(), AndroidPhone.getInstance().getMyUUID());
                }
                logger.info("LoginReq");
                CmdWorker.doRequest(processor, loginRequest);
            }
        }, 50, TimeUnit.MILLISECONDS);

    }

}
