/*
 * Handles a group-info reply for one group and decides whether it answers this client's create
 * request, updates a group already enabled locally, or reports a newly joined group. onMessage
 * builds a Group from the reply, caches and saves it and requests its files, then branches. The
 * create and join paths both fetch recent messages through doFetchPartMessage, request member info
 * and add the group to the divide model through addGroupInfo. The update path calls
 * updateGroupInfo instead. Each path ends by posting its own notices on BizRxBus.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.conversation.LoadMessage;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Group;
import greendao.gen.LastTimestamp;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 拉取登录时我的群组信息.
 *
 */
public class RspMyGroupInfoProcessor  extends AbstractMessageProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try{
        	// The pending timeout entry is cleared before parsing, so it is cleared even when
        	// parsing fails.
        	AsynTimeoutChecker.getDefault().removeContent("UpdateGroupInfoReq");
        	int cliId = message.getHead().getCliSeqId();
        	Messages.MyGroupInfoRsp myGroupInfoRsp = Messages.MyGroupInfoRsp.parseFrom(message.getBody());
        	printReceived(message.getHead(), myGroupInfoRsp);

        	Group group = new Group();
        	Pb2DbBean.toGroupInfo(group, myGroupInfoRsp);
        	group.setUserId(this.getUserId());

        	// The stored row must be read before addOrUpdateGroup below overwrites it, since its
        	// previous status picks the update or join path. With no stored row, hasGroup stays
        	// false and the status stays empty, so the join path is taken unless this is a create
        	// reply.
        	Group oldGroup = DBHelper.getDefault().getGroupService().get(this.getUserId() , group.getGroupId());
        	
        	boolean hasGroup = false;
        	String myGroupStatus = "";
        	if(GeneralUtils.isNotNull(oldGroup)){
        		hasGroup = true;
        		myGroupStatus = oldGroup.getMyGroupStatus();
        	    
        	}
        	
        	// 更新数据
        	MTDtManager.getDefault().putGroupInfo(group);
        	groupDb().addOrUpdateGroup(group);
        	//请求群公告文件.
        	MTCmd.sendProcessor(MTCmd.REQ_GROUP_FILES).getProcessor().
        	doRequest(group.getGroupId());

        	// A reply whose sequence id equals the one saved under creategroupid is treated as the
        	// answer to this client's create request; it takes the create path and returns before
        	// the status check.
        	if (SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "creategroupid") == cliId){
        		doFetchPartMessage(group.getGroupId());

            	MTCmd.REQ_GroupUserInfo.getProcessor().doRequest(myGroupInfoRsp.getGroupInfoRsp().getGroupId());

        		//本地群更新.
        		addGroupInfo(group);
        		groupDb().addOrUpdateGroup(group);
        		BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
        				HandlerMsg.WHAT_CREATE_GROUP_SUCCESS
        						, group)));
        		return ;
        		
        	}	

        	//群已存在且状态可用.
        	if(hasGroup && myGroupStatus.equals(Messages.MyGroupStatus.GROUP_ENABLE.name())){
        		// Reached only for a group already stored locally whose previous status equals the
        		// GROUP_ENABLE name; its divide entry is replaced rather than added.
        		updateGroupInfo(message , group);
        	}else{
        		
        		// Join path: the same steps as the create path except the second database write,
        		// and it posts a join notice instead of a create notice.
        		doFetchPartMessage(group.getGroupId());
            	MTCmd.REQ_GroupUserInfo.getProcessor().doRequest(myGroupInfoRsp.getGroupInfoRsp().getGroupId());

        		//本地群更新.
        		addGroupInfo(group);
        		//post addEvent.
        		BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
        				HandlerMsg.WHAT_JOIN_GROUP_SUCCESS
        						, group)));
        	}
        }catch(Exception e){
            e.printStackTrace();
            logger.error(e);
        }
    }
    
    /**
     * 发送拉取最近群消息的消息包.
     * @param groupId 群id
     */
    private void doFetchPartMessage(final String groupId){
    	// The timestamp is computed once and used both for the fetch request and for the group's
    	// last-read row, so the two always match; both carry the same group id and type 1.
    	long currentTime = NTPTime.now() - 3000;
    	
    	LoadMessage loadMessage = new LoadMessage();
    	loadMessage.setContactType(1);
    	loadMessage.setRecentId(groupId);
    	
    	loadMessage.setTimeStamp(currentTime);
    	loadMessage.setUserId(getUserId());
    	MTCmd.RSP_FECTH_GROUP_MESSAGE_FOR_PART.getProcessor().doRequest(loadMessage);
    	
        //更新最后阅读时间.
        LastTimestamp lastTimestamp = new LastTimestamp();
        lastTimestamp.setContactId(groupId);
        //1指的是群
        lastTimestamp.setType(1l);
        lastTimestamp.setTimestamp(currentTime);
        lastTimestamp.setUserId(getUserId());
        //保存数据
        lastTimestampDb().addOrUpdate(lastTimestamp);

        logger.info("RspMyGroupInfoProcessor 最后阅读时间：" + currentTime);
    }
    
    
   

    /**
     * 添加群信息.
     */

	private void addGroupInfo(Group grpInfo){
		//更新群
		MTCoreData coreData = MTCoreData.getDefault();
		// Adds a new GroupInfoModel under the group's own divide id in the shared model, then
		// pushes the whole model to the optional mid-business listener and posts it on the bus.
		AllGroupDivideModel allGroupDivideModel = coreData.getAllGroupDivideModel();
		GroupInfoModel groupInfoModel = new GroupInfoModel(grpInfo);
		groupInfoModel.setGroupId(grpInfo.getGroupId());
		allGroupDivideModel.addGroupToDivide( groupInfoModel,grpInfo.getGroupDivideId());
		IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
		if (midBizNotice != null){
			midBizNotice.onPostAllGroupDivide(allGroupDivideModel);
		}
		
		BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE , allGroupDivideModel)));
		logger.warn("RspMoveGroupToProcessor is post all data" + grpInfo.getGroupId());
	}

    /**
     * 更新群信息.
     *
     * @param message
     *            TMProtocol
     * @param grpInfo GroupInfo
     */
    private void updateGroupInfo(TMProtocol message, Group grpInfo) {
    	// Replaces the group's entry, located by divide id and group id, then posts refresh
    	// notices for the group info and conversation views. The signature and name success
    	// notices follow only when this reply's sequence id equals the one saved under
    	// ReqUpdateGroupInfoCliId.
    	MTCoreData coreData = MTCoreData.getDefault();
		AllGroupDivideModel allGroupDivideModel = coreData.getAllGroupDivideModel();
		
		GroupInfoModel groupInfoModel = new GroupInfoModel(grpInfo);
		groupInfoModel.setGroupId(grpInfo.getGroupId());
		allGroupDivideModel.updateGroupInfo(grpInfo.getGroupDivideId() , grpInfo.getGroupId(), groupInfoModel);
		
		BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, 
				new MessageModel(303)));
		//更新界面刷新.
		BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, 
				new MessageModel(grpInfo.getGroupId(), HandlerMsg.WHAT_UPDATE_GROUP_INFO)));
		
		BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, 
				new MessageModel(grpInfo.getGroupId(), HandlerMsg.WHAT_UPDATE_GROUP_INFO_FOR_CONVERSATION)));
		
    	int cliId = SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "ReqUpdateGroupInfoCliId");
        if (cliId == message.getHead().getCliSeqId()){
			BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, 
					new MessageModel(HandlerMsg.WHAT_UPDATE_GROUP_SIGNATURE_SUCCESS)));
        	BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, 
        			new MessageModel(grpInfo.getGroupId(), HandlerMsg.WHAT_UPDATE_GROUP_NAME_SUCCESS)));
        }
    }
}
