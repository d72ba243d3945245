/*
 * Applies a server reply that moves a group into another group divide. onMessage parses the reply
 * and passes it to dealwithProcessor, which loads the group row for the current user, moves its
 * GroupInfoModel between divides in the shared AllGroupDivideModel, refreshes the cache and
 * listeners, and saves the new divide id. If the group is not stored locally, the reply changes
 * nothing.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Group;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 
 * 移动群组处理.
 * 
 */
public class RspMoveGroupToProcessor  extends AbstractProcessor {

	private final L logger = new L(this.getClass().getSimpleName());

	@Override
	public void onMessage(TMProtocol message) throws Throwable {
		try{
			Messages.MoveGroupToRsp moveGroupToRsp = Messages.MoveGroupToRsp.parseFrom(message.getBody());
			printReceived(message.getHead(),moveGroupToRsp);
			dealwithProcessor(moveGroupToRsp);
		}catch(Exception e){
			e.printStackTrace();
			logger.error(e);
		}
	}
	
	/**
	 * dealwithProcessor.
	 * 
	 * @param moveGroupToRsp Messages.MoveGroupToRsp
	 */
	private void dealwithProcessor(Messages.MoveGroupToRsp moveGroupToRsp){
		
		String groupId = moveGroupToRsp.getGroupId();
		String dividedId = moveGroupToRsp.getNewGroupDivideId();
		
		MTCoreData coreData = MTCoreData.getDefault();
		AllGroupDivideModel allGroupDivideModel = coreData.getAllGroupDivideModel();
		
		
		Group group = DBHelper.getDefault().getGroupService().get(this.getUserId() , groupId);
		
		// removeGroup must run while the row still holds the old divide id; setting the new id
		// first would remove it from the wrong divide. A fresh GroupInfoModel is then built from
		// the updated row and added under the new divide.
		if(GeneralUtils.isNotNull(group)){
			//移除分组信息.
			allGroupDivideModel.removeGroup(groupId,group.getGroupDivideId());
			//重新设置分组信息.
			group.setGroupDivideId(dividedId);
			//重新添加
			GroupInfoModel groupInfoModel = new GroupInfoModel(group);
			groupInfoModel.setGroupId(group.getGroupId());
			//添加到分组当中
			allGroupDivideModel.addGroupToDivide( groupInfoModel,dividedId);
			
			//更新数据
			IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
			if (midBizNotice != null){
				midBizNotice.onPostAllGroupDivide(allGroupDivideModel);
			}
			// The updated row also replaces the cached group info before the whole divide model is
			// posted on the bus.
			MTDtManager.getDefault().putGroupInfo( group);
			
			//发送更新消息.
			BizRxBus.getDefault().post(new BizMtNotice(
					MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE , allGroupDivideModel)));
			logger.warn("RspMoveGroupToProcessor is post all data" + moveGroupToRsp.getGroupId());
		}
		//更新数据库.
		if(GeneralUtils.isNotNull(group)){
			group.setGroupDivideId(dividedId);
			groupDb().addOrUpdateGroup(group);
		}
	}
}
