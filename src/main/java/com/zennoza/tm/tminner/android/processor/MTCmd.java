/*
 * Maps each command code exchanged with the server, and the lower-case codes of other operations,
 * to the processor object that handles it, and resolves a code string back to its constant. Each
 * constant pairs a code string with one processor instance built during enum class initialisation,
 * so the same constant always hands out the same processor object. parse looks a string up by
 * scanning the constants in declaration order with a case-insensitive compare and falls back to
 * UNKNOWN, while sendProcessor vets a constant that is already chosen. Both first call
 * removeModule, which reads the SDK configuration through MTDtManager and turns any code listed in
 * a switched-off module array into UNKNOWN. Because several constants share a code and the first
 * match wins, the position of a constant decides which processor a code string reaches.
 */
package com.zennoza.tm.tminner.android.processor;

import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.android.processor.info.ServerInfo;
import com.zennoza.tm.tminner.android.processor.local.FetchNotImportInfoProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalAccountProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalChatDraftMsgProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalConversationPeindingProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalConversationProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalFetchMessageMonitorProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalFriendGroupsProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalGroupUserProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalGroupsProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalLoadMoreMessageProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalLoadSearchMessageProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalMicFriendGroupsProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalOfficialAccountProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalPendingConversationProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalQuickReplyProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalRecentGroupSettingProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalRefreshConversationProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalRefreshUpLoadFileProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalSaveDraftMsgProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalSetMessagePlayProcessor;
import com.zennoza.tm.tminner.android.processor.local.LocalTopListProcessor;
import com.zennoza.tm.tminner.android.processor.local.UpdateFileMsgFailProcessor;
import com.zennoza.tm.tminner.android.processor.local.UpdateFileMsgProcessor;
import com.zennoza.tm.tminner.android.processor.local.UpdateLocalFriendGroupProcessor;
import com.zennoza.tm.tminner.android.processor.msg.DeviceMessageSyncProcessor;
import com.zennoza.tm.tminner.android.processor.msg.FriendMessageSyncProcessor;
import com.zennoza.tm.tminner.android.processor.msg.GroupMessageSyncProcessor;
import com.zennoza.tm.tminner.android.processor.msg.KeyboardInputMessageProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyActiveStatusChangeProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyAddFriendAnswerSysProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyAddFriendFailProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyAddFriendSucceededSysProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyAddFriendSysProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyAddFriendWithoutValidateSucceededProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyAddedFriendSucceededSysProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyAddedGroupUserInfosProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyCancelScheduleProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyChangeHeadPandentProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyDeleteFriendProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyDisableGroupProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyDoneScheduleProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyFriendInfoProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyGroupFileAddProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyGroupFileDeleteProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyKickoutProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyMessageHasBeenRead;
import com.zennoza.tm.tminner.android.processor.nty.NtyMicKeyStatusProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyNewSysProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyReceptProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyRtcProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyRtcRoomWaitingStatusProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyScheduleInfoProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyTransferGroupProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyUpdateUserStatusProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyUserHeadProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyUserInfoProcessor;
import com.zennoza.tm.tminner.android.processor.nty.NtyUserSignatureProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqAddFriendAnswerProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqAddFriendProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqAddGroupAdminProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqCancelScheduleProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqChangeHeadPandentProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqCheckSafePhoneProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqCheckUserInfoProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqCreateGroupProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqCreateScheduleProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqDelFriendProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqDeleteGroupFileProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqDeleteGroupUserProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqDeleteRecentContactProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqDeleteScheduleProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqDisableGroupProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqDomainUserInfoProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqDomainUserNameInfoProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqDoneScheduleProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqEnableMicKeyProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqExitGroupProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchGroupMessageForPartProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchMessageByIdsProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchMessageByPullProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchMessageProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchMyDeviceMessageProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchOfficialMessageProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchRtcRoomMessageServerProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchScheduleTipProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqForwardMessageProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFriendGroupsProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFriendsProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGeoReportLocationProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGetEmployeeIdProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGetFriendRuleProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGetLastChatTimeProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGetMicUserInfoProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGetOfficialChatTimeProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGetOfflineFileComplete;
import com.zennoza.tm.tminner.android.processor.req.ReqGetScheduleInfoProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGetSysNtyProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGetUserInfoProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGetVpnWebListProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGroupDividesProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGroupFileDownloadCompleteProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGroupFileOperateProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGroupFilesInfoProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGroupInfoProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGroupSingleUserInfoProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGroupUserIdsProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGroupUserInfoProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGroupUserInfoWithZeroTimeProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqGroupsProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqInviteJoinGroupProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqInviteProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqJoinGroupProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqJoinRtcRoomProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqLoginProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqLoginWithTokenProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqLogoutProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqMessageHasBeenRead;
import com.zennoza.tm.tminner.android.processor.req.ReqMoveFriendToProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqOfficialAccountSingleProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqOfficialAccountsProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqOfficialMenuClickProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqOfficialMenusProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqOfficialMsgReceiveProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqPendingCoversationListProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqPendingCoversationProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqRecentContactsProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqReconnectProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqResetPwdProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqRevokeMessageProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqRtcOverProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqRtcProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqRtcTokenProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqScheduleTipHasReadProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqSchedulesProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqSendHttpContentProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqSendHttpProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqSendLocalMessageProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqSendMicKeyQrCodeProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqSendRelieveLostProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqSendResetPwdShortMsgProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqSendSecureKeyProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqSendShortMsgProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqStrangerProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqStudyCenterUrlProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqTopListProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqTransferGroupProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqTransferToQueryProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateFriendNoDisturbProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateFriendRemarkProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateGroupInfoProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateGroupNickNameProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateGroupRemarkProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateGroupUserSetting;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateOfficialAccountUserSetting;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateScheduleProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateTopStatesProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateUserHeadProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateUserSettingReq;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateUserSignatureProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqUpdateUserStatusProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqUserSettingProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqValidateShortMsgProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspAddFriendAnswerProcessed;
import com.zennoza.tm.tminner.android.processor.resp.RspAddGroupDivideProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspAllSchedulesProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspAlreadyFriendProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspCheckSafePhoneProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspCreateGroupProcessed;
import com.zennoza.tm.tminner.android.processor.resp.RspDeleteFriendGroupProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspDeleteFriendProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspDeleteGroupDivideProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspDeleteGroupUserProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspDeleteRecentContactProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspDeleteScheduleProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspDeviceMessageProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspDomainUserInfoProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspDomainUserNameInfoProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspEnableMicKeyProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspEnableMicKeyTokenProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspExitGroupProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFetchDeviceMessageProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFetchGroupMessageProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFetchMessageByIdProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFetchMessageProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFetchOfficialAccountMsgProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFetchRtcRoomMessageProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFetchScheduleTipMsgProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFriendGroupProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFriendGroupsProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFriendInfoEndProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFriendInfoProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspFriendMessageProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspGetEmployeeIdProcessed;
import com.zennoza.tm.tminner.android.processor.resp.RspGetFriendRuleProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspGetLastChatTimeProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspGetScheduleProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspGroupDividesProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspGroupFilesProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspGroupMessageProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspGroupUserIdsProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspGroupUserInfosProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspGroupUserSettingProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspGroupsInfoProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspGroupsProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspJoinGroupProcessed;
import com.zennoza.tm.tminner.android.processor.resp.RspLoginProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspMessageHasBeenRead;
import com.zennoza.tm.tminner.android.processor.resp.RspMicKeyQRCodeProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspMickeyRelieveLostProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspMoveFriendToProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspMoveGroupToProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspMyGroupInfoProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspOfficialAccountSingleProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspOfficialAccountsProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspOfficialHttpContentProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspOfficialHttpGetProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspOfficialMenuClickProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspOfficialMenusProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspOfficialMsgProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspPendingCoversationListProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspPendingCoversationProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspRecentContactsProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspReconnectProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspResetPwdProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspRevokeMsgProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspRtcRoomGroupInfoProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspRtcRoomMessageProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspRtcTokenProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspScheduleTipMsgProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspSetGroupAdminProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspSingleGroupInfoProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspSingleGroupUserInfoProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspStudyCenterUrlProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspSystemMsgProcessedProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspTopListProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspTransferGroupProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUpLoadLogProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUpdateFriendGroupNameProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUpdateFriendGroupOrderProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUpdateFriendNoDisturbProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUpdateFriendRemarkProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUpdateGroupDivideNameProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUpdateGroupDivideOrderProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUpdateGroupNickNameProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUpdateGroupRemarkProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUpdateGroupUserSettingProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUpdateOfficialAccountUserSetting;
import com.zennoza.tm.tminner.android.processor.resp.RspUpdateTopStatusProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUserInfoProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspUserSettingProcessor;
import com.zennoza.tm.tminner.android.processor.resp.RspValidateShortMsgProcessor;
import com.zennoza.tm.tminner.android.processor.sys.SysNtyPullLogProcessor;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Declaration order is part of the behaviour. parse walks values() from the top and stops at the
 * first hit, so when two constants carry the same code, only the upper one can come back from a
 * string lookup. Inserting a constant above an existing one with the same code changes which
 * processor handles that code. Every processor below is constructed when MTCmd is first touched,
 * so one exception from any constructor would make the whole enum fail to initialise.
 */
public enum MTCmd {
    /**
     * "loadLocalFriendGroups" is not in any of the four arrays that removeModule checks, so no
     * configuration flag turns this entry into UNKNOWN. Because parse ignores case, a server code
     * that differs from a lower-case code like this one only by case would resolve to whichever of
     * the two is declared first.
     */
    LOCAL_LOADFRIENDGROUPS("loadLocalFriendGroups", new LocalFriendGroupsProcessor()),
    RSP_FriendInfoEnd("FriendInfoEndRsp", new RspFriendInfoEndProcessor()),
    /**
     * The friend-group response codes from here to RSP_UPDATE_FRIEND_REMARK appear in none of the
     * arrays that removeModule checks. parse therefore returns their constants whatever the module
     * flags say, and sendProcessor passes them through unchanged.
     */
    RSP_DeleteFriendGroup("DeleteFriendGroupRsp", new RspDeleteFriendGroupProcessor()),
    RSP_DELETEFRIEND("DeleteFriendRsp", new RspDeleteFriendProcessor()),
    RSP_FriendGroup("FriendGroupRsp", new RspFriendGroupProcessor()),
    RSP_MoveFriendTo("MoveFriendToRsp", new RspMoveFriendToProcessor()),
    RSP_FriendGroups("FriendGroupsRsp", new RspFriendGroupsProcessor()),
    RSP_UpdateFriendGroupName("UpdateFriendGroupNameRsp", new RspUpdateFriendGroupNameProcessor()),
    RSP_UpdateFriendGroupOrder("UpdateFriendGroupOrderRsp", new RspUpdateFriendGroupOrderProcessor()),
    RSP_UPDATE_FRIEND_REMARK("UpdateFriendRemarkRsp", new RspUpdateFriendRemarkProcessor()),

    /**
     * These notification codes are matched as whole strings. "UserHeadNty" does not match
     * "UserHeadReq" below, even though parse compares without regard to case.
     */
    NTY_FRIENDINFO("FriendInfoNty", new NtyFriendInfoProcessor()),
    NTY_UPDATE_USER_STATUS("UpdateUserStatusNty", new NtyUpdateUserStatusProcessor()),
    NTY_DELETEFRIEND("DeleteFriendNty", new NtyDeleteFriendProcessor()),
    NTY_UserHead("UserHeadNty", new NtyUserHeadProcessor()),
    NTY_UserSignature("UserSignatureNty", new NtyUserSignatureProcessor()),

    REQ_UPDATE_FRIEND_REMARK("UpdateFriendRemarkReq", new ReqUpdateFriendRemarkProcessor()),
    REQ_UPDATE_USER_SIGNATURE("UpdateUserSignatureReq", new ReqUpdateUserSignatureProcessor()),
    REQ_UPDATE_USER_HEAD("UserHeadReq", new ReqUpdateUserHeadProcessor()),
    /**
     * REQ_USER_INFO is the first of three constants whose code is "UserInfoReq", the others being
     * REQ_MIC_USER_INFO and REQ_CHECK_USER_INFO. parse("UserInfoReq") therefore always yields this
     * constant and its ReqGetUserInfoProcessor.
     */
    REQ_USER_INFO("UserInfoReq", new ReqGetUserInfoProcessor()),
    /**
     * Shares "UserInfoReq" with the line above. Because the loop in parse breaks on the first
     * match, a string lookup never reaches this constant. Its ReqGetMicUserInfoProcessor is used
     * only when a caller names REQ_MIC_USER_INFO directly, for example through sendProcessor,
     * which returns it unchanged because "UserInfoReq" is in none of the checked arrays.
     */
    REQ_MIC_USER_INFO("UserInfoReq", new ReqGetMicUserInfoProcessor()),
    REQ_GETFRIENDGROUPS("FriendGroupsReq", new ReqFriendGroupsProcessor()),
    REQ_FRIENDS("FriendsReq", new ReqFriendsProcessor()),
    RSP_FriendInfo("FriendInfoRsp", new RspFriendInfoProcessor()),
    REQ_UPDATEUSERSTATUS("UpdateUserStatusReq", new ReqUpdateUserStatusProcessor()),
    REQ_FETCHSTRANGER("fetchStranger", new ReqStrangerProcessor()),
    REQ_DOMAIN_USER_INFO("DomainUserInfoReq", new ReqDomainUserInfoProcessor()),
    RSP_DOMAIN_USER_INFO("DomainUserInfoRsp", new RspDomainUserInfoProcessor()),
    RSP_ALREADY_FRIEND("AlreadyFriendRsp", new RspAlreadyFriendProcessor()),
    RSP_UPDATE_FRIEND_NO_DISTURB("UpdateFriendNoDisturbRsp", new RspUpdateFriendNoDisturbProcessor()),
    REQ_MOVE_FRIEND_TO("MoveFriendToReq", new ReqMoveFriendToProcessor()),
    REQ_FRIEND_NO_DISTURB("UpdateFriendNoDisturbReq", new ReqUpdateFriendNoDisturbProcessor()),
    /**
     * The code string here is "updateLocalFriendGroups". Like the other friend and contact codes,
     * it is outside the four arrays that removeModule checks.
     */
    LOCAL_UPDADTE_USER_COMPANY_INFO("updateLocalFriendGroups", new UpdateLocalFriendGroupProcessor()),
    LOCAL_LOAD_MIC_FRIENDINFO_GROUPS("loadLocalMicFriendGroups", new LocalMicFriendGroupsProcessor()),
    //请求EmployeeId
    REQ_GET_EMPLOYEEID("EmployeeIdReq", new ReqGetEmployeeIdProcessor()),
    RSP_GET_EMPLOYEEID("EmployeeIdRsp", new RspGetEmployeeIdProcessed()),
    /**
     * "Transfer2queryReq" contains a digit but is still an ordinary exact-string key.
     * Case-insensitive matching only affects letters, so "transfer2queryreq" resolves here as
     * well.
     */
    REQ_TRANSFER_TO_QUERY("Transfer2queryReq", new ReqTransferToQueryProcessor()),
    NTY_USERINFO("UserInfoNty", new NtyUserInfoProcessor()),
    //根据手机号 查询 工号
    REQ_USER_INFO_SAFE_PHONE("DomainUserNameInfoReq", new ReqDomainUserNameInfoProcessor()),
    RSP_USER_INFO_SAFE_PHONE("DomainUserNameInfoRsp", new RspDomainUserNameInfoProcessor()),
    /**
     * "VerificationCodeReq" is also the code of REQ_SEND_SHORT_MSG further down. Since this
     * constant is declared first, parse("VerificationCodeReq") returns this one and routes the
     * code to ReqSendResetPwdShortMsgProcessor.
     */
    REQ_SEND_RESET_PWD_SHORT_MSG("VerificationCodeReq", new ReqSendResetPwdShortMsgProcessor()),
    REQ_SEND_VALIDATE_SHORT_MSG("ValidateReq", new ReqValidateShortMsgProcessor()),
    RSP_SEND_VALIDATE_SHORT_MSG("ValidateRsp", new RspValidateShortMsgProcessor()),
    REQ_CHECK_SAFE_PHONE("CheckSafePhoneReq", new ReqCheckSafePhoneProcessor()),
    RSP_CHECK_SAFE_PHONE("CheckSafePhoneRsp", new RspCheckSafePhoneProcessor()),
    REQ_RESET_PWD("ResetPasswordReq", new ReqResetPwdProcessor()),
    RSP_RESET_PWD("ResetPasswordRsp", new RspResetPwdProcessor()),
    /**
     * The third "UserInfoReq" constant. It sits below REQ_USER_INFO, so parse cannot return it,
     * and it is selected only when code refers to REQ_CHECK_USER_INFO by name.
     */
    REQ_CHECK_USER_INFO("UserInfoReq", new ReqCheckUserInfoProcessor()), //校验用户信息
    /**
     * "GetOfflineFileCompleteReq" is not listed in any module array, so this entry is never
     * filtered.
     */
    REQ_OFFLINE_FILE_COMPLETE("GetOfflineFileCompleteReq", new ReqGetOfflineFileComplete()),

    //群相关
    LOCAL_GROUPSINFO("localGroups", new LocalGroupsProcessor()),
    /**
     * From here down, every code that also appears in groupModule resolves to UNKNOWN while
     * isStartGroupModule is false, both through parse and through sendProcessor. For example,
     * parse("GroupsRsp") returns UNKNOWN in that state even though RSP_GROUPS matches.
     */
    RSP_GROUPSINFO("GroupsInfoRsp", new RspGroupsInfoProcessor()),
    RSP_GROUPS("GroupsRsp", new RspGroupsProcessor()),
    RSP_GROUP_UPDATE_REMARK("UpdateGroupRemarkRsp", new RspUpdateGroupRemarkProcessor()),


    NTY_DisableGroup("DisableGroupNty", new NtyDisableGroupProcessor()),
    RSP_AddGroupDivide("AddGroupDivideRsp", new RspAddGroupDivideProcessor()),
    RSP_DeleteGroupDivide("DeleteGroupDivideRsp", new RspDeleteGroupDivideProcessor()),

    RSP_GROUP_DELETE_USER("DeleteGroupUserRsp", new RspDeleteGroupUserProcessor()),//删除群成员回应
    RSP_GROUP_USER_EXIT("ExitGroupRsp", new RspExitGroupProcessor()),//退群回应
    RSP_MoveGroupTo("MoveGroupToRsp", new RspMoveGroupToProcessor()),
    RSP_MyGroupInfo("MyGroupInfoRsp", new RspMyGroupInfoProcessor()),
    /**
     * First of two constants with code "GroupInfoRsp"; RSP_GROUP_INFO_RTC_ROOM is the other. A
     * string lookup of "GroupInfoRsp" always lands here and uses RspSingleGroupInfoProcessor.
     */
    RSP_GROUPINFO_SINGLE("GroupInfoRsp", new RspSingleGroupInfoProcessor()),
    RSP_UpdateGroupDivideName("UpdateGroupDivideNameRsp", new RspUpdateGroupDivideNameProcessor()),
    RSP_UpdateGroupDivideOrder("UpdateGroupDivideOrderRsp", new RspUpdateGroupDivideOrderProcessor()),

    RSP_GroupUserInfo("GroupUserInfosRsp", new RspGroupUserInfosProcessor()),
    NTY_ADDED_GROUP_USER_INFOS("AddedGroupUserInfosNty", new NtyAddedGroupUserInfosProcessor()),
    RSP_GROUP_SET_ADMIN("SetGroupAdminRsp", new RspSetGroupAdminProcessor()), //重置管理员
    NTY_TransferGroup("TransferGroupNty", new NtyTransferGroupProcessor()),
    RSP_GROUP_UPDATE_NICKNAME("UpdateGroupNickNameRsp", new RspUpdateGroupNickNameProcessor()), //更新群昵称

    REQ_JOIN_GROUP("JoinGroupReq", new ReqJoinGroupProcessor()),//入群
    REQ_CREATE_GROUP("CreateGroupReq", new ReqCreateGroupProcessor()),//建群
    RSP_CREATE_GROUP("CreateGroupRsp", new RspCreateGroupProcessed()), //建群应答处理器
    REQ_INVITE_USER_JOIN_GROUP("InviteUserJoinGroupReq", new ReqInviteJoinGroupProcessor()), //拉人入群
    REQ_DELETE_GROUP_USER("DeleteGroupUserReq", new ReqDeleteGroupUserProcessor()),//删除群成员请求
    REQ_UpdateGroupUserSetting("UpdateGroupUserSettingReq", new ReqUpdateGroupUserSetting()), //更新群成员设置
    RSP_GROUP_UPDATE_USER_SETTING("UpdateGroupUserSettingRsp", new RspUpdateGroupUserSettingProcessor()),//更新群成员成功回应
    REQ_UPDATE_GROUP_INFO("UpdateGroupInfoReq", new ReqUpdateGroupInfoProcessor()), //更新群信息
    REQ_GROUPUSER_IDS("GroupUserIdsReq", new ReqGroupUserIdsProcessor()),//获取群UserIds
    RSP_GROUP_USERIDS("GroupUserIdsRsp", new RspGroupUserIdsProcessor()),
    RSP_JOIN_GROUP("JoinGroupRsp", new RspJoinGroupProcessed()),
    REQ_UPDATE_GROUP_REMARK("UpdateGroupRemarkReq", new ReqUpdateGroupRemarkProcessor()),//更新群备注
    Rsp_GroupDivides("GroupDividesRsp", new RspGroupDividesProcessor()),
    RSP_GroupUserSetting("GroupUserSettingRsp", new RspGroupUserSettingProcessor()),
    /**
     * The code is "GroupUserInfoRsp", singular, and is a separate key from "GroupUserInfosRsp"
     * used by RSP_GroupUserInfo. Both are in groupModule.
     */
    RSP_SIGNLEGROUPINFO("GroupUserInfoRsp", new RspSingleGroupUserInfoProcessor()),
    REQ_GroupInfo("GroupInfoReq", new ReqGroupInfoProcessor()), //获取群信息
    REQ_GroupDivides("GroupDividesReq", new ReqGroupDividesProcessor()), //获取小分组
    REQ_GroupUserInfo("GroupUserInfoReq", new ReqGroupUserInfoProcessor()), //单个群
    /**
     * Shares "GroupUserInfoReq" with REQ_GroupUserInfo directly above. parse therefore returns
     * REQ_GroupUserInfo for that string, and ReqGroupUserInfoWithZeroTimeProcessor runs only when
     * this constant is chosen by name.
     */
    REQ_GroUserInfoWithZeroTime("GroupUserInfoReq", new ReqGroupUserInfoWithZeroTimeProcessor()), //单个群
    REQ_GroupSingleUserInfo("GroupSingleUserInfoReq", new ReqGroupSingleUserInfoProcessor()), //单个群
    REQ_Groups("GroupsReq", new ReqGroupsProcessor()),

    REQ_UpdateGroupNickName("UpdateGroupNickNameReq", new ReqUpdateGroupNickNameProcessor()),
    REQ_EXIT_GROUP("ExitGroupReq", new ReqExitGroupProcessor()),//退群
    REQ_DISABLE_GROUP("DisableGroupReq", new ReqDisableGroupProcessor()),//解散群
    /**
     * The constant name says add, but the code string is "ResetGroupAdminReq". That string is in
     * groupModule, so the group flag controls this entry.
     */
    REQ_ADD_GROUP_ADMIN("ResetGroupAdminReq", new ReqAddGroupAdminProcessor()),//修改群管理
    REQ_TRANSFER_GROUP("TransferGroupReq", new ReqTransferGroupProcessor()),//转让群
    RSP_TRANSFER_GROUP("TransferGroupRsp", new RspTransferGroupProcessor()),//转让成功应答

    // 群文件相关
    REQ_OPERATE_GROUP_FILE("GroupFileOperatedReq", new ReqGroupFileOperateProcessor()),
    /**
     * The group-file codes here are in groupModule, with one exception: "DeleteGroupFile" on
     * REQ_DELETE_GROUP_FILE is not listed there. That entry still resolves when isStartGroupModule
     * is false.
     */
    REQ_NOTIFY_GROUP_FILE_DOWNLOAD("GroupFileDownloadComplete", new ReqGroupFileDownloadCompleteProcessor()),
    NTY_GROUPFILEADD("GroupFileAddedNty", new NtyGroupFileAddProcessor()),
    REQ_DELETE_GROUP_FILE("DeleteGroupFile", new ReqDeleteGroupFileProcessor()),
    NTY_GROUPFILEDELETED("GroupFileDeletedNty", new NtyGroupFileDeleteProcessor()),
    REQ_GROUP_FILES("GroupFilesReq", new ReqGroupFilesInfoProcessor()),
    RSP_GROUP_FILES("GroupFilesRsp", new RspGroupFilesProcessor()),

    /**
     * REQ_INVITE and REQ_FOLDERHANDLE each construct their own ReqInviteProcessor. They share a
     * handler class but not an object, so any state kept inside one instance is not seen by the
     * other.
     */
    REQ_INVITE("InviteReq", new ReqInviteProcessor()),
    REQ_FOLDERHANDLE("FolderHandleReq", new ReqInviteProcessor()),

    /**
     * The add-friend notification, request and response codes down to
     * RSP_ADD_FRIEND_ANSWER_PROCESSED are outside the four arrays that removeModule checks. They
     * always pass its filter.
     */
    NTY_AddFriendWithoutValidateSucceeded("AddFriendWithoutValidateSucceededSysNty", new NtyAddFriendWithoutValidateSucceededProcessor()),
    NTY_AddFriendSucceededSys("AddFriendSucceededSysNty", new NtyAddFriendSucceededSysProcessor()),
    NTY_AddFriendFailSys("AddFriendFailSysNty", new NtyAddFriendFailProcessor()),
    NTY_AddedFriendSucceededSys("AddedFriendSucceededSysNty", new NtyAddedFriendSucceededSysProcessor()),
    NTY_AddFriendSys("AddFriendSysNty", new NtyAddFriendSysProcessor()),
    NTY_AddFriendSAnswerSys("AddFriendAnswerSysNty", new NtyAddFriendAnswerSysProcessor()),
    REQ_ADDED_FRIEND("AddFriendAnswerReq", new ReqAddFriendAnswerProcessor()),
    REQ_ADD_FRIEND("AddFriendReq", new ReqAddFriendProcessor()),
    RSP_GET_FRIENDS_RULE("GetFriendRuleRsp", new RspGetFriendRuleProcessor()),
    REQ_GETFriendRule("GetFriendRuleReq", new ReqGetFriendRuleProcessor()),
    REQ_DELFRIEND("DeleteFriendReq", new ReqDelFriendProcessor()),
    RSP_ADD_FRIEND_ANSWER_PROCESSED("AddFriendAnswerProcessedRsp", new RspAddFriendAnswerProcessed()),

    LOCAL_ACTIVATEACCOUNT("localActivateAccount", new LocalAccountProcessor()),
    /**
     * This entry and LOCAL_SAVE_DRAFT_MESSAGE, LOCAL_SET_MSG_PLAY, LOCAL_GET_GROUP_USER,
     * LOCAL_REFRESH_UPLOAD_FILE, LOCAL_Recent_Group_setting, UPDATE_FILE_MSG, UPDATE_FILE_MSG_FAIL
     * and UP_LOAD_LOG all carry the same empty code. A string lookup can only ever yield this
     * first one, so the others are selected only by naming the constant.
     */
    FETCHNOTIMPORTINFO("", new FetchNotImportInfoProcessor()),

    LOCAL_EARLY_MESSAGE("LoaclLoadMoreMessage", new LocalLoadMoreMessageProcessor()),
    LOCAL_SEARCH_MESSAGE("LocalLoadSearchMessage", new LocalLoadSearchMessageProcessor()),

    /**
     * One of the empty-code entries described at FETCHNOTIMPORTINFO. Its processor is reached by
     * referring to LOCAL_SAVE_DRAFT_MESSAGE itself, not through parse.
     */
    LOCAL_SAVE_DRAFT_MESSAGE("", new LocalSaveDraftMsgProcessor()),
    LOCAL_SET_MSG_PLAY("", new LocalSetMessagePlayProcessor()),
    LOCAL_GET_GROUP_USER("", new LocalGroupUserProcessor()),
    LOCAL_REFRESH_UPLOAD_FILE("", new LocalRefreshUpLoadFileProcessor()),
    //会话
    LOCAL_CONVERSATION("localConversation", new LocalConversationProcessor()),
    //本地待办会话
    LOCAL_CONVERSATION_PENDING("locaConversationPending", new LocalConversationPeindingProcessor()),
    LOCAL_REFRESHCONVERSATION("refreshconversation", new LocalRefreshConversationProcessor()),
    LOCAL_FETCHMESSAGEMONITOR("localMonitorFetchMessage", new LocalFetchMessageMonitorProcessor()),
    /**
     * The conversation, to-do and top-list codes in this block appear in no module array. No
     * configuration flag hides them from parse or sendProcessor.
     */
    REQ_RecentContacts("RecentContactsReq", new ReqRecentContactsProcessor()),
    REQ_DELETEConverstaion("DeleteRecentContactReq", new ReqDeleteRecentContactProcessor()),
    REQ_PENDING_CONVERSATION("UpdateTodoStatusReq", new ReqPendingCoversationProcessor()),
    RSP_PENDING_CONVERSATION("UpdateTodoStatusRsp", new RspPendingCoversationProcessor()),
    REQ_PENDING_CONVERSATION_LIST("TodoListReq", new ReqPendingCoversationListProcessor()),
    RSP_PENDING_CONVERSATION_LIST("TodoListRsp", new RspPendingCoversationListProcessor()),
    LOCAL_PENDING_CONVERSATION("localPendingConversation", new LocalPendingConversationProcessor()),
    LOCAL_QUICK_REPLY("localQuickReply", new LocalQuickReplyProcessor()),
    RSP_RecentContacts("RecentContactsRsp", new RspRecentContactsProcessor()),
    RSP_DeleteRecentContact("DeleteRecentContactRsp", new RspDeleteRecentContactProcessor()),
    REQ_TOP_LIST("TopListReq", new ReqTopListProcessor()),
    RSP_TOP_LIST("TopListRsp", new RspTopListProcessor()),
    REQ_UPDATE_TOP_STATUS("UpdateTopStatusReq", new ReqUpdateTopStatesProcessor()),
    RSP_UPDATE_TOP_STATUS("UpdateTopStatusRsp", new RspUpdateTopStatusProcessor()),
    LOCAL_TOP_LIST("localTopList", new LocalTopListProcessor()),
    LOCAL_Draft_Msg_LIST("localDraftMsgList", new LocalChatDraftMsgProcessor()),
    LOCAL_Recent_Group_setting("", new LocalRecentGroupSettingProcessor()),

    /**
     * ServerInfo is passed where the constructor requires a CMDProcessor, so it is one even though
     * it lives in the info package rather than a processor package.
     */
    INFO_SERVERINFO("ServerInfo", new ServerInfo()),//返回服务器信息
    /**
     * First of two "LoginReq" constants. parse("LoginReq") returns REQ_LOGIN, and the token-based
     * REQ_LOGIN_WITH_TOKEN below is reachable only by name.
     */
    REQ_LOGIN("LoginReq", new ReqLoginProcessor()),//登录
    REQ_LOGIN_WITH_TOKEN("LoginReq", new ReqLoginWithTokenProcessor()), //token 登录
    REQ_LOGOUT("LogoutReq", new ReqLogoutProcessor()), //退出
    REQ_RECONNECT("ReconnectReq", new ReqReconnectProcessor()),
    RSP_RECONNECT("ReconnectRsp", new RspReconnectProcessor()),
    REQ_USERSETTING("UserSettingReq", new ReqUserSettingProcessor()),
    REQ_UPDATE_USERSETTIN("UpdateUserSettingReq", new ReqUpdateUserSettingReq()),
    /**
     * REQ_GETLASTCHATTIME and REQ_GET_OFFICIAL_LASTCHATTIME share "GetLastChatTimeReq". A string
     * lookup picks this one because it is declared first.
     */
    REQ_GETLASTCHATTIME("GetLastChatTimeReq", new ReqGetLastChatTimeProcessor()),
    REQ_GET_OFFICIAL_LASTCHATTIME("GetLastChatTimeReq", new ReqGetOfficialChatTimeProcessor()),
    /**
     * Second holder of "VerificationCodeReq" after REQ_SEND_RESET_PWD_SHORT_MSG. It is never
     * returned by parse, only used when named directly.
     */
    REQ_SEND_SHORT_MSG("VerificationCodeReq", new ReqSendShortMsgProcessor()),

    RSP_LOGIN("LoginRsp", new RspLoginProcessor()),
    RSP_USERINFO("UserInfoRsp", new RspUserInfoProcessor()),
    RSP_USERSETTING("UserSettingRsp", new RspUserSettingProcessor()),
    RSP_GetLastChatTime("GetLastChatTimeRsp", new RspGetLastChatTimeProcessor()),
    NTY_KICKOUT("KickoutNty", new NtyKickoutProcessor()),

    /**
     * First of five constants with code "FetchMessageReq"; the others are REQ_FETCHMESSAGES,
     * REQ_FETCH_DEVICE_MESSAGES, RSP_FECTH_GROUP_MESSAGE_FOR_PART and
     * RSP_FETCH_RTC_ROOM_MESSAGE_SERVER. parse("FetchMessageReq") returns this constant with
     * ReqFetchMessageByPullProcessor. The other four processors run only when their constants are
     * passed around by name.
     */
    REQ_FECTH_FRIEND_MSG_FROM_SEVER("FetchMessageReq", new ReqFetchMessageByPullProcessor()),

    /**
     * Codes are compared as whole strings, so "Message" here does not collide with "GroupMessage",
     * "DeviceMessage" or "OfficialAccountMessage". Not being in any module array, it is never
     * filtered.
     */
    REQ_SENDMessage("Message", new RspFriendMessageProcessor()), //好友消息
    /**
     * First of two "GroupMessage" constants, with RTC_ROOM_MESSAGE below. parse sends that string
     * to RspGroupMessageProcessor. Because "GroupMessage" is in groupModule, both constants become
     * UNKNOWN while the group module is off.
     */
    GROUP_MESSAGE("GroupMessage", new RspGroupMessageProcessor()), //群消息
    OFFICIAL_ACCOUNT_MESSAGE("OfficialAccountMessage", new RspOfficialMsgProcessor()),
    REQ_SEND_LOCAL_MESSAGE("SendLocalMessageReq", new ReqSendLocalMessageProcessor()), //发送本地消息
    REQ_FETCHMESSAGES("FetchMessageReq", new ReqFetchMessageProcessor()), //获取好友消息
    REQ_FETCH_OFFICIAL_ACCOUNT("FetchOfficialAccountMessageReq", new ReqFetchOfficialMessageProcessor()),
    /**
     * Device filtering is by code, not by constant. With isStartDeviceModule false,
     * sendProcessor(REQ_SEND_DEVICE_MESSAGES) gives UNKNOWN because "DeviceMessage" is in
     * deviceMoudle, but sendProcessor(REQ_FETCH_DEVICE_MESSAGES) returns the constant, since
     * "FetchMessageReq" is not.
     */
    REQ_FETCH_DEVICE_MESSAGES("FetchMessageReq", new ReqFetchMyDeviceMessageProcessor()), //获取我的设备消息
    REQ_SEND_DEVICE_MESSAGES("DeviceMessage", new RspDeviceMessageProcessor()), //发送我的设备消息
    REQ_REVOKEMESSAGE("RevokeMessageReq", new ReqRevokeMessageProcessor()), //消息撤回
    RSP_FetchMessag("FetchMessageRsp", new RspFetchMessageProcessor()),
    /**
     * "FetchGroupMessageRsp" is shared with RSP_FETCH_RTC_ROOM_MESSAGE. parse prefers this earlier
     * constant, and the string is in groupModule, so both constants are filtered while the group
     * module is off.
     */
    RSP_FetchGroupMessage("FetchGroupMessageRsp", new RspFetchGroupMessageProcessor()),
    RSP_FetchOfficialMessage("FetchOfficialAccountMessageRsp", new RspFetchOfficialAccountMsgProcessor()),
    RSP_MESSAGE_HAS_BEEN_READ("MessageHasBeenReadRsp", new RspMessageHasBeenRead()),
    REQ_FORWARD_MESSAGES("ForwardMessage", new ReqForwardMessageProcessor()),
    REQ_MSGHASBEENREAD("MessageHasBeenReadReq", new ReqMessageHasBeenRead()), //消息已读
    RSP_REVOKE_MESSAGE("RevokeMessageRsp", new RspRevokeMsgProcessor()), //消息撤销应答
    RSP_FETCH_DEVICE_MESSAGE("FetchDeviceMessageRsp", new RspFetchDeviceMessageProcessor()), //获取我的设备信息

    NTY_MessageHasBeenRead("MessageHasBeenReadNty", new NtyMessageHasBeenRead()),

    //消息上下行
    MESSAGE_SYNC("MessageSync", new FriendMessageSyncProcessor()),
    /**
     * Of the three sync codes, only "GroupMessageSync" (groupModule) and "DeviceMessageSync"
     * (deviceMoudle) can be switched off. "MessageSync" is in no array and always resolves.
     */
    MESSAGE_GROUP_SYNC("GroupMessageSync", new GroupMessageSyncProcessor()),
    MESSAGE_DEVICE_SYNC("DeviceMessageSync", new DeviceMessageSyncProcessor()),
    UPDATE_FILE_MSG("", new UpdateFileMsgProcessor()),
    UPDATE_FILE_MSG_FAIL("", new UpdateFileMsgFailProcessor()),
    /**
     * Although this constant concerns group messages by name, its code "FetchMessageReq" is not in
     * groupModule. The group flag does not filter it, and parse returns
     * REQ_FECTH_FRIEND_MSG_FROM_SEVER for that string instead.
     */
    RSP_FECTH_GROUP_MESSAGE_FOR_PART("FetchMessageReq", new ReqFetchGroupMessageForPartProcessor()), //获取部分群消息
    REQ_FETCH_MESSAGE_BY_ID("FetchMessageByIdsReq", new ReqFetchMessageByIdsProcessor()),
    RSP_FETCH_MESSAGE_BY_ID("FetchMessageByIdsRsp", new RspFetchMessageByIdProcessor()),


    /**
     * The official-account codes from here to RSP_OFFICIAL_HTTP_CONTENT_GET, plus the three
     * official message codes above, are listed in officialMoudle. They turn into UNKNOWN while
     * isStartOfficialModule is false.
     */
    LOCAL_OFFICIALACCOUNTS("localOfficialAccounts", new LocalOfficialAccountProcessor()),
    REQ_OFFICIAL_ACCOUNTS("OfficialAccountsReq", new ReqOfficialAccountsProcessor()),
    REQ_OFFICIAL_SINGLE_ACCOUNT("OfficialAccountReq", new ReqOfficialAccountSingleProcessor()),
    REQ_OFFICIAL_MENUS("OfficialMenusReq", new ReqOfficialMenusProcessor()),
    REQ_UPDATE_OFFICIALACCOUNTUSER_SETTING("UpdateOfficialAccountUserSettingReq", new ReqUpdateOfficialAccountUserSetting()),
    REQ_OFFICIAL_MENU_CLICK("OfficialMenuClickReq", new ReqOfficialMenuClickProcessor()),
    REQ_OFFICIAL_HTTP_REQ("OfficialHttpReq", new ReqSendHttpProcessor()),
    REQ_OFFICIAL_HTTP_CONTENT_REQ("OfficialHttpContentReq", new ReqSendHttpContentProcessor()),
    REQ_OFFICIAL_MSG_RECEIVE("OfficialMsgReceivedReq", new ReqOfficialMsgReceiveProcessor()),
    RSP_OFFICIAL_ACCOUNTS("OfficialAccountsRsp", new RspOfficialAccountsProcessor()),
    RSP_OFFICIAL_SINGLE_ACCOUNTS("OfficialAccountRsp", new RspOfficialAccountSingleProcessor()),
    RSP_OFFICIAL_MENUS("OfficialMenusRsp", new RspOfficialMenusProcessor()),
    RSP_OFFICIAL_MENU_CLICK("OfficialMenuClickRsp", new RspOfficialMenuClickProcessor()),
    RSP_OFFICIAL_ACCOUNT_USERSETTING("UpdateOfficialAccountUserSettingRsp", new RspUpdateOfficialAccountUserSetting()),
    RSP_OFFICIAL_HTTP_GET("OfficialHttpRsp", new RspOfficialHttpGetProcessor()),
    RSP_OFFICIAL_HTTP_CONTENT_GET("OfficialHttpContentRsp", new RspOfficialHttpContentProcessor()),

    //日程
    REQ_CREATE_SCHEDULE("CreateScheduleReq", new ReqCreateScheduleProcessor()),
    /**
     * The schedule codes, the pendant codes and the MicKey codes that follow are listed in
     * otherMoudle. With isStartOtherModule false, parse("ScheduleReq") returns UNKNOWN rather than
     * REQ_GET_SCHEDULE_INFO.
     */
    REQ_DELETE_SCHEDULE("DeleteScheduleReq", new ReqDeleteScheduleProcessor()),
    REQ_DONE_SCHEDULE("DoneScheduleReq", new ReqDoneScheduleProcessor()),
    REQ_CANCEL_SCHEDULE("CancelScheduleReq", new ReqCancelScheduleProcessor()),
    REQ_UPDATE_SCHEDULE("UpdateScheduleReq", new ReqUpdateScheduleProcessor()),
    REQ_GET_SCHEDULE_INFO("ScheduleReq", new ReqGetScheduleInfoProcessor()),
    REQ_SCHEDULES("SchedulesReq", new ReqSchedulesProcessor()),
    REQ_FETCH_MESSAGE_SCHEDULE_TIP("FetchScheduleTipMessageReq", new ReqFetchScheduleTipProcessor()),
    REQ_MESSAGE_SCHEDULE_TIP_HAS_READ("ScheduleTipMessageReadReq", new ReqScheduleTipHasReadProcessor()),
    RSP_SCHEDULE_DELETE("DeleteScheduleRsp", new RspDeleteScheduleProcessor()),
    RSP_SCHEDULE_GET("ScheduleRsp", new RspGetScheduleProcessor()),
    RSP_SCHEDULES("SchedulesRsp", new RspAllSchedulesProcessor()),
    RSP_FETCH_SCHEDULE_TIP_MSG("FetchScheduleTipMessageRsp", new RspFetchScheduleTipMsgProcessor()),
    /**
     * "ScheduleTipMessage" and "FetchScheduleTipMessageRsp" are distinct keys, because
     * equalsIgnoreCase compares the full string, not a prefix or suffix.
     */
    RSP_SCHEDULE_TIP_MSG("ScheduleTipMessage", new RspScheduleTipMsgProcessor()),

    NTY_CREATESCHEDULE("ScheduleInfoNty", new NtyScheduleInfoProcessor()),
    NTY_DONESCHEDULE("DoneScheduleNty", new NtyDoneScheduleProcessor()),
    NTY_CANCELSCHEDULE("ScheduleCanceledNty", new NtyCancelScheduleProcessor()),
    NTY_USERPENDANT("UserPendantNty", new NtyChangeHeadPandentProcessor()),

    /**
     * All MicKey request, response and status codes through NTY_MICKEYSTATUS are in otherMoudle,
     * so they share the same switch as the schedule codes.
     */
    REQ_SEND_MICKEY_QRCODE("MicKeyQrCodeReq", new ReqSendMicKeyQrCodeProcessor()),
    REQ_SEND_ENABLE_MICKEY_TOKEN("EnableMicKeyTokenReq", new ReqSendSecureKeyProcessor()),
    REQ_SEND_ENABLE_MICKEY("EnableMicKeyReq", new ReqEnableMicKeyProcessor()),
    REQ_SEND_RELIEVE_LOST("MicKeyRelieveLostReq", new ReqSendRelieveLostProcessor()),
    RSP_MIC_KEY_QRCODE("MicKeyQrCodeRsp", new RspMicKeyQRCodeProcessor()),
    RSP_MIC_KEY_RELIEVELOST("MicKeyRelieveLostRsp", new RspMickeyRelieveLostProcessor()),
    RSP_ENABLE_MIC_KEY("EnableMicKeyRsp", new RspEnableMicKeyProcessor()),
    RSP_ENABLE_MIC_KEY_TOKEN("EnableMicKeyTokenRsp", new RspEnableMicKeyTokenProcessor()),
    NTY_MICKEYSTATUS("MicKeyStatusNty", new NtyMicKeyStatusProcessor()),

    // 头像框
    REQ_CHANGE_HEAD_PENDANT("UpdatePendantReq", new ReqChangeHeadPandentProcessor()),

    //定位上报
    REQ_GEO_LOCATION_REPORT("GeoReportReq", new ReqGeoReportLocationProcessor()),

    //获取rtctoken
    REQ_RTC_TOKEN("RtcTokenReq", new ReqRtcTokenProcessor()),
    /**
     * The RTC token, RTC call and RTC room codes are not listed in any module array. The
     * exceptions are the ones they share with group entries: "GroupMessage", "GroupInfoRsp" and
     * "FetchGroupMessageRsp".
     */
    RSP_RTC_TOKEN("RtcTokenRsp", new RspRtcTokenProcessor()),

    REQ_RTC("RtcReq", new ReqRtcProcessor()),

    //rtcroom  消息到达
    RTC_ROOM_MESSAGE("GroupMessage", new RspRtcRoomMessageProcessor()),

    NEQ_RTC_OVER("RtcOverReq", new ReqRtcOverProcessor()),

    //加入rtc房间
    REQ_JOIN_RTC_ROOM("RtcRoomReq", new ReqJoinRtcRoomProcessor()),

    /**
     * Second "GroupInfoRsp" constant after RSP_GROUPINFO_SINGLE, so parse never returns it. Since
     * that string is in groupModule, sendProcessor(RSP_GROUP_INFO_RTC_ROOM) also yields UNKNOWN
     * while the group module is off, even though the constant is RTC-related.
     */
    RSP_GROUP_INFO_RTC_ROOM("GroupInfoRsp", new RspRtcRoomGroupInfoProcessor()),

    //到服务器 获取消息
    RSP_FETCH_RTC_ROOM_MESSAGE_SERVER("FetchMessageReq", new ReqFetchRtcRoomMessageServerProcessor()),

    //到服务器 获取消息回执
    RSP_FETCH_RTC_ROOM_MESSAGE("FetchGroupMessageRsp", new RspFetchRtcRoomMessageProcessor()),

    //rtc 状态更新
    NTY_RTC_ROOM_WAITING_STATUS("RoomWaitingStatusNty", new NtyRtcRoomWaitingStatusProcessor()),

    //上传日志
    SYS_NTY_PULL_LOG("PullLogSysNty", new SysNtyPullLogProcessor()),

    //消息对方正在输入
    MESSAGE_KEYBOARDINPUT("KeyboardInputMessage", new KeyboardInputMessageProcessor()),

    NTY_ACTIVE_STATUS_CHANGE("ActiveStatusChangeNty", new NtyActiveStatusChangeProcessor()),

    // 上传日志
    UP_LOAD_LOG("", new RspUpLoadLogProcessor()),

    RSP_SYSTEM_MSG_PROCESSED("SystemMsgProcessedRsp", new RspSystemMsgProcessedProcessor()),

    NTY_RECEPT("ReceptNty", new NtyReceptProcessor()),

    //服务器通知有系统消息到达
    NTY_NEWSYSNTY("NewSysNty", new NtyNewSysProcessor()),

    //获取系统消息
    REQ_GETSYSNTY("GetSysNtyReq", new ReqGetSysNtyProcessor()),
    /**
     * REQ_GETSYSNTY and REQ_GET_SYS_NTY both carry "GetSysNtyReq" and each build a separate
     * ReqGetSysNtyProcessor. parse returns REQ_GETSYSNTY, the one declared first.
     */
    REQ_GET_SYS_NTY("GetSysNtyReq", new ReqGetSysNtyProcessor()),


    //获取vpn网址
    REQ_GET_VPN_WEB_LIST("getVpnList", new ReqGetVpnWebListProcessor()),

    NTY_SYSTEM_RTC("RtcSysNty", new NtyRtcProcessor()),

    //获取外语学习   url
    REQ_STUDY_CENTER_URL("StudyCenterUrlReq", new ReqStudyCenterUrlProcessor()),
    RSP_STUDY_CENTER_URL("StudyCenterUrlRsp", new RspStudyCenterUrlProcessor()),

    /**
     * Returned by parse and sendProcessor whenever no constant matches or the code is filtered
     * out, so callers get UnknownProcessor instead of null. It is declared last, so any real code
     * above wins over it. A lookup of "unknown" in any case also lands here through the ordinary
     * scan.
     */
    UNKNOWN("UnKnown", new UnknownProcessor());

    static public String[] friendModule = {"loadLocalFriendGroups", "FriendInfoEndRsp", "FriendGroupRsp", "FriendGroupsRsp",
            "FriendInfoNty", "UpdateUserStatusNty", "UserHeadReq", "UserInfoReq", "FriendGroupsReq", "FriendsReq",
            "FriendInfoRsp", "UpdateUserStatusReq", "fetchStranger", "DomainUserInfoReq", "DomainUserInfoRsp",
            "AlreadyFriendRsp", "UpdateFriendNoDisturbRsp", "UpdateFriendNoDisturbReq", "Transfer2queryReq", "EmployeeIdRsp", "EmployeeIdReq",
            "UserInfoNty", "DomainUserNameInfoReq", "DomainUserNameInfoRsp", "VerificationCodeReq", "ValidateReq", "ValidateRsp",
            "ResetPasswordReq", "ResetPasswordRsp"};

    static public String[] contactsModule = {"loadLocalFriendGroups", "FriendInfoEndRsp", "FriendGroupRsp", "FriendGroupsRsp",
            "FriendInfoNty", "UpdateUserStatusNty", "UserHeadReq", "FriendGroupsReq", "FriendsReq",
            "UpdateUserStatusReq", "fetchStranger", "UserSignatureNty", "UpdateFriendRemarkReq", "UpdateUserSignatureReq",
            "UpdateUserSignatureReq", "UserHeadNty", "DeleteFriendGroupRsp", "MoveFriendToRsp", "UpdateFriendGroupNameRsp",
            "UpdateFriendGroupOrderRsp", "UpdateFriendRemarkRsp", "DeleteFriendRsp", "DeleteFriendNty", "AddFriendWithoutValidateSucceededSysNty",
            "AddFriendSucceededSysNty", "AddFriendFailSysNty", "AddedFriendSucceededSysNty", "AddFriendSysNty", "AddFriendAnswerSysNty",
            "AddFriendAnswerReq", "AddFriendReq", "GetFriendRuleRsp", "GetFriendRuleReq", "DeleteFriendReq", "AddFriendAnswerProcessedRsp",
            "MoveFriendToReq", "updateLocalFriendGroups", "loadLocalMicFriendGroups"};


    /**
     * Consulted by removeModule only while isStartGroupModule is false, using exact,
     * case-sensitive membership. Besides the group constants, it also switches off the RTC room
     * entries whose codes are "GroupMessage", "GroupInfoRsp" or "FetchGroupMessageRsp".
     */
    static public String[] groupModule = {"localGroups", "GroupsInfoRsp", "GroupsRsp", "UpdateGroupRemarkRsp", "DisableGroupNty",
            "AddGroupDivideRsp", "DeleteGroupDivideRsp", "DeleteGroupUserRsp", "ExitGroupRsp", "MoveGroupToRsp", "MyGroupInfoRsp",
            "GroupInfoRsp", "UpdateGroupDivideNameRsp", "UpdateGroupDivideOrderRsp", "GroupUserInfosRsp",
            "AddedGroupUserInfosNty", "SetGroupAdminRsp", "TransferGroupNty", "UpdateGroupNickNameRsp",
            "JoinGroupReq", "CreateGroupReq", "CreateGroupRsp", "InviteUserJoinGroupReq", "DeleteGroupUserReq", "UpdateGroupUserSettingReq",
            "UpdateGroupUserSettingRsp", "UpdateGroupInfoReq", "GroupHeadNty", "GroupUserIdsReq", "GroupUserIdsRsp",
            "JoinGroupRsp", "UpdateGroupRemarkReq", "GroupDividesRsp", "GroupUserSettingRsp", "GroupInfoReq", "GroupUserInfoRsp",
            "GroupDividesReq", "GroupUserInfoReq", "GroupSingleUserInfoReq", "GroupsReq", "GroupFileOperatedReq", "GroupFileDownloadComplete",
            "GroupFileAddedNty", "GroupFileDeletedNty", "GroupFilesReq", "GroupFilesRsp", "InviteReq", "FolderHandleReq", "GroupMessage",
            "FetchGroupMessageRsp", "GroupMessageSync", "UpdateGroupNickNameReq", "ExitGroupReq", "DisableGroupReq", "SetGroupAdminReq",
            "TransferGroupReq", "TransferGroupRsp", "ResetGroupAdminReq"};

    /**
     * Checked against isStartOfficialModule. The last three strings tie the official message fetch
     * and delivery codes to the same switch as the account and menu codes.
     */
    static public String[] officialMoudle = {"localOfficialAccounts", "OfficialAccountsReq", "OfficialAccountReq",
            "OfficialMenusReq", "UpdateOfficialAccountUserSettingReq", "OfficialMenuClickReq", "OfficialHttpReq",
            "OfficialHttpContentReq", "OfficialMsgReceivedReq", "OfficialAccountsRsp", "OfficialAccountRsp",
            "OfficialMenusRsp", "OfficialMenuClickRsp",
            "UpdateOfficialAccountUserSettingRsp", "OfficialHttpRsp", "OfficialHttpContentRsp",
            //消息
            "OfficialAccountMessage", "FetchOfficialAccountMessageReq", "FetchOfficialAccountMessageRsp"
    };

    /**
     * Checked against isStartOtherModule. It covers schedules, MicKey, pendants, geo reporting and
     * "getVpnList", so one flag hides all of those features' codes.
     */
    static public String[] otherMoudle = {"CreateScheduleReq", "DeleteScheduleReq", "DoneScheduleReq", "CancelScheduleReq",
            "UpdateScheduleReq", "ScheduleReq", "SchedulesReq", "FetchScheduleTipMessageReq", "ScheduleTipMessageReadReq",
            "DeleteScheduleRsp", "ScheduleRsp", "SchedulesRsp", "FetchScheduleTipMessageRsp",
            "ScheduleTipMessage", "ScheduleInfoNty", "DoneScheduleNty", "ScheduleCanceledNty", "UserPendantNty",
            "MicKeyQrCodeReq", "EnableMicKeyTokenReq", "EnableMicKeyReq", "MicKeyRelieveLostReq", "MicKeyQrCodeRsp",
            "MicKeyRelieveLostRsp", "EnableMicKeyRsp", "EnableMicKeyTokenRsp", "MicKeyStatusNty", "UpdatePendantReq",
            "GeoReportReq", "getVpnList"};

    /**
     * Checked against isStartDeviceModule. Only these three exact strings are filtered; the device
     * fetch request uses the shared "FetchMessageReq" code and is not affected.
     */
    static public String[] deviceMoudle = {"FetchDeviceMessageRsp", "DeviceMessage", "DeviceMessageSync"};

    static public String[] systemModule = {};

    /**
     * The code string that parse compares against and that removeModule looks up in the module
     * arrays. Constants are process-wide singletons, so changing it affects every caller.
     */
    private String value;
    /**
     * One processor object per constant, created in the constant's initialiser and shared by every
     * use of that constant.
     */
    private CMDProcessor processor;


    /**
     * Runs once per constant during class initialisation, storing the code and processor exactly
     * as given.
     */
    MTCmd(String value, CMDProcessor processor) {
        this.value = value;
        this.processor = processor;
    }

    public String getValue() {
        return value;
    }

    /**
     * Because the constant is shared, a new value immediately changes what parse matches and what
     * removeModule filters for everyone. It can also create or remove a collision with another
     * constant's code.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the same instance on every call. Anything a processor keeps between calls is
     * therefore shared by all handling of that command.
     */
    public CMDProcessor getProcessor() {
        return processor;
    }

    /**
     * Replaces the handler for this constant process-wide. Later calls to getProcessor, including
     * through parse results, see the new object.
     */
    public void setProcessor(CMDProcessor processor) {
        this.processor = processor;
    }

    /**
     * Resolves an incoming code string. It first asks removeModule whether the code belongs to a
     * disabled module, then scans for the first constant whose value equals the string ignoring
     * case, and returns UNKNOWN on no match.
     */
    static public MTCmd parse(String cmd) {
        // Starting from UNKNOWN lets both the filtered path and the no-match path return the
        // fallback without a separate branch.
        MTCmd r = UNKNOWN;
        // The filter runs before the scan and uses exact-case set membership. So with the group
        // module off, "GroupMessage" is rejected, but "groupmessage" passes the filter and is then
        // matched to GROUP_MESSAGE by the case-insensitive scan.
        if (removeModule(cmd)) {
            return r;
        }
        // values() hands back a fresh copy of the constants array on each call, and the scan is
        // linear over all of them in declaration order.
        for (MTCmd it : MTCmd.values()) {
            // equalsIgnoreCase returns false for a null argument, so parse(null) matches nothing
            // and returns UNKNOWN. A case-only difference still matches, for example "loginreq"
            // gives REQ_LOGIN.
            if (it.getValue().equalsIgnoreCase(cmd)) {
                r = it;
                // Stopping at the first hit is what makes earlier constants win over later ones
                // with the same code.
                break;
            }
        }
        return r;
    }

    /**
     * Vets a constant that is already chosen rather than looking one up. It checks only the
     * constant's value against the disabled modules and returns either UNKNOWN or the very same
     * constant, never a different entry with the same code.
     */
    static public MTCmd sendProcessor(MTCmd cmd) {
        MTCmd r = UNKNOWN;
        // Calls getValue on the argument, so the argument must not be null. For example, with the
        // group module off, RTC_ROOM_MESSAGE fails here because its value "GroupMessage" is in
        // groupModule.
        if (removeModule(cmd.getValue())) {
            return r;
        }
        return cmd;
    }

    // 命令码属于未启用的模块时返回 true
    static public boolean removeModule(String cmd) {
        // Checks exactly four arrays against four flags: otherMoudle, groupModule, officialMoudle
        // and deviceMoudle. A code listed in several of them is filtered if any one of those
        // modules is off.
        boolean result = false;
        // The configuration is fetched on every call, so a flag change takes effect on the next
        // lookup without restarting anything.
        SDKConfig config = MTDtManager.getDefault().getSdkConfig();
        // The && short-circuits, so the set is built from the array only when the module is off;
        // otherwise the membership test is skipped. Membership is exact and case-sensitive, unlike
        // parse's scan.
        if (!config.isStartOtherModule && new HashSet<>(Arrays.asList(otherMoudle)).contains(cmd)) {
            result = true;
        }
        // Each check sets result independently and none clears it, so the order of the four checks
        // does not change the outcome.
        if (!config.isStartGroupModule && new HashSet<>(Arrays.asList(groupModule)).contains(cmd)) {
            result = true;
        }
        if (!config.isStartOfficialModule && new HashSet<>(Arrays.asList(officialMoudle)).contains(cmd)) {
            result = true;
        }
        // The device check only covers the three strings in deviceMoudle, so shared codes like
        // "FetchMessageReq" are never removed by it.
        if (!config.isStartDeviceModule && new HashSet<>(Arrays.asList(deviceMoudle)).contains(cmd)) {
            result = true;
        }
        // false means the code may proceed to matching or be used as is; true makes both callers
        // return UNKNOWN.
        return result;

    }
}
