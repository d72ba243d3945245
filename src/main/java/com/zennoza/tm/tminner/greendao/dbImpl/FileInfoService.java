/*
 * Keeps file transfer records in a greenDAO table keyed for lookup by user id, file id and index
 * string, and tracks each record's status string. Reads first try the exact triple and, in
 * updateStatus and getDownLoadStatus, fall back to any row with the same user and file.
 * addOrUpdate merges into a found row before writing. resetDowning and resetDownStatus act on
 * every record of the user currently held by MTCoreData.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IFileInfoService;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.FileInfo;
import greendao.gen.FileInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 文件service
 */
public class FileInfoService implements IFileInfoService {


    /**
     * Set once by the constructor, which throws on a null session.
     */
    private FileInfoDao dao = null;

    public FileInfoService(DaoSession session) throws Exception{
        if(null == session){
            throw new Exception("can't open greendao with null session");
        }
        dao = session.getFileInfoDao();
    }

    /**
     * ADD or update FileInfo
     *
     * @param fileId
     * @param fileInfo
     */
    @Override
    public void addOrUpdate(String userId, String fileId, FileInfo fileInfo) {
    	
        // fileInfo must not be null, because its index is read first. The lookup uses the fileId
        // argument, not the file id stored inside fileInfo. When a row exists, the merged entity
        // keeps its stored key, so insertOrReplace overwrites that row.
        String indexStr = fileInfo.getIndex();
        FileInfo info = getFileInfo(userId, fileId, indexStr);

        if (null != info) {
            ReflectionUtil.copyProperties(fileInfo, info);
            dao.insertOrReplace(info);
        } else {
            dao.insertOrReplace(fileInfo);
        }
    }



    /**
     * Bulk delete in SQL. Entities already loaded into greenDAO's identity scope stay attached and
     * are not removed from it.
     */
    @Override
    public void deleteOne(String uid, String fileId, String index) {
        dao.queryBuilder().where(FileInfoDao.Properties.UserId.eq(uid), FileInfoDao.Properties.FileId.eq(fileId), FileInfoDao.Properties.Index.eq(index)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * update fileinfo's state
     *
     * @param fileId
     * @param indexStr
     * @param status
     */
    @Override
    public void updateStatus(String userId, String fileId, String indexStr, String status) {
        // Every row matching the exact triple gets the new status.
        List<FileInfo> list = dao.queryBuilder().where(FileInfoDao.Properties.UserId.eq(userId), FileInfoDao.Properties.FileId.eq(fileId), FileInfoDao.Properties.Index.eq(indexStr)).list();
        if (list != null && !list.isEmpty()) {
            for (FileInfo entity : list) {
                entity.setFileStatus(status);
                dao.update(entity);
            }
        } else {
            // Runs only when no row has that index. It then updates all rows of the file whatever
            // their index: for example, if rows exist with indexes 0 and 1 and the call passes 2,
            // both of those rows change.
            list = dao.queryBuilder().where(FileInfoDao.Properties.UserId.eq(userId), FileInfoDao.Properties.FileId.eq(fileId)).list();
            if (list != null && !list.isEmpty()) {
                for (FileInfo entity : list) {
                    entity.setFileStatus(status);
                    dao.update(entity);
                }
            }
        }
    }

    /**
     * search file's status
     *
     * @param fileId
     * @param index
     * @return
     */
    @Override
    public String getDownLoadStatus(String userId, String fileId, String index) {
        // Looks up the exact index first, then falls back to the first row for the file with any
        // index. Returns null only when the user has no row for the file.
        FileInfo fileInfo = getFileInfo(userId, fileId, index);
        if (fileInfo != null) {
            return fileInfo.getFileStatus();
        }

        fileInfo = getFileInfo(userId, fileId);
        if (fileInfo != null) {
            return fileInfo.getFileStatus();
        }

        return null;
    }


    /**
     * Returns an empty list, not null, when the user has no records.
     */
    @Override
    public List<FileInfo> queryAll(String uid) {
        return dao.queryBuilder().where(FileInfoDao.Properties.UserId.eq(uid)).list();
    }

    /**
     * Exact string match on the status column.
     */
    @Override
    public List<FileInfo> queryByStatus(String uid, String status) {
        return dao.queryBuilder().where(FileInfoDao.Properties.UserId.eq(uid), FileInfoDao.Properties.FileStatus.eq(status)).list();
    }

    /**
     * search file's info
     *
     * @param fileId
     * @return
     */
    public FileInfo getFileInfo(String userId, String fileId) {
        // Returns the first of possibly several rows for the pair, or null when there are none.
        List<FileInfo> list = dao.queryBuilder().where(FileInfoDao.Properties.UserId.eq(userId), FileInfoDao.Properties.FileId.eq(fileId)).list();
        if (list != null && !list.isEmpty()) {
            FileInfo fileInfo = list.get(0);
            if (fileInfo != null) {
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * search file's info
     *
     * @param fileId
     * @param index
     * @return
     */
    
    public FileInfo getFileInfo(String userId, String fileId, String index) {
        // Same as the two-key lookup but also matches the index. When several rows share the
        // triple, the first one returned by the query is used.
        List<FileInfo> list = dao.queryBuilder().where(FileInfoDao.Properties.UserId.eq(userId), FileInfoDao.Properties.FileId.eq(fileId),FileInfoDao.Properties.Index.eq(index)).list();
        if (list != null && !list.isEmpty()) {
            FileInfo fileInfo = list.get(0);
            if (fileInfo != null) {
                return fileInfo;
            }
        }
        return null;
    }

    private QueryBuilder<FileInfo> fillWhere(String userId, String svrMsgId) {
    	
    	return dao.queryBuilder().where(FileInfoDao.Properties.UserId.eq(userId), FileInfoDao.Properties.FileId.eq(svrMsgId));
    }

    /**
     * whether Exit file
     *
     * @param fileId
     * @return
     */
    public boolean isExitFileInfo(String userId, String fileId) {
        // True when at least one row exists for the user and file, whatever its index.
        FileInfo fileInfo = getFileInfo(userId, fileId);
        if (GeneralUtils.isNotNull(fileInfo)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * whether Exit file by fileId
     *
     * @param fileId
     * @param index
     * @return
     */
    public boolean isExitFileInfoWithSvrMsgId(String userId, String fileId, String index) {
        // Checks the full triple, so a row with another index does not count.
        FileInfo fileInfo = getFileInfo(userId, fileId, index);
        if (GeneralUtils.isNotNull(fileInfo)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies to the user id held by MTCoreData. Each row with status "3" is rewritten to "2", one
     * update per row.
     */
    public void resetDowning() {
        List<FileInfo> downloadingList = queryByStatus(MTCoreData.getDefault().getUserid(), "3");
        for (FileInfo info : downloadingList) {
            info.setFileStatus("2");
            dao.update(info);
        }
    }

    /**
     * Rows with status "0", "3" or "4" are left unchanged. Every other row, including one with a
     * null status, is set to value.
     */
    public void resetDownStatus(String value) {
        List<FileInfo> errorList = queryAll(MTCoreData.getDefault().getUserid());
        for (FileInfo info : errorList) {
            if (!"0".equals(info.getFileStatus()) && !"3".equals(info.getFileStatus()) && !"4".equals(info.getFileStatus())) {
                info.setFileStatus(value);
                dao.update(info);
            }
        }
    }

	@Override
	public void uploadStatus(String groupId, String fileId) {
	}
}
