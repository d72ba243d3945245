/*
 * Holds the process-wide, in-memory state of the messaging SDK: login progress flags, and caches
 * of groups, group settings, friends, official accounts, last messages per conversation, pinned
 * and pending conversations, drafts and scheduled tips. Callers reach it through the lazily
 * created singleton from getDefault. Many lookups read a map first and, on a miss, load from the
 * DBHelper services and store the row so the next call skips the database, while others always go
 * to the database. The last-message maps are chosen by an integer conversation type (0, 1, 3 or
 * 4). The display-name helpers combine database rows, cached friends and, as a last resort, a
 * user-info request.
 */
package com.zennoza.tm.tminner.sdkstorage;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.KickoutModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.schedule.ScheduleTipMsg;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.IMidUpdateConversation;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.ChatDraftMsg;
import greendao.gen.ConversationPending;
import greendao.gen.Friend;
import greendao.gen.Group;
import greendao.gen.GroupMessageDB;
import greendao.gen.GroupSetting;
import greendao.gen.GroupUser;
import greendao.gen.LastGroupMessage;
import greendao.gen.LastPersonMessage;
import greendao.gen.OfficialAccountInfo;
import greendao.gen.OfficialAccountMsg;
import greendao.gen.PersonMessage;
import greendao.gen.TopList;
import greendao.util.ShowNameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state lives in instance fields of the one singleton; the HashMap caches and the tip queue
 * have no locking, while the last-message, chat list and pending-conversation maps are
 * ConcurrentHashMap.
 */
public class MTDtManager { 
	/**
	 * Login phases in increasing order; isInLogining and isFirstInLogining compare loginStatus
	 * against these values, so the numeric order 0 < 1 < 2 matters.
	 */
	public static final int BEGIG_LOGIN=0;
	public static final int FETCH_FIRST_END=1;
	public static final int FETCH_SECOND_END=2;
	/**
	 * Cleared to null by resetAllStroeCache.
	 */
	public KickoutModel kickoutModel;
	public int loginStatus=BEGIG_LOGIN;
	private SDKConfig sdkConfig;

	private IMidBizNotice midBizNotice;
	private IMidUpdateConversation midUpdateConversation;
	private boolean isGetGroupSetting=true;

	private boolean isFetchFirstEnd=false;

	private boolean needTcpSelect=false;
	private boolean isLoginWithToken=false;

	/**
	 * Only grows through updateReqLoginCount; resetAllStroeCache does not reset it.
	 */
	private int reqLoginCount=0;

	/**
	 * sdk是否正在初始化登录
	 * @return
     */
	public boolean isInLogining(){
		// True in both BEGIG_LOGIN and FETCH_FIRST_END, false once the status reaches
		// FETCH_SECOND_END or any larger value.
		if(loginStatus<FETCH_SECOND_END){
			return true;
		}
		return false;
	}

	public boolean isFirstInLogining(){
		// True only while the status is below FETCH_FIRST_END, that is still at BEGIG_LOGIN.
		if(loginStatus<FETCH_FIRST_END){
			return true;
		}
		return false;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public boolean isGetGroupSetting() {
		return isGetGroupSetting;
	}

	public void setGetGroupSetting(boolean getGroupSetting) {
		isGetGroupSetting = getGroupSetting;
	}

	public boolean isFetchFirstEnd() {
		return isFetchFirstEnd;
	}

	public void setFetchFirstEnd(boolean fetchFirstEnd) {
		isFetchFirstEnd = fetchFirstEnd;
	}

	public boolean isNeedTcpSelect() {
		return needTcpSelect;
	}

	public void setNeedTcpSelect(boolean needTcpSelect) {
		this.needTcpSelect = needTcpSelect;
	}

	public boolean isLoginWithToken() {
		return isLoginWithToken;
	}

	public void setLoginWithToken(boolean loginWithToken) {
		isLoginWithToken = loginWithToken;
	}

	public int getReqLoginCount() {
		return reqLoginCount;
	}

	public void updateReqLoginCount() {
		this.reqLoginCount+=1;
	}



	/**
	 * volatile is needed for the double-checked locking in getDefault, so a thread that sees a
	 * non-null reference also sees the fully constructed object.
	 */
	private static volatile MTDtManager defaultInstance;

	public static MTDtManager getDefault() {
		// The outer check skips locking after creation; the inner check stops two threads that
		// both saw null from creating two instances.
		if (defaultInstance == null) {
			synchronized (MTDtManager.class) {
				if (defaultInstance == null) {
					defaultInstance = new MTDtManager();
				}
			}
		}
		return defaultInstance;
	}


	public Map<String, ConversationPending> getConversationPending() {
		// Returns the live map, so changes made by the caller change the cache itself.
		return conversationPendingCash;
	}

	public Map<String, TopList> getTopListMapCache() {
		return topListMapCache;
	}

	public void resetTopList(List<TopList> allTopList) {
		// Cleared before the null check, so passing null leaves an empty cache; entries are keyed
		// by target id and a later duplicate overwrites an earlier one.
		this.topListMapCache.clear();
		if(allTopList==null) return;
		for(TopList top : allTopList){
			this.topListMapCache.put(top.getTargetId(),top);
		}
	}

	public void resetLocalDraftList(List<ChatDraftMsg> chatDraftMsgs){
		this.chatDraftMsgHashMap.clear();
		if(chatDraftMsgs==null) return;
		for(ChatDraftMsg msg :chatDraftMsgs){
			this.chatDraftMsgHashMap.put(msg.getChatId(),msg);
		}
	}

	public ChatDraftMsg findLocalChatDraftMsg(String userId, String targetId){
		ChatDraftMsg draftMsg=null;
		// Once any draft is cached, a miss here returns null without touching the database; the
		// database is queried only while the cache is empty, and a row found there is cached under
		// its chat id.
		if(chatDraftMsgHashMap!=null && chatDraftMsgHashMap.size()>0){
			draftMsg=this.chatDraftMsgHashMap.get(targetId);
		}else{
			draftMsg=DBHelper.getDefault().getChatDraftMsgService().getChatDraftMsg(userId,targetId);
			if(draftMsg!=null){
				this.chatDraftMsgHashMap.put(draftMsg.getChatId(),draftMsg);
			}
		}
		return draftMsg;
	}

	public void updateTopList(TopList t){
		if(t==null) return;
		// Status 0 removes the pinned entry; any other status stores or replaces it.
		if(t.getStatus()==0){
			this.topListMapCache.remove(t.getTargetId());

		}else{
			this.topListMapCache.put(t.getTargetId(),t);
		}
	}

	public void resetConversationPending(List<ConversationPending> allConversationPending) {
		
		// Same clear-first rule as resetTopList: a null list leaves the cache empty.
		conversationPendingCash.clear();
		if(allConversationPending==null) return;
		for(ConversationPending t : allConversationPending){
			conversationPendingCash.put(t.getTargetId(),t);
		}
	}



	public List<String> getQuickReplyList() {
		return quickReplyList;
	}



	public void setQuickReplyList(List<String> quickReplyList) {
		// A null argument keeps the previous list; a non-null list is stored by reference, not
		// copied.
		if(quickReplyList!=null){
			this.quickReplyList=quickReplyList;
		}
	}


	public void updateConversationPending(ConversationPending t) {
		if(t==null) return;
		// Here status 0 stores the entry and any other status removes it, the reverse of
		// updateTopList.
		if(t.getStatus()==0){
			conversationPendingCash.put(t.getTargetId(),t);
		}else{
			conversationPendingCash.remove(t.getTargetId());
		}
	}


	/**
	 * Friend models keyed by friend user id; filled only by the addOrUpdate methods, never from
	 * the database by the lookups below.
	 */
	Map<String, FriendModel> mapMtUsersModel  = new HashMap<String, FriendModel>();
	/**
	 * Filled lazily by findOfficialInfoVmById and not cleared by resetAllStroeCache.
	 */
	Map<String, OfficialInfoModel> mapMtOfficials  = new HashMap<String, OfficialInfoModel>();
	Map<String, Group> mapGroups  = new HashMap<String, Group>();
	Map<String, Integer> mapGroupSetting = new HashMap<String, Integer>();
	HashMap<String, Object> personMsgIds = new HashMap<String, Object>();
	HashMap<String, Object> groupMsgIds  = new HashMap<String, Object>();
	/**
	 * Four last-message maps keyed by peer id; getLastMsgMap picks one by conversation type 0, 1,
	 * 3 or 4.
	 */
	Map<String, MessageInfo> mapLastPersonMsgs =new ConcurrentHashMap<String, MessageInfo>(); 
	Map<String, MessageInfo> mapLastGroupMsgs  =new ConcurrentHashMap<String, MessageInfo>();  
	Map<String, MessageInfo> mapLastOfficialMsgs  =new ConcurrentHashMap<String, MessageInfo>();  
	Map<String, MessageInfo> mapLastDeviceMsgs  =new ConcurrentHashMap<String, MessageInfo>();
	Map<String,List<MessageInfo>> chatMsgList =new ConcurrentHashMap<String, List<MessageInfo>>();
	Map<String,ConversationPending> conversationPendingCash=new ConcurrentHashMap<String, ConversationPending>();
	/**
	 * FIFO of scheduled tips; putScheduleTipInfos keeps tip message ids unique.
	 */
	Queue<ScheduleTipMsg> tipMsgQueue =new LinkedList<ScheduleTipMsg>();
	List<String> quickReplyList=new ArrayList<>();
	Map<String,TopList> topListMapCache=new HashMap<>();
	Map<String,ChatDraftMsg> chatDraftMsgHashMap=new HashMap<>();

	/**
	 * Each cleared map is then replaced by a new instance, so a reference handed out earlier (for
	 * example by getPersonMsgIds or getAllScheduleTip) keeps the old, now empty object. The
	 * friend, official, top-list, pending-conversation, quick-reply and chat list caches are left
	 * untouched, and the draft map is replaced without clearing. The timeout checker and the
	 * request-id registry in SDKUtils are reset as well.
	 */
	public void resetAllStroeCache() {
		AsynTimeoutChecker.getDefault().reset();
		mapGroups.clear();
		mapGroups  = new HashMap<String, Group>();
		mapGroupSetting.clear();
		mapGroupSetting = new HashMap<String, Integer>();
		mapLastPersonMsgs.clear();
		mapLastPersonMsgs =new ConcurrentHashMap<String, MessageInfo>();
		mapLastGroupMsgs.clear();
		mapLastGroupMsgs  =new ConcurrentHashMap<String, MessageInfo>();
		mapLastOfficialMsgs.clear();
		mapLastOfficialMsgs=new ConcurrentHashMap<String, MessageInfo>();
		mapLastDeviceMsgs.clear();
		mapLastDeviceMsgs=new ConcurrentHashMap<String, MessageInfo>();
		tipMsgQueue.clear();
		tipMsgQueue =new LinkedList<ScheduleTipMsg>();
		personMsgIds.clear();
		personMsgIds = new HashMap<String, Object>();
		groupMsgIds.clear();
		groupMsgIds  = new HashMap<String, Object>();
		SDKUtils.removeAllReqId();
		kickoutModel=null;
		chatDraftMsgHashMap=new HashMap<>();
		// System.gc only requests a collection; the runtime may ignore it.
		System.gc();
	}
	
	
	public void putGroupSetting(GroupSetting grSetting) {
		if (grSetting == null)
	return;
		
		// Any existing entry for the group is replaced by the new message setting.
		if(mapGroupSetting.containsKey(grSetting.getGroupId())){
			mapGroupSetting.remove(grSetting.getGroupId());
		}
		mapGroupSetting.put(grSetting.getGroupId(),grSetting.getMessageSetting());
	}

	
	
	public int getGroupSetting(String groupId,String userId) {
		// A miss loads from the database; when no row exists, 0 is cached so later calls for the
		// same group return 0 without another query until putGroupSetting or a reset replaces it.
		if(mapGroupSetting.get(groupId)==null){
			GroupSetting grSetting=DBHelper.getDefault().getGroupService().getGroupSetting(userId,groupId);
			if(grSetting==null){
			 mapGroupSetting.put(groupId, 0);
				return 0;
			
			}
			putGroupSetting(grSetting);
			return grSetting.getMessageSetting();
		}
		return mapGroupSetting.get(groupId);
	}

	/**
	 * Keyed by group id; an existing entry for the same group is replaced.
	 */
	public void putGroupInfo(Group groupInfoVo) {
		if (groupInfoVo != null) {
			if (mapGroups.containsKey(groupInfoVo.getGroupId())) {
				mapGroups.remove(groupInfoVo.getGroupId());
			}
		}
		mapGroups.put(groupInfoVo.getGroupId(), groupInfoVo);
	}

	public void removeGroupInfo(Group groupInfoVo) {
		if (groupInfoVo != null) {
			if (mapGroups.containsKey(groupInfoVo.getGroupId())) {
				mapGroups.remove(groupInfoVo.getGroupId());
			}
		}
	}



	/**
	 * Cache only: returns null for a group that was never loaded.
	 */
	public Group getGroupInfo(String groupId) {
		return mapGroups.get(groupId);
	}

	public void putScheduleTipInfos(ScheduleTipMsg scheduleTipVm) {
		if (scheduleTipVm == null) {
			return;
		}
		// Linear scan over the queue; TextUtils.equals treats two null tip ids as equal, so a
		// second tip with a null id is also rejected.
		for (ScheduleTipMsg tip : tipMsgQueue) {
			if (TextUtils.equals(tip.getTipMsgid(), scheduleTipVm.getTipMsgid()))
				return;
		}
		
		tipMsgQueue.offer(scheduleTipVm);
		
	}

	public ScheduleTipMsg getScheduleTip() {
		// Removes and returns the oldest tip, or null when the queue is empty.
		return tipMsgQueue.poll();
	}
	
	public boolean isExitsSheduleTip(){
		if(tipMsgQueue != null&&tipMsgQueue.size()>0)
			return true;
		
		return false;
	}
	
	

	/**
	 * Returns the live queue; polling from it consumes tips for every caller.
	 */
	public Queue<ScheduleTipMsg> getAllScheduleTip() {
		return tipMsgQueue;
	}

	public OfficialInfoModel findOfficialInfoVmById(String userId,String offcialId) {
		// A null or empty id returns null before the cache or database is consulted.
		if (GeneralUtils.isNullOrEmpty(offcialId))
			return null;
		
		// Only found accounts are cached; an id with no database row is queried again on every
		// call.
		if (mapMtOfficials.containsKey(offcialId)) {
			return mapMtOfficials.get(offcialId);
		} else {
			OfficialAccountInfo ovo = DBHelper.getDefault().getOfficialAccountInfoService().getOfficialAccount(userId,offcialId);
			if (GeneralUtils.isNotNull(ovo)) {
				OfficialInfoModel of =new OfficialInfoModel(ovo);
				
				mapMtOfficials.put(offcialId, of);
				return of;
			} else{
				return null;
				}
			
		}
	}

	/**
	 * 用在聊天里，只需要通过数组做缓存，提升数据查询速度
	 * @param groupId
	 * @return
     */
	public Group findGroupInfoByIdForConversation(String groupId) {
		// Cache first; on a miss the group is loaded for the current user from MTCoreData and
		// cached only when found.
		if (mapGroups.get(groupId) == null) {
			Group groupInfoVo = DBHelper.getDefault().getGroupService().get(MTCoreData.getDefault().getUserid(),groupId);
			if (groupInfoVo != null) {
				putGroupInfo(groupInfoVo);
			}
			return groupInfoVo;
		}
		return mapGroups.get(groupId);
	}
	public Group findGroupInfoById(String groupId) {
		// Always queries the database and never fills mapGroups.
		Group groupInfoVo = DBHelper.getDefault().getGroupService().get(MTCoreData.getDefault().getUserid(),groupId);
		if (GeneralUtils.isNotNull(groupInfoVo)) {
			return groupInfoVo;
		}
		return null;
	}


	public MessageInfo lastestMessage(String peerId, Integer type) {
		if (GeneralUtils.isNull( getLastMsgMap(type)))
			return null;
		
		// Null when the chosen map has no entry for the peer or the peer id is empty; an unknown
		// type reads a fresh empty map and so also gives null.
		MessageInfo mvo=getLastMsgMap(type).get(peerId);
		if (GeneralUtils.isNull(mvo)||GeneralUtils.isNullOrEmpty(peerId))
			return null;
		return mvo;
	}
	
	public long getSecondMessageTime(String peerId ,Integer type){
		long timestamp =0;
		String userId=MTCoreData.getDefault().getUserid();
		if(GeneralUtils.isNullOrEmpty(peerId)){
			return 0;
		}
		// Type 0 reads the last-person-message table and falls back to the person message table;
		// type 1 does the same with the group tables; type 3 has a single official source. Other
		// types and misses return 0.
		if (type.intValue() == 0) {
			
			LastPersonMessage pmvo = DBHelper.getDefault().getLastPersonMessageService().getLastSecondMessage(userId,peerId);
			if (pmvo != null) {
				timestamp = pmvo.getTimestamp();
				return timestamp;
			}else{
				PersonMessage pmsg=DBHelper.getDefault().getPersonMessagService().getLastSecondMessage(userId,peerId);
				if (pmsg != null) {
					timestamp = pmsg.getTimestamp();
					return timestamp;
				}
			} 
		} else if (type.intValue() == 1) {
			
		
			LastGroupMessage mvo = DBHelper.getDefault().getLastGroupMessageService().getLastSecondGroupMessage(userId,peerId);
			if (mvo != null ) {
				timestamp = mvo.getTimestamp();
				return timestamp;
			}else{
				GroupMessageDB groupMessage=DBHelper.getDefault().getGroupMessageServic().getLastSecondMessage(userId,peerId);
				if(groupMessage != null){
					timestamp=groupMessage.getTimestamp();
					return timestamp;
				}
			}
		} else if (type.intValue() == 3){
			OfficialAccountMsg msg=DBHelper.getDefault().getOfficialAccountMsgService().getLastSecondOfficailMsg(userId,peerId);
			if(msg != null){
				timestamp=msg.getTimestamp();
				return timestamp;
			}
		}
		return 0;
	}

	/**
	 * Unknown types get a new empty map on every call (ArrayMap from KitKat on, HashMap before),
	 * so reads find nothing and writes into it are lost.
	 */
	public Map<String, MessageInfo> getLastMsgMap(Integer type) {
		if (type.equals(0))
			return mapLastPersonMsgs;
		if (type.equals(1))
			return mapLastGroupMsgs;
		if (type.equals(3))
			return mapLastOfficialMsgs;
		if (type.equals(4))
			return mapLastDeviceMsgs;
		else
			return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? new ArrayMap<String, MessageInfo>(): new HashMap<String, MessageInfo>();
	}

	/**
	 * Keeps the newest message per peer and returns false only for an empty peer id or null
	 * message; every other path returns true, whether or not the map changed.
	 */
	public boolean setLastMsg(String peerId, MessageInfo mvo, Integer type) {

		if (GeneralUtils.isNullOrEmpty(peerId) || GeneralUtils.isNull(mvo)) {
			return false;
		}

		MessageInfo oldMvo = MTDtManager.getDefault().getLastMsgMap(type).get(peerId);
		if (GeneralUtils.isNotNull(oldMvo)) {
			// Example: cached timestamp 100 with server id "a". Incoming 90 is ignored; incoming
			// 100 with id "a" replaces it; 100 with id "b" is ignored; 120 replaces it.
			if(oldMvo.getTimestamp()> mvo.getTimestamp()) {
				return true;
			}else if(oldMvo.getTimestamp()== mvo.getTimestamp()){
				if( oldMvo.getSvrMsgId().equals(mvo.getSvrMsgId())){
					if (type.equals(0)) {
						mapLastPersonMsgs.put(peerId,mvo);
					} else if (type.equals(1)) {
						mapLastGroupMsgs.put(peerId,mvo);
					} else if (type.equals(3)) {
						mapLastOfficialMsgs.put(peerId, mvo);
					}else if (type.equals(4)) {
						mapLastDeviceMsgs.put(peerId, mvo);
					}
				}
				return true;
			}
		} 
		// Reached when nothing is cached or the incoming message is newer; a type other than 0, 1,
		// 3 or 4 stores nothing.
		if (type.equals(0)) {
			mapLastPersonMsgs.put(peerId, mvo);
		} else if (type.equals(1)) {
			mapLastGroupMsgs.put(peerId, mvo);
		} else if (type.equals(3)) {
			mapLastOfficialMsgs.put(peerId, mvo);
		}else if (type.equals(4)) {
			mapLastDeviceMsgs.put(peerId, mvo);
		}
		return true;
	}

	/**
	 * Same replacement rules as setLastMsg, without a result to report.
	 */
	public void updateLastMsg(String peerId, MessageInfo mvo, Integer type) {

		if (GeneralUtils.isNullOrEmpty(peerId) || GeneralUtils.isNull(mvo)) {
			return;
		}
		Map<String,MessageInfo> map=getLastMsgMap(type);
		if(map==null){
			return;
		}
		MessageInfo oldMvo = MTDtManager.getDefault().getLastMsgMap(type).get(peerId);
		if (GeneralUtils.isNotNull(oldMvo)) {
			if(oldMvo.getTimestamp()> mvo.getTimestamp()) {
				return;
			}else if(oldMvo.getTimestamp()== mvo.getTimestamp()){
				if( oldMvo.getSvrMsgId().equals(mvo.getSvrMsgId())){
					if (type.equals(0)) {
						mapLastPersonMsgs.put(peerId,mvo);
					} else if (type.equals(1)) {
						mapLastGroupMsgs.put(peerId,mvo);
					} else if (type.equals(3)) {
						mapLastOfficialMsgs.put(peerId, mvo);
					}else if (type.equals(4)) {
						mapLastDeviceMsgs.put(peerId, mvo);
					}
				}
				return;
			}
		} 
		if (type.equals(0)) {
			mapLastPersonMsgs.put(peerId, mvo);
		} else if (type.equals(1)) {
			mapLastGroupMsgs.put(peerId, mvo);
		} else if (type.equals(3)) {
			mapLastOfficialMsgs.put(peerId, mvo);
		}else if (type.equals(4)) {
			mapLastDeviceMsgs.put(peerId, mvo);
		}
	}

	public void clearMessageCache(String peerId,Messages.RecentContactType contactType) {
		// The protobuf enum's number selects the map with the same 0, 1, 3, 4 keys as
		// getLastMsgMap; any other number reaches a throwaway map and removes nothing.
		Map<String,MessageInfo> map=getLastMsgMap(contactType.getNumber());
		if(GeneralUtils.isNull(map)){
			return;
		}
		map.remove(peerId);
	}

	/**
	 * Reads the database on every call and never returns null; an empty list stands for no
	 * members.
	 */
	public List<GroupUser> getGroupUserById(String groupId) {
		List<GroupUser> allGroupUsers = DBHelper.getDefault().getGroupService().getAllGroupUsers(MTCoreData.getDefault().getUserid(),groupId);
		if(GeneralUtils.isNotNull(allGroupUsers)){
			return allGroupUsers;
		}
		return new ArrayList<>();
	}

	public String getGroupUserNameByUserId(String groupId, String userId) {

		//群内排序：群昵称 ＞ 好友备注 ＞ 网名；
		List<GroupUser> groupUsersVo = getGroupUserById(groupId);
		// Name order: group nickname, then friend display name when the user is a friend of the
		// current user, then the group member's nickname, then the cached friend's nickname or the
		// member's user name.
		if (groupUsersVo != null && groupUsersVo.size() > 0) {
			for (GroupUser item : groupUsersVo) {
				// Loads the full member list and scans it linearly; the first member with a
				// matching user id decides the result.
				if (item.getFriendUserId().equals(userId)) {

					if (GeneralUtils.isNotNullOrEmpty(item.getGroupNickName())) {
						return item.getGroupNickName();
					}

					FriendModel mtUser2 =findFriendModelByFriendUid(userId);
					if (GeneralUtils.isNotNull(mtUser2)&&MTCoreData.getDefault().getIsFriend(MTCoreData.getDefault().getUserid(), userId) && GeneralUtils.isNotNullOrEmpty(mtUser2.displayName())) {
						return mtUser2.displayName();
					}

					// When the member has no nickname, the cached friend's own nickname wins over
					// the stored user name.
					if (!GeneralUtils.isNotNullOrEmpty(item.getUserNickname())) {
						if (GeneralUtils.isNotNull(mtUser2)&&GeneralUtils.isNotNull(mtUser2.getFriend())) {
							return mtUser2.getFriend().getUserNickName();
						}
						return  item.getUserName();
					}
					return item.getUserNickname();
				}
			}
			// The user is not in the group: use a cached friend model, else send a REQ_USER_INFO
			// request for the id and return the empty string this time.
			FriendModel cacheUser = findFriendModelByFriendUid(userId);
			if (cacheUser != null)
				return cacheUser.displayName();
			else if (userId != null) {
				MTCmd.sendProcessor(MTCmd.REQ_USER_INFO).getProcessor().doRequest(userId);

			}
		} else {
			FriendModel cacheUser = findFriendModelByFriendUid(userId);
			if (cacheUser != null){
				return cacheUser.displayName();
			} else if (userId != null) {
				MTCmd.sendProcessor(MTCmd.REQ_USER_INFO).getProcessor().doRequest(userId);

			}
		}
		return "";
	}


	/**
	 * Queries only the one member row; any exception is swallowed and the empty string is
	 * returned.
	 */
	public String getNewGroupUserNameByUserId(String groupId, String userId) {

		//群内排序：群昵称 ＞ 好友备注 ＞ 网名；
		try {
			GroupUser groupUser=DBHelper.getDefault().getGroupService().getGroupUser(MTCoreData.getDefault().getUserid(),groupId,userId);
			if(groupUser!=null){

				if (GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName())) {
					return groupUser.getGroupNickName();
				}

				// An alias wins next; when the member nickname differs it is appended, e.g. alias
				// "Ann" with nickname "annie" gives "Ann(annie)", while equal values give just
				// "Ann".
				if(GeneralUtils.isNotNullOrEmpty(groupUser.getUserAlias())){
					if(GeneralUtils.isNotNullOrEmpty(groupUser.getUserNickname())&&!groupUser.getUserNickname().equals(groupUser.getUserAlias())){
						return groupUser.getUserAlias()+"("+groupUser.getUserNickname()+")";
					}
					return groupUser.getUserAlias();
				}

				// For the current user, their own account nickname is used before friend data.
				if(userId.equals(MTCoreData.getDefault().getUserid())){
					return MTCoreData.getDefault().getSelfInfo().getAccount().getUserNickName();
				}

				// A friend row in the database gives the friend's display name before the member's
				// nickname and user name.
				Friend friend=DBHelper.getDefault().getFriendDb().getFriend(MTCoreData.getDefault().getUserid(),userId);//好友
				if(friend!=null){
					return new FriendModel(friend).displayName();
				}

				if(GeneralUtils.isNotNullOrEmpty(groupUser.getUserNickname())){
					return groupUser.getUserNickname();
				}

				if(GeneralUtils.isNotNullOrEmpty(groupUser.getUserName())){
					return groupUser.getUserName();
				}

				// Last resort: the cached friend model, otherwise a user-info request and the
				// empty string.
				FriendModel cacheUser = findFriendModelByFriendUid(userId);
				if (cacheUser != null){
					return cacheUser.displayName();
				} else if (userId != null) {
					MTCmd.sendProcessor(MTCmd.REQ_USER_INFO).getProcessor().doRequest(userId);

				}

			}else{
				FriendModel cacheUser = findFriendModelByFriendUid(userId);
				if (cacheUser != null){
					return cacheUser.displayName();
				} else if (userId != null) {
					MTCmd.sendProcessor(MTCmd.REQ_USER_INFO).getProcessor().doRequest(userId);

				}
			}
		}catch (Exception e){

		}
		return "";
	}

	/**
	 * A member row is expected here: a null row makes the first check throw, the exception is
	 * caught and the empty string is returned. Order is group nickname, own account name via
	 * ShowNameUtils, friend display name, then ShowNameUtils.showNameWithRemark on the member.
	 */
	public String getNewGroupUserName(String groupId, String userId) {

		//群内排序：群昵称 ＞ 好友备注 ＞ 网名；
		try {
			GroupUser groupUser=DBHelper.getDefault().getGroupService().getGroupUser(MTCoreData.getDefault().getUserid(),groupId,userId);
			if(GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName())){
				return groupUser.getGroupNickName();
			}

			if(userId.equals(MTCoreData.getDefault().getUserid())){
				return ShowNameUtils.showAccountName(MTCoreData.getDefault().getSelfInfo().getAccount());
			}
			Friend friend=DBHelper.getDefault().getFriendDb().getFriend(MTCoreData.getDefault().getUserid(),userId);//好友
			if(friend!=null){
				return new FriendModel(friend).displayName();
			}
			return ShowNameUtils.showNameWithRemark(groupUser);
		}catch (Exception e){

		}
		return "";
	}

	public int getOfficialInfoSetting(String userId,String id) {
		OfficialAccountInfo offVo = DBHelper.getDefault().getOfficialAccountInfoService().getOfficialAccount(userId,id);
		if (GeneralUtils.isNotNull(offVo)) {
			// 0 when no official account row exists for this user and id.
			return Integer.valueOf(offVo.getMessageSetting());
		} else {
			return 0;
		}
	}

	/**
	 * Returns the live map; resetAllStroeCache later replaces the field, so a saved reference
	 * keeps the old object.
	 */
	public HashMap<String, Object> getPersonMsgIds() {
		return personMsgIds;
	}

	public void setPersonMsgIds(HashMap<String, Object> peerMsgIds) {
		this.personMsgIds = peerMsgIds;
	}

	public HashMap<String, Object> getGroupMsgIds() {
		return groupMsgIds;
	}

	public void setGroupMsgIds(HashMap<String, Object> groupMsgIds) {
		this.groupMsgIds = groupMsgIds;
	}



	public KickoutModel getKickoutModel() {
		return kickoutModel;
	}



	public void setKickoutModel(KickoutModel kickoutModel) {
		this.kickoutModel = kickoutModel;
	}
	
	

	public boolean isFriendShip(String userId,String friendUserId){
		 // No friend group id means false; otherwise the friend group's type decides: types 1 and
		 // 2 give false, any other type gives true.
		 String groupId=DBHelper.getDefault().getFriendRelationshipDB().getFriendGroupId(userId,friendUserId);
		 if(GeneralUtils.isNotNullOrEmpty(groupId)){
			Long groupType= DBHelper.getDefault().getFriendGroupDB().getFriendGroupType(userId,groupId);
			 if(groupType.longValue()==2L||groupType.longValue()==1L){
				 return false;
			 }else{
				 return true;
			 }
		 }
		 
		 return false;
	}





	public FriendModel addOrUpdateFriendInfoModel(String friendUserId, FriendModel friendInfoModel) {
		// When a model is already cached, that same object is kept so references held elsewhere
		// still see the update: both Friend objects go to ReflectionUtil.copyProperties, and the
		// status list and device flag come from the incoming model. The returned model is the one
		// now stored in the cache.
		FriendModel cacheUser = mapMtUsersModel.get(friendUserId);
		if (cacheUser != null) {
			Friend friend = cacheUser.getFriend();
			ReflectionUtil.copyProperties(friendInfoModel.getFriend(), friend);
			cacheUser.setFriend(friend);
			cacheUser.setStatusList(friendInfoModel.getStatusList());
			cacheUser.setDevice(friendInfoModel.isDevice());
			friendInfoModel = cacheUser;
		}
		mapMtUsersModel.put(friendUserId, friendInfoModel);

		return friendInfoModel;
	}

	public FriendModel addOrUpdateFriendDetail(Friend d) {
		// Replaces the Friend on an existing cached model, or wraps the row in a new model; either
		// way the cached model is returned.
		FriendModel cacheUser = mapMtUsersModel.get(d.getFriendUserId());
		if(cacheUser != null) {
			cacheUser.setFriend(d);
		}else{
			cacheUser = new FriendModel(d);
		}
		mapMtUsersModel.put(d.getFriendUserId(), cacheUser);
		return cacheUser;
	}


	public FriendModel findFriendModelByFriendUid(String userId) {
		// Cache only, with no database fallback; null when the friend was never added.
		FriendModel cacheUser = this.mapMtUsersModel.get(userId);
		return cacheUser;
	}

	public Friend findFriendByFriendUserId(String friendUserId) {
		FriendModel  mtUser=mapMtUsersModel.get(friendUserId);
		if(GeneralUtils.isNotNull(mtUser))
			return mtUser.getFriend();
		return null;
	}

	public void deleteFriendModelById(String friendUserId) {
		mapMtUsersModel.remove(friendUserId);
	}


	public IMidBizNotice getMidBizNotice() {
		return midBizNotice;
	}

	public void setMidBizNotice(IMidBizNotice midBizNotice) {
		this.midBizNotice = midBizNotice;
	}

	public IMidUpdateConversation getMidUpdateConversation() {
		return midUpdateConversation;
	}

	public void setMidUpdateConversation(IMidUpdateConversation midUpdateConversation) {
		// Once a non-null listener is held, later calls are ignored; a null held listener can
		// still be replaced.
		if(this.midUpdateConversation==null){
			this.midUpdateConversation = midUpdateConversation;
		}

	}

	public SDKConfig getSdkConfig() {
		// When no config was set, returns a new config with every listed module flag false and the
		// internal flag false; it is not stored, so each call builds a fresh one.
		SDKConfig sdkConfig=this.sdkConfig;
		if(sdkConfig==null){
			sdkConfig=new SDKConfig();
			sdkConfig.isStartOfficialModule=false;
			sdkConfig.isStartGroupModule=false;
			sdkConfig.isStartDeviceModule=false;
			sdkConfig.isStartOtherModule=false;
			sdkConfig.isInternalVersion=false;

		}
		return sdkConfig;
	}

	public void setSdkConfig(SDKConfig sdkConfig) {
		this.sdkConfig = sdkConfig;
	}
}
