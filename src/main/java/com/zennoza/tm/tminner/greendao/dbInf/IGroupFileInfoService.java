/*
 * Declares storage operations for a user's group-shared file records: add or update, listing per
 * group, per status or all, deletion, lookup by record id, and download status.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.GroupFileInfo;

import java.util.List;

/**
 * Files shared in groups, keyed by user id and record id.
 */
public interface IGroupFileInfoService {

    void addOrUpdate(String userId, String groupId, GroupFileInfo fi);

    List<GroupFileInfo> getAllFileInfo(String userId, String groupId);

    void deleteOne(String userId, String groupId, String recid);

    /**
     * Receives no group id, so the user id and record id are all it has to pick the file.
     */
    void updateFileStatus(String userId, String recId, String fileStatus);

    String getDownLoadStatus(String userId, String groupId, String recId);

    List<GroupFileInfo> getAllFileInfo(String userId, int status);

    List<GroupFileInfo> getAllFileInfo(String userId);

    GroupFileInfo getFileInfoByRecid(String userId, String recId);
}
