package com.zennoza.tm.tminner.greendao.dbImpl;

import android.database.Cursor;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageIsUnread;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.GroupMessageDB;
import greendao.gen.GroupMessageDBDao;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Access to the group message table through greenDAO. Every query is scoped to the owning UserId.
 */
public class GroupMessageService {
	private GroupMessageDBDao	dao	= null;

	public GroupMessageService(DaoSession daoSession) throws Exception {
		if (daoSession == null)
			throw new Exception("GroupMessageService can't create by null session");
		this.dao = daoSession.getGroupMessageDBDao();
	}

	public boolean isExist(String userId, String svrMsgId) {
		// This checks the table, scoped to one user. The single-argument overload checks only the
		// in-memory id map.
		long l = dao.queryBuilder().where(GroupMessageDBDao.Properties.UserId.eq(userId),GroupMessageDBDao.Properties.SvrMsgId.eq(svrMsgId)).count();
		return l > 0;
	}

	public boolean isExist(String svrMsgId) {
		return MTDtManager.getDefault().getGroupMsgIds().containsKey(svrMsgId);
	}

	public boolean insert(GroupMessageDB groupMessage) {
		// Duplicates are detected against the in-memory id map, not the table. A known id is never
		// inserted again and returns false, but a revoke or self-revoke overwrites the stored
		// record through addOrUpdate.
		if (isExist(groupMessage.getSvrMsgId())) {
			if (groupMessage.getMsgType() == MTMessageType.REVOKE_MESSAGE.value()
					|| groupMessage.getMsgType() == MTMessageType.SELF_REVOKE_MESSAGE.value()) {
				addOrUpdate(groupMessage);
			}
			return false;
		}
		return dao.insert(groupMessage) > 0;
	}

	public int unreadCount(String userId, String groupId, long timestamp) {
		int count = 0;
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();
		qb.where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(groupId),
				GroupMessageDBDao.Properties.Timestamp.gt(timestamp));
		List<GroupMessageDB> list = qb.build().list();
		for (GroupMessageDB def : list) {
			// Each message adds whatever isMessageShouldInUnread returns for its sender and type.
			// Rows not counted as unread add nothing.
			count += MessageIsUnread.isMessageShouldInUnread(def.getUserId(), def.getGroupUserId(), def.getMsgType());
		}
		return count;
	}

	/**
	 * <p>
	 * The amount of unread messages in the specified group ( user id UserId,
	 * group id GroupId )
	 */
	public int getUnReadMsgCountByGroupId(String userId, String groupId, long timestamp ) {
		// TODO message type should define as global variable.
		String sql = String.format("select count(*) from GROUP_MESSAGE_DB "
				+ "where USER_ID = '%s' and GROUP_ID = '%s' and MSG_TYPE in(4,24,25,7,20,0,1) "
				+ "and USER_ID != GROUP_USER_ID and timestamp > %d",
				escapeSql(userId), escapeSql(groupId), timestamp);

		// Only the listed message types are counted, and only messages not sent by the user
		// (USER_ID != GROUP_USER_ID). Both ids are escaped before being formatted into the
		// literals.
		Cursor cursor = null;
		int count = 0;
		cursor = dao.getDatabase().rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	public List<GroupMessageDB> getUnreadMessages(String userId, String gid,
			long lastLoginTime) {
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();
		qb.where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(gid),
				GroupMessageDBDao.Properties.Timestamp.gt(lastLoginTime));
		qb.orderDesc(GroupMessageDBDao.Properties.Timestamp);
		// Newest first with a limit, so at most the 500 most recent messages after lastLoginTime
		// are returned.
		qb.limit(500);
		return qb.build().list();
	}
	
	/**
	 * Messages newer than the given time, oldest first
	 */
	public List<GroupMessageDB> getUnreadMessagesAsc(String userId, String gid,
			long lastLoginTime) {
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();
		qb.where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(gid),
				GroupMessageDBDao.Properties.Timestamp.gt(lastLoginTime));
		qb.orderAsc(GroupMessageDBDao.Properties.Timestamp);
		// Ascending with a limit, so at most the 500 oldest messages after lastLoginTime are
		// returned.
		qb.limit(500);
		return qb.build().list();
	}
	
	/**
	 * Messages with startTime <= timestamp < endTime, oldest first
	 */
	public List<GroupMessageDB> getBetweenMessages(String userId, String gid,
			long startTime, long endTime) {
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();
		qb.where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(gid),
				GroupMessageDBDao.Properties.Timestamp.ge(startTime),
				GroupMessageDBDao.Properties.Timestamp.lt(endTime));
		qb.orderAsc(GroupMessageDBDao.Properties.Timestamp);
		qb.limit(500);
		return qb.build().list();
	}


	public GroupMessageDB getLastSecondMessage(String userId, String gid) {
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();
		qb.where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(gid));
		qb.orderDesc(GroupMessageDBDao.Properties.Timestamp);
		// Skips the newest message and returns the one before it. The result is null when the
		// group has fewer than two messages.
		qb.limit(1).offset(1);
		List<GroupMessageDB> list = qb.build()
				.forCurrentThread().list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	public GroupMessageDB lastMessage(String userId, String groupId) {
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();
		qb.where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(groupId));
		qb.orderDesc(GroupMessageDBDao.Properties.Timestamp);
		qb.limit(1);
		List<GroupMessageDB> list = qb.build().forCurrentThread()
				.list();

		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public GroupMessageDB earestMessage(String userId, String groupId) {
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();
		qb.where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(groupId));
		qb.orderAsc(GroupMessageDBDao.Properties.Timestamp);
		qb.limit(1);
		GroupMessageDB def = qb.build().forCurrentThread()
				.unique();
		return def;
	}

	public GroupMessageDB findMessage(String userId, String msgSvrId) {
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();
		qb.where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.SvrMsgId.eq(msgSvrId));
		// Highest Id first, so if a server id was stored more than once, the latest row wins.
		qb.orderDesc(GroupMessageDBDao.Properties.Id);
		qb.limit(1);

		List<GroupMessageDB> list = qb.build().forCurrentThread()
				.list();

		if (list != null && list.size() > 0) {
			return list.get(0);
		}

		return qb.build().forCurrentThread()
				.unique();
	}
	
	public GroupMessageDB findMessage(String userId,String groupId, String msgSvrId) {
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();
		qb.where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(groupId),
				GroupMessageDBDao.Properties.SvrMsgId.eq(msgSvrId));
		qb.orderDesc(GroupMessageDBDao.Properties.Id);
		qb.limit(1);

		List<GroupMessageDB> list = qb.build().forCurrentThread()
				.list();

		if (list != null && list.size() > 0) {
			return list.get(0);
		}

		return qb.build().forCurrentThread()
				.unique();
	}

	/**
	 * Returns the latest messages of the group, newest first
	 */
	public List<GroupMessageDB> getGroupMessages(String userId, String gid,
			Integer limit) {
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();
		qb.where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(gid));
		qb.orderDesc(GroupMessageDBDao.Properties.Timestamp);
		qb.limit(limit);
		return qb.build().list();
	}

	public List<GroupMessageDB> getGroupMessagesByTime(String userId,
			String gid, long endTime, int limit) {
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();
		qb.where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(gid),
				GroupMessageDBDao.Properties.Timestamp.le(endTime));
		qb.orderDesc(GroupMessageDBDao.Properties.Timestamp);
		qb.limit(limit);
		return qb.build().list();
	}

	public GroupMessageDB addOrUpdate(GroupMessageDB groupMessageDB) {
		if (GeneralUtils.isNull(groupMessageDB)) // chat record null
			return null;
		MTDtManager dtManager = MTDtManager.getDefault();
		boolean b = dtManager.getGroupMsgIds().containsKey(groupMessageDB.getSvrMsgId());
		if (b) {
			// The row written is the stored entity after copyProperties runs, not the caller's
			// object, and that entity is what gets returned.
			GroupMessageDB def = findMessage(groupMessageDB.getUserId(),groupMessageDB.getGroupId(), groupMessageDB.getSvrMsgId());
			ReflectionUtil.copyProperties(groupMessageDB, def);

			groupMessageDB = def;
		}
		dao.insertOrReplace(groupMessageDB);
		return groupMessageDB;
	}

	public GroupMessageDB addOrUpdateSend(GroupMessageDB groupMessageDB) {
		if (GeneralUtils.isNull(groupMessageDB)) // chat record null
			return null;
		GroupMessageDB def = findMessage(groupMessageDB.getUserId(),groupMessageDB.getGroupId(), groupMessageDB.getSvrMsgId());
		// Resending a message that is already stored updates that row instead of adding another.
		if (def != null) { // The message is reintroduced
			ReflectionUtil.copyProperties(groupMessageDB, def);
			// The send status is set explicitly after the property copy, so the status the caller
			// passed in is what gets stored.
			def.setSendStatus(groupMessageDB.getSendStatus());
			groupMessageDB = def;
		}
		dao.insertOrReplace(groupMessageDB);
		return groupMessageDB;
	}

	/**
	 * Delete chat record
	 */
	public void deleteMessage(String userId, String groupId) {
		// Rows are deleted in SQL without being loaded. Entities already cached in the session
		// stay attached, unlike clearGroupRecord, which loads the rows and deletes them with
		// deleteInTx.
		dao.queryBuilder().where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(groupId)).buildDelete().forCurrentThread()
				.executeDeleteWithoutDetachingEntities();
	}

	public void setMsgPlay(String userId, String messageSvrId) {
		GroupMessageDB messageDB =
				dao.queryBuilder().where(GroupMessageDBDao.Properties.UserId.eq(userId),
						GroupMessageDBDao.Properties.SvrMsgId.eq(messageSvrId))
						.build().forCurrentThread().unique();
		if (messageDB != null) {
			messageDB.setMediaPlayed(true);
			dao.update(messageDB);
		}
	}

	/**
	 * Looks for the chat record whose meta carries the given rid
	 */
	public GroupMessageDB searchMessageByRecId(String userId, String groupId,
			String rid) {

		// Matches the JSON fragment "rid":"<rid>" anywhere in the meta. unique() throws if more
		// than one record matches.
		GroupMessageDB def = dao.queryBuilder().where(GroupMessageDBDao.Properties.UserId.eq(userId),
				GroupMessageDBDao.Properties.GroupId.eq(groupId),
				GroupMessageDBDao.Properties.MsgMeta.like("%\"rid\":\"" + rid + "\"" + "%"))
				.build().unique();
		return def;
	}

	public List<GroupMessageDB> searchMessage(String userId, String groupId,
			String key) {
		List<GroupMessageDB> list = dao.queryBuilder()
				.where(GroupMessageDBDao.Properties.UserId.eq(userId),
						GroupMessageDBDao.Properties.GroupId.eq(groupId),
						GroupMessageDBDao.Properties.Msg.like("%" + key + "%"))
				.orderDesc(GroupMessageDBDao.Properties.Timestamp)
				.build().forCurrentThread().list();
		return list;
	}

	public List<GroupMessageDB> searchMedia(String userId, String groupId) {
		QueryBuilder<GroupMessageDB> qb = dao.queryBuilder();

		WhereCondition whereCondition =
				qb.or(qb.and(GroupMessageDBDao.Properties.UserId.eq(userId),
						GroupMessageDBDao.Properties.GroupId.eq(groupId),
						GroupMessageDBDao.Properties.Msg.eq(MTRuntime
								.getPicTag())), qb.and(
						GroupMessageDBDao.Properties.UserId.eq(userId),
						GroupMessageDBDao.Properties.GroupId.eq(groupId),
						GroupMessageDBDao.Properties.Msg.eq(MTRuntime
								.getVideoTag())));

		// The constant "1" keeps the WHERE true, and the appended GROUP BY leaves one row per
		// server message id, so a picture or video stored twice is listed once. The ORDER BY is
		// added after it.
		qb.where(whereCondition, new WhereCondition.StringCondition(
				"1 GROUP BY SVR_MSG_ID"));

		List<GroupMessageDB> list = qb
				.orderDesc(GroupMessageDBDao.Properties.Timestamp).build()
				.forCurrentThread().list();
		return list;
	}

	public void clearGroupRecord(String userId, String groupId) {
		List<GroupMessageDB> list = dao.queryBuilder()
				.where(GroupMessageDBDao.Properties.UserId.eq(userId),
						GroupMessageDBDao.Properties.GroupId.eq(groupId))
				.build()
				.forCurrentThread().list();
		if (list != null && list.size() > 0) {
			dao.deleteInTx(list);
		}
	}
	/**
	 * Group chat messages from the time of the given message on, oldest first
	 */
	public List<GroupMessageDB> groupMessagesByMsgId(String userId, String groupId,String singleMsgId){
		// The anchor message is looked up by server id alone, across all users and groups. A null
		// result means the id is unknown. The returned list includes the anchor itself, because
		// the comparison is ge.
		GroupMessageDB def = dao.queryBuilder()
				.where(GroupMessageDBDao.Properties.SvrMsgId.eq(singleMsgId))
				.build().unique();
		if(def!=null) {
			List<GroupMessageDB> list = dao.queryBuilder()
					.where(GroupMessageDBDao.Properties.UserId.eq(userId),
							GroupMessageDBDao.Properties.GroupId.eq(groupId),
							GroupMessageDBDao.Properties.Timestamp.ge(def.getTimestamp()))
					.orderAsc(GroupMessageDBDao.Properties.Timestamp)
					.build().forCurrentThread().list();
			return list;
		}
		return null;
	}


	public void insertOrReplaceTX(List<GroupMessageDB> messages){
		// Null or empty input returns early without opening a transaction.
		if(messages == null || messages.size() == 0){
			return ;
		}
		dao.insertOrReplaceInTx(messages);
	}
   public void insertOrReplaceTX(GroupMessageDB message){
		if(message == null)
			 return ;
	  	dao.insertOrReplaceInTx(message);
   }

	/**
	 * <p>Query the SvrMsgIds of the group chat messages of the last 7 days,
	 * used to detect repeated insertion.
	 *
	 * @param userId User ID
	 * @return Message id set
	 */
	public HashMap<String, Object> get7DaysMsgIds(String userId){
		HashMap<String, Object> messageIds = new HashMap<String, Object>();
		long currentTime = System.currentTimeMillis();
		// Seven days in milliseconds is 86,400,000 × 7 = 604,800,000. That still fits in an int,
		// so the product does not overflow before it is widened to long.
		long minTime = currentTime - 86400000*7;
		String sql = String.format("SELECT SVR_MSG_ID FROM GROUP_MESSAGE_DB " +
				"WHERE USER_ID = '%s' AND TIMESTAMP > %d AND TIMESTAMP <= %d", escapeSql(userId), minTime, currentTime);
		Cursor cursor = dao.getDatabase().rawQuery(sql, null);
		if(cursor != null){
			while (cursor.moveToNext()){
				// Only the keys matter: the values are null, and callers check the map with
				// containsKey.
				messageIds.put(cursor.getString(0), null);
			}
			cursor.close();
		}
		return messageIds;
	}

	/**
	 * Doubles single quotes so the value stays inside an SQL string literal
	 */
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

}
