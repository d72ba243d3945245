/*
 * Declares storage operations for greendao FileInfo records, and every one takes a loginId first.
 * Status travels as a String, both when written through updateStatus and when filtered by
 * queryByStatus.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.FileInfo;

import java.util.List;

public interface IFileInfoService {

    /**
     * 获得文件下载状态
     */
    String getDownLoadStatus(String loginId, String sessionId, String chatId);

    /**
     * 更新uuid
     */
    void updateStatus(String loginId, String fileId, String status, String uuid);

    void uploadStatus(String loginId, String uuid);

    void deleteOne(String loginId, String fileId, String chatId);

    /**
     * The fileId is passed separately from the FileInfo object itself.
     */
    void addOrUpdate(String loginId, String fileId, FileInfo fileInfo);

    List<FileInfo> queryByStatus(String loginId, String status);

    List<FileInfo> queryAll(String loginId);
}
