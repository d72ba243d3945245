/*
 * On startup, loads the user's upload records and marks any still flagged as uploading as failed,
 * since no upload is running that could finish them. It then hands off to the base processor. An
 * exception in either database call is logged and swallowed, so the base doRequest still runs.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.UploadFile;

import java.util.List;

/**
 * 启动后没有正在进行的上传: 状态仍为上传中 ("6") 的文件改为失败 ("7"), 以便重新上传
 */
public class LocalRefreshUpLoadFileProcessor extends AbstractProcessor<String, Void> {
    private static final String STATUS_UPLOADING = "6";
    private static final String STATUS_FAILED = "7";
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(String userId) {
        try {
            List<UploadFile> files = DBHelper.getDefault().getUploadFileService().queryAll(userId);
            for (UploadFile file : files) {
                // The constant is the receiver of equals, so a record with a null status does not
                // match and is skipped without throwing.
                if (STATUS_UPLOADING.equals(file.getFileStatus())) {
                    DBHelper.getDefault().getUploadFileService().updateUploadStatus(userId, file.getTempFileId(), STATUS_FAILED);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(userId);
    }
}
