/*
 * Persists upload-file records per user, found mostly by temporary file id. Updates reload the
 * stored row by user and temp id and write it back. delete goes by the server file id instead.
 * queryAll returns rows whose status column holds "6".
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.UploadFile;
import greendao.gen.UploadFileDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 上传文件数据持久化操作
 */
public class UploadFileService {
    private UploadFileDao dao;

    public UploadFileService(DaoSession daoSession) throws Exception {
        if (daoSession == null) {
            throw new Exception("UploadFileService can't creat by invalid session");
        }
        dao = daoSession.getUploadFileDao();
    }

    /**
     * 数据是否存在
     *
     * @return boolean
     */
    public boolean isExist(String userId, String tempFileId) {
        // A null temp id returns false without querying.
        if (tempFileId == null) return false;
        QueryBuilder queryBuilder = dao.queryBuilder();
        queryBuilder.where(UploadFileDao.Properties.UserId.eq(userId), UploadFileDao.Properties.TempFileId.eq(tempFileId));
        // count() runs a count query instead of loading rows.
        return queryBuilder.count() > 0;
    }

    /**
     * 根据userId 、tempFileId 查找数据
     *
     * @return
     */
    public UploadFile findUploadFile(String userId, String tempFileId) {
        QueryBuilder queryBuilder = dao.queryBuilder();
        // limit(1) keeps unique() from failing when several rows share the user and temp id; no
        // match yields null.
        queryBuilder.where(UploadFileDao.Properties.UserId.eq(userId), UploadFileDao.Properties.TempFileId.eq(tempFileId)).limit(1);
        return (UploadFile) queryBuilder.build().forCurrentThread().unique();
    }

    /**
     * 添加 uploadFile
     *
     * @param uploadFile
     */
    public void addOrUpdate(UploadFile uploadFile) {
        // A null record is ignored.
        if (GeneralUtils.isNull(uploadFile)) return ;
        // Matches on the record's own user and temp id; when found, its values are copied onto the
        // stored instance and that instance is saved.
        UploadFile objUploadFile = findUploadFile(uploadFile.getUserId(), uploadFile.getTempFileId());
        if (objUploadFile != null) {
            ReflectionUtil.copyProperties(uploadFile, objUploadFile);
            uploadFile = objUploadFile;
        }
        dao.insertOrReplace(uploadFile);
    }

    /**
     * 删除该userId 、fileId 上传文件数据
     *
     * @param userId
     * @param fileId
     */
    public void delete(String userId, String fileId) {
        // Matches FileId, not the TempFileId used elsewhere. executeDeleteWithoutDetachingEntities
        // removes the rows in the database but leaves already-loaded entities in greenDAO's
        // identity scope.
        dao.queryBuilder().where(UploadFileDao.Properties.UserId.eq(userId), UploadFileDao.Properties.FileId.eq(fileId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 更新文件状态
     * @param userId
     * @param tempFileId
     * @param uploadStatus 文件状态
     */
    public void updateUploadStatus(String userId,String tempFileId,String uploadStatus) {
        UploadFile uploadFile = findUploadFile(userId,tempFileId);
        // A missing record means nothing is written.
        if(uploadFile == null)return;
        uploadFile.setFileStatus(uploadStatus);
        dao.update(uploadFile);
    }

    /**
     * 查询该userId 下文件状态为"6"的上传文件
     */
    public List<UploadFile> queryAll(String userId){
        // The status is stored as a string and matched to "6" by equality.
        List dataList=dao.queryBuilder().where(UploadFileDao.Properties.UserId.eq(userId), UploadFileDao.Properties.FileStatus.eq("6")).list();
        return dataList;
    }

    /**
     * 重置已上传大小和数据版本
     * @param userId
     * @param tempFileId
     */
    public void updateUploadDataVision(String userId,String tempFileId) {
        UploadFile uploadFile = findUploadFile(userId,tempFileId);
        if(uploadFile == null)return;
        // Only these two fields change; update() writes the row found above, so a missing record
        // is never inserted.
        uploadFile.setHasUploadSize(0L);
        uploadFile.setDataVersion("0");
        dao.update(uploadFile);
    }

}
