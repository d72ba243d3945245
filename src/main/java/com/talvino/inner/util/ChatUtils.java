/*
 * Static helpers that pass chat, group, account, schedule, call and file requests from the app
 * layer to the MTSDKCore singleton, which is fetched with getDefault() on every call. The
 * message-sending helpers queue their SDK call on the application's shared handler with a 200 ms
 * delay. They return at once, and any failure is only logged later on the handler's thread. Most
 * other helpers call the SDK directly on the caller's thread inside a try/catch that logs and
 * prints the stack trace. A few thin wrappers have no catch, so SDK exceptions reach the caller.
 * The class keeps no state besides its tag and logger, so calls need no order; getTextMsgList,
 * getFileSize and showKeyBoard do only local work.
 */
package com.talvino.inner.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zennoza.tm.tminner.android.pojo.conversation.LoadMessage;
import com.zennoza.tm.tminner.android.pojo.conversation.LoadSearchMessage;
import com.zennoza.tm.tminner.android.pojo.req.AddGroupAdminData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.ForwardMsgModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.application.TMApplication;

import greendao.gen.GroupSetting;
import greendao.gen.ScheduleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatUtils {

    /**
     * Put in front of each log message so the class name shows in the log text; it is joined to
     * the message with no separator.
     */
    private static final String TAG = ChatUtils.class.getSimpleName();

    /**
     * Shared by every method here. Failures are logged at info level in the earlier wrappers and
     * at error level in most wrappers from sendOfficialHttpReq on; syncGetOfflineFileCompleteReq
     * goes back to info.
     */
    private static L logger = new L(ChatUtils.class);

    public static void showKeyBoard(final View editText) {
        // Focus is requested first so the view is the input target when the keyboard request runs.
        editText.requestFocus();
        // Posting moves the keyboard request to the view's message queue, so it runs after this
        // call returns and the focus change has been handled, not in the same pass as
        // requestFocus.
        editText.post(() -> {
            InputMethodManager mInputManager = (InputMethodManager)
                    TMApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 asks for the keyboard without SHOW_IMPLICIT or SHOW_FORCED.
            mInputManager.showSoftInput(editText, 0);
        });

    }

    /**
     * 将长文本按每段1000个字符拆分
     */
    public static List<String> getTextMsgList(String msgContent) {
        // Length counts UTF-16 chars, so chunk edges fall every 1000 chars whatever the text is; a
        // null msgContent throws here.
        int textLen = msgContent.length();
        int singleLen = 1000;
        int loopNum = 0;
        // Ceiling division: one extra chunk when the length is not an exact multiple. For 2500
        // chars, 2500 % 1000 is 500, so loopNum is 2 + 1 = 3. For 2000 chars it is exactly 2. For
        // an empty string it is 0, so the loop never runs and an empty list is returned.
        if (textLen % singleLen == 0) {
            loopNum = textLen / singleLen;
        } else {
            loopNum = textLen / singleLen + 1;
        }
        List<String> textList = new ArrayList<>();
        for (int i = 0; i < loopNum; i++) {
            // Only the last chunk ends at textLen, so the shorter tail is not read past the end.
            // With 2500 chars the pieces are [0,1000), [1000,2000) and [2000,2500).
            if (i == loopNum - 1) {
                textList.add(msgContent.substring(i * singleLen, textLen));
            } else {
                // Each earlier chunk is exactly 1000 chars, because (i + 1) * 1000 never passes
                // textLen when i < loopNum - 1.
                textList.add(msgContent.substring(i * singleLen, (i + 1) * singleLen));
            }
        }
        // Joining the list in order gives back msgContent unchanged.
        return textList;
    }

    /**
     * The lambda keeps a reference to msg, not a copy, so any change the caller makes to it during
     * the 200 ms wait is what the SDK gets.
     */
    public static void sendDeviceMessage(final MessageInfo msg) {
        // Every delayed helper here uses the same 200 ms, so helpers called one after another run
        // in that same order on the handler's queue.
        TMApplication.mHandler.postDelayed(() -> {
            try {
                MTSDKCore.getDefault().asyncSendDeviceMessage(msg);
            } catch (Exception e) {
                logger.i(TAG + "sendDeviceMessage fail: msgContent " + msg.getMessage()
                        + ", exception:" + e.toString());
                e.printStackTrace();
            }
        }, 200);
    }

    /**
     * Same delayed pattern for a forward model; the failure log records the message type rather
     * than the content.
     */
    public static void sendForwardFileMessage(final ForwardMsgModel forwardMsgModel) {
        TMApplication.mHandler.postDelayed(() -> {
            try {
                MTSDKCore.getDefault().asyncSendForwardFileMessage(forwardMsgModel);
            } catch (Exception e) {
                logger.i(TAG + "sendForwardFileMessage fail: getMessageType " + forwardMsgModel
                        .getMessageType() + ", exception:" + e.toString());
                e.printStackTrace();
            }
        }, 200);
    }


    /**
     * Same delayed pattern, handing the SDK a file-message update.
     */
    public static void sendUpdateFileMsg(final MessageInfo msg) {
        TMApplication.mHandler.postDelayed(() -> {
            try {
                MTSDKCore.getDefault().asyncsendUpdateFileMsg(msg);
            } catch (Exception e) {
                logger.i(TAG + "sendUpdateFileMsg fail: msgContent " + msg.getMessage()
                        + ", exception:" + e.toString());
                e.printStackTrace();
            }
        }, 200);
    }

    /**
     * Calls the SDK's failure variant of the file update, but its log text reuses the
     * sendUpdateFileMsg label, so a search for that label finds both.
     */
    public static void sendUpdateFileFailMsg(final MessageInfo msg) {
        TMApplication.mHandler.postDelayed(() -> {
            try {
                MTSDKCore.getDefault().asyncsendUpdateFileFailMsg(msg);
            } catch (Exception e) {
                logger.i(TAG + "sendUpdateFileMsg fail: msgContent " + msg.getMessage()
                        + ", exception:" + e.toString());
                e.printStackTrace();
            }
        }, 200);
    }

    /**
     * The general send: same 200 ms delay and catch as the device send, routed to the SDK's
     * ordinary message entry point.
     */
    public static void sendMessage(final MessageInfo msg) {
        TMApplication.mHandler.postDelayed(() -> {
            try {
                MTSDKCore.getDefault().asyncSendMessage(msg);
            } catch (Exception e) {
                logger.i(TAG + "send msg fail: msgContent " + msg.getMessage()
                        + ", exception:" + e.toString());
                e.printStackTrace();
            }
        }, 200);
    }

    /**
     * 发送公众号消息，与正常消息不一样需要单独处理
     *
     * @param msg
     */
    public static void sendOfficialMessage(final MessageInfo msg) {
        // Same delay and catch as sendMessage, routed to the SDK's official-account send.
        TMApplication.mHandler.postDelayed(() -> {
            try {
                MTSDKCore.getDefault().asyncSendOfficialMessage(msg);
            } catch (Exception e) {
                logger.i(TAG + "send msg fail: msgContent " + msg.getMessage()
                        + ", exception:" + e.toString());
                e.printStackTrace();
            }
        }, 200);
    }


    /**
     * Unlike the send helpers around it, this runs at once on the caller's thread with no handler
     * delay; failures are logged and swallowed.
     */
    public static void SendOfficialSingleAccount(String accountId) {
        try {
            MTSDKCore.getDefault().asyncSendOfficialSingleAccount(accountId);
        } catch (Exception e) {
            logger.i(TAG + "send msg fail: SendOfficialSingleAccount " + accountId
                    + ", exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * No delay and no catch: the map goes straight to the SDK, and any exception reaches the
     * caller.
     */
    public static void sendLocalMessage(Map<String, MessageInfo> msgMap) {
        MTSDKCore.getDefault().asyncSendLocalMessage(msgMap);
    }

    /**
     * Makes the same SDK call as sendOfficialMessage with the same log text, so a resend takes
     * exactly the first-send path.
     */
    public static void reSendOfficialMessage(final MessageInfo msg) {
        TMApplication.mHandler.postDelayed(() -> {
            try {
                MTSDKCore.getDefault().asyncSendOfficialMessage(msg);
            } catch (Exception e) {
                logger.i(TAG + "send msg fail: msgContent " + msg.getMessage()
                        + ", exception:" + e.toString());
                e.printStackTrace();
            }
        }, 200);
    }

    /**
     * Same SDK call as sendDeviceMessage; only the log label changes to reSend, so resend failures
     * can be told apart in the log.
     */
    public static void reSendDeviceMessage(final MessageInfo msg) {
        TMApplication.mHandler.postDelayed(() -> {
            try {
                MTSDKCore.getDefault().asyncSendDeviceMessage(msg);
            } catch (Exception e) {
                logger.i(TAG + "reSend msg fail: msgContent " + msg.getMessage()
                        + ", exception:" + e.toString());
                e.printStackTrace();
            }
        }, 200);
    }

    /**
     * Same SDK call as sendMessage, with the reSend log label.
     */
    public static void reSendMessage(final MessageInfo msg) {
        TMApplication.mHandler.postDelayed(() -> {
            try {
                MTSDKCore.getDefault().asyncSendMessage(msg);
            } catch (Exception e) {
                logger.i(TAG + "reSend msg fail: msgContent " + msg.getMessage()
                        + ", exception:" + e.toString());
                e.printStackTrace();
            }
        }, 200);
    }


    public static void getStrangeFriendDetail(String friendId) {
        try {
            // Runs on the caller's thread; the friend id goes to the SDK unchanged.
            MTSDKCore.getDefault().asyncGetFriendInfo(friendId);
        } catch (Exception e) {
            logger.i(TAG + "getStrangeFriendDetail fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void getStrangeOfficialDetail(String strangerId) {
    }

    public static void loadEarlyMessage(LoadMessage loadMessage) {
        try {
            // The request object is turned into JSON with GsonHelper, and the SDK receives only
            // that string, so only the fields Gson writes reach it.
            MTSDKCore.getDefault().asyncloadEarlyMessage(GsonHelper.toJson(loadMessage));
        } catch (Exception e) {
            logger.i(TAG + "loadEarlyMessage fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 公众号请求消息
     * @param loadMessage
     */
    public static void loadEarlyMsgFromSever(LoadMessage loadMessage) {
        try {
            // Same JSON hand-off as loadEarlyMessage, routed to the SDK's server fetch; its
            // failure log reuses the loadEarlyMessage label.
            MTSDKCore.getDefault().asyncloadEarlyMsgFromSever(GsonHelper.toJson(loadMessage));
        } catch (Exception e) {
            logger.i(TAG + "loadEarlyMessage fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void loadSearchMessage(LoadSearchMessage loadSearchMessage) {
        try {
            // The search request is also sent as JSON, and its failures are logged under the
            // loadEarlyMessage label too.
            MTSDKCore.getDefault().asyncLoadSearchMessage(GsonHelper.toJson(loadSearchMessage));
        } catch (Exception e) {
            logger.i(TAG + "loadEarlyMessage fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void setAudioPlayed(String id, int part) {
        try {
            // The id and part go through unchanged; this class does no range check on part.
            MTSDKCore.getDefault().setVoiceMessagePlay(id, part);
        } catch (Exception e) {
            logger.i(TAG + "setAudioPlayed fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void getGroupUser(String id) {
        try {
            MTSDKCore.getDefault().getGroupUserById(id);
        } catch (Exception e) {

            // Only the stack trace is printed on failure; nothing is written through logger.
            e.printStackTrace();
        }
    }

    public static void deleteRecentContact(Integer chatType, String contactId) {
        try {
            // The message labels type and then contactId, and the two values follow in that order,
            // split by a semicolon.
            logger.i(TAG + "deleteRecentContact type: contactId:" + chatType + ";" + contactId);
            // Logged before the call, so the attempt shows in the log even when the SDK throws.
            MTSDKCore.getDefault().asynDeleteConversation(chatType, contactId);
        } catch (Exception e) {
            logger.i(TAG + "deleteRecentContact fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void changePending(Integer chatType, String contactId, Integer pendingFlag) {
        // No catch here or in the other thin wrappers for top list, pending list, user setting,
        // remarks, group names, log upload and head image: SDK exceptions reach the caller.
        MTSDKCore.getDefault().asynChangePending(chatType, contactId, pendingFlag);
    }

    public static void asynChangeTopList(Integer chatType, String contactId, int topFlag) {
        MTSDKCore.getDefault().asynChangeTopList(chatType, contactId, topFlag);
    }

    public static void getPendingList(String userId) {
        MTSDKCore.getDefault().asynGetPendingList(userId);
    }

    /**
     * The protobuf request is passed as built; nothing is added here.
     */
    public static void updateUserSetting(Messages.UpdateUserSettingReq updateUserSettingReq) {
        MTSDKCore.getDefault().asynUpdateUserSetting(updateUserSettingReq);
    }

    public static void openChatWindow(int chatType, String relateId, boolean openWindow) {
        try {
            // Only the conversation id is logged; the open flag is not.
            logger.i(TAG + "openChatWindow , chatId: " + relateId);
            // openWindow is passed as given, so the caller decides whether this marks the
            // conversation open or closed.
            MTSDKCore.getDefault().conversationOpenOrClosed(chatType, relateId, openWindow);
        } catch (Exception e) {
            logger.i(TAG + "openChatWindow fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void closeChatWindow(int chatType, String relateId, boolean openWindow) {
        try {
            logger.i(TAG + "closeChatWindow , closeWindow : " + openWindow);
            // Same SDK call as openChatWindow. The method name does not force false: the flag the
            // caller passes is what the SDK gets. Here the log records the flag instead of the id.
            MTSDKCore.getDefault().conversationOpenOrClosed(chatType, relateId, openWindow);
        } catch (Exception e) {
            logger.i(TAG + "closeChatWindow fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void syncSaveChatDraftMsg(int chatType, String relateId, String msgContent) {
        try {
            // Any exception is caught and logged, so the caller cannot tell whether the draft was
            // saved.
            MTSDKCore.getDefault().syncSaveChatDraftMsgReq(chatType, relateId, msgContent);
        } catch (Exception e) {
            logger.i(TAG + "syncSaveChatDraftMsg fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void updateFriendRemark(String userId, String remark) {
        MTSDKCore.getDefault().updateFriendRemark(userId, remark);
    }

    public static void updateGroupSignature(String userId, String groupId, String signature) {
        MTSDKCore.getDefault().updateGroupSignature(userId, groupId, signature);
    }

    /**
     * Argument order is nickName then userId, unlike updateGroupSignature, which takes the user id
     * first.
     */
    public static void updateGroupNickName(String nickName, String userId) {
        MTSDKCore.getDefault().updateGroupNickname(nickName, userId);
    }

    public static void updateGroupRemark(String groupId, String remark) {
        MTSDKCore.getDefault().updateGroupRemark(groupId, remark);
    }

    public static void updateGroupName(String groupId, String groupName, String userId) {
        MTSDKCore.getDefault().updateGroupName(groupId, groupName, userId);
    }

    public static void upLoadLog(String fileName, String fileId, String nickName, String domain, String version, String equipmentStr, String userId) {
        // Several keys differ from the parameter names: fileId is stored under logId, nickName
        // under userName, equipmentStr under equipment and userId under dest.
        Map<String, String> params = new HashMap<>();
        params.put("fileName", fileName);
        params.put("logId", fileId);
        params.put("userName", nickName);
        params.put("domain", domain);
        params.put("version", version);
        params.put("equipment", equipmentStr);
        params.put("dest", userId);
        // HashMap accepts null values, so a null argument goes on to the SDK as a null entry.
        MTSDKCore.getDefault().asyncUpLoadLog(params);
    }

    public static void updateHeadImg(String path) {
        // The path is passed on unchanged, with no check that the file exists.
        MTSDKCore.getDefault().updateHeadImg(path);
    }

    public static void asyncUpdateMySignature(String signature) {
        try {
            MTSDKCore.getDefault().asyncUpdateMySignature(signature);
        } catch (Exception e) {
            logger.i(TAG + "asyncUpdateMySignature fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }


    public static void asyncUpdateGroupUserSetting(GroupSetting groupSetting) {
        try {
            MTSDKCore.getDefault().asyncUpdateGroupUserSetting(groupSetting);
        } catch (Exception e) {
            logger.i(TAG + "asyncUpdateGroupUserSetting fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncAddFriend(String userId, String greetings) {
        try {
            MTSDKCore.getDefault().asyncAddFriend(userId, greetings);
        } catch (Exception e) {
            logger.i(TAG + "asyncAddFriend fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncAddedFriend(String relateId, int result, String remark) {
        try {
            MTSDKCore.getDefault().asyncAddedFriend(relateId, result, remark);
        } catch (Exception e) {
            logger.i(TAG + "asyncAddedFriend fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncNotifyGroupFileDownload(String groupId, String fileId) {
        try {
            // Passes the group and file ids to the SDK's download notice; its failure log uses the
            // asyncAddedFriend label.
            MTSDKCore.getDefault().asyncNotifyFileDownLoad(groupId, fileId);
        } catch (Exception e) {
            logger.i(TAG + "asyncAddedFriend fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static long getFileSize(String filePath) {
        // A null filePath makes the File constructor throw NullPointerException, since there is no
        // catch here.
        File file = new File(filePath);

        // A missing path gives 0, which is also the size of an empty file, so 0 alone does not
        // tell the two apart.
        return !file.exists() ? 0 : file.length();
    }

    /**
     * 发送公众号get 和 post 消息
     *
     * @param accountId
     * @param url
     * @param method
     * @param reqList
     */
    public static void sendOfficialHttpReq(String accountId, String url, String method, List<String> reqList) {
        try {
            // reqList is passed as is; failures are logged at error level from here on.
            MTSDKCore.getDefault().asycnSendOfficialHttp(accountId, url, method, reqList);
        } catch (Exception e) {
            logger.e(TAG + "asycnSendOfficialHttp fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 发送其他HttpContent
     *
     * @param accountId
     * @param url
     * @param method
     * @param contentType
     * @param content
     */
    public static void sendOfficialHttpContentReq(String accountId, String url, String method, String contentType, String content) {
        try {
            // Unlike sendOfficialHttpReq, the body is a single string with its own content type
            // rather than a list.
            MTSDKCore.getDefault().asycnSendOfficialHttpContent(accountId, url, method, contentType, content);
        } catch (Exception e) {
            logger.e(TAG + "asycnSendOfficialHttpContent fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }


    public static void asycnCheckSafePhone(Map<String, String> phoneInfo) {
        try {
            MTSDKCore.getDefault().asycnCheckSafePhone(phoneInfo);
        } catch (Exception e) {
            // Failure here is logged under the sendShortMsgReq label.
            logger.e(TAG + "sendShortMsgReq fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void sendShortMsgReq(String phone) {
        try {
            MTSDKCore.getDefault().asycnSendShortMsgReq(phone);
        } catch (Exception e) {
            logger.e(TAG + "sendShortMsgReq fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncLoginWithShortMsg(String phone, String phoneVerifyCode, String secToken) {
        try {
            // The SDK gets the phone, the verification code and the token, in that order.
            MTSDKCore.getDefault().asyncLoginWithShortMsgReq(phone, phoneVerifyCode, secToken);
        } catch (Exception e) {
            logger.e(TAG + "asyncLoginWithShortMsg fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncActivateKeyAndToken(String accessToken, boolean isAgree) {
        try {
            // isAgree is passed unchanged together with the token.
            MTSDKCore.getDefault().asyncActivateKeyAndTokenReq(accessToken, isAgree);
        } catch (Exception e) {
            logger.e(TAG + "asyncActivateKeyAndToken fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncMicKeyRelieveLost(String code) {
        try {
            MTSDKCore.getDefault().asycnMicKeyRelieveLostReq(code);
        } catch (Exception e) {
            logger.e(TAG + "asyncMicKeyRelieveLost fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }


    public static void asyncCreateSchedule(ScheduleInfo scheduleInfo, List<String> tipsList) {
        try {
            // The schedule and its tips list travel together, the same pair that
            // asyncUpdateSchedule sends.
            MTSDKCore.getDefault().asyncCreateScheduleReq(scheduleInfo, tipsList);
        } catch (Exception e) {
            logger.e(TAG + "asyncCreateSchedule fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }


    public static void asyncFromAndGetSchedule(String id) {
        try {
            // Only the id is sent.
            MTSDKCore.getDefault().asyncGetScheduleReq(id);
        } catch (Exception e) {
            logger.e(TAG + "asyncFromAndGetSchedule fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncUpdateSchedule(ScheduleInfo scheduleInfo, List<String> tipsList) {
        try {
            MTSDKCore.getDefault().asyncUpdateScheduleReq(scheduleInfo, tipsList);
        } catch (Exception e) {
            logger.e(TAG + "asyncUpdateSchedule fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncDeleteSchedule(String id) {
        try {
            // Delete, complete and cancel each take just the schedule id and share the
            // catch-and-log pattern.
            MTSDKCore.getDefault().asyncDeleteScheduleReq(id);
        } catch (Exception e) {
            logger.e(TAG + "asyncDeleteSchedule fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncCompleteSchedule(String id) {
        try {
            MTSDKCore.getDefault().asyncCompleteScheduleReq(id);
        } catch (Exception e) {
            logger.e(TAG + "asyncCompleteSchedule fail: exception:" + e.toString());
            e.printStackTrace();
        }

    }

    public static void asyncCancelSchedule(String id) {
        try {
            MTSDKCore.getDefault().asyncCancelScheduleReq(id);
        } catch (Exception e) {
            logger.e(TAG + "asyncCancelSchedule fail: exception:" + e.toString());
            e.printStackTrace();
        }

    }

    public static void asyncScheduleTipHasRead(String id, String tipId) {
        try {
            // Sends the schedule id first and the tip id second.
            MTSDKCore.getDefault().asyncScheduleTipHasReadReq(id, tipId);
        } catch (Exception e) {
            logger.e(TAG + "asyncScheduleTipHasRead fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncRevokeMsg(String msgId, int msgType, long msgTime) {
        try {
            // The type and time are sent along with the message id.
            MTSDKCore.getDefault().asyncRevokeMsgReq(msgId, msgType, msgTime);
        } catch (Exception e) {
            logger.e(TAG + "asyncRevokeMsg fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncDeleteGroupFile(String groupId, String fileId) {
        try {
            MTSDKCore.getDefault().asyncDeleteGroupFileReq(groupId, fileId);
        } catch (Exception e) {
            logger.e(TAG + "asyncDeleteGroupFile fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncGroupFileOperate(String groupId, int type, String groupFileId) {
        try {
            // Failure here is logged under the asyncRevokeMsg label.
            MTSDKCore.getDefault().asyncGroupFileOperateReq(groupId, type, groupFileId);
        } catch (Exception e) {
            logger.e(TAG + "asyncRevokeMsg fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asynChangeHeadPandent(String pendantUrl, int startTime) {
        try {
            // The pendant URL and an int start time go to the SDK unchanged.
            MTSDKCore.getDefault().asyncChangeFacePandentReq(pendantUrl, startTime);
        } catch (Exception e) {
            logger.e(TAG + "asynChangeHeadPandent fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }


    public static void asynExitGroup(String relateId, long delay) {
        try {
            // The delay is only passed on as a long; no waiting is done here.
            MTSDKCore.getDefault().asynExitGroupReq(relateId, delay);
        } catch (Exception e) {
            logger.e(TAG + "asynExitGroup fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asynDisableGroup(String relateId) {
        try {
            MTSDKCore.getDefault().asynDisableGroupReq(relateId);
        } catch (Exception e) {
            logger.e(TAG + "asynDisableGroup fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }


    public static void asynAddGroupAdmin(AddGroupAdminData addGroupAdminData) {
        try {
            // The admin data is passed to the SDK as one object.
            MTSDKCore.getDefault().asynAddGroupAdminReq(addGroupAdminData);
        } catch (Exception e) {
            logger.e(TAG + "asynAddGroupAdmin fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asynTransGroup(String groupId, String nickName, long sequence) {
        try {
            MTSDKCore.getDefault().asynTransGroupReq(groupId, nickName, sequence);
        } catch (Exception e) {
            logger.e(TAG + "asynTransGroup fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asynGetEmployeeIdForQrCode(String qrcode) {
        try {
            MTSDKCore.getDefault().asynGetEmployeeIdForQrCode(qrcode);
        } catch (Exception e) {
            // The log label spells the name asynGetEmployeeIdForQrcode, unlike the method name.
            logger.e(TAG + "asynGetEmployeeIdForQrcode fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncGeoLocationReportReq(String latitude, String longitude) {
        try {
            MTSDKCore.getDefault().asyncGeoLocationReportReq(latitude, longitude);
        } catch (Exception e) {
            logger.e(TAG + "asyncGeoLocationReportReq fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asynGetUserSafePhone(String userId) {
        try {
            MTSDKCore.getDefault().asynGetUserSafePhone(userId);
        } catch (Exception e) {
            logger.e(TAG + "asynGetUserSafePhone fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }


    public static void sendResetPwdShortMsgReq(String accessToken, String phone) {
        try {
            MTSDKCore.getDefault().sendResetPwdShortMsgReq(accessToken, phone);
        } catch (Exception e) {
            // Logged under the sendShortMsgReq label, the same one asycnCheckSafePhone and
            // sendShortMsgReq use.
            logger.e(TAG + "sendShortMsgReq fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asynVaildateReq(String code, String phone) {
        try {
            MTSDKCore.getDefault().asynVaildateReq(code, phone);
        } catch (Exception e) {
            logger.e(TAG + "asynVaildateReq fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asynStudyCenterUrlReq(String authToken) {
        try {
            MTSDKCore.getDefault().asynStudyCenterUrlReq(authToken);
        } catch (Exception e) {
            logger.e(TAG + "asynStudyCenterUrl fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asynResetPwdReq(String phoneVerifyCode, String token) {
        try {
            MTSDKCore.getDefault().asynResetPwdReq(phoneVerifyCode, token);
        } catch (Exception e) {
            logger.e(TAG + "asynResetPwdReq fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asyncFetchMsgByIdReq(int relateType, List<String> msgIds) {
        try {
            MTSDKCore.getDefault().asyncFetchMsgByIdReq(relateType, msgIds);
        } catch (Exception e) {
            logger.e(TAG + "asyncFetchMsgByIdReq fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asynGetRtcToken() {
        try {
            // Takes no arguments and returns nothing here; exceptions are logged at error level.
            MTSDKCore.getDefault().asynGetRtcToken();
        } catch (Exception e) {
            logger.e(TAG + "asynGetRtcToken fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asynRtcReqWithRoomId(String roomId, String token, int requestType) {
        try {
            MTSDKCore.getDefault().asynRtcReqWithRoomId(roomId, token, requestType);
        } catch (Exception e) {
            // Failure here is logged under the asynGetRtcToken label.
            logger.e(TAG + "asynGetRtcToken fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void asynRtcOverReq(String roomId, String token, String sessionId, String event, int requestType) {
        try {
            // The five values reach the SDK in the same order as the parameters.
            MTSDKCore.getDefault().asynRtcOverReq(roomId, token, sessionId, event, requestType);
        } catch (Exception e) {
            logger.e(TAG + "asynRtcOverReq fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void syncGetOfflineFileCompleteReq(String fileChecksum, String fileId, String sysFileId, String objId, long size) {
        try {
            // Runs on the caller's thread; unlike its neighbours, failures are logged at info
            // level.
            MTSDKCore.getDefault().syncGetOfflineFileCompleteReq(fileChecksum, fileId, sysFileId, objId, size);
        } catch (Exception e) {
            logger.i(TAG + "syncGetOfflineFileCompleteReq fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }

}
