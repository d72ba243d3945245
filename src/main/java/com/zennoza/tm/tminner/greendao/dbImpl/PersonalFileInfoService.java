/*
 * Keeps one record per file sent in a one-to-one chat, identified by owner, file id and server
 * message id. The shared fillWhere condition drives insert-or-merge, delete and the existence
 * check. A separate query lists all the files of a conversation.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IPersonalFileInfoService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;

import greendao.gen.DaoSession;
import greendao.gen.PersonalFileInfo;
import greendao.gen.PersonalFileInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 个人聊天文件service: 每条记录按 userId + fileId + svrMsgId 区分
 */
public class PersonalFileInfoService implements IPersonalFileInfoService {

    private PersonalFileInfoDao dao = null;

    public PersonalFileInfoService(DaoSession session) throws Exception {
        if (null == session) {
            throw new Exception("can't open greendao with null session");
        }
        dao = session.getPersonalFileInfoDao();
    }

    /**
     * Builds a fresh builder on each call, so a caller can add limit, or turn it into a delete or
     * a count, without affecting other callers.
     */
    private QueryBuilder<PersonalFileInfo> fillWhere(String userId, String fileId, String svrMsgId) {
        return dao.queryBuilder().where(PersonalFileInfoDao.Properties.UserId.eq(userId),
                PersonalFileInfoDao.Properties.FileId.eq(fileId),
                PersonalFileInfoDao.Properties.SvrMsgId.eq(svrMsgId));
    }

    @Override
    public void addOrUpdate(String userId, String fileId, String svrMsgId, PersonalFileInfo fileInfo) {
        // A stored row for the same file and message takes the new values and keeps its key.
        PersonalFileInfo info = fillWhere(userId, fileId, svrMsgId).limit(1).build().forCurrentThread().unique();
        if (null != info) {
            ReflectionUtil.copyProperties(fileInfo, info);
            fileInfo = info;
        }
        // With no match, the incoming object is inserted as given.
        dao.insertOrReplace(fileInfo);
    }

    @Override
    public void deleteOne(String userId, String fileId, String svrMsgId) {
        // Removes every matching row, not just one, if duplicates exist.
        fillWhere(userId, fileId, svrMsgId).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public boolean isExitPersonFileInfo(String userId, String fileId, String svrMsgId) {
        // Counts in SQL instead of loading the rows.
        return fillWhere(userId, fileId, svrMsgId).buildCount().count() > 0;
    }

    /**
     * Files sent either way between the user and friendUid, newest first
     */
    public List<PersonalFileInfo> getAllChatFileInfo(String userId, String friendUid) {
        // Both the sender and the receiver must be one of the two ids, which covers both
        // directions. A file the user sent to themselves would also match.
        return dao.queryBuilder().where(PersonalFileInfoDao.Properties.UserId.eq(userId),
                PersonalFileInfoDao.Properties.FromUserId.in(friendUid, userId),
                PersonalFileInfoDao.Properties.ToUserId.in(friendUid, userId))
                .orderDesc(PersonalFileInfoDao.Properties.FileTime)
                .list();
    }
}
