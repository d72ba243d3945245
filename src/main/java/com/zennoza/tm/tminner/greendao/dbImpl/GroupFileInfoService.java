/*
 * Keeps per-user records of group files and their download status in greenDAO, filtered in queries
 * by user id, group id and rec id. addOrUpdate and getDownLoadStatus go through getGroupFileInfo,
 * which returns the first row for a user, group and rec id; other lookups filter by user alone,
 * user and group, user and rec id, or user and status. The status column holds strings, so numeric
 * codes are turned into text before comparing. resetDowning and resetDownStatus take the user from
 * MTCoreData and rewrite statuses one update per row.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IGroupFileInfoService;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.GroupFileInfo;
import greendao.gen.GroupFileInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 群文件的下载状态管理和一些详细表
 */
public class GroupFileInfoService implements IGroupFileInfoService {
	
	private GroupFileInfoDao dao = null;
	public GroupFileInfoService(DaoSession DaoSession) throws Exception {
		// A null session fails here with a checked exception rather than later when a query first
		// touches the DAO.
		if(DaoSession == null) throw new Exception("can't open greendao with null session");
		dao = DaoSession.getGroupFileInfoDao();
	}
	
	@Override
	public void addOrUpdate(String userId,String groupId, GroupFileInfo fi) {
		// When groupId or recId is null the lookup returns null, so such a record is always
		// written.
		GroupFileInfo cfi = this.getGroupFileInfo(userId,groupId, fi.getRecId	());
		if(cfi != null){
			// An existing record for the same user, group and rec id is kept as stored; fi's
			// values are not written over it.
			return ;
		}
		this.dao.insertOrReplace(fi);
	}

	@Override
	public List<GroupFileInfo> getAllFileInfo(String userId, String groupId) {
		QueryBuilder<GroupFileInfo> builder = this.dao.queryBuilder();
		builder.where(GroupFileInfoDao.Properties.UserId.eq(userId),
				      GroupFileInfoDao.Properties.GroupId.eq(groupId))
		        .orderDesc(GroupFileInfoDao.Properties.FileTime);
		return builder.build().list();
	}

	@Override
	public void deleteOne(String userId, String groupId,String recid) {
		QueryBuilder<GroupFileInfo> builder = this.dao.queryBuilder();
		builder.where(GroupFileInfoDao.Properties.UserId.eq(userId),
				      GroupFileInfoDao.Properties.GroupId.eq(groupId),
				      GroupFileInfoDao.Properties.RecId.eq(recid));
		DeleteQuery<GroupFileInfo> deleteAll = builder.buildDelete();
		deleteAll.executeDeleteWithoutDetachingEntities();
	}

	@Override
	public void updateFileStatus(String userId, String recId, String fileStatus) {
		List<GroupFileInfo> listTmp =null;
		QueryBuilder<GroupFileInfo> builder = this.dao.queryBuilder();
		// The match ignores group id, and forCurrentThread gives a query instance that may be used
		// on the calling thread.
		Query<GroupFileInfo> query = builder.where(GroupFileInfoDao.Properties.UserId.eq(userId),
				GroupFileInfoDao.Properties.RecId.eq(recId)).build().forCurrentThread();

		listTmp = query.list();
		// When no row matches, nothing is written; if several match across groups, only the first
		// returned gets the new status.
		if(listTmp == null || listTmp.isEmpty()) return ;
		GroupFileInfo list0 = listTmp.get(0);
		if(list0 == null) return ;
		list0.setFileStatus(fileStatus);
		this.dao.update(list0);
	}

	@Override
	public String getDownLoadStatus(String userId, String groupId, String recId) {
		GroupFileInfo fi = this.getGroupFileInfo(userId,groupId, recId);
		if(GeneralUtils.isNotNull(fi)) {
			return fi.getFileStatus();
		}
		return null;
	}

	@Override
	public List<GroupFileInfo> getAllFileInfo(String userId, int status) {
		QueryBuilder<GroupFileInfo> builder = this.dao.queryBuilder();
		builder.where(GroupFileInfoDao.Properties.UserId.eq(userId),
				      GroupFileInfoDao.Properties.FileStatus.eq(String.valueOf(status)));
		return builder.build().list();
	}

	@Override
	public List<GroupFileInfo> getAllFileInfo(String userId) {
		QueryBuilder<GroupFileInfo> builder = this.dao.queryBuilder();
		builder.where(GroupFileInfoDao.Properties.UserId.eq(userId));
		return builder.build().list();
	}

	@Override
	public GroupFileInfo getFileInfoByRecid(String userId,String recId) {
		QueryBuilder<GroupFileInfo> builder = this.dao.queryBuilder();
		builder.where(GroupFileInfoDao.Properties.UserId.eq(userId),
				      GroupFileInfoDao.Properties.RecId.eq(recId));
		List<GroupFileInfo> listTmp = builder.list();
		// Group id is not part of the filter, so with the same rec id in two groups whichever row
		// the query returns first is used.
		if(listTmp == null || listTmp.isEmpty()) return null;
		return listTmp.get(0);
	}

	public GroupFileInfo getGroupFileInfo(String userId,String groupId, String recId) {
		// Either id being null yields null without querying.
		if(groupId == null || recId == null){
			return null ;
		}
		QueryBuilder<GroupFileInfo> builder = this.dao.queryBuilder();
		builder.where(GroupFileInfoDao.Properties.UserId.eq(userId),
				      GroupFileInfoDao.Properties.GroupId.eq(groupId),
				      GroupFileInfoDao.Properties.RecId.eq(recId));
		List<GroupFileInfo> listTmp = builder.list();
		if(listTmp == null || listTmp.isEmpty()) return null;
		GroupFileInfo tmpfile = listTmp.get(0);

		if(tmpfile == null){
			return null ;
		}
		return tmpfile;
	}

	private QueryBuilder<GroupFileInfo> fillWhere(String userId, String groupId, String recId) {
		QueryBuilder<GroupFileInfo> builder = this.dao.queryBuilder();
		builder.where(
				GroupFileInfoDao.Properties.UserId.eq(userId),
				GroupFileInfoDao.Properties.GroupId.eq(groupId),
				GroupFileInfoDao.Properties.RecId.eq(recId)
		);
		return builder;
	}


	public void resetDowning(){
		// Rows for the current user with status "3" are moved to "2", each through its own update
		// with no surrounding transaction.
		List<GroupFileInfo> files = getAllFileInfo(MTCoreData.getDefault().getUserid(),3);
		for(GroupFileInfo  fi : files){
			fi.setFileStatus("2");
			this.dao.update(fi);
		}
	}

	public void resetDownStatus(String newstatus){
		// Every row of the current user is loaded, across all groups, before filtering by status
		// in memory.
		List<GroupFileInfo> files = getAllFileInfo(MTCoreData.getDefault().getUserid());
		for(GroupFileInfo  fi : files){
			// Rows in "0", "3" or "4" keep their status; a row with no status is reset too.
			if("0".equals(fi.getFileStatus())||"3".equals(fi.getFileStatus())||"4".equals(fi.getFileStatus())){
				continue;
			}
			fi.setFileStatus(newstatus);
			this.dao.update(fi);
		}
	}
}
