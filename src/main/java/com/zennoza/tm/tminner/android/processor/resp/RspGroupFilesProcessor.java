/*
 * Syncs the local file list of one group with the server's list. Each received file becomes a
 * storage row tagged with the user and group, local rows whose recId is absent from the reply are
 * deleted, and the received rows are then added or updated one by one. An empty or missing list
 * skips all of this, so local rows stay as they are. The message is passed on to the parent
 * processor afterwards, and exceptions are not caught here.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收群文件列表信息
 */
public class RspGroupFilesProcessor extends AbstractMessageProcessor {
    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {
        final Messages.GroupFilesRsp rsp = Messages.GroupFilesRsp.parseFrom(tmProtocol.getBody());
        printReceived(tmProtocol.getHead(), rsp);
        //记录群、人等ID,以及接收到的信息数据。
        String groupId = rsp.getGroupId();
        String userId = getUserId();
        List<Messages.GroupFileInfo> groupFIleInfoList = rsp.getGroupFIleInfoList();
        GroupFileInfo dbGFile;
        List<GroupFileInfo> list = new ArrayList<GroupFileInfo>();
        //获取本地存储的群文件的数据
        List<GroupFileInfo> allFileInfo = DBHelper.getDefault().getGroupFilesService().getAllFileInfo(getUserId(), groupId);
        if (groupFIleInfoList != null && groupFIleInfoList.size() > 0) {

            for (Messages.GroupFileInfo groupFileInfo : groupFIleInfoList) { //将PB对象转换为 greendao 的封装的对象
                dbGFile = new GroupFileInfo();
                dbGFile = Pb2DbBean.toGroupFileDb(groupFileInfo);
                dbGFile.setUserId(userId);
                dbGFile.setGroupId(groupId);
                // The status is chosen from the sender alone: the user's own files are marked
                // upload complete and all others not downloaded, each stored as the code's decimal
                // string.
                if (dbGFile.getFromUserId().equals(userId)) { //如果是自己发送的，直接变为已上传完成状态
                    dbGFile.setFileStatus(FileDowmloadCode.UPLOAD_COMPLETE.getCode() + "");
                } else
                    dbGFile.setFileStatus(FileDowmloadCode.NOT_DOWNLOAD.getCode() + ""); //默认未下载的状态。

                list.add(dbGFile);
            }

            //同步 群文件列表数据
            if (allFileInfo != null && allFileInfo.size() > 0) {
                // For example, with local recIds a, b, c and received b, c, d, only a is deleted,
                // and b, c and d are then written.
                for (GroupFileInfo groupFileInfo : allFileInfo) {
                    if (!isExit(groupFileInfo.getRecId(), list)) {
                        DBHelper
                                .getDefault()
                                .getGroupFilesService()
                                .deleteOne(getUserId(), groupId,
                                        groupFileInfo.getRecId());
                    }
                }
            }

            //将GroupFileInfo的数据存入本地数据库
            dump2Db(userId, groupId, list);
        }
        super.onMessage(tmProtocol);
    }

    private void dump2Db(String userId, String groupId, List<GroupFileInfo> groupFileInfos) {
        for (GroupFileInfo fileInfo : groupFileInfos) {
            groupFileInfoDb().addOrUpdate(userId, groupId, fileInfo);
        }
    }

    /**
     * 判断某个ID是否存在
     */
    private boolean isExit(String recId, List<GroupFileInfo> groupFileInfos) {
        // Linear scan, so the sync above makes up to local count times received count comparisons.
        for (int i = 0; i < groupFileInfos.size(); i++) {
            if (recId.equals(groupFileInfos.get(i).getRecId())) {
                return true;
            }
        }
        return false;
    }


}
