/*
 * Applies a server reply that moves a friend into another friend group, updating the in-memory
 * group model, the local database and listeners. onMessage parses the reply and calls
 * dealwithInfo, which regroups the cached FriendModel and posts notices. It then reloads the
 * Friend row, sets the new group id on it and hands it to asyn2Db for background persistence.
 * dealwithInfo sets the mIsdelete field, which asyn2Db reads to choose between removing and
 * upserting the relationship, so dealwithInfo must run first.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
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

import greendao.gen.Friend;
import greendao.gen.FriendRelationship;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 移动联系人.
 */
public class RspMoveFriendToProcessor  extends AbstractMessageProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    /**
     * 是否删除联系人.
     */
    private boolean mIsdelete = false;

	@Override
	public void onMessage(TMProtocol message) throws Throwable {
		try{
			Messages.MoveFriendToRsp moveFriendToRsp =   Messages.MoveFriendToRsp.parseFrom(message.getBody());
			printReceived(message.getHead(), moveFriendToRsp);
			String friendUserId = moveFriendToRsp.getFriendUserId();

			String newGroupId = moveFriendToRsp.getNewFriendGourpId();
			//更新数据信息
			dealwithInfo(friendUserId, newGroupId);

			//更新数据库信息.
	    	Friend friend = DBHelper.getDefault().getFriendDb().getFriend(this.getUserId(), friendUserId);
	    	// A missing friend row stops processing before any background database work, although
	    	// dealwithInfo may already have changed the in-memory group model.
	    	if(GeneralUtils.isNull(friend)){
				logger.info("friend is null");
	    		return;
	    	}

	    	// The new group id is set here too, so the upsert path in asyn2Db stores both the
	    	// friend row and its relationship under the new group.
	    	friend.setFriendGroupId(newGroupId);

	    	//更新数据库信息.
	    	asyn2Db(friend , mIsdelete);
	    	
		}catch(Exception e){
			e.printStackTrace();
			logger.error(e);
		}
	}
	
	/**
	 * Both the cached FriendModel and the database Friend row must exist; if either is missing it
	 * returns before touching the group model, leaving mIsdelete as it was. The current user's
	 * strangers and blacklist group ids are read first so the new group id can be matched against
	 * them.
	 */
	private void dealwithInfo(String friendUserId , String newFriendGroupId){
		logger.info("dealwithInfo");
		String strangersGroupId = DBHelper.getDefault().getFriendGroupDB().getStrangeGroupid(getUserId());
		String blackListId = DBHelper.getDefault().getFriendGroupDB().getBlackListGroupId(getUserId());
		
		MTDtManager dtManager = MTDtManager.getDefault();
		FriendModel friendModel = dtManager.findFriendModelByFriendUid(friendUserId);
		if(GeneralUtils.isNull(friendModel)){
			logger.info("friendModel is null");
			return;
		}

    	Friend friend = DBHelper.getDefault().getFriendDb().getFriend(this.getUserId(), friendUserId);
    	if(GeneralUtils.isNull(friend)){
			logger.info("friend is null");
    		return;
    	}

    	
		// The old group id must be read before setFriend replaces the model's Friend; read
		// afterwards, it would already be the new id and deleteFriend would look in the wrong
		// group.
		String oldFriendGroupId = friendModel.getFriend().getFriendGroupId();
		friend.setFriendGroupId(newFriendGroupId);
		friendModel.setFriend(friend);
		
		
		//移除原来的群组，将联系人加入到新的分组中.
		MTCoreData coreData = MTCoreData.getDefault();
		AllFriendGroupsModel allFriendGroupsModel = coreData.getAllFriendGroupsModel();
		allFriendGroupsModel.deleteFriend(friendUserId, oldFriendGroupId);
		
		
		// Strangers move: the friend is only removed from the group model, not re-added, its
		// status is updated in the database, and a delete notice plus an info-update notice
		// carrying the model are posted.
		if(newFriendGroupId.equals(strangersGroupId)) {
			mIsdelete = true;
			friendDb().updateFriendStatus(getUserId(),friendUserId );
			BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(friendUserId, 
					HandlerMsg.WHAT_FRIEND_DELETE)));
			BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_FRIEND_UPDATE_INFO , friendModel)));
		}else if(newFriendGroupId.equals(blackListId)){
			// Blacklist move: the group id is written to the database here, the friend is re-added
			// under the blacklist group and a blacklist success notice is posted.
			mIsdelete = true;
			friendDb().updateFriendGroupId(getUserId(),friendUserId, blackListId);
			allFriendGroupsModel.addNewFriend(newFriendGroupId, friendModel);
			BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(friendUserId, 
					HandlerMsg.WHAT_MOVE_FRIEND_TO_BLACKLIST_FOR_MIC_SUCCESS)));
		}else{
			allFriendGroupsModel.addNewFriend(newFriendGroupId, friendModel);
		}
		dtManager.addOrUpdateFriendInfoModel(friendUserId, friendModel);
		
		// After every move the whole group model goes to the optional mid-business listener and
		// onto the bus.
		IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
		if (midBizNotice != null){
			midBizNotice.onPostAllFriendDivide(allFriendGroupsModel);
		}
		BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(
				HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE , allFriendGroupsModel)));
		// The company-update notice is posted only when the group model and its group list are
		// both present.
		if(GeneralUtils.isNull(allFriendGroupsModel) || GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())){
			logger.info("friend group is null or list is null");
			return;
		}
		
		BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(friend.getFriendUserId(), 
				HandlerMsg.WHAT_FRIEND_INFO_UPDATE_COMPANY)));
	}
	
	
	/**
	 * 异步操作数据库.
	 */
	private void asyn2Db(final Friend friend, final boolean isdelete){
		//异步加载.
		CmdWorker.runnable(new Runnable() {
			
			@Override
			public void run() {
				// Runs on a CmdWorker thread. The delete path only removes the current login
				// user's relationship, so nothing is re-added; the other path builds a
				// relationship from the friend's user, group and friend ids and upserts it along
				// with the friend row.
				if(isdelete){
					//黑名单 和陌生人组，不添加，但是却是要移除原来的关系.
					friendRelationshipDb().deleteRelationship(MTCoreData.getDefault().getUserid(), friend.getFriendUserId());
				}else{
					FriendRelationship friendRelationship = new FriendRelationship();
					friendRelationship.setUserId(friend.getUserId());
					friendRelationship.setFriendGroupId(friend.getFriendGroupId());
					friendRelationship.setFriendUserId(friend.getFriendUserId());
					//更新数据信息.
					friendRelationshipDb().addOrUpdate(friendRelationship);
					friendDb().addOrUpdate(friend);
				}
			}
		});
	}
}
