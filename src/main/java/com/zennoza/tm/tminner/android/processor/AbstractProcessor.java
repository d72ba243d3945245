/*
 * Base class for command processors that supplies shared plumbing: sending protobuf messages
 * through the core TcpService, running work on TaskUtil executors, reading the current user id,
 * and reaching the DAO services held by DBHelper. It also gives empty defaults for every
 * CMDProcessor method, so a subclass overrides only the callbacks it needs. The accessors look up
 * their singletons at call time, while the two notice fields are read once when the processor is
 * built.
 */
package com.zennoza.tm.tminner.android.processor;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.greendao.dbImpl.FileInfoService;
import com.zennoza.tm.tminner.greendao.dbImpl.GroupFileInfoService;
import com.zennoza.tm.tminner.greendao.dbImpl.GroupMessageService;
import com.zennoza.tm.tminner.greendao.dbImpl.OfficialAccountInfoService;
import com.zennoza.tm.tminner.greendao.dbImpl.OfficialAccountMsgService;
import com.zennoza.tm.tminner.greendao.dbImpl.OfficialMenuService;
import com.zennoza.tm.tminner.greendao.dbImpl.PersonMessageService;
import com.zennoza.tm.tminner.greendao.dbImpl.WidgetStatusService;
import com.zennoza.tm.tminner.greendao.dbInf.IAccountService;
import com.zennoza.tm.tminner.greendao.dbInf.IConversationService;
import com.zennoza.tm.tminner.greendao.dbInf.IFriendGroupService;
import com.zennoza.tm.tminner.greendao.dbInf.IFriendRelationshipService;
import com.zennoza.tm.tminner.greendao.dbInf.IFriendService;
import com.zennoza.tm.tminner.greendao.dbInf.IGroupDivideService;
import com.zennoza.tm.tminner.greendao.dbInf.IGroupService;
import com.zennoza.tm.tminner.greendao.dbInf.ILastGroupMessageService;
import com.zennoza.tm.tminner.greendao.dbInf.ILastPersonMessageService;
import com.zennoza.tm.tminner.greendao.dbInf.ILastTimestampService;
import com.zennoza.tm.tminner.greendao.dbInf.IOfficalSubMenuService;
import com.zennoza.tm.tminner.greendao.dbInf.ISettingService;
import com.zennoza.tm.tminner.greendao.dbInf.ISystemNotifyService;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.IMidUpdateConversation;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.TcpService;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.TaskUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Head;
import com.google.protobuf.Message;

import java.util.concurrent.TimeUnit;

public abstract class AbstractProcessor<INPUT, RETURN> implements CMDProcessor<INPUT, RETURN> {
    /**
     * Tagged with the concrete subclass's simple name, so each log line shows which processor
     * wrote it.
     */
    private final L logger = new L(this.getClass().getSimpleName());

    /**
     * Logs the whole head and body through toString, so a large protobuf body yields an equally
     * large log entry.
     */
    protected void printReceived(Head.TMHeadMessage head, Message body) {
        logger.info("[recv] " + "head: " + head.toString() + "\n" +
                " body:\n" + body.toString());
    }

    /**
     * Fire-and-forget send through the shared TcpService; the int result is whatever
     * TcpService.send returns, passed back unchanged.
     */
    protected int asynSend(String cmd, Message message) {
        return MTCoreService.getService().getTcpService().send(cmd, message);
    }
    /**
     * Same path as asynSend, but through TcpService.sendReplay.
     */
    protected int asynSendReplay(String cmd, Message message) {
        return MTCoreService.getService().getTcpService().sendReplay(cmd, message);
    }


    /**
     * Variant that also hands TcpService an AsynContent, the record of cmd, countdown, retries and
     * parameter that AsynTimeoutChecker counts down for a pending request.
     */
    protected int asynSend(String cmd, Message message, AsynContent asynContent) {
        return MTCoreService.getService().getTcpService().send(cmd, message, asynContent);
    }

    // =========================================
    // base
    // =========================================


    protected void asyncExecuteReq(Runnable runnable) {
        // Runs the task on TaskUtil's request executor right away; the overload below delays it.
        TaskUtil.executeReq(runnable);
    }

    /**
     * Delays the run by initialDelay in timeUnit, e.g. 3 and SECONDS start the runnable three
     * seconds later.
     */
    protected void asyncExecuteReq(long initialDelay, TimeUnit timeUnit, Runnable runnable) {
        TaskUtil.schedule(runnable, initialDelay, timeUnit);
    }

    protected ILastTimestampService lastTimestampDb() {
        return DBHelper.getDefault().getLastTimestampService();
    }

    /**
     * Read from MTDtManager when the processor is constructed, so a notice object set there later
     * is not seen by processors that already exist.
     */
    public IMidBizNotice iMidBizNotice = MTDtManager.getDefault().getMidBizNotice();
    public IMidUpdateConversation iMidUpdateConversation = MTDtManager.getDefault().getMidUpdateConversation();

    /**
     * Prefers the logged-in account held in MTCoreData; when no self info is loaded yet it falls
     * back to the "userid" entry of the "loginuser" preferences, which yields an empty string if
     * it was never stored, so callers must cope with "".
     */
    protected String getUserId() {
        if (MTCoreData.getDefault().getSelfInfo() == null) {

            SharedPreferences sp = MTSDKCore.getDefault().getAppContext().getSharedPreferences("loginuser",
                    Context.MODE_PRIVATE);
            final String userId = sp.getString("userid", "");
            logger.info("getUserId" + userId);

            return userId;
        } else {
            return MTCoreData.getDefault().getSelfInfo().getAccount().getUserId();
        }
    }

    /**
     * Each Db accessor calls DBHelper.getDefault() on every use and returns the service it holds,
     * so nothing is cached in the processor.
     */
    protected IAccountService accountDb() {
        return DBHelper.getDefault().getAccountService();
    }

    protected ISettingService userSettingDb() {
        return DBHelper.getDefault().getSettingService();
    }

    protected IFriendGroupService friendGroupDb() {
        return DBHelper.getDefault().getFriendGroupDB();
    }

    protected IFriendRelationshipService friendRelationshipDb() {
        return DBHelper.getDefault().getFriendRelationshipDB();
    }

    protected IFriendService friendDb() {
        return DBHelper.getDefault().getFriendDb();
    }

    protected IGroupDivideService groupDivideDb() {
        return DBHelper.getDefault().getGroupDivideService();
    }

    protected IGroupService groupDb() {
        return DBHelper.getDefault().getGroupService();
    }

    protected IConversationService conversationDb() {
        return DBHelper.getDefault().getConversationService();
    }

    protected ISystemNotifyService systemNotifyDb() {
        return DBHelper.getDefault().getSystemNotifyService();
    }

    protected PersonMessageService personMsgDb() {
        return DBHelper.getDefault().getPersonMessagService();
    }

    // GroupMessageService
    protected GroupMessageService groupMsgDb() {
        return DBHelper.getDefault().getGroupMessageServic();
    }

    /**
     * The same TcpService the asynSend helpers use, for callers that need it directly.
     */
    protected TcpService tcpService() {
        return MTCoreService.getService().getTcpService();
    }

    protected GroupFileInfoService groupFileInfoDb() {
        return DBHelper.getDefault().getGroupFilesService();
    }

    protected FileInfoService fileInfoDb() {
        return DBHelper.getDefault().getFilesService();
    }

    protected OfficialAccountInfoService officialAccountInfoServiceDb() {
        return DBHelper.getDefault().getOfficialAccountInfoService();
    }

    protected OfficialAccountMsgService officialMsgDb() {
        return DBHelper.getDefault().getOfficialAccountMsgService();
    }

    protected OfficialMenuService officialMenuDb() {
        return DBHelper.getDefault().getOfficialMenuService();
    }

    protected IOfficalSubMenuService officalSubMenuDb() {
        return DBHelper.getDefault().getSubMenuService();
    }


    protected ILastPersonMessageService lastPersonMessageDb() {
        return DBHelper.getDefault().getLastPersonMessageService();
    }

    protected ILastGroupMessageService lastGroupMessageDb() {
        return DBHelper.getDefault().getLastGroupMessageService();
    }

    protected WidgetStatusService widgetStatusDb() {
        return DBHelper.getDefault().getWidgetStatusService();

    }

    /**
     * Default does nothing and returns null; processors that issue requests override it.
     */
    @Override
    public RETURN doRequest(INPUT input) {
        return null;
    }

    /**
     * Default reports false for every receipt.
     */
    @Override
    public boolean onReceipt(TMProtocol tmProtocol) {
        return false;
    }

    /**
     * Default ignores incoming messages; CmdWorker.received calls this on a computation thread for
     * the processor that MTCmd maps the command to.
     */
    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {

    }

    /**
     * Default ignores timeouts; AsynTimeoutChecker calls this once retries run out, and on reset
     * for Message and GroupMessage entries.
     */
    @Override
    public void onTimeout(INPUT input) {
    }

    /**
     * Default ignores retries; AsynTimeoutChecker calls this with the entry's key when a countdown
     * expires but retries remain.
     */
    @Override
    public void redoRequest(String s, INPUT input) {

    }
}
