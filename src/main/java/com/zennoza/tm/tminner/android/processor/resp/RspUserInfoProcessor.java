/*
 * Handles a user-info response from the server and splits on whether it describes the signed-in
 * user or someone else. For the signed-in user it builds an Account from the body and stores it
 * along with any linked-account records. It then blocks on lock until infoRspLoginComplted has
 * run, and only after that updates the in-memory self info and posts profile, login-success and
 * device notices on BizRxBus. Any other user's info goes to friendUserInfo, which stores it as a
 * Friend and refreshes conversations. friendUserInfo then posts either a mic-query result or
 * general friend and stranger updates, depending on the request sequence id. Exceptions are logged
 * and swallowed.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.TMessageEvent;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Account;
import greendao.gen.Friend;
import greendao.gen.GroupUser;
import greendao.gen.UserRelationShip;

import java.util.concurrent.atomic.AtomicBoolean;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspUserInfoProcessor extends AbstractProcessor {

  private final L logger = new L(getClass().getSimpleName());
  /**
   * Starts false. The own-user path waits on this object until infoRspLoginComplted sets it true
   * and notifies. Nothing in this class resets it, so own-user responses that arrive after that do
   * not wait at all.
   */
  private AtomicBoolean lock = new AtomicBoolean(false);

  @Override
  public void onMessage(TMProtocol message) throws Throwable {
    super.onMessage(message);

    try {
      Messages.UserInfoRsp body = Messages.UserInfoRsp.parseFrom(message.getBody());
      printReceived(message.getHead(), body);

      // The client sequence id of this response, compared in friendUserInfo with the id saved for
      // a pending mic user-info request.
      int requsetId = message.getHead().getCliSeqId();

      // Waits once for 500 ms if no user id is set yet, without checking again. If it is still
      // empty, the equals checks below are false and the response takes the other-user path.
      if (GeneralUtils.isNullOrEmpty(getUserId())) {
        logger.info("RspUserInfoProcessor getUserId" + getUserId());
        Thread.sleep(500);
      }
      // Kept apart from the block below so the mic key department is stored even when that block
      // returns early for a connection check.
      if (body.getUserId().equals(getUserId())) {
        MTCoreData.getDefault().setMicKeyDept(body.getMicKeyDept().getNumber());
      }
      if (body.getUserId().equals(getUserId())) {
        logger.info("此处我是登陆，我要处理RspUserInfoProcessor");

        // 连接检测中，不处理本次应答
        if (MTCoreData.getDefault().isCheckConnect) {
          // Clears the flag so only this one response is skipped; the next own-user response is
          // processed normally.
          MTCoreData.getDefault().isCheckConnect = false;
          return;
        }

        Thread.sleep(500);

        Account account = new Account();
        // Fields with matching names are copied by reflection. The head type enum is then stored
        // as its numeric value.
        ReflectionUtil.copyProperties(body, account);
        account.setUserHeadType((long) body.getUserHeadType().getNumber());
        // The stored account keeps a lowercased user name, while the object handed on below gets
        // the original case back. For example, "Alice" is stored as "alice", but self info carries
        // "Alice".
        String trueUserName = account.getUserName();
        account.setUserName(account.getUserName().toLowerCase());

        if (body.getUserPendantType() != null) {
          // The enum number is stored as a decimal string, e.g. 3 becomes "3".
          account.setPendantType(body.getUserPendantType().getNumber() + "");
        }

        // 保存多账户信息
        if (GeneralUtils.isNotNull(body.getUserRelationShipList()) && body.getUserRelationShipList().size() > 0) {
          // Each linked account is stored under the current user id with its domain, email and
          // user name.
          for (Messages.UserRelationShip userRelationShip : body.getUserRelationShipList()) {
            UserRelationShip user = new UserRelationShip();
            user.setUserId(getUserId());
            user.setDomain(userRelationShip.getDomain());
            user.setEmail(userRelationShip.getEmail());
            user.setUserName(userRelationShip.getUserName());
            DBHelper.getDefault().getUserRelationShipService().addOrUpdate(getUserId(), user);
          }
        }
        Account accountDB = DBHelper.getDefault().getAccountService().addOrUpdate(account);
        accountDB.setUserName(trueUserName);

        synchronized (lock) {
          // Loops so that a wakeup before the flag is true waits again. An interrupt is only
          // logged, and the thread keeps waiting.
          while (!lock.get()) {
            try {
              logger.info("rsplogin not complted ");
              lock.wait();
            } catch (InterruptedException e) {
              logger.warn("InterruptedException " + e);
            }
          }
          MTCoreData.getDefault().updateUserAccount(accountDB);
          MTCoreData.getDefault().getSelfInfo().setEmployeeNo(body.getEmployeeNo());
          MTCoreData.getDefault().getSelfInfo().setDeptName(body.getDeptName());

          // 同步用户信息到神策
          SensorsDataUtil.setUserInfo(body.getDeptName(), body.getUserNickName(), body.getUserName(), body.getUserId());
          //通知自己
          logger.info("此处我要抛信息上去");
          // Posts the updated self info first, then a login-success event carrying the same
          // object.
          BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.USER_INFO_UPDATA, MTCoreData.getDefault().getSelfInfo()));

          BizRxBus.getDefault().post(
              new BizMtNotice(MTBIZTYPE.UNKNOWN, new TMessageEvent(HandlerMsg.WHAT_APP_LOGIN_STATUS_SUCCESS,
                  MTCoreData.getDefault().getSelfInfo())));

          try {
            // Posts true with WHAT_PROMOT_CHANGE only when the active device is reported as PC,
            // otherwise false. On any exception the false variant is posted as a fallback.
            if (body.hasActiveEquipment() && body.getActiveEquipment() == Messages.Equipment.PC) {
              BizRxBus.getDefault().post(
                  new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(true, HandlerMsg.WHAT_PROMOT_CHANGE)));
            } else {
              BizRxBus.getDefault().post(
                  new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(false, HandlerMsg.WHAT_PROMOT_CHANGE)));
            }
          } catch (Exception e) {
            logger.error(e);
            BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(false, HandlerMsg.WHAT_PROMOT_CHANGE)));
          }
        }
      } else {
        friendUserInfo(body, requsetId);
      }
    } catch (Exception e) {
      e.printStackTrace();
      logger.error(e.getMessage());
    }
  }

  /**
   * Releases the own-user path of onMessage by setting the flag and waking one waiting thread.
   * Because the flag stays true, no later response has to wait.
   */
  public void infoRspLoginComplted() {
    synchronized (lock) {
      try {
        logger.debug("infoRspLoginComplted start info to completed");
        lock.set(true);
        lock.notify();
      } catch (Exception ex) {
        logger.error("infoRspLoginComplted  " + ex);
      }
    }
  }

  private void friendUserInfo(Messages.UserInfoRsp body, int requsetId) {
    try {
      Friend friend = new Friend();
      // Pb2DbBean fills the Friend from the body. The owner userId is then set to the signed-in
      // user, while getFriendUserId carries the other user.
      Pb2DbBean.toUserInfo(friend, body);
      friend.setUserId(getUserId());

      FriendModel friendModel = new FriendModel(friend);
      // Device statuses are attached only when the list is non-empty.
      if (body.getEquipmentsList() != null && body.getEquipmentsList().size() > 0) {
        friendModel.setStatusList(body.getEquipmentsList());
      }
      MTDtManager.getDefault().addOrUpdateFriendInfoModel(friend.getFriendUserId(), friendModel);
      // Refreshes the conversation keyed by the friend id, first with type 0 and then with
      // recentContactType_addFriend.
      iMidUpdateConversation.updateConversation(
          0, friendModel.getFriend().getFriendUserId());
      iMidUpdateConversation.updateConversation(SDKContants.recentContactType_addFriend, friendModel.getFriend()
          .getFriendUserId());
      // Scans the static group-user list. Each membership of this user refreshes that group's
      // conversation with type 1, so a user in three groups causes three updates.
      for (GroupUser groupUser : ConversationInfoModel.groupUsers) {
        if (body.getUserId().equals(groupUser.getUserId())) {
          iMidUpdateConversation.updateConversation(1,
              groupUser.getGroupId());
        }
      }
      friendDb().addOrUpdate(friend);
      // 拿到唯一标识
      int myRequsetId = SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "ReqGetMicUserInfoProcessor");
      logger.info("此处我要抛信息上去 requsetId" + myRequsetId);
      logger.info("此处我要抛信息上去 cliSeqId" + requsetId);

      if (myRequsetId == requsetId) {
        BizRxBus.getDefault().post(
            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(body.getUserId(), HandlerMsg.WHAT_QUERY_FRIENDINFO_FOR_MIC_SUCCESS)));
        // Resets the saved id to 0 so the match is consumed for this request.
        SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "ReqGetMicUserInfoProcessor", 0);
      } else {
        // Any non-matching response fans out to four events: a general friend update, a stranger
        // update and a stranger response keyed by user id, and a mic-related update carrying the
        // Friend.
        BizRxBus.getDefault().post(
            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_FRIENDINFO)));
        BizRxBus.getDefault().post(
            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(body.getUserId(),
                HandlerMsg.WHAT_STRANGER_INFO_UPDATE)));
        BizRxBus.getDefault().post(
            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(body.getUserId(),
                HandlerMsg.WHAT_STRANGER_RSP)));
        BizRxBus.getDefault().post(
            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_FRIENDINFO_FOR_MIC, friend)));
      }
    } catch (Exception e) {
      e.printStackTrace();
      logger.error(e);
    }
  }
}
