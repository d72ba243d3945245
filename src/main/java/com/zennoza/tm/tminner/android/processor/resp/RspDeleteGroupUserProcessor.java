/*
 * Processes the server's reply to removing members from a group. onMessage parses the body,
 * captures the current user id and both id lists, and passes the remaining work to
 * CmdWorker.runnable. If the removed ids include the current user, the group is marked kicked in
 * storage, an exit notice is posted, the cached group info is refreshed, and the group is taken
 * out of its divide; that path returns early. Otherwise failure codes and successful removals each
 * post their own notifications. Two general refresh events close every run that does not return
 * early.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Group;

import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspDeleteGroupUserProcessor extends AbstractProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(final TMProtocol message) throws Throwable {
        try {
            final Messages.DeleteGroupUserRsp rsp = Messages.DeleteGroupUserRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), rsp);
            // Captured as final locals so the anonymous Runnable below can read them.
            final String userId = getUserId();
            final List<Messages.DeleteFailedGroupUser> deleteFailedGroupUserList = rsp.getGroupUsersList();
            final List<String> idList = rsp.getUserIdsList();
            CmdWorker.runnable(new Runnable() {
                @Override
                public void run() {
                    final String groupId = rsp.getGroupId();
                    List<String> userIdsList = rsp.getUserIdsList();
                    // Scans the removed ids for the current user. A match means this client itself
                    // was removed, whoever sent the request.
                    for (String uid : userIdsList) {
                        if (uid.equals(userId)) {
                            // 自己被移出群：标记为被踢状态
                            groupDb().updateGroupStatusOfMine(userId, rsp.getGroupId(), Messages.MyGroupStatus.GROUP_KICKED.name());

                            // Reads the group back after the status update, so the object handed
                            // to MTDtManager is the stored copy after the change.
                            Group group = groupDb().get(getUserId(), rsp.getGroupId());
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(rsp.getGroupId(), HandlerMsg.WHAT_GROUP_EXIT)));
                            MTDtManager.getDefault().putGroupInfo(group);

                            // A second lookup through the DBHelper group service, used only to get
                            // the group's divide id.
                            Group unknwonGroup = DBHelper.getDefault().getGroupService().get(getUserId(), groupId);
                            // 判断群是否在群聚合之中
                            AllGroupDivideModel allGroupDivideModel = MTCoreData.getDefault().getAllGroupDivideModel();
                            // The group is removed from its divide only when that divide is known
                            // in memory. Listeners then receive the whole divide model.
                            if (allGroupDivideModel.isExistGroupDivide(unknwonGroup.getGroupDivideId())) {
                                allGroupDivideModel.removeGroup(rsp.getGroupId(),unknwonGroup.getGroupDivideId());

                                IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
                                if (midBizNotice != null) {
                                    midBizNotice.onPostAllGroupDivide(allGroupDivideModel);
                                }
                                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE, allGroupDivideModel)));
                                logger.warn("RspDeleteGroupUserProcessor is post all data" + rsp.getGroupId());
                            }

                            // Returning here skips the failure handling, the success handling and
                            // the two closing refresh posts. This holds even if other members were
                            // removed in the same reply.
                            return;
                        }
                    }

                    // Failure notices are posted only when at least one failure is listed and no
                    // user was removed at all. Only the first failure's code is read. For example,
                    // with two failures whose first code is DEL_FAIL_ADMIN,
                    // WHAT_GROUP_MANAGER_FAIL is posted. Any code other than the two checked posts
                    // nothing.
                    if (GeneralUtils.isNotNull(deleteFailedGroupUserList) && deleteFailedGroupUserList.size() > 0 && GeneralUtils.isNotNull(idList) && idList.size() == 0) {
                        Messages.DeleteFailedGroupUser deleteFailedGroupUser = deleteFailedGroupUserList.get(0);
                        if (deleteFailedGroupUser.getCode() == Messages.DeleteGroupUserFailCode.DEL_FAIL_DEPT_MEMBER) {
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(groupId, HandlerMsg.WHAT_DEPT_GROUP_USER_FAIL)));

                        } else if (deleteFailedGroupUser.getCode() == Messages.DeleteGroupUserFailCode.DEL_FAIL_ADMIN) {
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(groupId, HandlerMsg.WHAT_GROUP_MANAGER_FAIL)));
                        }
                    }

                    if (GeneralUtils.isNotNull(idList) && idList.size() > 0) {
                        // Removed members are deleted from storage whenever any id was removed,
                        // whether or not the success notice below fires.
                        groupDb().deleteGroupUser(userId, rsp.getGroupId(), rsp.getUserIdsList());
                        // The success notice fires only when the stored "DeleteGroupUserCliId"
                        // equals this reply's client sequence id. Resetting it to 0 afterwards
                        // means a later reply with the same id no longer matches, unless that id
                        // is 0.
                        if (SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "DeleteGroupUserCliId") == message.getHead().getCliSeqId()) {
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(groupId, HandlerMsg.WHAT_DELETE_GROUP_USER_SUCCESS)));
                            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "DeleteGroupUserCliId", 0);
                        }
                    }
                    // These two refresh events are posted on every run that reaches this point,
                    // after both success and failure.
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUP_INFO)));
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUPUSER_COUNT)));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
